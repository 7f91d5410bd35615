/*
 * The event DialogClickHelper.onDialogClick takes.
 */
package unnamed;

public interface DialogClickEvent {
}
