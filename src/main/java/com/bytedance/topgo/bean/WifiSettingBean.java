/*
 * The tenant's Wi-Fi settings: guest Wi-Fi, employee Wi-Fi and wired access. Each carries its
 * licence state in status (0 active, 1 not active, 2 expired; -1 when the server does not send
 * it, and enable decides instead).
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WifiSettingBean implements Serializable {
    @SerializedName("guest_setting")
    public GuestSetting guestSetting;
    @SerializedName("employee_setting")
    public EmployeeSetting employeeSetting;
    @SerializedName("wired_setting")
    public EmployeeSetting wiredSetting;
    @SerializedName("enable_client_marked_auth")
    public boolean enableClientMarkedAuth;

    public boolean getEnableClientMarkedAuth() {
        return enableClientMarkedAuth;
    }

    /**
     * Guest Wi-Fi: its network name, whether this user already holds a guest account, and how a
     * guest may be let in (QR code, password, the input types of the request form).
     */
    public static class GuestSetting implements Serializable {
        @SerializedName("status")
        public int status = -1;
        @SerializedName("enable")
        public Boolean enable;
        @SerializedName("wifi_name")
        public String wifiName;
        @SerializedName("has_account")
        public Boolean hasAccount;
        @SerializedName("enable_qr")
        public Boolean enableQR;
        @SerializedName("enable_pass")
        public Boolean enablePass;
        @SerializedName("input_types")
        public List<String> inputTypes;
    }

    /**
     * Employee Wi-Fi (and, with the same shape, wired access): the networks to join and those to
     * forget, the authentication types in order of preference, the account and password, the
     * RADIUS server names to trust, and the administrator to ask when the password is hidden.
     */
    public static class EmployeeSetting implements Serializable {
        @SerializedName("status")
        public int status = -1;
        @SerializedName("enable")
        public Boolean enable;
        @SerializedName("account")
        public String account;
        @SerializedName("password")
        public String password;
        @SerializedName("hide_password")
        public boolean hidePassword;
        @SerializedName("admin_user_name")
        public String adminUserName;
        @SerializedName("support_auth_types")
        public List<String> supportAuthTypes;
        @SerializedName("ssid_list")
        public List<SSID> ssidList;
        @SerializedName("remove_ssid_list")
        public List<String> removeSsidList;
        @SerializedName("trusted_server_names")
        public List<String> trustedServerNames;
        /** The tip under the employee card: content while connected, contentDiscon while not (when tellWifiState). */
        @SerializedName("wifi_prompt")
        public WifiPrompt wifiPrompt;

        public static class WifiPrompt implements Serializable {
            @SerializedName("content")
            public String content;
            @SerializedName("content_discon")
            public String contentDiscon;
            @SerializedName("tell_wifi_state")
            public Boolean tellWifiState;
        }

        /** The password to join with, as the server hands it to this client. */
        public String getDecryptPassword() {
            return password;
        }

        public List<String> getTrustedServerNames() {
            return trustedServerNames;
        }

        public static class SSID implements Serializable {
            @SerializedName("name")
            public String name;
            @SerializedName("hide")
            public boolean hide;

            public boolean isHide() {
                return hide;
            }
        }
    }
}
