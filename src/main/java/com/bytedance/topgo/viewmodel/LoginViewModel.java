/*
 * Backs the login flow: loading login settings, looking up an account, sending and verifying
 * codes, logging in with a password, setting a password, and fetching user info and tenant
 * configuration. mLoginPlatform, a public field that this class never sets, shapes the bodies:
 * ldap and radius add a platform field to lookup and sendCode, and ldap alone makes login send the
 * plain password instead of its hash. Requests go through RxUtils with LoginResultCallback,
 * ConfigLoadCallback or LoginCodeCallback, each given this view model; lookup, login and
 * verifyCode use the WithResponse variant. The list helpers work out which other login methods to
 * offer from a list of auth types.
 */
package com.bytedance.topgo.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.topgo.bean.LoginAuthOrder;
import com.bytedance.topgo.bean.LoginSettingBean;
import com.bytedance.topgo.network.BaseRxRepository;
import com.bytedance.topgo.network.RxUtils;
import com.bytedance.topgo.source.ConfigRepository;
import com.volcengine.corplink.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseViewModel;
import unnamed.ConfigLoadCallback;
import unnamed.HexUtils;
import unnamed.ClearableLiveData;
import unnamed.LoginCodeCallback;
import unnamed.SourceHolder;
import unnamed.HashUtils;

import wireguard.Wireguard;

public class LoginViewModel extends BaseViewModel {
    /**
     * Only "ldap" and "radius" change request bodies; any other value, or null, gives the default
     * form.
     */
    public String mLoginPlatform;

    public LoginSettingBean loginSetting;

    public String account = "";

    public boolean forgetPassword = false;

    public boolean needMfa;

    public ClearableLiveData lookUp = new ClearableLiveData();
    public ClearableLiveData forgetLookUp = new ClearableLiveData();
    public ClearableLiveData loginResult = new ClearableLiveData();
    public ClearableLiveData sendCodeResult = new ClearableLiveData();
    public ClearableLiveData userInfo = new ClearableLiveData();
    public ClearableLiveData verifyResult = new ClearableLiveData();
    public ClearableLiveData verifyError = new ClearableLiveData();
    public ClearableLiveData mLoginSettingData = new ClearableLiveData();
    public ClearableLiveData mLoginErr404 = new ClearableLiveData();
    public ClearableLiveData pwdSetResult = new ClearableLiveData();
    public ClearableLiveData tenantConfig = new ClearableLiveData();

    public LoginAuthOrder mQuickLoginAuthOrder;

    public ClearableLiveData mAuthToken = new ClearableLiveData();

    /**
     * Read from SourceHolder.defaultSource during field initialization, before the constructor
     * body runs.
     */
    ConfigRepository mRespository = SourceHolder.defaultSource;

    public LoginViewModel(@NonNull Application application) {
        super(application);
    }

