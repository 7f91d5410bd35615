/*
 * Binds layout/layout_error.xml: the LinearLayout root (shown in place of a list that could not be
 * loaded), its message, the action button and the text action. bind fails fast with a
 * NullPointerException naming the first view that is missing.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.corplink.R;

public final class ErrorLayoutBinding implements ViewBinding {
    public final LinearLayout rootLayout;
    public final TextView message;
    public final Button actionButton;
    public final TextView actionText;

    public ErrorLayoutBinding(LinearLayout rootLayout, TextView message, Button actionButton, TextView actionText) {
        this.rootLayout = rootLayout;
        this.message = message;
        this.actionButton = actionButton;
        this.actionText = actionText;
    }

    public static ErrorLayoutBinding bind(View view) {
        int id = R.id.tv_error_message;
        TextView message = ViewBindings.findChildViewById(view, id);
        if (message != null) {
            id = R.id.btn_error_action;
            Button actionButton = ViewBindings.findChildViewById(view, id);
            if (actionButton != null) {
                id = R.id.tv_error_action;
                TextView actionText = ViewBindings.findChildViewById(view, id);
                if (actionText != null) {
                    return new ErrorLayoutBinding((LinearLayout) view, message, actionButton, actionText);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }
}
