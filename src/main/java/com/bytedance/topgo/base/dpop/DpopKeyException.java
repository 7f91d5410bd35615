/*
 * An IOException that carries one DpopKeyError. Its message is the error constant's name, such as
 * "KEY_MISSING", and getError returns the constant itself.
 */
package com.bytedance.topgo.base.dpop;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class DpopKeyException extends IOException {
    private final DpopKeyError error;

    public DpopKeyException(DpopKeyError error) {
        super(error.name());
        Intrinsics.checkNotNullParameter(error, "error");
        this.error = error;
    }

    public final DpopKeyError getError() {
        return this.error;
    }
}
