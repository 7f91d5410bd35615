/*
 * Answer to a scanned guest Wi-Fi token: the account the token is for and, when needSelect is
 * set, the guest accounts the user may pick from.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WifiScanResultBean implements Serializable {
    @SerializedName("account_id")
    private Integer accountId;
    @SerializedName("need_select")
    public Boolean needSelect;
    @SerializedName("accounts")
    public List<WifiAccount> accounts;

    public Integer getAccountId() {
        return accountId;
    }

    /** A guest account: its id, name and mobile, and the reason it was asked for. */
    public static class WifiAccount implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("account")
        public String account;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("reason")
        public Integer reason;

        public void setId(Integer id) {
            this.id = id;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setReason(Integer reason) {
            this.reason = reason;
        }
    }
}
