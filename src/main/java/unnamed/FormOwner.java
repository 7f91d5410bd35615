/*
 * Owner of a FormHandler: the target its message 0 checks.
 */
package unnamed;

public class FormOwner {
    public Object target;
}
