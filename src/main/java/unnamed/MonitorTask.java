/*
 * Runs one of seven periodic monitoring jobs, chosen by a type tag that the constructor fixes.
 * Each constructor pairs a target object with its own initial delay and period for PeriodicTask,
 * and run() casts the target back and takes the matching branch. The branches do the following:
 * sample process CPU and compare it with configured thresholds; compute traffic deltas against
 * stored baselines and report them with abnormal-usage flags; purge and trim stored files to fit
 * day and size limits; pace a reporter's sends; and build per-thread CPU usage from two snapshots.
 * State lives in the targets and carries over between runs, so each branch works from the values
 * the previous run left behind.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import apm.perf.core.data.model.ScopeInfo.ScopeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to exactly one target, and the type and target must agree, because run()
 * casts target according to type without checking.
 */
public final class MonitorTask extends PeriodicTask {
    /**
     * Branch selector for run(): 0 BaseTask, 1 TrafficMonitor, 2 MfaOtpBinding, 3 StorageLimiter,
     * 4 Reporter, 5 SampleState, and any other value (set to 6 here) CpuMonitor.
     */
    public final int type;
    /**
     * Job state shared between runs; the branch chosen by type casts it to that class, so a
     * mismatched target would throw ClassCastException.
     */
    public final Object target;

    /**
     * General form where the caller picks delay and period; type 0 runs the BaseTask CPU check.
     */
    public MonitorTask(BaseTask task, long delay, long period) {
        super(delay, period);
        type = 0;
        target = task;
    }

    /**
     * Delay and period are both 300000, so the first flush waits one full period.
     */
    public MonitorTask(MfaOtpBinding ok) {
        super(300000L, 300000L);
        type = 2;
        target = ok;
    }

    /**
     * Starts at once with delay 0, then repeats with period 600000; the report keys in the type 1
     * branch call each period usage_10_minutes.
     */
    public MonitorTask(TrafficMonitor ta) {
        super(0L, 600000L);
        type = 1;
        target = ta;
    }

    /**
     * Delay 0 and period 14400000 for storage pruning, so a prune happens as soon as the task
     * starts.
     */
    public MonitorTask(StorageLimiter sg) {
        super(0L, 14400000L);
        type = 3;
        target = sg;
    }

    /**
     * The period of 30000 only sets how often the send interval is checked; the reporter's own
     * intervalMs decides whether a send happens.
     */
    public MonitorTask(Reporter aj) {
        super(0L, 30000L);
        type = 4;
        target = aj;
    }

    /**
     * Delay and period of 30000; the sampler's own interval fields decide whether a given run
     * actually samples.
     */
    public MonitorTask(SampleState rk) {
        super(30000L, 30000L);
        type = 5;
        target = rk;
    }

    /**
     * Period 1000 adds one CPU reading per run to the 30000 ms window that the final branch
     * evaluates.
     */
    public MonitorTask(CpuMonitor sk) {
        super(0L, 1000L);
        type = 6;
        target = sk;
    }

