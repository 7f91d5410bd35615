/*
 * One OTP account shown on the home page: its otpauth url, issuer and account e-mail, and whether
 * its current code is revealed.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.Map;

public class OTPBean implements Serializable {
    public String url;
    public String issuer;
    public String email;
    public boolean otpShow;

    /** Turns one query parameter of an otpauth url into "key=value". */
    public static String fromEntry(Map.Entry<?, ?> entry) {
        return entry.getKey() + "=" + entry.getValue();
    }
}
