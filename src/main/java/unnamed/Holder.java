/*
 * Plain mutable holder object (CloneableHolder.value, SharedQueues.instance).
 */
package unnamed;

public class Holder {
}
