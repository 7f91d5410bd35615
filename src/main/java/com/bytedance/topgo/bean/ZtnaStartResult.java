/*
 * Result of one ZTNA (Tgw) start, handed from the ZTNA service back to the app over its binder.
 * rc is the local result code (0 = started), stage names the step that failed, and the server*
 * fields carry the control-plane answer that made it fail, if any. The trace id, node and phase
 * durations are stamped by ZtnaPhaseRecorder for the connection report. writeToParcel and the
 * Parcel constructor use the same field order.
 */
package com.bytedance.topgo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.topgo.base.vpn.ztna.ZtnaFetchResult;

import java.io.Serializable;

/**
 * A result is built by one of the static factories and then carries the trace id, node and phase
 * durations, which are set afterwards through the setters. isSuccess needs both the local rc and
 * the server code to be zero, so a control-plane refusal counts as a failure even when rc is 0.
 * Crossing the binder, writeToParcel flattens the fields in one fixed order, and CREATOR rebuilds
 * them through the private Parcel constructor. The optional connStatus travels behind a presence
 * flag.
 */
public final class ZtnaStartResult implements Parcelable, Serializable {
    public static final Parcelable.Creator<ZtnaStartResult> CREATOR = new Parcelable.Creator<ZtnaStartResult>() {
        @Override
        public ZtnaStartResult createFromParcel(Parcel parcel) {
            return new ZtnaStartResult(parcel);
        }

        @Override
        public ZtnaStartResult[] newArray(int size) {
            return new ZtnaStartResult[size];
        }
    };

    /**
     * Zero on a fresh instance, which is what success() relies on.
     */
    private int rc;
    private String stage = "";
    private String message = "";
    /**
     * Stays 0 unless failure() copies a control-plane code into it.
     */
    private int serverCode;
    private String serverMessage = "";
    private String serverAction = "";
    /**
     * May be null; the parcel marks whether it is present with a leading int.
     */
    private ZtnaConnStatusBean connStatus;
    private String traceId = "";
    private int nodeId;
    private String nodeIp = "";
    private long totalDurationMs;
    private long phaseServerListMs;
    private long phaseTrafficConfigMs;
    private long phaseJwtMs;
    private long phaseTunCreateMs;
    private long phaseTgwRunMs;

    public ZtnaStartResult() {
    }

    /**
     * Reads must match writeToParcel one for one; a field added, dropped or moved on only one side
     * shifts every later read.
     */
    private ZtnaStartResult(Parcel parcel) {
        rc = parcel.readInt();
        stage = parcel.readString();
        message = parcel.readString();
        serverCode = parcel.readInt();
        serverMessage = parcel.readString();
        serverAction = parcel.readString();
        // A flag of 1 is followed by the nested bean's own fields; 0 means none was written.
        connStatus = parcel.readInt() != 0 ? ZtnaConnStatusBean.CREATOR.createFromParcel(parcel) : null;
        traceId = parcel.readString();
        nodeId = parcel.readInt();
        nodeIp = parcel.readString();
        totalDurationMs = parcel.readLong();
        phaseServerListMs = parcel.readLong();
        phaseTrafficConfigMs = parcel.readLong();
        phaseJwtMs = parcel.readLong();
        phaseTunCreateMs = parcel.readLong();
        phaseTgwRunMs = parcel.readLong();
    }

    /**
     * Every code is 0 and every text is "", so isSuccess() is true.
     */
    public static ZtnaStartResult success() {
        return new ZtnaStartResult();
    }

    /** A failure the control plane answered: rc is the local code, the server fields come from result. */
    public static ZtnaStartResult failure(int rc, String stage, ZtnaFetchResult<?> result) {
        // result must be non-null. message gets result's message with null turned into "" by
        // localFailure, while serverMessage and serverAction take the values as returned.
        ZtnaStartResult out = localFailure(rc, stage, result.getMessage());
        out.serverCode = result.getCode();
        out.serverMessage = result.getMessage();
        out.serverAction = result.getAction();
        return out;
    }

