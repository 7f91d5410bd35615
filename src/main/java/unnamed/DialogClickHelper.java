/*
 * Declares a static onDialogClick hook that accepts a DialogClickEvent.
 */
package unnamed;

public abstract class DialogClickHelper {
    public static void onDialogClick(DialogClickEvent dialog) {}
}
