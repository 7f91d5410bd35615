/*
 * Views of the download progress dialog (dialog_io_progress): the percentage text and the tips line.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class ProgressDialogViews implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView progressText;
    public final TextView tipsText;

    public ProgressDialogViews(LinearLayout rootView, TextView progressText, TextView tipsText) {
        this.rootView = rootView;
        this.progressText = progressText;
        this.tipsText = tipsText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
