/*
 * Reads the current connection and clears the related state inside one synchronized block on the
 * given lock, then returns what was read. Any other code holding the same lock therefore never
 * sees the connection between the read and the clear. The read must come first, or the cleared
 * state would be returned.
 */
package com.bytedance.topgo.base.vpn.ztna;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ZtnaCommunicateKt {
    public static final <T> T detachConnectionAtomically(Object lock, Function0 currentConnection, Function0 clearState) {
        Object connection;
        Intrinsics.checkNotNullParameter(lock, "lock");
        Intrinsics.checkNotNullParameter(currentConnection, "currentConnection");
        Intrinsics.checkNotNullParameter(clearState, "clearState");
        synchronized (lock) {
            connection = currentConnection.invoke();
            clearState.invoke();
        }
        return (T) connection;
    }
}
