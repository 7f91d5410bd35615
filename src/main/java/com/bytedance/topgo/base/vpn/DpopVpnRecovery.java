/*
 * Turns VPN connection error codes into DPoP recovery runs, and avoids starting a recovery that an
 * equal or stronger one already covers. onError maps the code to a mode through the Companion. It
 * then reports the code through reportFailure and starts recover for that mode, or returns the
 * result it kept from before. strongestSeen and recovery are shared state, kept consistent by
 * onError being synchronized. Any code that needs no recovery resets both fields.
 */
package com.bytedance.topgo.base.vpn;

import com.bytedance.topgo.base.dpop.DpopRecoveryMode;

import kotlin.Result;
import kotlin.ResultKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import unnamed.SdkUtils;
import kotlin.Unit;
import kotlinx.coroutines.Deferred;
import unnamed.DpopRegistrationResult;

public final class DpopVpnRecovery {
    public static final Companion Companion = new Companion(null);
    /**
     * Called with the chosen DpopRecoveryMode; its result is kept as the current recovery.
     */
    private final Function1 recover;
    private final Function1 reportFailure;
    private Deferred recovery;
    private DpopRecoveryMode strongestSeen;

    public DpopVpnRecovery(Function1 recover, Function1 reportFailure) {
        Intrinsics.checkNotNullParameter(recover, "recover");
        Intrinsics.checkNotNullParameter(reportFailure, "reportFailure");
        this.recover = recover;
        this.reportFailure = reportFailure;
    }

    public static final boolean isRecoveryError(int code) {
        return Companion.isRecoveryError(code);
    }

    // Starts a recovery only when the mode is stronger than any already started;
    // a non-recovery code clears the dedup state.
    public final synchronized Deferred<DpopRegistrationResult> onError(int code) {
        // For example, 10220018 gives REFRESH and starts a recovery. A later 10420004, also
        // REFRESH, is skipped and returns the same value. A later 10220021 (RECONCILE_KEY) starts
        // a new one. A code of 0 then clears both fields.
        DpopRecoveryMode modeFor = Companion.modeFor(code);
        DpopRecoveryMode strongest = this.strongestSeen;
        if (modeFor == null) {
            if (strongest != null) {
                // Failures while logging are caught and wrapped, so they never stop the state
                // update that follows.
                try {
                    StringBuilder message = new StringBuilder("recovery dedup clear requested: source=vpn_conn, previous=");
                    message.append(strongest);
                    message.append(", code=");
                    message.append(code);
                    SdkUtils.logInfo("DPoP", message.toString());
                    Intrinsics.checkNotNull(Unit.INSTANCE);
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
            }
            this.strongestSeen = null;
            this.recovery = null;
            return null;
        }
        if (strongest != null) {
            DpopRecoveryMode previous = strongest;
            // Ranking uses ordinal, so reordering DpopRecoveryMode changes which mode wins.
            if (modeFor.ordinal() <= previous.ordinal()) {
                try {
                    StringBuilder message = new StringBuilder("recovery skipped: source=vpn_conn, code=");
                    message.append(code);
                    message.append(", mode=");
                    message.append(modeFor);
                    message.append(", previous=");
                    message.append(previous);
                    message.append(", reason=dedup");
                    SdkUtils.logInfo("DPoP", message.toString());
                    Intrinsics.checkNotNull(Unit.INSTANCE);
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
                return this.recovery;
            }
        }
        try {
            StringBuilder message = new StringBuilder("recovery triggered: source=vpn_conn, code=");
            message.append(code);
            message.append(", mode=");
            message.append(modeFor);
            message.append(", previous=");
            message.append(strongest);
            SdkUtils.logInfo("DPoP", message.toString());
            Intrinsics.checkNotNull(Unit.INSTANCE);
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
        // The failure is reported before recover runs, and only when a new recovery actually
        // starts.
        this.reportFailure.invoke(Integer.valueOf(code));
        Deferred recoveryTask = (Deferred) this.recover.invoke(modeFor);
        // The state is recorded only after recover returns. If recover throws, strongestSeen and
        // recovery keep their previous values.
        this.strongestSeen = modeFor;
        this.recovery = recoveryTask;
        return recoveryTask;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final DpopRecoveryMode modeFor(int code) {
            // 10220018 and 10420003 to 10420006 map to REFRESH, 10220021 maps to RECONCILE_KEY,
            // and every other code maps to null.
            if (code == 10220018 || code == 10420003 || code == 10420004 || code == 10420005 || code == 10420006) {
                return DpopRecoveryMode.REFRESH;
            }
            if (code != 10220021) {
                return null;
            }
            return DpopRecoveryMode.RECONCILE_KEY;
        }

        public final boolean isRecoveryError(int code) {
            return modeFor(code) != null;
        }

        private Companion() {
        }
    }
}
