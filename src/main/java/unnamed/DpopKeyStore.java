/*
 * An R8-merged holder. The form written here is the view binding of the home feedback bubble
 * (popup_layout_feedback; HomeFragment.showFeedbackPopup checks its iv_feedback and builds it from
 * the root). The upgrade download's result (ActionRunnable 28 and default) holds its
 * UpgradeVersionService in service (root null there); other roles add their constructor beside.
 */
package unnamed;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DpopKeyStore implements ViewBinding {
    public final ConstraintLayout root;
    public Object service;
    public final int kind;

    /** The home feedback bubble. */
    public DpopKeyStore(ConstraintLayout root) {
        this.root = root;
        this.kind = 0;
    }

    /** The upgrade service's download result. */
    public DpopKeyStore(Object service, int kind) {
        this.root = null;
        this.service = service;
        this.kind = kind;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
