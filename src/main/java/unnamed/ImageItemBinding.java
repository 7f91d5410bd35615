/*
 * View binding that pairs a ConstraintLayout root with one ImageView, both fixed at construction;
 * getRoot returns that root so the host can attach it.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ImageItemBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final ImageView imageView;

    public ImageItemBinding(ConstraintLayout rootView, ImageView imageView) {
        super();
        this.rootView = rootView;
        this.imageView = imageView;
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
