/*
 * One tracked span started by the record writer (CrashRecordHolder's record-writer role): when it
 * started and its two ids.
 */
package unnamed;

public class TrackingItem {
    public final long timestamp;
    public final int first;
    public final int second;

    public TrackingItem(long timestamp, int first, int second) {
        this.timestamp = timestamp;
        this.first = first;
        this.second = second;
    }
}
