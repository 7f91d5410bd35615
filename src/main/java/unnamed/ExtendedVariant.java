/*
 * Marks the extended variant of a mode-switched helper (SafeModeHelper.isExtended).
 */
package unnamed;

public interface ExtendedVariant {
}
