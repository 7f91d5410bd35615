/*
 * Something an event record refers to (CrashRecordHolder's record-writer role).
 */
package unnamed;

public interface EventTarget {
}
