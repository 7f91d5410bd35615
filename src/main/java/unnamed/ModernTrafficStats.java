/*
 * APM traffic sampler for API 28+: on start it takes the app's first sample (its uid's total and
 * the device's mobile bytes); later samples are measured against it.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.Process;

public final class ModernTrafficStats implements TrafficStatsImpl {
    public boolean initialized;
    public long totalRxBytes;
    public long totalTxBytes;
    public long mobileRxBytes;
    public long mobileTxBytes;
    public long lastSampleTime;
    public boolean firstSample;
    public int uid;

    @Override
    public synchronized void start() {
        uid = Process.myUid();
        totalRxBytes = TrafficStats.getUidRxBytes(uid);
        totalTxBytes = TrafficStats.getUidTxBytes(uid);
        mobileRxBytes = TrafficStats.getMobileRxBytes();
        mobileTxBytes = TrafficStats.getMobileTxBytes();
        lastSampleTime = System.currentTimeMillis();
        firstSample = false;
        initialized = true;
    }
}
