/*
 * Keeps pending I/O timeouts in one class-wide singly linked list sorted by absolute deadline,
 * headed by the sentinel queueHead and guarded by the TimeoutWatchdog.class monitor.
 * scheduleTimeout inserts a node and, on first use, creates the sentinel and starts a daemon
 * watchdog thread. awaitExpiredHead, called with that monitor held, waits for the earliest
 * deadline and unlinks the expired node. cancelScheduledTimeout removes the node and reports
 * whether it was already unlinked, which finishTimeout turns into an InterruptedIOException; each
 * schedule needs one cancel or finish.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public class TimeoutWatchdog extends TimeoutConfig {
    public static final long IDLE_TIMEOUT_MILLIS;
    public static final long IDLE_TIMEOUT_NANOS;
    public static TimeoutWatchdog queueHead;
    public boolean inQueue;
    public TimeoutWatchdog nextInQueue;
    public long timeoutAtNanos;

    /**
     * Returns null after any wait so the caller rechecks, the sentinel itself after 60 idle
     * seconds with the list still empty, or the unlinked head once its deadline has passed.
     * Example: 2,500,000 ns remaining waits 2 ms plus 500,000 ns.
     */
    public static TimeoutWatchdog awaitExpiredHead() throws InterruptedException {
        TimeoutWatchdog timeoutWatchdog = queueHead.nextInQueue;
        if (timeoutWatchdog == null) {
            long nanoTime = System.nanoTime();
            TimeoutWatchdog.class.wait(IDLE_TIMEOUT_MILLIS);
            if (queueHead.nextInQueue != null || System.nanoTime() - nanoTime < IDLE_TIMEOUT_NANOS) {
                return null;
            }
            return queueHead;
        }
        long waitNanos = timeoutWatchdog.timeoutAtNanos - System.nanoTime();
        if (waitNanos > 0) {
            long waitMillis = waitNanos / 1000000;
            TimeoutWatchdog.class.wait(waitMillis, (int) (waitNanos - (waitMillis * 1000000)));
            return null;
        }
        queueHead.nextInQueue = timeoutWatchdog.nextInQueue;
        timeoutWatchdog.nextInQueue = null;
        return timeoutWatchdog;
    }

    public final void scheduleTimeout() {
        if (this.inQueue) {
            throw new IllegalStateException("Unbalanced enter/exit");
        }
        long timeoutNanos = this.timeoutNanos;
        boolean hasDeadline = this.hasDeadline;
        // With neither a timeout nor a deadline, nothing is watched and inQueue stays false.
        if (timeoutNanos == 0 && !hasDeadline) {
            return;
        }
        this.inQueue = true;
        synchronized (TimeoutWatchdog.class) {
            if (queueHead == null) {
                queueHead = new TimeoutWatchdog();
                Thread thread = new WatchdogThread("Okio Watchdog");
                thread.setDaemon(true);
                thread.start();
            }
            long nanoTime = System.nanoTime();
            if (timeoutNanos != 0 && hasDeadline) {
                // With both set, the earlier one wins: a 5 s timeout and a deadline 3 s away give
                // now plus 3 s.
                this.timeoutAtNanos = Math.min(timeoutNanos, deadlineNanoTime() - nanoTime) + nanoTime;
            } else if (timeoutNanos != 0) {
                this.timeoutAtNanos = nanoTime + timeoutNanos;
            } else {
                if (!hasDeadline) {
                    throw new AssertionError();
                }
                this.timeoutAtNanos = deadlineNanoTime();
            }
            long remainingNanos = this.timeoutAtNanos - nanoTime;
            TimeoutWatchdog previous = queueHead;
            while (true) {
                TimeoutWatchdog next = previous.nextInQueue;
                // Deadlines are compared as differences from now, as nanoTime values must be; >=
                // places equal deadlines after existing ones. Only a new front node needs notify,
                // since the waiter sleeps until the head's deadline.
                if (next != null && remainingNanos >= next.timeoutAtNanos - nanoTime) {
                    previous = next;
                } else {
                    this.nextInQueue = next;
                    previous.nextInQueue = this;
                    if (previous == queueHead) {
                        TimeoutWatchdog.class.notify();
                    }
                    break;
                }
            }
        }
    }

    public final void finishTimeout(boolean throwOnTimeout) throws IOException {
        if (cancelScheduledTimeout() && throwOnTimeout) {
            throw newTimeoutException(null);
        }
    }

    public final boolean cancelScheduledTimeout() {
        if (!this.inQueue) {
            return false;
        }
        this.inQueue = false;
        synchronized (TimeoutWatchdog.class) {
            for (TimeoutWatchdog timeoutWatchdog = queueHead; timeoutWatchdog != null; timeoutWatchdog = timeoutWatchdog.nextInQueue) {
                TimeoutWatchdog next = timeoutWatchdog.nextInQueue;
                if (next == this) {
                    timeoutWatchdog.nextInQueue = this.nextInQueue;
                    this.nextInQueue = null;
                    return false;
                }
            }
            // Not finding the node means awaitExpiredHead already unlinked it as expired, so true
            // reports a timeout.
            return true;
        }
    }

    public IOException newTimeoutException(IOException cause) {
        InterruptedIOException interruptedIOException = new InterruptedIOException("timeout");
        if (cause != null) {
            interruptedIOException.initCause(cause);
        }
        return interruptedIOException;
    }

    public void timedOut() {
    }

    static {
        long millis = TimeUnit.SECONDS.toMillis(60L);
        IDLE_TIMEOUT_MILLIS = millis;
        IDLE_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(millis);
    }
}
