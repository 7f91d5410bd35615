/*
 * Binds a toolbar layout's root ConstraintLayout to its back button and two text views. bind looks
 * the children up in a fixed order and fails fast with a NullPointerException that names the first
 * child that is missing.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.corplink.R;

/**
 * View binding for a toolbar with a back button, an id text and a right-hand text.
 */
public final class ToolbarBinding implements ViewBinding {
    /**
     * bind always stores 1 here, and getRoot returns rootView for every kind.
     */
    public final int kind;
    public final AppCompatImageView backButton;
    public final TextView idText;
    public final TextView rightText;

    public final ConstraintLayout rootView;

    /********** Constructors **********/
    public ToolbarBinding(ConstraintLayout rootView, AppCompatImageView toolbarBackBtn,
            TextView toolbarTvId, TextView tvRight, int kind) {
        this.kind = kind;
        this.rootView = rootView;
        this.backButton = toolbarBackBtn;
        this.idText = toolbarTvId;
        this.rightText = tvRight;
    }

    /********** Factory methods **********/
    public static ToolbarBinding bind(View view) {
        // id always holds the last id looked up, so on failure the message names the first missing
        // child. For example, if the back button is found but toolbar_tv_id is not, the exception
        // reports toolbar_tv_id.
        int id = R.id.toolbar_back_btn;
        AppCompatImageView backButton = ViewBindings.findChildViewById(view, id);
        if (backButton != null) {
            id = R.id.toolbar_tv_id;
            TextView idText = ViewBindings.findChildViewById(view, id);
            if (idText != null) {
                id = R.id.tv_right;
                TextView rightText = ViewBindings.findChildViewById(view, id);
                if (rightText != null) {
                    // The bound view itself must be a ConstraintLayout, or this cast throws
                    // ClassCastException.
                    return new ToolbarBinding((ConstraintLayout) view, backButton, idText, rightText, 1);
                }
            }
        }
        // getResourceName gives the full package:type/entry name of the missing id for the
        // message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /********** Interface implementations **********/
    @Override
    public final View getRoot() {
        switch (this.kind) {
            case 0:
                return this.rootView;
            default:
                return this.rootView;
        }
    }
}
