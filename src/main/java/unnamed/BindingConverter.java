/*
 * Single-method contract that converts an ObjectHolder2 into some other object.
 */
package unnamed;

public interface BindingConverter {
    Object convert(ObjectHolder2 bindable);
}
