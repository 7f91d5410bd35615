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
    /** Guest Wi-Fi empty page (kind 8): the watermark (first), the content (second, a ViewBinding2), the tips (third). */
    public final Object ivWatermark;
    public final Object layoutContent;
    public final Object layoutTips;
    /** Guest Wi-Fi authorisation dialog (kind 9): the mobile input (first), the confirm button (second). */
    public final Object phoneInput;
    public final Object confirmButton;
    /** Country-code row (kind 11): the calling code (firstView), the name (secondView), the divider (thirdView). */
    public final Object firstView;
    public final Object secondView;
    public final Object thirdView;

    public ItemCountryCodeBinding(Object root, Object first, Object second, Object third, int kind, boolean unused) {
        this.root = root;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
        this.ivWatermark = first;
        this.layoutContent = second;
        this.layoutTips = third;
        this.phoneInput = first;
        this.confirmButton = second;
        this.firstView = first;
        this.secondView = second;
        this.thirdView = third;
    }
}
