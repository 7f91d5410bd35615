/*
 * Produces randomized refresh delays from an injected Random, so a seeded Random gives a
 * repeatable sequence of intervals.
 */
package com.bytedance.topgo.base.vpn.ztna;

import kotlin.random.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ZtnaRefreshScheduler {
    private final Random random;

    public ZtnaRefreshScheduler() {
        this(null, 1, null);
    }

    public ZtnaRefreshScheduler(Random random) {
        Intrinsics.checkNotNullParameter(random, "random");
        this.random = random;
    }

    // Random interval between 60 and 299 seconds
    public final long nextIntervalMs() {
        return (this.random.nextInt(240) + 60) * 1000;
    }

    /**
     * The no-argument constructor passes mask 1, which selects Random.Default and ignores the null
     * random argument.
     */
    public ZtnaRefreshScheduler(Random random, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        this((defaultsMask & 1) != 0 ? Random.Default : random);
    }
}
