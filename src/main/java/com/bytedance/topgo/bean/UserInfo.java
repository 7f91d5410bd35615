/*
 * The signed-in user's profile: ids, full name, e-mail and mobile, whether the account still
 * uses its starting password and whether a password change is forced, and the applications the
 * user may open.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("open_id")
    public String openId;
    @SerializedName("full_name")
    public String fullName;
    @SerializedName("email")
    public String email;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("use_start_password")
    public boolean useStartPassword;
    @SerializedName("force_password_change")
    public boolean forcePasswordChange;
    @SerializedName("applications")
    public List<LabInfoBean> applications;

    @Override
    public String toString() {
        return "UserInfo{id='" + id + "', fullName='" + fullName + "', useStartPassword=" + useStartPassword + '}';
    }
}
