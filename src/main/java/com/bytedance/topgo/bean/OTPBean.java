/*
 * One OTP account shown on the home page: its row id and type in the OTP store (1 the default
 * account from sign-in, 2 one the user added), its otpauth url, issuer and account e-mail, and
 * whether its current code is revealed.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.Map;

public class OTPBean implements Serializable {
    public int id;
    public int type;
    public String url;
    public String issuer;
    public String email;
    public boolean otpShow;

    /** Turns one query parameter of an otpauth url into "key=value". */
    public static String fromEntry(Map.Entry<?, ?> entry) {
        return entry.getKey() + "=" + entry.getValue();
    }
}
