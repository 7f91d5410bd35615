/*
 * Collects timing data for one ZTNA start attempt and copies it into a ZtnaStartResult. The
 * constructor takes a trace id and stamps the start time. The phase durations, node id and node ip
 * are then filled in through the setters; measure's onCost callback can supply a duration.
 * decorate is meant to run last: it writes every field into the result and computes the total time
 * from construction up to that call.
 */
package com.bytedance.topgo.base.vpn.ztna;

import com.bytedance.topgo.bean.ZtnaStartResult;

import java.util.UUID;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class ZtnaPhaseRecorder {
    public static final Companion Companion = new Companion(null);
    /**
     * Stays 0 until setNodeId is called; decorate copies whatever value is current at that moment.
     */
    private int nodeId;
    private final long startTs;
    private final String traceId;
    private long phaseServerListMs = 0;
    private long phaseTrafficConfigMs = 0;
    private long phaseJwtMs = 0;
    private long phaseTunCreateMs = 0;
    private long phaseTgwRunMs = 0;
    private String nodeIp = "";

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public static String generateTraceId() {
            String seconds = String.valueOf(System.currentTimeMillis() / 1000);
            String uuid = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
            String hex = StringsKt.replace(uuid, "-", "", false);
            // The id is the seconds timestamp, "_" and enough hex chars to reach 32 chars in total
            int length = 31 - seconds.length();
            // With a 10-digit seconds value, length is 21, so the id has 10 + 1 + 21 = 32
            // characters; the loop only repeats hex when it is shorter than length.
            String repeatedHex = hex;
            while (repeatedHex.length() < length) {
                repeatedHex = repeatedHex + hex;
            }
            String suffix = repeatedHex.substring(0, length);
            Intrinsics.checkNotNullExpressionValue(suffix, "substring(...)");
            return seconds + "_" + suffix;
        }
    }

    public ZtnaPhaseRecorder(String traceId) {
        Intrinsics.checkNotNullParameter(traceId, "traceId");
        this.traceId = traceId;
        // startTs is fixed here, so totalDurationMs in decorate spans from construction to the
        // decorate call, not from the first measured phase.
        this.startTs = System.currentTimeMillis();
    }

    /**
     * Runs block on the calling thread, reports its wall-clock time in milliseconds to onCost, and
     * then returns the block's value. If block throws, onCost is never called and no phase value
     * changes.
     */
    public final <T> T measure(Function0 block, Function1 onCost) {
        Intrinsics.checkNotNullParameter(block, "block");
        Intrinsics.checkNotNullParameter(onCost, "onCost");
        long start = System.currentTimeMillis();
        T result = (T) block.invoke();
        onCost.invoke(Long.valueOf(System.currentTimeMillis() - start));
        return result;
    }

    /**
     * Mutates and returns the same result object. Phases that were never set are written as 0,
     * nodeId as 0 and nodeIp as an empty string.
     */
    public final ZtnaStartResult decorate(ZtnaStartResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        result.setTraceId(this.traceId);
        result.setNodeId(this.nodeId);
        result.setNodeIp(this.nodeIp);
        result.setTotalDurationMs(System.currentTimeMillis() - this.startTs);
        result.setPhaseServerListMs(this.phaseServerListMs);
        result.setPhaseTrafficConfigMs(this.phaseTrafficConfigMs);
        result.setPhaseJwtMs(this.phaseJwtMs);
        result.setPhaseTunCreateMs(this.phaseTunCreateMs);
        result.setPhaseTgwRunMs(this.phaseTgwRunMs);
        return result;
    }

    public final String getTraceId() {
        return this.traceId;
    }

    public final int getNodeId() {
        return this.nodeId;
    }

    public final String getNodeIp() {
        return this.nodeIp;
    }

    public final long getPhaseServerListMs() {
        return this.phaseServerListMs;
    }

    public final long getPhaseTrafficConfigMs() {
        return this.phaseTrafficConfigMs;
    }

    public final long getPhaseJwtMs() {
        return this.phaseJwtMs;
    }

    public final long getPhaseTunCreateMs() {
        return this.phaseTunCreateMs;
    }

    public final long getPhaseTgwRunMs() {
        return this.phaseTgwRunMs;
    }

    public final void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public final void setNodeIp(String nodeIp) {
        Intrinsics.checkNotNullParameter(nodeIp, "<set-?>");
        this.nodeIp = nodeIp;
    }

    public final void setPhaseServerListMs(long phaseServerListMs) {
        this.phaseServerListMs = phaseServerListMs;
    }

    public final void setPhaseTrafficConfigMs(long phaseTrafficConfigMs) {
        this.phaseTrafficConfigMs = phaseTrafficConfigMs;
    }

    public final void setPhaseJwtMs(long phaseJwtMs) {
        this.phaseJwtMs = phaseJwtMs;
    }

    public final void setPhaseTunCreateMs(long phaseTunCreateMs) {
        this.phaseTunCreateMs = phaseTunCreateMs;
    }

    public final void setPhaseTgwRunMs(long phaseTgwRunMs) {
        this.phaseTgwRunMs = phaseTgwRunMs;
    }
}
