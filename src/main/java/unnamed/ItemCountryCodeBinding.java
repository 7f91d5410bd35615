/*
 * A binding shared by several screens (the R8-merged form): a root and three views, with the kind
 * of screen that built it. Safe mode (kind 5): root the ConstraintLayout, first the retry button,
 * second the send-log button, third the upgrade text. Other users add their constructor beside
 * this one.
 */
package unnamed;

public final class ItemCountryCodeBinding {
    public final Object root;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ItemCountryCodeBinding(Object root, Object first, Object second, Object third, int kind, boolean unused) {
        this.root = root;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }
}
