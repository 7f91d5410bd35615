/*
 * An IOException that carries one DpopRequestError. Its message is the constant's name, and
 * getError returns the constant itself.
 */
package com.bytedance.topgo.base.dpop;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class DpopRequestException extends IOException {
    private final DpopRequestError error;

    public DpopRequestException(DpopRequestError error) {
        super(error.name());
        Intrinsics.checkNotNullParameter(error, "error");
        this.error = error;
    }

    public final DpopRequestError getError() {
        return this.error;
    }
}
