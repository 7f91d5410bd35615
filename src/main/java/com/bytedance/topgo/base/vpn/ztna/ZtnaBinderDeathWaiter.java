/*
 * Lets a thread block, with a timeout, until one particular binder object is reported dead.
 * Another thread reports a death by calling signalBinderDeath with the binder it saw die.
 */
package com.bytedance.topgo.base.vpn.ztna;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class ZtnaBinderDeathWaiter {
    private final CountDownLatch deathSignal;
    private final Object targetBinder;

    public ZtnaBinderDeathWaiter(Object targetBinder) {
        Intrinsics.checkNotNullParameter(targetBinder, "targetBinder");
        this.targetBinder = targetBinder;
        this.deathSignal = new CountDownLatch(1);
    }

    /**
     * Returns true as soon as the death is signalled, including when it was signalled before this
     * call. Returns false on timeout or interruption, and restores the interrupt flag so callers
     * can still see it.
     */
    public final boolean await(long timeoutMillis) {
        try {
            return this.deathSignal.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException unused) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public final void signalBinderDeath(Object callbackBinder) {
        Intrinsics.checkNotNullParameter(callbackBinder, "callbackBinder");
        // Compares by reference, not equals, so only the exact target object releases the latch.
        // The latch starts at 1, so one matching signal is enough and later ones do nothing.
        if (this.targetBinder == callbackBinder) {
            this.deathSignal.countDown();
        }
    }
}
