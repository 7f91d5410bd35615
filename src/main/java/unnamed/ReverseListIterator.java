/*
 * The record writer CrashRecordHolder's forwarding role passes its calls to.
 */
package unnamed;

/**
 * Declares the writes a record writer takes: events named by two ids and targets, by a target and
 * name, or by name alone, each with flags and a timestamp, plus raw chunks, tracking items and a
 * flush.
 */
public interface ReverseListIterator {
    void flushRecords();

    void recordEvent(int firstId, EventTarget first, int secondId, EventTarget second, int flags, long timestamp);

    void writeChunk(long timestamp, byte[] data, int offset, int length);

    void recordNamedEvent(EventTarget target, String name, int flags, long timestamp);

    void recordStringEvent(String name, int flags, long timestamp);

    TrackingItem createTrackingItem(long timestamp, int first, int second);
}
