/*
 * Drives the account pages: MFA type and code requests, mobile number change, password change or
 * set, tenant configuration and a paged log list. Each request method builds a JSON body, wraps it
 * as application/json and passes the repository's observable with a callback to
 * RxUtils.processRxObservable. Pages read outcomes from the public ClearableLiveData fields. The
 * mobile change takes two calls in order: sendCode records the number and checkCode needs it.
 * Passwords go out as a lowercase hex hash, and a new password is also sent encrypted as
 * n_password.
 */
package com.bytedance.topgo.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.topgo.bean.UserInfo;
import com.bytedance.topgo.bean.TenantConfigBean;
import com.bytedance.topgo.network.RxUtils;
import com.bytedance.topgo.source.ConfigRepository;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountResultCallback;
import unnamed.AppConfig;
import unnamed.BaseViewModel;
import unnamed.HexUtils;
import unnamed.ClearableLiveData;
import unnamed.LoginCodeCallback;
import unnamed.PasswordChangeResult;
import unnamed.SourceHolder;
import unnamed.HashUtils;

import wireguard.Wireguard;

public class AccountViewModel extends BaseViewModel {
    /**
     * Written by sendCode and read by checkCode; while it is empty, checkCode reports fail without
     * sending anything.
     */
    public String newMobileNum = "";
    public ClearableLiveData<TenantConfigBean.SelfHelpItem> mfaType = new ClearableLiveData<>();
    private ConfigRepository mRespository;
    public ClearableLiveData verifyMfaCodeResult = new ClearableLiveData();
    /**
     * checkCode writes the string "fail" here itself when no number was recorded by sendCode.
     */
    public ClearableLiveData verifyMobileChangeCodeResult = new ClearableLiveData();
    public ClearableLiveData<TenantConfigBean> tenantConfig = new ClearableLiveData<>();
    /**
     * Holds a local validation failure from the checking overloads, or null once they hand off to
     * the request.
     */
    public ClearableLiveData<PasswordChangeResult> passwordChangeResult = new ClearableLiveData<>();
    public ClearableLiveData logList = new ClearableLiveData();
    public UserInfo userInfo;
    public ClearableLiveData verifyError = new ClearableLiveData();

    public AccountViewModel(@NonNull Application application) {
        super(application);
        mRespository = SourceHolder.defaultSource;
    }

    private RequestBody getRequestBody(String json) {
        // okhttp's RequestBody.create with a MediaType encodes the string in that type's charset,
        // here UTF-8.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    public void getMfaType() {
        // Each AccountResultCallback built in this class gets a different number, 0 to 6, and the
        // same view model for both arguments.
        RxUtils.processRxObservable(
                mRespository.service.getMfaType(),
                new AccountResultCallback(this, this, 0));
    }

    public void getTenantConfig() {
        RxUtils.processRxObservable(
                mRespository.service.getTenantConfig(),
                new AccountResultCallback(this, this, 6));
    }

    public ClearableLiveData mfaSendResult = new ClearableLiveData();