    public static ZtnaStartResult localFailure(int rc, String stage) {
        return localFailure(rc, stage, "");
    }

    public static ZtnaStartResult localFailure(int rc, String stage, String message) {
        ZtnaStartResult out = new ZtnaStartResult();
        out.rc = rc;
        // Null stage or message become "". The setters below do no such replacement.
        out.stage = stage == null ? "" : stage;
        out.message = message == null ? "" : message;
        return out;
    }

    /**
     * failure(0, "jwt", r) where r has code 5 gives rc 0 but serverCode 5, so this is false.
     * localFailure(0, "x") still counts as success.
     */
    public boolean isSuccess() {
        return rc == 0 && serverCode == 0;
    }

    public int getRc() {
        return rc;
    }

    public String getStage() {
        return stage;
    }

    public String getMessage() {
        return message;
    }

    public int getServerCode() {
        return serverCode;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public String getServerAction() {
        return serverAction;
    }

    public ZtnaConnStatusBean getConnStatus() {
        return connStatus;
    }

    public void setConnStatus(ZtnaConnStatusBean connStatus) {
        this.connStatus = connStatus;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeIp() {
        return nodeIp;
    }

    public void setNodeIp(String nodeIp) {
        this.nodeIp = nodeIp;
    }

    public long getTotalDurationMs() {
        return totalDurationMs;
    }

    public void setTotalDurationMs(long totalDurationMs) {
        this.totalDurationMs = totalDurationMs;
    }

    public long getPhaseServerListMs() {
        return phaseServerListMs;
    }

    public void setPhaseServerListMs(long phaseServerListMs) {
        this.phaseServerListMs = phaseServerListMs;
    }

    public long getPhaseTrafficConfigMs() {
        return phaseTrafficConfigMs;
    }

    public void setPhaseTrafficConfigMs(long phaseTrafficConfigMs) {
        this.phaseTrafficConfigMs = phaseTrafficConfigMs;
    }

    public long getPhaseJwtMs() {
        return phaseJwtMs;
    }

    public void setPhaseJwtMs(long phaseJwtMs) {
        this.phaseJwtMs = phaseJwtMs;
    }

    public long getPhaseTunCreateMs() {
        return phaseTunCreateMs;
    }

    public void setPhaseTunCreateMs(long phaseTunCreateMs) {
        this.phaseTunCreateMs = phaseTunCreateMs;
    }

    public long getPhaseTgwRunMs() {
        return phaseTgwRunMs;
    }

    public void setPhaseTgwRunMs(long phaseTgwRunMs) {
        this.phaseTgwRunMs = phaseTgwRunMs;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(rc);
        parcel.writeString(stage);
        parcel.writeString(message);
        parcel.writeInt(serverCode);
        parcel.writeString(serverMessage);
        parcel.writeString(serverAction);
        // An int flag precedes connStatus so that the reader knows whether to call
        // ZtnaConnStatusBean.CREATOR.
        if (connStatus != null) {
            parcel.writeInt(1);
            connStatus.writeToParcel(parcel, flags);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeString(traceId);
        parcel.writeInt(nodeId);
        parcel.writeString(nodeIp);
        // The six durations follow as longs in the order the constructor reads them: total first,
        // then the phases.
        parcel.writeLong(totalDurationMs);
        parcel.writeLong(phaseServerListMs);
        parcel.writeLong(phaseTrafficConfigMs);
        parcel.writeLong(phaseJwtMs);
        parcel.writeLong(phaseTunCreateMs);
        parcel.writeLong(phaseTgwRunMs);
    }

    @Override
    public String toString() {
        // Leaves out message, serverAction, node and durations.
        return "ZtnaStartResult(rc=" + rc + ", stage=" + stage + ", serverCode=" + serverCode
                + ", serverMessage=" + serverMessage + ", traceId=" + traceId + ")";
    }
}
