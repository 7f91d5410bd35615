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
    public static final <T> T detachConnectionAtomically(Object obj, Function0 function0, Function0 function02) {
        Object tInvoke;
        Intrinsics.checkNotNullParameter(obj, "lock");
        Intrinsics.checkNotNullParameter(function0, "currentConnection");
        Intrinsics.checkNotNullParameter(function02, "clearState");
        synchronized (obj) {
            tInvoke = function0.invoke();
            function02.invoke();
        }
        return (T) tInvoke;
    }
}
