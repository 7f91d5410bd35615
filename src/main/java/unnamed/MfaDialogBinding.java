/*
 * View binding of dialog_dpop_mfa, the device-key registration dialog (DPOPMfaDialogFragment):
 * the title and subtitle with a progress mark, the close mark, the code form (hint, input with its
 * clear mark, resend link) and the two buttons.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.corplink.R;

/**
 * Holds the views of the device-key registration dialog; bind and inflate are the ways to build
 * one, and after bind every field is set.
 */
public final class MfaDialogBinding implements ViewBinding {
    public final LinearLayout root;
    public final ImageView closeIcon;
    public final View headerContainer;
    public final ImageView progressIcon;
    public final TextView progressTitle;
    public final TextView progressSubtitle;
    public final View formGroup;
    public final TextView hintText;
    public final EditText codeInput;
    public final ImageView clearIcon;
    public final TextView inputHint;
    public final View buttonRow;
    public final Button primaryButton;
    public final Button secondaryButton;

    /**
     * Takes each view already looked up and does no checks, so a caller using it directly must
     * pass non-null views of the right types itself.
     */
    public MfaDialogBinding(LinearLayout root, ImageView closeIcon, View headerContainer, ImageView progressIcon,
            TextView progressTitle, TextView progressSubtitle, View formGroup, TextView hintText, EditText codeInput,
            ImageView clearIcon, TextView inputHint, View buttonRow, Button primaryButton, Button secondaryButton) {
        this.root = root;
        this.closeIcon = closeIcon;
        this.headerContainer = headerContainer;
        this.progressIcon = progressIcon;
        this.progressTitle = progressTitle;
        this.progressSubtitle = progressSubtitle;
        this.formGroup = formGroup;
        this.hintText = hintText;
        this.codeInput = codeInput;
        this.clearIcon = clearIcon;
        this.inputHint = inputHint;
        this.buttonRow = buttonRow;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    /**
     * The inflater is always called with attach false, so it returns the layout's own root, which
     * bind needs. When attachToParent is true the view is added afterwards, so parent must then be
     * non-null.
     */
    public static MfaDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.dialog_dpop_mfa, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static MfaDialogBinding bind(View view) {
        // The id order must match the constructor's parameters after the root, because views[i] is
        // passed in position i: for example views[7], from et_dpop_code, becomes the EditText
        // codeInput. Reordering one list without the other breaks the casts below.
        int[] ids = {R.id.iv_dpop_close, R.id.layout_dpop_header, R.id.iv_dpop_progress, R.id.tv_dpop_title,
                R.id.tv_dpop_subtitle, R.id.layout_dpop_form, R.id.tv_dpop_hint, R.id.et_dpop_code,
                R.id.iv_dpop_clear, R.id.tv_dpop_resend, R.id.layout_dpop_buttons, R.id.btn_dpop_primary,
                R.id.btn_dpop_secondary};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Searches the children of view, not view itself; the root is taken from view
            // directly.
            views[i] = ViewBindings.findChildViewById(view, ids[i]);
            if (views[i] == null) {
                // The first id not found stops the binding and names the missing resource, so no
                // half-filled binding is returned.
                throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(ids[i]));
            }
        }
        // The layout's root must be a LinearLayout, and each view must have the type its slot
        // casts it to.
        return new MfaDialogBinding((LinearLayout) view, (ImageView) views[0], views[1], (ImageView) views[2],
                (TextView) views[3], (TextView) views[4], views[5], (TextView) views[6], (EditText) views[7],
                (ImageView) views[8], (TextView) views[9], views[10], (Button) views[11], (Button) views[12]);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
