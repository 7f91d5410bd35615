/*
 * Views of the loading button layout (layout_loading_button): the label, the spinner and the
 * message shown beside the spinner while loading.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.view.LoadingIndicatorView;
import com.volcengine.corplink.R;

public final class LoadingButtonBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final TextView title;
    public final LoadingIndicatorView progress;
    public final TextView message;

    public LoadingButtonBinding(FrameLayout rootView, TextView title, LoadingIndicatorView progress, TextView message) {
        this.rootView = rootView;
        this.title = title;
        this.progress = progress;
        this.message = message;
    }

    /**
     * Looks up the title, then the spinner, then the message. Before each lookup, id is set to
     * that child's id, so when a lookup fails, id still holds the first missing child. For
     * example, if the title is found but pb_loading_button is not, the exception names
     * pb_loading_button. The final cast means view has to be the layout's FrameLayout root.
     */
    public static LoadingButtonBinding bind(View view) {
        int id = R.id.tv_loading_button_title;
        TextView title = ViewBindings.findChildViewById(view, id);
        if (title != null) {
            id = R.id.pb_loading_button;
            LoadingIndicatorView progress = ViewBindings.findChildViewById(view, id);
            if (progress != null) {
                id = R.id.tv_loading_button_message;
                TextView message = ViewBindings.findChildViewById(view, id);
                if (message != null) {
                    return new LoadingButtonBinding((FrameLayout) view, title, progress, message);
                }
            }
        }
        // This line is reached only when one of the lookups returned null. getResourceName turns
        // the id held at that point into a readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
