/*
 * The type FormHandler expects FormOwner.target to have.
 */
package unnamed;

public interface FormTarget {
}
