/*
 * The tenant's account settings: whether password and mobile changes are switched off, the
 * password length and character rule, the self-service items (change mobile, register a passkey)
 * with the second factor each one needs, and the request-signing configuration that
 * HttpSignInterceptor applies.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TenantConfigBean implements Serializable {
    @SerializedName("password_disable")
    public boolean passwordDisable;
    @SerializedName("mobile_disable")
    public boolean mobileDisable;
    @SerializedName("password_length")
    public int passwordLength;
    @SerializedName("password_rule")
    public PasswordRule passwordRule;
    @SerializedName("self_help")
    public SelfHelp selfHelp;
    @SerializedName("signing_config")
    public SigningConfig signingConfig;

    public int getPasswordLength() {
        return passwordLength;
    }

    public PasswordRule getPasswordRule() {
        return passwordRule;
    }

    public SelfHelp getSelfHelp() {
        return selfHelp;
    }

    /** Which character classes a new password must contain. */
    public static class PasswordRule implements Serializable {
        @SerializedName("upper")
        public boolean upper;
        @SerializedName("lower")
        public boolean lower;
        @SerializedName("digits")
        public boolean digits;
        @SerializedName("specials")
        public boolean specials;

        /** Asks for both upper- and lower-case letters, or for neither. */
        public void setCase(boolean required) {
            this.upper = required;
            this.lower = required;
        }

        public void setDigits(boolean digits) {
            this.digits = digits;
        }
    }

    public static class SelfHelp implements Serializable {
        @SerializedName("mobile")
        public SelfHelpItem mobile;
        @SerializedName("passkey")
        public SelfHelpItem passkey;

        public SelfHelpItem getMobile() {
            return mobile;
        }
    }

    /** A self-service action: whether it is on and the second factor it asks first. */
    public static class SelfHelpItem implements Serializable {
        @SerializedName("enable")
        public boolean enable;
        @SerializedName("skip_mfa")
        public boolean skipMfa;
        @SerializedName("mfa_type")
        public String mfaType;
        @SerializedName("mfa_types")
        public List<String> mfaTypes;

        public boolean getEnable() {
            return enable;
        }

        public String getMfaType() {
            return mfaType;
        }

        public List<String> getMfaTypes() {
            return mfaTypes;
        }
    }

    /**
     * Request signing: on or off, the signer versions the server accepts, and one rule per
     * request path.
     */
    public static class SigningConfig implements Serializable {
        @SerializedName("enable")
        private boolean enable;
        @SerializedName("algorithms")
        private ArrayList<String> algorithms;
        @SerializedName("rules")
        private List<SigningConfigRuler> rules;

        public boolean getEnable() {
            return enable;
        }

        public ArrayList<String> getAlgorithms() {
            return algorithms;
        }

        /** The rules keyed by their path; a path with no rule has no entry. */
        public Map<String, SigningConfigRuler> getRulesMap() {
            Map<String, SigningConfigRuler> map = new HashMap<>();
            if (rules != null) {
                for (SigningConfigRuler rule : rules) {
                    map.put(rule.path, rule);
                }
            }
            return map;
        }

        @Override
        public String toString() {
            return "SigningConfig{enable=" + enable + ", algorithms=" + algorithms + ", rules=" + rules + '}';
        }
    }

    /**
     * How one path is signed: whether signing is on, the bit mask of signed inputs (see
     * HttpSignInterceptor.SIGNING_INPUT_PARAM_*) and the clock skew in seconds the server allows.
     */
    public static class SigningConfigRuler implements Serializable {
        @SerializedName("path")
        public String path;
        @SerializedName("enable_signing")
        private boolean enableSigning;
        @SerializedName("signing_input_params")
        private int signingInputParams;
        @SerializedName("max_time_desync")
        private int maxTimeDesync;

        public boolean getEnableSigning() {
            return enableSigning;
        }

        public void setEnableSigning(boolean enableSigning) {
            this.enableSigning = enableSigning;
        }

        public int getSigningInputParams() {
            return signingInputParams;
        }

        public void setSigningInputParams(int signingInputParams) {
            this.signingInputParams = signingInputParams;
        }

        public int getMaxTimeDesync() {
            return maxTimeDesync;
        }

        public void setMaxTimeDesync(int maxTimeDesync) {
            this.maxTimeDesync = maxTimeDesync;
        }

        @Override
        public String toString() {
            return "SigningConfigRuler{path='" + path + "', enableSigning=" + enableSigning + ", signingInputParams=" + signingInputParams + '}';
        }
    }
}
