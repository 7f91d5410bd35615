/*
 * Answer to a step of the v2 login. result is "success" when the step was accepted; next then
 * names what follows: "2FA" with the second-factor methods (authList) and the masked e-mail,
 * mobile and passkey user id; "ChangeInitPassword" or "ForgetPassword" with the password rule and
 * whether the change may be skipped; "GoToLink" or "OpenWebview" with a link; "RadiusChallenge".
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginV2Result implements Serializable {
    @SerializedName("result")
    public String result;
    @SerializedName("next")
    public Next next;

    public String getResult() {
        return result;
    }

    public Next getNext() {
        return next;
    }

    @Override
    public String toString() {
        return "LoginV2Result{result='" + result + "', next=" + next + '}';
    }

    public static class Next implements Serializable {
        /** Second-factor methods this client has screens for. */
        private static final List<String> SUPPORTED_AUTH = Arrays.asList("email", "mobile", "otp", "password", "passkey");

        @SerializedName("action")
        public String action;
        @SerializedName("auth")
        public ArrayList<String> authList;
        @SerializedName("email")
        public String email;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("passkey_uid")
        public String passkeyUid;
        @SerializedName("password_rule")
        public TenantConfigBean.PasswordRule passwordRule;
        @SerializedName("can_skip")
        public boolean canSkip;
        @SerializedName("link")
        public String link;

        public String getAction() {
            return action;
        }

        public String getLink() {
            return link;
        }

        /** Drops the methods this client cannot run from authList. */
        public void excludeNotSupportAuth() {
            if (authList != null) {
                authList.retainAll(SUPPORTED_AUTH);
            }
        }

        @Override
        public String toString() {
            return "Next{action='" + action + "', authList=" + authList + ", canSkip=" + canSkip + '}';
        }
    }
}
