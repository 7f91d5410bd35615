/*
 * Makes a new, empty instance of the collection type it stands for.
 */
package unnamed;

public interface InstanceProvider {
    Object newInstance();
}
