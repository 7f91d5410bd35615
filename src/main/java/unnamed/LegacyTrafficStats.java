/*
 * APM traffic sampler before API 28: on start it takes the first sample of the app's and the
 * device's mobile bytes; listeners hear of each sample.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.Process;

import java.util.concurrent.CopyOnWriteArrayList;

public final class LegacyTrafficStats implements TrafficStatsImpl {
    public CopyOnWriteArrayList listeners;
    public long lastSampleTime;
    public long totalRxBytes;
    public long totalTxBytes;
    public long mobileRxBytes;
    public long mobileTxBytes;

    @Override
    public synchronized void start() {
        int uid = Process.myUid();
        totalRxBytes = TrafficStats.getUidRxBytes(uid);
        totalTxBytes = TrafficStats.getUidTxBytes(uid);
        mobileRxBytes = TrafficStats.getMobileRxBytes();
        mobileTxBytes = TrafficStats.getMobileTxBytes();
        lastSampleTime = System.currentTimeMillis();
        if (listeners != null) {
            for (Object listener : listeners) {
                if (listener instanceof Runnable) {
                    ((Runnable) listener).run();
                }
            }
        }
    }
}
