/*
 * An R8-merged holder. The form written here is the view binding of the home feedback bubble
 * (popup_layout_feedback; HomeFragment.showFeedbackPopup checks its iv_feedback and builds it from
 * the root). Other roles of this class (ActionRunnable's service holder, RunnableTask's service
 * holder) add their constructor and fields beside this one.
 */
package unnamed;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DpopKeyStore implements ViewBinding {
    public final ConstraintLayout root;

    /** The home feedback bubble. */
    public DpopKeyStore(ConstraintLayout root) {
        this.root = root;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
