/*
 * Models a device key registration status reply: the device key's id, status code and public key,
 * whether registration is done and enabled, and a notice describing how to prompt the user. The
 * nested types form a tree: the top-level bean holds one PublicKey and one RegistrationNotice, and
 * the notice holds one Dialog. All members are boxed or references, so any part absent from the
 * data stays null. Callers must check each level before walking down it.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class DpopRegistrationStatusBean {
    @SerializedName("device_public_key")
    private PublicKey devicePublicKey;
    @SerializedName("device_key_id")
    private String deviceKeyId;
    /**
     * The status is kept as a raw boxed Integer; no codes are defined or checked in this class.
     */
    @SerializedName("device_key_status")
    private Integer deviceKeyStatus;
    @SerializedName("registration_notice")
    private RegistrationNotice registrationNotice;
    /**
     * registered and enabled are boxed, so each has three states: true, false, or null when the
     * key was absent.
     */
    @SerializedName("registered")
    private Boolean registered;
    @SerializedName("enabled")
    private Boolean enabled;

    public final String getDeviceKeyId() {
        return this.deviceKeyId;
    }

    public final Integer getDeviceKeyStatus() {
        return this.deviceKeyStatus;
    }

    public final PublicKey getDevicePublicKey() {
        return this.devicePublicKey;
    }

    public final Boolean getEnabled() {
        return this.enabled;
    }

    public final Boolean getRegistered() {
        return this.registered;
    }

    public final RegistrationNotice getRegistrationNotice() {
        return this.registrationNotice;
    }

    public final void setDeviceKeyId(String deviceKeyId) {
        this.deviceKeyId = deviceKeyId;
    }

    public final void setDeviceKeyStatus(Integer deviceKeyStatus) {
        this.deviceKeyStatus = deviceKeyStatus;
    }

    public final void setDevicePublicKey(PublicKey publicKey) {
        this.devicePublicKey = publicKey;
    }

    public final void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public final void setRegistered(Boolean registered) {
        this.registered = registered;
    }

    public final void setRegistrationNotice(RegistrationNotice registrationNotice) {
        this.registrationNotice = registrationNotice;
    }

    /**
     * Text for a prompt: a title, a content body, and the labels of a primary and a secondary
     * button. All are nullable strings with no defaults.
     */
    public static final class Dialog {
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
        @SerializedName("secondary_button")
        private String secondaryButton;
        @SerializedName("primary_button")
        private String primaryButton;

        public final String getContent() {
            return this.content;
        }

        public final String getPrimaryButton() {
            return this.primaryButton;
        }

        public final String getSecondaryButton() {
            return this.secondaryButton;
        }

        public final String getTitle() {
            return this.title;
        }

        public final void setContent(String content) {
            this.content = content;
        }

        public final void setPrimaryButton(String primaryButton) {
            this.primaryButton = primaryButton;
        }

        public final void setSecondaryButton(String secondaryButton) {
            this.secondaryButton = secondaryButton;
        }

        public final void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * The field keys follow the JSON Web Key member names, and every value is kept as a string. No
     * decoding, curve check or key building happens here; a consumer of these values must do its
     * own validation.
     */
    public static final class PublicKey {
        @SerializedName("use")
        private String use;
        @SerializedName("alg")
        private String alg;
        @SerializedName("crv")
        private String crv;
        @SerializedName("kty")
        private String kty;
        @SerializedName("kid")
        private String kid;
        @SerializedName("x")
        private String x;
        @SerializedName("y")
        private String y;

        public final String getAlg() {
            return this.alg;
        }

        public final String getCrv() {
            return this.crv;
        }

        public final String getKid() {
            return this.kid;
        }

        public final String getKty() {
            return this.kty;
        }

        public final String getUse() {
            return this.use;
        }

        public final String getX() {
            return this.x;
        }

        public final String getY() {
            return this.y;
        }

        public final void setAlg(String alg) {
            this.alg = alg;
        }

        public final void setCrv(String crv) {
            this.crv = crv;
        }

        public final void setKid(String kid) {
            this.kid = kid;
        }

        public final void setKty(String kty) {
            this.kty = kty;
        }

        public final void setUse(String use) {
            this.use = use;
        }

        public final void setX(String x) {
            this.x = x;
        }

        public final void setY(String y) {
            this.y = y;
        }
    }

    /**
     * Describes whether and how to ask the user to register: enabled and allowSkip flags, an
     * interval, a main mfa type with backup types, and the dialog text. Its enabled field is
     * separate from the outer bean's enabled, even though both use the key enabled at their own
     * nesting level.
     */
    public static final class RegistrationNotice {
        @SerializedName("enabled")
        private Boolean enabled;
        @SerializedName("allow_skip")
        private Boolean allowSkip;
        /**
         * The interval is stored as given; nothing here converts it to other units or checks that
         * it is positive or non-null.
         */
        @SerializedName("interval_seconds")
        private Integer intervalSeconds;
        /**
         * backupMfaType is a list while mfaType is a single string, so there is one main type and
         * any number of fallbacks.
         */
        @SerializedName("backup_mfa_type")
        private List<String> backupMfaType;
        @SerializedName("mfa_type")
        private String mfaType;
        @SerializedName("dialog")
        private Dialog dialog;

        public final Boolean getAllowSkip() {
            return this.allowSkip;
        }

        /**
         * Returns the held list reference itself, so changes made by a caller are seen by this
         * bean.
         */
        public final List<String> getBackupMfaType() {
            return this.backupMfaType;
        }

        public final Dialog getDialog() {
            return this.dialog;
        }

        public final Boolean getEnabled() {
            return this.enabled;
        }

        public final Integer getIntervalSeconds() {
            return this.intervalSeconds;
        }

        public final String getMfaType() {
            return this.mfaType;
        }

        public final void setAllowSkip(Boolean allowSkip) {
            this.allowSkip = allowSkip;
        }

        public final void setBackupMfaType(List<String> backupMfaType) {
            this.backupMfaType = backupMfaType;
        }

        public final void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        public final void setEnabled(Boolean enabled) {
            this.enabled = enabled;
        }

        public final void setIntervalSeconds(Integer intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
        }

        public final void setMfaType(String mfaType) {
            this.mfaType = mfaType;
        }
    }
}
