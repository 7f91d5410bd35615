/*
 * An IOException that carries one DpopRegistrationError. Its message is the constant's name, and
 * getError returns the constant itself.
 */
package com.bytedance.topgo.base.dpop;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class DpopRegistrationException extends IOException {
    private final DpopRegistrationError error;

    public DpopRegistrationException(DpopRegistrationError error) {
        super(error.name());
        Intrinsics.checkNotNullParameter(error, "error");
        this.error = error;
    }

    public final DpopRegistrationError getError() {
        return this.error;
    }
}
