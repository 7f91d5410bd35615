/*
 * Picks which delegate wraps this factory: kind 0 yields a LifecycleViewModelScopeDelegate and any
 * other kind a DefaultDelegate. The base class is always built with 1.
 */
package unnamed;

public final class ViewModelFactory extends ViewModelBase {
    public final int kind;

    public ViewModelFactory(int i) {
        super(1);
        this.kind = i;
    }

    public final Delegate createDelegate() {
        switch (this.kind) {
            case 0: {
                return new LifecycleViewModelScopeDelegate(this);
            }
            default: {
                return new DefaultDelegate(this);
            }
        }
    }
}
