/*
 * A view binding whose views are kept as plain objects that each screen casts to the type it
 * built them with; kind names the screen. Kind 5 is the VPN settings page
 * (layout/fragment_vpn_setting): error layout, mode selector, title bar, node list, the current
 * mode label and the full/proxy/split mode buttons. value is the root view; a row with only a root
 * (the 1-arg constructor) leaves the others null.
 */
package unnamed;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ViewBindingHolder implements ViewBinding {
    public final int kind;
    public final Object value;
    public final Object layoutError;
    public final Object layoutMode;
    public final Object layoutTitlebar;
    public final Object listVpnNode;
    public final Object tvCurrentMode;
    public final Object tvFull;
    public final Object tvProxy;
    public final Object tvSplit;

    public ViewBindingHolder(Object root, Object layoutError, Object layoutMode, Object layoutTitlebar,
            Object listVpnNode, Object tvCurrentMode, Object tvFull, Object tvProxy, Object tvSplit, int kind) {
        this.kind = kind;
        this.value = root;
        this.layoutError = layoutError;
        this.layoutMode = layoutMode;
        this.layoutTitlebar = layoutTitlebar;
        this.listVpnNode = listVpnNode;
        this.tvCurrentMode = tvCurrentMode;
        this.tvFull = tvFull;
        this.tvProxy = tvProxy;
        this.tvSplit = tvSplit;
    }

    /** A row whose only view is its root (kind 0: CredentialAdapter's passkey choice row). */
    public ViewBindingHolder(Object root) {
        this(root, null, null, null, null, null, null, null, null, 0);
    }

    @Override
    public View getRoot() {
        return (View) value;
    }
}