    private RequestBody getRequestBody(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * Maps the five known auth type names to display strings and any other name to ""; auth must
     * not be null, because equals is called on it.
     */
    public String getAuthString(String auth) {
        if (auth.equals("mobile")) {
            return getResourceString(R.string.login_type_mobile);
        } else if (auth.equals("email")) {
            return getResourceString(R.string.login_type_email);
        } else if (auth.equals("otp")) {
            return getResourceString(R.string.login_type_otp);
        } else if (auth.equals("password")) {
            return getResourceString(R.string.login_type_password);
        } else if (auth.equals("init_password")) {
            return getResourceString(R.string.login_type_init_password);
        }
        return "";
    }

    public List<String> getAuthTypeByCurrentAuth(String currentAuth, List<String> list) {
        // A null exclusion removes the first null entry if the list has one; otherwise it has no
        // effect.
        return getAuthTypeExcludeOne(currentAuth, null, null, list);
    }

    public List<String> getAuthTypeExcludeOne(
            String exclude1, String exclude2, String exclude3, List<String> authTypes) {
        // Always a new list, so the caller's list is never changed; null or empty input gives an
        // empty list.
        List<String> result = new ArrayList<>();
        if (authTypes == null || authTypes.isEmpty()) {
            return result;
        }
        result.addAll(authTypes);
        // List.remove(Object) drops only the first match, so [mobile, password, mobile] minus
        // mobile gives [password, mobile].
        result.remove(exclude2);
        result.remove(exclude1);
        result.remove(exclude3);
        return result;
    }

    public void getLoginSetting() {
        RxUtils.processRxObservable(
                mRespository.service.getLoginSetting(),
                new LoginResultCallback(this, this, 0));
    }

    public void getUserInfo() {
        // Unlike the other calls, this one applies ioAndMain itself and subscribes with a callback
        // that BaseRxRepository.generateResponseCallBack builds around LoginResultCallback number
        // 5.
        mRespository.service
                .getUserInfo()
                .compose(RxUtils.ioAndMain())
                .subscribe(
                        BaseRxRepository.generateResponseCallBack(
                                new LoginResultCallback(this, this, 5)));
    }

    public void lookup(String account, boolean reset) {
        // Remembers the mode of the most recent lookup, whatever its outcome.
        this.forgetPassword = reset;
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("user_name", account);
            requestJson.put("forget_password", reset);
            // Example: with mLoginPlatform "radius" the body also carries platform "radius"; with
            // null or any other value it does not.
            if ("ldap".equals(mLoginPlatform)
                    || "radius".equals(mLoginPlatform)) {
                requestJson.put("platform", mLoginPlatform);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RxUtils.processRxObservableWithResponse(
                mRespository.service.lookup(getRequestBody(requestJson.toString())),
                new ConfigLoadCallback(this, this, reset));
    }

    public void sendCode(String userName, String codeType, boolean isReset) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("user_name", userName);
            requestJson.put("code_type", codeType);
            // isReset goes to forget_password, like lookup's flag; codeType also goes to
            // LoginCodeCallback with number 1.
            requestJson.put("forget_password", isReset);
            if ("ldap".equals(mLoginPlatform)
                    || "radius".equals(mLoginPlatform)) {
                requestJson.put("platform", mLoginPlatform);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RxUtils.processRxObservable(
                mRespository.service.sendCode(getRequestBody(requestJson.toString())),
                new LoginCodeCallback(this, this, codeType, 1));
    }

    public void login(String userName, String password) {

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("user_name", userName);
            // The hash is computed even for ldap, where it is not sent.
            byte[] passwordHash = HashUtils.digest(password);
            // LDAP logins send the plain password; others send its hex hash
            if ("ldap".equals(mLoginPlatform)) {
                requestJson.put("platform", mLoginPlatform);
                requestJson.put("password", password);
            } else {
                // A null digest sends an empty password string.
                requestJson.put("password", passwordHash != null ? HexUtils.toHex(passwordHash).toLowerCase() : "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RxUtils.processRxObservableWithResponse(
                mRespository.service.login(getRequestBody(requestJson.toString())),
                new LoginResultCallback(this, this, 1));
    }

    /**
     * Unlike lookup and sendCode, no platform field is added here, whatever mLoginPlatform holds.
     */
    public void verifyCode(String code, String codeType, boolean isForGetPwd) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("code_type", codeType);
            requestJson.put("code", code);
            requestJson.put("forget_password", isForGetPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RxUtils.processRxObservableWithResponse(
                mRespository.service.verifyCode(getRequestBody(requestJson.toString())),
                new LoginResultCallback(this, this, 2));
    }

    public void setPassword(String password) {
        JSONObject requestJson = new JSONObject();
        try {
            byte[] passwordHash = HashUtils.digest(password);
            // Same password and n_password fields as the account password change without an old
            // password; a null digest sends "".
            requestJson.put(
                    "password", passwordHash != null ? HexUtils.toHex(passwordHash).toLowerCase() : "");

            String generateFixedString = Wireguard.generateFixedString();
            String encryptByAesCbc = Wireguard.encryptByAesCbc(generateFixedString, password);
            // n_password is skipped when encryption returns null or empty.
            if (!TextUtils.isEmpty(encryptByAesCbc)) {
                requestJson.put("n_password", encryptByAesCbc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RxUtils.processRxObservable(
                mRespository.service.setPassword(getRequestBody(requestJson.toString())),
                new LoginResultCallback(this, this, 3));
    }

    /**
     * True only when the list contains "init_password"; null or an empty list gives false.
     */
    public boolean hasInitPwd(List<String> authTypes) {
        if (authTypes == null || authTypes.isEmpty()) {
            return false;
        }
        return authTypes.contains("init_password");
    }

    public void getTenantConfig() {
        RxUtils.processRxObservable(
                mRespository.service.getTenantConfig(),
                new LoginResultCallback(this, this, 4));
    }
}