    /**
     * Example: scene "register_passkey" sends only code_type; any other scene, including null,
     * also adds mfa_scene "login".
     */
    public void sendMfaCode(String codeType, String scene) {
        JSONObject requestJson = new JSONObject();
        try {
            // Passkey registration is not part of the login flow
            if (!"register_passkey".equals(scene)) {
                requestJson.put("mfa_scene", "login");
            }
            requestJson.put("code_type", codeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RxUtils.processRxObservable(
                mRespository.service.sendMfaCode(getRequestBody(requestJson.toString())),
                new LoginCodeCallback(this, this, codeType, 0));
    }

    /**
     * The old password is optional: with a null or empty oldPassword the body has no old_password
     * key at all.
     */
    public void changePassword(String oldPassword, String newPassword) {
        JSONObject requestJson = new JSONObject();
        try {
            byte[] newHash = HashUtils.digest(newPassword);
            // str3 is the empty fallback for password and is reused for old_password, so a null
            // digest of either sends "".
            String str3 = "";
            requestJson.put(
                    "password", newHash != null ? HexUtils.toHex(newHash).toLowerCase() : str3);
            if (!TextUtils.isEmpty(oldPassword)) {
                byte[] oldHash = HashUtils.digest(oldPassword);
                if (oldHash != null) {
                    str3 = HexUtils.toHex(oldHash).toLowerCase();
                }
                requestJson.put("old_password", str3);
            }

            // The new password is also sent encrypted with the fixed key
            String generateFixedString = Wireguard.generateFixedString();
            String encryptByAesCbc = Wireguard.encryptByAesCbc(generateFixedString, newPassword);
            // n_password is left out when encryption returns null or empty; password still carries
            // the hash.
            if (!TextUtils.isEmpty(encryptByAesCbc)) {
                requestJson.put("n_password", encryptByAesCbc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RxUtils.processRxObservable(
                mRespository.service.changePassword(getRequestBody(requestJson.toString())),
                new AccountResultCallback(this, this, 4));
    }

    public void sendCode(String mobile) {
        // Stored before the request so checkCode can later send the same number, trimmed, as
        // identity.
        newMobileNum = mobile;
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("type", "mobile");
            requestJson.put("account", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RxUtils.processRxObservable(
                mRespository.service.changeMobileSendCode(getRequestBody(requestJson.toString())),
                new AccountResultCallback(this, this, 2));
    }

    public void checkCode(String mobileCode) {
        // Example: calling checkCode before any sendCode sets "fail" at once and makes no request.
        if (TextUtils.isEmpty(newMobileNum)) {
            verifyMobileChangeCodeResult.setValue("fail");
            return;
        }
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("code", mobileCode);
            requestJson.put("identity", newMobileNum.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RxUtils.processRxObservable(
                mRespository.service.changeMobileCode(getRequestBody(requestJson.toString())),
                new AccountResultCallback(this, this, 3));
    }

    /**
     * Only code_type "password" has its code encrypted with Wireguard.encryptByAesCbc under the
     * generated fixed string; all other types send the code as typed, and action and code_type are
     * always included.
     */
    public void checkVerifyCode(String code, String action, String codeType) {
        JSONObject requestJson = new JSONObject();
        try {
            if ("password".equals(codeType)) {
                String generateFixedString = Wireguard.generateFixedString();
                String encryptByAesCbc = Wireguard.encryptByAesCbc(generateFixedString, code);
                // A null encryption result leaves code out, since JSONObject.put with a null value
                // removes the key.
                requestJson.put("code", encryptByAesCbc);
            } else {
                requestJson.put("code", code);
            }
            requestJson.put("action", action);
            requestJson.put("code_type", codeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RxUtils.processRxObservable(
                mRespository.service.verifyMfaCode(getRequestBody(requestJson.toString())),
                new AccountResultCallback(this, this, 1));
    }

    /**
     * Makes no request: it builds a new UserInfo from the stored ur_full, ur_email and ur_mobile
     * values, each defaulting to an empty string.
     */
    public UserInfo getUserInfo() {
        UserInfo profileBean = new UserInfo();
        String str = "";
        profileBean.fullName =
                AppConfig.getString("ur_full", str);
        profileBean.email =
                AppConfig.getString("ur_email", str);
        profileBean.mobile = AppConfig.getString("ur_mobile", str);
        return profileBean;
    }

    public void getLogList(int curPage, int size, int start, int end) {
        // The paging and range numbers are passed to the service unchanged.
        RxUtils.processRxObservable(
                mRespository.service.getLogList(
                        curPage,
                        size,
                        start,
                        end),
                new AccountResultCallback(this, this, 5));
    }

    /**
     * The change form (old password shown): the new password must be at least [passwordLength]
     * long and typed the same twice; otherwise the page gets [ruleText] or the mismatch message
     * instead of a request. passwordChangeResult is null while the request runs.
     */
    public void changePassword(String oldPassword, String newPassword, String repeated, String ruleText, int passwordLength) {
        // Example: with passwordLength 8, "abc12" (5 characters) or null fails here with ruleText;
        // length is checked before matching, so a short password never shows the mismatch message.
        if (newPassword == null || newPassword.length() < passwordLength) {
            passwordChangeResult.setValue(new PasswordChangeResult(false, ruleText));
            return;
        }
        if (!newPassword.equals(repeated)) {
            passwordChangeResult.setValue(new PasswordChangeResult(false, getResourceString(com.volcengine.corplink.R.string.account_pwd_error_notSame)));
            return;
        }
        // Overwrites any earlier failure before the two-argument changePassword builds and sends
        // the body.
        passwordChangeResult.setValue(null);
        changePassword(oldPassword, newPassword);
    }

    /** The set form (no old password): the same request without old_password. */
    public void setNewPassword(String newPassword, String repeated) {
        // Unlike the change form there is no minimum length; a null or empty password and a
        // mismatch both give the not-same message.
        if (TextUtils.isEmpty(newPassword) || !newPassword.equals(repeated)) {
            passwordChangeResult.setValue(new PasswordChangeResult(false, getResourceString(com.volcengine.corplink.R.string.account_pwd_error_notSame)));
            return;
        }
        passwordChangeResult.setValue(null);
        // Passing "" makes the two-argument changePassword leave out old_password.
        changePassword("", newPassword);
    }

    /** The passkey web page closed: its outcome is logged; the passkeys live with the server. */
    public void onPasskeyAuthResult(androidx.browser.auth.AuthTabIntent.AuthResult result) {
        // Only the result code is logged, or null when no result arrived.
        unnamed.SdkUtils.logInfo("AccountViewModel", "passkey register result = " + (result != null ? result.resultCode : null));
    }
}
