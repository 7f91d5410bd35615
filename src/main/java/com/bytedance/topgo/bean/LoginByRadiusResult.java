/*
 * Answer to a RADIUS password login: whether the RADIUS server asks a challenge, whether a second
 * factor is due and by which methods, and the OTP url when the login is complete.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LoginByRadiusResult implements Serializable {
    @SerializedName("challenge_needed")
    private Boolean challengeNeeded;
    @SerializedName("mfa_needed")
    private Boolean mfaNeeded;
    @SerializedName("mfa_methods")
    private List<String> mfaMethods;
    @SerializedName("url")
    private String otpUrl;

    public Boolean isChallengeNeeded() {
        return challengeNeeded;
    }

    public Boolean isMfaNeeded() {
        return mfaNeeded;
    }

    public List<String> getMfaMethods() {
        return mfaMethods;
    }

    public String getOtpUrl() {
        return otpUrl;
    }
}
