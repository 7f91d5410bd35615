/*
 * Inflates a layout with the inflater of the parent's context (adapters' view holders and
 * spinner rows); LogUtils.inflate callers point here.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutInflaterUtil {
    private LayoutInflaterUtil() {
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }
}
