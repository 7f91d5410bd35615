/*
 * Handles a scanned login token by confirming or cancelling the pending login it refers to. Every
 * body carries the token and a fixed alias; confirm and cancel also carry a CSRF token and add
 * current_ip only when it is non-empty. There are two paths: getServerToken followed by a separate
 * scanLoginConfirm or scanLoginCancel call in which the caller supplies the CSRF token, or
 * scanLogin, which chains the token fetch and the confirm in one RxJava flatMap. Outcomes go to
 * LoginScanResultCallback, numbered 0 to 2, or to ScanLoginObserver.
 */
package com.bytedance.topgo.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.topgo.bean.CSRFTokenBean;
import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.network.RxUtils;
import com.bytedance.topgo.source.ConfigRepository;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiService;
import unnamed.BaseViewModel;
import unnamed.ClearableLiveData;
import unnamed.LoginScanResultCallback;
import unnamed.ScanLoginObserver;
import unnamed.SdkUtils;
import unnamed.SourceHolder;

public class LoginScanResultViewModel extends BaseViewModel {

    public static String logTag = "LoginScanResultViewModel";

    public ClearableLiveData<String> loginResult = new ClearableLiveData<>();
    public ClearableLiveData<String> cancelResult = new ClearableLiveData<>();
    public String csrfToken;

    private ConfigRepository mRespository;

    public LoginScanResultViewModel(@NonNull Application application) {
        super(application);
        mRespository = SourceHolder.defaultSource;
    }

    private RequestBody getRequestBody(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }


    /**
     * Callback number 0 receives the CSRF token response for this request.
     */
    public void getServerToken(String token) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("token", token);
            requestJson.put("alias", "feilian");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RxUtils.processRxObservable(
                mRespository.service.getServerToken(getRequestBody(requestJson.toString())),
                new LoginScanResultCallback(this, this, 0));
    }

    public void scanLogin(String token, String currentIp) {
        // Reads SourceHolder.defaultSource at call time rather than using the repository captured
        // in the constructor.
        ApiService service = SourceHolder.defaultSource.service;

        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("alias", "feilian");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Observable<BaseResponse<CSRFTokenBean>> csrfObservable =
                service.getServerToken(getRequestBody(param.toString()));

        // Fetch the CSRF token first, then confirm the login with it
        csrfObservable
            .flatMap(
                gsonCSRFTokenBeanBaseResponse -> {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("token", token);
                        json.put("alias", "feilian");
                        // A response without data sends an empty csrf-token instead of stopping
                        // before the confirm call.
                        json.put(
                                "csrf-token",
                                gsonCSRFTokenBeanBaseResponse.data != null
                                        ? gsonCSRFTokenBeanBaseResponse.data.token
                                        : "");
                        // current_ip is sent only when non-empty; null and "" both leave the key
                        // out.
                        if (!TextUtils.isEmpty(currentIp)) {
                            json.put("current_ip", currentIp);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The confirm observable replaces the token response, so ScanLoginObserver
                    // sees only the confirm result; an error from the token fetch skips the
                    // confirm and reaches the observer as an error.
                    return service.confirmLogin(getRequestBody(json.toString()));
                })
            .compose(RxUtils.toMain())
            .subscribe(new ScanLoginObserver(this));
    }

    /**
     * Sends the same body as scanLogin's second step, with the caller's csrfToken; a null
     * csrfToken leaves the key out, because JSONObject.put removes a key whose value is null.
     */
    public void scanLoginConfirm(String token, String csrfToken, String currentIp) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("token", token);
            requestJson.put("csrf-token", csrfToken);
            requestJson.put("alias", "feilian");
            if (!TextUtils.isEmpty(currentIp)) {
                requestJson.put("current_ip", currentIp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // names() returns only the keys, so the token values are not written to the log.
        SdkUtils.logInfo(logTag, "scanLoginConfirm req param keys =" + requestJson.names());

        // Callback number 1 handles the confirm outcome.
        RxUtils.processRxObservable(
                mRespository.service.confirmLogin(getRequestBody(requestJson.toString())),
                new LoginScanResultCallback(this, this, 1));
    }

    public void scanLoginCancel(String token, String csrfToken, String currentIp) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("token", token);
            requestJson.put("alias", "feilian");
            requestJson.put("csrf-token", csrfToken);
            if (!TextUtils.isEmpty(currentIp)) {
                requestJson.put("current_ip", currentIp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same fields as the confirm body, sent to cancelLogin and handled by callback number 2.
        RxUtils.processRxObservable(
                mRespository.service.cancelLogin(getRequestBody(requestJson.toString())),
                new LoginScanResultCallback(this, this, 2));
    }
}
