/*
 * Lets one thread wait until another hands over a value, with a timeout and two ways to give up.
 * complete stores the value and opens the latch once. cancel clears the value and opens the latch
 * as well, and any later complete is ignored. await returns the value only if it arrives before
 * the deadline while isCurrent stays true and no cancel has happened; in every other case it
 * returns null.
 */
package com.bytedance.topgo.base.vpn.ztna;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ZtnaServiceReadyWaiter<T> {
    private volatile boolean cancelled;
    private final CountDownLatch signal = new CountDownLatch(1);
    private volatile T value;

    // Waits in slices of at most 50 ms so that isCurrent and cancellation are rechecked
    public final T await(long timeoutMs, Function0 isCurrent) {
        T result;
        Intrinsics.checkNotNullParameter(isCurrent, "isCurrent");
        long startNanos = System.nanoTime();
        long deadlineNanos = startNanos + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        try {
            while (((Boolean) isCurrent.invoke()).booleanValue() && !this.cancelled) {
                long waitNanos = 0;
                if (this.signal.getCount() == 0) {
                    T current = this.value;
                    // isCurrent and cancellation are checked again after the latch opens, so a
                    // waiter that became stale while sleeping gets null instead of the value.
                    if (((Boolean) isCurrent.invoke()).booleanValue() && !this.cancelled) {
                        result = current;
                    } else {
                        result = null;
                    }
                    return result;
                }
                long remainingNanos = deadlineNanos - System.nanoTime();
                // Example: with timeoutMs 120 the loop sleeps about 50, 50 and then 20 ms. With
                // timeoutMs 0 or below, null comes back at once unless the value was already
                // delivered.
                if (remainingNanos > 0) {
                    waitNanos = remainingNanos;
                }
                if (waitNanos <= 0) {
                    return null;
                }
                this.signal.await(Math.min(waitNanos, TimeUnit.MILLISECONDS.toNanos(50L)), TimeUnit.NANOSECONDS);
            }
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public final synchronized void cancel() {
        this.cancelled = true;
        this.value = null;
        this.signal.countDown();
    }

    public final synchronized void complete(T value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Synchronized with cancel, so no value can be stored after cancellation; the count check
        // means only the first complete takes effect.
        if (!this.cancelled && this.signal.getCount() != 0) {
            this.value = value;
            this.signal.countDown();
        }
    }
}