    /**
     * Dispatches on type; every branch returns at its end, and any exception not caught inside a
     * branch propagates out of run().
     */
    @Override
    public final void run() {
        if (type == 0) {
            BaseTask task = (BaseTask) target;

            // Stays false when the throttle declines; onSampled receives whatever value remains
            // after the checks below.
            boolean needSample = false;
            boolean idle = MonitorUtils.isIdle();
            MonitorTask sampleTask = task.task;

            // While idle no CPU reading is taken, and the sample task is rescheduled only if
            // BaseTask allows it.
            if (idle) {
                if (task.shouldSchedule()) {
                    TaskScheduler.getScheduler(apm.perf.core.thread.pool.WorkerType.CPU).schedule(sampleTask);
                }
            } else {
                // CPU usage is read once and reused for both the throttle comparison and the
                // threshold evaluation.
                final double cpuUsage = MonitorUtils.getCpuUsage();

                ActivityBinding binding = ((MonitorController) task.controller).binding;
                // Without an activity binding the thresholds alone decide; with one, evaluation
                // happens only after the throttle has approved sampling.
                if (binding == null) {
                    needSample = MonitorUtils.evaluate(task.thresholds, cpuUsage, task.sampleWindow);
                } else {
                    final float usage = (float) cpuUsage;
                    final float limit = 0.0f;

                    PowerThrottle throttle = (PowerThrottle) binding.throttle;
                    // If the throttle declines, needSample stays false and evaluate is skipped.
                    if (throttle.shouldThrottle()) {
                        ActivityBinding owner = throttle.binding;

                        // With no previous limit recorded, the throttle approves at once;
                        // otherwise a non-negative usage approves.
                        if (((ThrottleState) owner.state).lastLimit != null) {
                            if (usage >= 0.0f) {
                                if (limit > 0.0f) {
                                    ((ThrottleState) ((ActivityBinding) ((MonitorSlot) owner.slot).binding).state).getClass();
                                }
                                needSample = true;
                            }
                        } else {
                            needSample = true;
                        }
                    }

                    // Both conditions must hold: the throttle approved, and the threshold
                    // evaluation over the sample window agrees.
                    if (needSample) {
                        needSample = MonitorUtils.evaluate(task.thresholds, cpuUsage, task.sampleWindow);
                    }
                }

                final Thresholds thresholds = task.thresholds;

                final double cpuLimit = thresholds.backgroundMaxCpu;
                final double warningLimit = thresholds.foregroundMaxCpu;

                // Counters are reset on every non-idle run, whatever needSample is; onSampled then
                // returns whether another sample should be scheduled.
                task.resetCounters();
                boolean shouldReschedule = task.onSampled(needSample);

                if (shouldReschedule) {
                    TaskScheduler.getScheduler(apm.perf.core.thread.pool.WorkerType.CPU).schedule(sampleTask);
                }
            }
            return;
        } else if (type == 1) {
            TrafficMonitor monitor = (TrafficMonitor) target;

            TrafficSource ds = monitor.source;

            if (StateMarkers.verbose) {
                MonitorUtils.logDebug("collect()");
            }

            // bgState is a static shared by all TrafficMonitor instances; later in this run it
            // selects which background exception label is raised.
            if (!monitor.wasForeground()) {
                TrafficMonitor.bgState = "bg_never_front";
            } else {
                TrafficMonitor.bgState = "bg_ever_front";
            }

            // One timestamp serves both as usage_ts of this report and as the next baseline time,
            // so consecutive reports meet without a gap.
            long now = System.currentTimeMillis();
            // Five cumulative counters are read from the same stats source; everything reported
            // below works on their differences from the previous run.
            long totalUsage = ((TrafficStats) ds.stats).getTotalBytes();

            long usageData = ((TrafficStats) ds.stats).getMobileBytes();

            long wifiData = ((TrafficStats) ds.stats).getWifiBytes();

            long backgroundUsage = ((TrafficStats) ds.stats).getBackgroundBytes();

            long foregroundUsage = ((TrafficStats) ds.stats).getForegroundBytes();

            // First run only records the baseline counters
            if (monitor.lastTotal == -1) {
                monitor.lastTotal = totalUsage;
                monitor.lastMobile = usageData;
                monitor.lastWifi = wifiData;

                monitor.lastBackground = backgroundUsage;
                monitor.lastForeground = foregroundUsage;

                // The baseline time becomes init_ts of the first real report on the next run.
                monitor.lastCollectTime = now;
            } else {
                // Each delta is the current counter minus the stored baseline; for example, a
                // total of 5000 against a baseline of 3200 gives 1800 bytes for this period.
                long cellularUsage = totalUsage - monitor.lastTotal;
                long cellIn = usageData - monitor.lastMobile;
                long cellOut = wifiData - monitor.lastWifi;

                long other = backgroundUsage - monitor.lastBackground;

                long monthly = foregroundUsage - monitor.lastForeground;

                // maxPeriodBytes only gates this formatting; the deltas are recorded and reported
                // either way.
                if (cellularUsage > monitor.config.maxPeriodBytes) {
                    String.format("periodTrafficBytes in total: %d", cellularUsage);
                }

                if (StateMarkers.verbose) {
                    MonitorUtils.logDebug(String.format("periodTrafficBytes in total: %d", cellularUsage));
                }

                // recordTraffic receives each delta with two flags, and the flag pairs
                // (true,true), (true,false), (false,true) and (false,false) tell the four deltas
                // apart.
                monitor.recordTraffic(monthly, true, true);
                monitor.recordTraffic(other, true, false);
                monitor.recordTraffic(cellOut, false, true);
                monitor.recordTraffic(cellIn, false, false);

                // Baselines advance only after the deltas are recorded, so the next run measures
                // from this run's counters; lastCollectTime advances later, after the reports.
                monitor.lastTotal = totalUsage;
                monitor.lastForeground = foregroundUsage;
                monitor.lastBackground = backgroundUsage;
                monitor.lastMobile = usageData;
                monitor.lastWifi = wifiData;

                // The session's accumulated values are gathered under fixed keys, with addEntry
                // deciding per value whether an entry is added; the array is attached to the
                // detail only if it is non-empty.
                JSONArray usageList = new JSONArray();
                monitor.addEntry(((TrafficSession) ApmMonitor.instance.delegate).getTotalUsage(), "usage_10_minutes", usageList);
                monitor.addEntry(((TrafficSession) ApmMonitor.instance.delegate).getWifiFront(), "wifi_front", usageList);
                monitor.addEntry(((TrafficSession) ApmMonitor.instance.delegate).getWifiBack(), "wifi_back", usageList);
                monitor.addEntry(((TrafficSession) ApmMonitor.instance.delegate).getMobileFront(), "mobile_front", usageList);
                monitor.addEntry(((TrafficSession) ApmMonitor.instance.delegate).getMobileBack(), "mobile_back", usageList);

                JSONObject detailJson = new JSONObject();
                if (usageList.length() > 0) {
                    try {
                        detailJson.put("usage", usageList);
                    } catch (Exception unused) {
                    }
                }

                // Any JSONException below abandons the rest of this block, including the
                // lastCollectTime update, but the preferences write and the cache reset after it
                // still run.
                JSONObject detailObj = null;
                try {
                    detailObj = new JSONObject();
                    detailObj.put("usage_10_minutes", cellularUsage);
                    detailObj.put("mobile_back", cellIn);
                    detailObj.put("mobile_front", cellOut);

                    detailObj.put("wifi_back", other);
                    detailObj.put("wifi_front", monthly);

                    JSONObject extraJson = new JSONObject();

                    JSONObject payloadJson = new JSONObject();

                    payloadJson.put("detail", detailJson);

                    payloadJson.put("biz_usage", ((TrafficSession) ApmMonitor.instance.delegate).getBizUsage());

                    payloadJson.put("init_ts", monitor.lastCollectTime);
                    payloadJson.put("usage_ts", now);

                    String className = (String) ds.implName;
                    if (!TextUtils.isEmpty(className)) {
                        payloadJson.put("traffic_impl", className);
                    }

                    // The regular report is sent only when reportEnabled is set; the exception
                    // check below runs either way.
                    TrafficReport report = new TrafficReport();
                    report.kind = "traffic";
                    report.extra = extraJson;
                    report.usage = detailObj;
                    report.payload = payloadJson;

                    if (monitor.config.reportEnabled) {
                        monitor.reportTraffic(report);
                        if (DebugConfig.debugEnabled) {
                            MonitorUtils.logDebug("TrafficData10");
                        }
                    }

                    JSONArray exceptionList = new JSONArray();
                    // The total limit wins: if totalLimit is positive and the period total exceeds
                    // it, only total_usage_abnormal is raised. Otherwise, with a positive bgLimit,
                    // cellIn plus other is compared against it; for example, bgLimit 1000 with
                    // deltas of 600 and 500 gives 1100, which raises one background label chosen
                    // by bgState.
                    if (monitor.config.totalLimit <= 0 || cellularUsage <= monitor.config.totalLimit) {
                        if (monitor.config.bgLimit > 0 && cellIn + other > monitor.config.bgLimit) {
                            if (TextUtils.equals(TrafficMonitor.bgState, "bg_never_front")) {
                                exceptionList.put("never_front_usage_abnormal");
                            } else {
                                exceptionList.put("bg_usage_abnormal");
                            }
                        }
                    } else {
                        exceptionList.put("total_usage_abnormal");
                    }

                    // This becomes the next run's init_ts; it is set after the regular report was
                    // built, so that report carries the previous collection time.
                    monitor.lastCollectTime = now;

                    // The exception report reuses the same detail, usage and extra objects as the
                    // regular one and is sent only when exceptionEnabled is set.
                    if (exceptionList.length() > 0) {
                        JSONObject excDetail = new JSONObject();
                        excDetail.put("exception", true);
                        excDetail.put("exception_type", exceptionList);
                        excDetail.put("biz_usage", ((TrafficSession) ApmMonitor.instance.delegate).getBizUsage());
                        excDetail.put("detail", detailJson);

                        if (!TextUtils.isEmpty(className)) {
                            excDetail.put("traffic_impl", className);
                        }

                        TrafficReport report2 = new TrafficReport();
                        report2.kind = "traffic";
                        report2.extra = extraJson;
                        report2.usage = detailObj;
                        report2.payload = excDetail;

                        if (monitor.config.exceptionEnabled) {
                            monitor.reportTraffic(report2);
                            if (DebugConfig.debugEnabled) {
                                MonitorUtils.logDebug("TrafficDataException");
                            }
                        }
                    }
                } catch (JSONException unused) {
                }

                // Persisted after every run that has a baseline, even when building the reports
                // failed.
                SharedPreferences prefs = StateMarkers.appContext.getSharedPreferences("traffic_monitor_info", 0);
                SharedPreferences.Editor editor = prefs.edit();

                // Stores the raw cumulative total, not the period delta.
                editor.putLong("usage", totalUsage);

                // The session is cleared just below, so savedBizUsage keeps the running sum across
                // runs and the stored value grows with each period.
                monitor.savedBizUsage += ((TrafficSession) ApmMonitor.instance.delegate).getBizUsage();
                editor.putLong("biz_usage", monitor.savedBizUsage);
                editor.putLong("usage_ts", System.currentTimeMillis());

                // Each category item is tagged total_usage before serialising; biz_json is
                // rewritten only when the map has entries, so an empty map leaves the earlier
                // stored value.
                Map catMap = ((TrafficSession) ApmMonitor.instance.delegate).getCategoryMap();
                if (catMap != null && catMap.size() > 0) {
                    JSONArray catArr = new JSONArray();
                    for (Map.Entry entry : (Set<Map.Entry>) catMap.entrySet()) {
                        JSONObject item = ((TrafficItem) entry.getValue()).toJsonObject();
                        try {
                            item.put("traffic_category", "total_usage");
                        } catch (Exception unused2) {
                        }
                        catArr.put(item);
                    }

                    editor.putString("biz_json", catArr.toString());
                }

                // apply() commits to disk asynchronously, while the new values are visible to
                // readers of the same preferences at once.
                editor.apply();

                if (StateMarkers.verbose) {
                    ((TrafficSession) ApmMonitor.instance.delegate).getBizUsage();
                }

                ((TrafficSession) ApmMonitor.instance.delegate).clear();

                // The session and payload cache are reset after persisting, so the next period
                // starts from a zero count, and both maps are cleared and their fields set to
                // null.
                PayloadCache cache = CacheHolder.cache;
                cache.count = 0;

                HashMap<String, String> map1 = (HashMap) cache.firstMap;
                if (map1 != null) {
                    map1.clear();
                    cache.firstMap = null;
                }

                HashMap<String, String> map2 = (HashMap) cache.secondMap;
                if (map2 != null) {
                    map2.clear();
                    cache.secondMap = null;
                }
            }
            return;
        } else if (type == 2) {
            MfaOtpBinding ok = (MfaOtpBinding) target;
            // This type only flushes the binding; with a delay equal to the period, no flush
            // happens at start.
            ok.flush();
            return;
        } else if (type == 3) {
            long now = System.currentTimeMillis();
            StorageLimiter limiter = (StorageLimiter) target;

            int keepDays = limiter.retentionDays;
            // int times long promotes to long, so large retention values do not overflow; for
            // example, 7 days gives 604800000.
            long keepDaysMillis = keepDays * 86400000L;

            // Byte limit for the combined size of all files; for example, 50 MB gives 52428800.
            long perFileLimit = limiter.totalLimitMb * 1024L * 1024L;

            // One FileStats per file key; entries are created here and looked up again in the
            // later passes.
            Map<String, FileStats> statMap = new HashMap<>();

            if (StateMarkers.verbose) {
                String tag = LogTags.TAG;
            }

            long totalSize = 0;
            // First pass: purge everything older than the retention window and sum the sizes that
            // remain.
            for (StorageFile item : (HashSet<StorageFile>) limiter.files) {
                FileStats s = new FileStats();
                statMap.put(item.getKey(), s);

                item.getSize();

                if (StateMarkers.verbose) {
                    String tag = LogTags.TAG;
                }

                item.purgeBefore(now - keepDaysMillis);

                long size = item.getSize();

                if (StateMarkers.verbose) {
                    String tag = LogTags.TAG;
                }
                totalSize = (long) (totalSize + size);
            }

            // Drop one more day at a time until the total fits the limit
            for (int i = keepDays - 1; totalSize > perFileLimit && i > 0; i--) {
                // Each pass restarts the sum and purges with a window one day shorter. For
                // example, keepDays 7 tries 6, 5 and so on down to 1, stopping as soon as the
                // total fits, and it never purges with a window below one day.
                totalSize = 0;
                for (StorageFile item : (HashSet<StorageFile>) limiter.files) {
                    item.purgeBefore(now - (i * 86400000L));

                    item.getSize();

                    FileStats stats = (FileStats) statMap.get(item.getKey());

                    totalSize = (long) (item.getSize() + totalSize);
                }
            }

            // When a per-file limit is set and the total still exceeds it, trimTo is called on
            // every non-empty file with that limit; for example, 10 MB passes 10485760.
            if (limiter.fileLimitMb > 0) {
                long fl = limiter.fileLimitMb * 1024L * 1024L;
                if (totalSize > fl) {
                    for (StorageFile item : (HashSet<StorageFile>) limiter.files) {
                        if (item.getSize() > 0) {
                            item.trimTo(fl);
                            item.getSize();

                            FileStats stats = (FileStats) statMap.get(item.getKey());
                            if (stats != null && StateMarkers.verbose) {
                                String tag = LogTags.TAG;
                            }
                        }
                    }
                }
            }

            // The stats are copied into a list only when a listener is registered.
            if (limiter.listener != null) {
                new ArrayList(statMap.values());
            }
            return;
        } else if (type == 4) {
            long now = System.currentTimeMillis();
            Reporter reporter = (Reporter) target;

            // Sends only once intervalMs has passed since the last send; for example, intervalMs
            // 60000 with the 30000 period sends on every second run.
            if (now - reporter.lastSendTime >= reporter.intervalMs) {
                try {
                    Reporter.send(reporter);
                } catch (Throwable t) {
                    StatusBarHelper.logError(LogTags.TAG, "send", t);
                }
                // Updated even when send throws, so a failure waits a full interval before
                // retrying; re-reading the clock counts the send's own duration.
                reporter.lastSendTime = System.currentTimeMillis();
            }
            return;
        } else if (type == 5) {
            SampleState sampler = (SampleState) target;

            if (DebugConfig.debugEnabled) {
                long interval = sampler.sampleIntervalMs;
            }

            // Recomputed on every run so that a foreground or background switch takes effect at
            // once; for example, a foreground setting of 60 seconds gives 60000.
            sampler.sampleIntervalMs = (AppStateHolder.instance.isForeground() ? sampler.config.foregroundIntervalSec : sampler.config.backgroundIntervalSec) * 1000L;
            sampler.threadIntervalMs = sampler.config.threadIntervalSec * 1000L;

            long currentTimeMs = System.currentTimeMillis();

            // The comparison is strict, so a run landing exactly on the interval boundary is
            // skipped.
            if (currentTimeMs - sampler.lastSampleTime > sampler.sampleIntervalMs) {
                sampler.lastSampleTime = currentTimeMs;

                // Skipped while sampling is set; the flag is cleared at the end of this block
                // either way.
                if (!sampler.sampling) {
                    long sampleStartMs = System.currentTimeMillis();
                    long cpuTime1 = CpuStats.getCpuTime();
                    long nanoTime1 = CpuStats.getNanoTime();
                    HashMap<Integer, ThreadSnapshot> threadSnapshots1 = new HashMap<>();
                    HashMap<Integer, ThreadSnapshot> threadSnapshots2 = new HashMap<>();

                    boolean threadSamplingEnabled = false;

                    // Thread snapshots are taken less often than process samples, only once
                    // threadIntervalMs has passed since the last thread sample.
                    if (sampleStartMs - sampler.lastThreadTime > sampler.threadIntervalMs) {
                        sampler.lastThreadTime = sampleStartMs;
                        threadSamplingEnabled = true;
                        int processId1 = android.os.Process.myPid();
                        MonitorUtils.collectThreadStats(threadSnapshots1, processId1);
                    }

                    // Sample window between the two CPU time readings
                    try {
                        // An interrupt is swallowed, and the sample simply covers a shorter
                        // window.
                        Thread.sleep(360L);
                    } catch (InterruptedException unused) {
                    }

                    // The second thread snapshot is taken only if the first one was, after the
                    // same sleep, so both cover the same window.
                    if (threadSamplingEnabled) {
                        int processId2 = android.os.Process.myPid();
                        MonitorUtils.collectThreadStats(threadSnapshots2, processId2);
                    }

                    long cpuTime2 = CpuStats.getCpuTime();
                    long nanoTime2 = CpuStats.getNanoTime();

                    // -1 marks an unusable reading for when the nano clock did not advance.
                    double avgCpuUsage = -1.0;
                    long nanoTimeDelta = nanoTime2 - nanoTime1;
                    if (nanoTimeDelta > 0) {
                        avgCpuUsage = ((float) cpuTime2 - cpuTime1) / nanoTimeDelta;
                    }

                    double totalCpuTimeDelta = ((double) cpuTime2 - cpuTime1) * 1000.0;
                    double elapsedMs = System.currentTimeMillis() - sampleStartMs;
                    // Normalised by elapsed wall time and core count; for example, a CPU delta of
                    // 90 over 360 ms on 4 cores gives (90000 / 360) / 4 = 62.5.
                    double cpuUsageRatio = (totalCpuTimeDelta / elapsedMs) / CpuStats.getCoreCount();

                    if (DebugConfig.debugEnabled) {
                        String.valueOf(totalCpuTimeDelta);
                        System.currentTimeMillis();
                        CpuStats.getCoreCount();
                    }

                    try {
                        MonitorSlot slot = (MonitorSlot) sampler.monitors.slot;
                        if (slot.active) {
                            System.currentTimeMillis();

                            ActivityBinding slotBinding = (ActivityBinding) slot.binding;
                            ((ThrottleState) slotBinding.state).getClass();

                            ((ThrottleState) slotBinding.state).getClass();
                        }
                    } catch (Throwable unused2) {
                    }

                    // If creating the sample fails it stays null, and the recorder and report
                    // below still receive it.
                    CpuSample sample = null;
                    try {
                        sample = sampler.monitors.createSample();
                    } catch (Throwable unused3) {
                    }

                    // The recorder keeps a statistic per scope and process name; the current scope
                    // and MIX are updated together under the class lock, so both take in the same
                    // reading.
                    if (sampler.recorder.enabled.get()) {
                        CpuRecorder recorder = sampler.recorder;
                        if (recorder.enabled.get()) {
                            ProcessInfoHolder.getInstance();
                            String processName = "" + ProcessInfoHolder.getProcessName();

                            synchronized (CpuRecorder.class) {
                                ScopeType scopeType;
                                if (AppStateHolder.instance.isForeground()) {
                                    scopeType = ScopeType.FRONT;
                                } else {
                                    scopeType = ScopeType.BACK;
                                }

                                // buildSample takes the stored statistic for this scope and
                                // process together with both readings, and the result replaces the
                                // stored one.
                                CpuScopeStat newSample = CpuRecorder.buildSample(scopeType, recorder.getSample(scopeType, processName), avgCpuUsage, cpuUsageRatio);
                                recorder.putSample(scopeType, processName, newSample);
                                if (StateMarkers.verbose) {
                                    newSample.toString();
                                }

                                ScopeType mixScope = ScopeType.MIX;
                                recorder.putSample(mixScope, processName, CpuRecorder.buildSample(mixScope, recorder.getSample(mixScope, processName), avgCpuUsage, cpuUsageRatio));
                            }
                        }

                        // clearSample runs for all three scopes with the same sample, under the
                        // same class lock as the update.
                        CpuRecorder rc2 = sampler.recorder;
                        if (rc2.enabled.get()) {
                            synchronized (CpuRecorder.class) {
                                rc2.clearSample(ScopeType.FRONT, sample);
                                rc2.clearSample(ScopeType.BACK, sample);
                                rc2.clearSample(ScopeType.MIX, sample);
                            }
                        }
                    }

                    SharedQueues sh = SharedQueues.instance;

                    // Per-thread usage needs both snapshots and a positive process CPU delta, and
                    // that check also keeps the division below from being by zero.
                    if (threadSamplingEnabled) {
                        float totalCpuDelta = (float) cpuTime2 - cpuTime1;

                        if (!threadSnapshots1.isEmpty() && !threadSnapshots2.isEmpty() && totalCpuDelta > 0.0f) {
                            List<ThreadUsage> threadUsageList = new LinkedList<>();
                            List<CpuEntry> threadEntries = new LinkedList<>();

                            for (Map.Entry<Integer, ThreadSnapshot> entry : threadSnapshots1.entrySet()) {
                                ThreadSnapshot first = entry.getValue();
                                if (first == null) {
                                    continue;
                                }
                                ThreadSnapshot second = threadSnapshots2.get(entry.getKey());
                                // Threads that ended or changed name between snapshots are
                                // skipped, because their two readings cannot be paired.
                                if (second == null || !second.name.equals(first.name)) {
                                    continue;
                                }

                                // Each thread's share of the process delta; for example, a thread
                                // delta of 30 against a process delta of 120 gives 0.25, and
                                // threads with a zero share are dropped.
                                double usageDelta = ((double) second.cpuTime - first.cpuTime) / totalCpuDelta;
                                if (usageDelta == 0.0d) {
                                    continue;
                                }

                                String threadName = second.name;
                                // Locale.US keeps the decimal separator a dot so that
                                // Double.valueOf can parse it; for example, 0.123456 becomes
                                // 0.1235.
                                Double cpuUsageRounded = Double.valueOf(String.format(Locale.US, "%.4f", usageDelta));
                                threadUsageList.add(new ThreadUsage(threadName, cpuUsageRounded));
                                double cpuUsageRounded2 = Double.valueOf(String.format(Locale.US, "%.4f", usageDelta));
                                threadEntries.add(new CpuEntry(cpuUsageRounded2));
                            }

                            if (!threadUsageList.isEmpty()) {
                                // Only threadEntries is sorted; threadUsageList keeps the map's
                                // iteration order.
                                Collections.sort(threadEntries, new ThreadPool(12));

                                synchronized (sh) {
                                    Long timestamp = System.currentTimeMillis();
                                    Pair<Long, List<CpuEntry>> pair = new Pair<>(timestamp, threadEntries);
                                }

                                // The thread report is sent only when threadsEnabled is set; its
                                // min, max, avg and peak fields are -1 because it carries
                                // per-thread data only.
                                if (sampler.config.threadsEnabled) {
                                    ScopeType scopeType;
                                    if (AppStateHolder.instance.isForeground()) {
                                        scopeType = ScopeType.FRONT;
                                    } else {
                                        scopeType = ScopeType.BACK;
                                    }

                                    ProcessInfoHolder.getInstance();
                                    String processName = ProcessInfoHolder.getProcessName();

                                    CpuReport report = new CpuReport();
                                    report.avgCpu = -1.0d;
                                    report.maxCpu = -1.0d;
                                    report.minCpu = -1.0d;
                                    report.peakCpu = -1.0d;

                                    report.threadMode = true;
                                    report.type = "cpu";

                                    report.threads = new ArrayList<>(threadUsageList);
                                    report.scope = scopeType;
                                    report.processName = processName;
                                    report.sample = sample;

                                    // type is set before the throttle call, so a failing throttle
                                    // check still leaves cpu_thread as the type and threadMode
                                    // true.
                                    try {
                                        report.type = "cpu_thread";
                                        report.threadMode = ((PowerThrottle) sampler.monitors.throttle).shouldThrottle();
                                    } catch (Throwable unused4) {
                                    }

                                    if (DebugConfig.debugEnabled) {
                                        MonitorUtils.logDebug("Receive:ThreadCpuData");
                                    }
                                    ReportDispatcher.dispatch(report);
                                }
                            }
                        }
                    }
                }

                // Cleared after every run that passed the interval check.
                sampler.sampling = false;
            }

            return;
        } else {
            CpuMonitor monitor = (CpuMonitor) target;

            // While idle no reading is stored; the controller is notified and its normal state is
            // posted under its lock.
            if (MonitorUtils.isIdle()) {
                monitor.notifyController();
                final MonitorController ctrl = (MonitorController) monitor.controller;

                synchronized (ctrl) {
                    ctrl.post(ctrl.normalState);
                }
                return;
            }

            double currentUsage = MonitorUtils.getCpuUsage();
            // Every non-idle run adds one reading to the current window.
            monitor.samples.add(currentUsage);

            // evaluate judges this single reading against the rules, taking the background flag
            // into account.
            final boolean shouldAlert = MonitorUtils.evaluate(monitor.rules, currentUsage, monitor.background);

            // Evaluate the collected samples once per 30 s window
            if (System.currentTimeMillis() - monitor.windowStart >= 30000L) {
                // An empty window, or one with no recorded threads, ends without any alert and
                // returns the controller to its normal state.
                if (monitor.samples.isEmpty() || monitor.threads.isEmpty()) {
                    monitor.clearWindow();
                    monitor.notifyController();
                    final MonitorController ctrl = (MonitorController) monitor.controller;

                    synchronized (ctrl) {
                        ctrl.post(ctrl.normalState);
                    }
                } else {
                    double avg = 0.0d;
                    double max = 0.0d;

                    // Iterating a CopyOnWriteArrayList reads a snapshot, so readings added at the
                    // same time do not disturb the sum or the maximum.
                    for (Double v : (CopyOnWriteArrayList<Double>) monitor.samples) {
                        double value = v.doubleValue();
                        if (max < value) {
                            max = value;
                        }
                        avg += value;
                    }

                    int threadCount = monitor.threads.size();
                    monitor.clearWindow();

                    avg /= (double) monitor.samples.size();
                    List<String> reasons = new LinkedList<>();
                    // watchedSpec is split on '#', and each part is checked against the limit map
                    // for the current background state.
                    String[] parts = MonitorUtils.watchedSpec.split("#");

                    ProcessInfoHolder.getInstance();
                    reasons.add(ProcessInfoHolder.getProcessName());

                    if (monitor.background) {
                        if (!monitor.rules.backgroundLimits.isEmpty()) {
                            for (String part : parts) {
                                if (monitor.rules.backgroundLimits.containsKey(part)) {
                                    double limit = (Double) monitor.rules.backgroundLimits.get(part);
                                    // A negative limit disables its part; otherwise avg must
                                    // exceed it, so a limit of 50 with avg 62 adds the part.
                                    if (!(limit < 0.0d) && avg > limit) {
                                        reasons.add(part);
                                    }
                                }
                            }
                        }
                    } else if (!monitor.rules.foregroundLimits.isEmpty()) {
                        for (String part : parts) {
                            if (monitor.rules.foregroundLimits.containsKey(part)) {
                                double limit = (Double) monitor.rules.foregroundLimits.get(part);
                                if (!(limit < 0.0d) && avg > limit) {
                                    reasons.add(part);
                                }
                            }
                        }
                    }

                    ClientState client = ClientFactory.CLIENT;

                    boolean enabledFlag = false;

                    // The enabled flag is read under the client's lock and then used outside it.
                    synchronized (client) {
                        enabledFlag = client.enabled;
                    }
                    if (enabledFlag) {
                        boolean shouldReport = true;
                        // When no part matched, whether to report depends only on avg exceeding
                        // the max for the current state.
                        if (reasons.isEmpty()) {
                            if (monitor.background) {
                                shouldReport = avg > monitor.rules.backgroundMaxCpu;
                            } else {
                                shouldReport = avg > monitor.rules.foregroundMaxCpu;
                            }
                        }

                        if (shouldReport) {
                            System.currentTimeMillis();

                            String alertType = "";

                            // The message is either just the max tag, or the joined reasons with
                            // #apm_max_background or #apm_max_foreground appended when avg also
                            // exceeds that state's max.
                            if (reasons.isEmpty()) {
                                if (monitor.background && avg > monitor.rules.backgroundMaxCpu) {
                                    alertType = "apm_max_background";
                                } else if (!monitor.background && avg > monitor.rules.foregroundMaxCpu) {
                                    alertType = "apm_max_foreground";
                                }
                            } else {
                                alertType = MonitorUtils.join(reasons.toArray());

                                if (monitor.background && avg > monitor.rules.backgroundMaxCpu) {
                                    alertType = StringUtil.concat(alertType, "#apm_max_background");
                                } else if (!monitor.background && avg > monitor.rules.foregroundMaxCpu) {
                                    alertType = StringUtil.concat(alertType, "#apm_max_foreground");
                                }
                            }

                            if (DebugConfig.debugEnabled) {
                                MonitorUtils.logDebug("Receive:ExceptionCpuData");
                            }

                            CopyOnWriteArrayList threadsCopy = monitor.threads;

                            boolean isBackground = monitor.background;

                            CpuAlert alert = new CpuAlert();
                            alert.avgCpu = avg;
                            alert.maxCpu = max;
                            alert.message = alertType;
                            alert.background = isBackground;
                            // The ArrayList copy keeps later changes to monitor.threads out of the
                            // dispatched alert.
                            alert.threads = new ArrayList<>(threadsCopy);
                            ReportDispatcher.dispatch(alert);
                        }
                    }

                    // After a full window, whether or not an alert was sent, the controller is
                    // moved to its alert state.
                    monitor.notifyController();
                    final MonitorController ctrl = (MonitorController) monitor.controller;

                    synchronized (ctrl) {
                        ctrl.post(ctrl.alertState);
                    }
                }
            } else if (!shouldAlert) {
                monitor.clearWindow();
                monitor.pending.clear();
            } else {
                monitor.checkTrigger();
            }

            return;
        }
    }
}
