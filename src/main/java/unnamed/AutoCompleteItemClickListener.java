/*
 * Forwards a pick from the auto-complete popup list to its MaterialAutoCompleteTextView, then to
 * that view's own item click listener if one is set, and finally dismisses the popup.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

public final class AutoCompleteItemClickListener implements AdapterView.OnItemClickListener {
    public final MaterialAutoCompleteTextView textView;

    public AutoCompleteItemClickListener(MaterialAutoCompleteTextView materialAutoCompleteTextView) {
        this.textView = materialAutoCompleteTextView;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        MaterialAutoCompleteTextView materialAutoCompleteTextView = this.textView;
        ListPopupWindow listPopupWindow = materialAutoCompleteTextView.modalListPopup;
        // A negative position means the click has no valid row, so the popup's selected item is
        // used instead of the adapter item at i.
        MaterialAutoCompleteTextView.a(materialAutoCompleteTextView, i < 0 ? listPopupWindow.getSelectedItem() : materialAutoCompleteTextView.getAdapter().getItem(i));
        AdapterView.OnItemClickListener onItemClickListener = materialAutoCompleteTextView.getOnItemClickListener();
        if (onItemClickListener != null) {
            // When the view or position is missing, view, position and id are all taken from the
            // popup's current selection, so the listener gets a matching triple.
            if (view == null || i < 0) {
                view = listPopupWindow.getSelectedView();
                i = listPopupWindow.getSelectedItemPosition();
                j = listPopupWindow.getSelectedItemId();
            }
            // The popup's list view is passed as the parent, not the adapterView argument.
            onItemClickListener.onItemClick(listPopupWindow.getListView(), view, i, j);
        }
        // Dismissal happens whether or not a listener is set.
        listPopupWindow.dismiss();
    }
}
