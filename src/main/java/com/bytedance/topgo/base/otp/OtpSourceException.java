/*
 * Thrown when a one-time code cannot be made: no OTP account is stored, or its secret or settings
 * cannot be read.
 */
package com.bytedance.topgo.base.otp;

public class OtpSourceException extends Exception {
    public OtpSourceException(String message) {
        super(message);
    }

    public OtpSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
