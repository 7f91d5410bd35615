/*
 * Sends VPN connect and disconnect reports to the API host named in a VpnReportBean and reacts to
 * the server's answer. Both public paths go through report, which posts a JSON body with a type
 * code (100 for connect, 101 for disconnect) and hands the response to an anonymous LoadCallback.
 * The connect path passes disposition codes to a caller callback as an ActionError and passes
 * returned identities to a second callback. The disconnect path calls StateMarkers.release on
 * success or on an ActionError; on any other failure it stores the report type under a key built
 * from the bean.
 */
package com.bytedance.topgo.base.vpn;

import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.bean.VpnReportBean;
import com.bytedance.topgo.bean.VpnReportResultBean;
import com.bytedance.topgo.network.BaseDataSource;
import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.network.RxUtils;
import com.bytedance.topgo.network.error.ActionError;
import com.tencent.mmkv.MMKV;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import unnamed.ApiProvider;
import unnamed.ValueCallback;
import kotlin.jvm.internal.Intrinsics;
import unnamed.SdkUtils;
import unnamed.StateMarkers;

public final class VpnReportOperator {
    /**
     * Matches exactly three codes. It is applied both to a successful response's code and to an
     * ActionError's errorCode, so either route can end in the same caller callback.
     */
    final boolean isDisposition(int code) {
        return code == 1000 || code == 10220023 || code == 10220024;
    }

    /**
     * The type is sent as a string, so 100 becomes "100". Any throwable while building or posting
     * is rethrown unchecked through sneakyThrow, so the caller gets it directly and cb is never
     * called.
     */
    private final void report(final VpnReportBean bean, final int type, BaseDataSource.LoadCallback<BaseResponse<VpnReportResultBean>> cb) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", String.valueOf(type));
            jsonObject.put("ip", bean.getIp());
            jsonObject.put("public_key", bean.getPublicKey());
            jsonObject.put("mode", bean.getMode());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // The endpoint path is appended to whatever base getApiUrl builds from the bean's API
            // ip and port.
            String url = VpnLocationBean.getApiUrl(bean.getApiIp(), bean.getApiPort()) + "/vpn/report";
            RxUtils.processRxObservableWithResponse(ApiProvider.INSTANCE.api.post(url, body), cb);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final void reportConnectVpn(VpnReportBean bean) {
        Intrinsics.checkNotNullParameter(bean, "bean");
        // Passing null for both consumers means disposition errors and identities are dropped, but
        // the marker is still released on success.
        reportConnectVpn(bean, null, null);
    }

    public final void reportDisconnectVpn(final VpnReportBean bean) {
        Intrinsics.checkNotNullParameter(bean, "bean");
        report(bean, 101, new BaseDataSource.LoadCallback<BaseResponse<VpnReportResultBean>>() {
            @Override
            public void loadSuccess(BaseResponse<VpnReportResultBean> object) {
                StateMarkers.release(bean);
            }

            @Override
            public void loadFail(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "error");
                SdkUtils.logError("VpnReportOperator", "reportDisconnectVpn failed", error);
                // An ActionError means the server answered with an action. The marker is released
                // and nothing is stored. Other failures, such as transport errors, fall through
                // and keep the type.
                if (error instanceof ActionError) {
                    StateMarkers.release(bean);
                    return;
                }
                int stateFlag = StateMarkers.stateFlag;
                String key = StateMarkers.buildReportKey(bean, bean.getReportType());
                SdkUtils.bracketTag("z72");
                // keep the report type so the disconnect report can be retried later
                MMKV.mmkvWithID("vstats.xml").putInt(key, bean.getReportType());
            }
        });
    }

    public final void reportConnectVpn(final VpnReportBean bean, final ValueCallback<ActionError> callback, final ValueCallback<String> identitiesCallback) {
        Intrinsics.checkNotNullParameter(bean, "bean");
        report(bean, 100, new BaseDataSource.LoadCallback<BaseResponse<VpnReportResultBean>>() {
            @Override
            public void loadSuccess(BaseResponse<VpnReportResultBean> object) {
                StateMarkers.release(bean);
                // A disposition code takes precedence, so identities are not delivered even when
                // data is present. A null response still releases the marker but calls neither
                // consumer.
                if (object != null && isDisposition(object.code)) {
                    if (callback != null) {
                        callback.onResult(new ActionError(object.code, object.message, object.action));
                    }
                } else if (object != null) {
                    VpnReportResultBean data = object.data;
                    if (data != null) {
                        String identities = data.getIdentities();
                        if (identities != null) {
                            if (identitiesCallback != null) {
                                identitiesCallback.onResult(identities);
                            }
                        }
                    }
                }
            }

            @Override
            public void loadFail(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "error");
                SdkUtils.logError("VpnReportOperator", "reportConnectVpn failed", error);
                // For failures that are not an ActionError, this returns before
                // StateMarkers.release, so the bean's marker is not released on this path.
                if (!(error instanceof ActionError)) {
                    return;
                }
                // A non-disposition ActionError reaches no callback but is still released below.
                if (isDisposition(((ActionError) error).errorCode) && callback != null) {
                    callback.onResult((ActionError) error);
                }
                StateMarkers.release(bean);
            }
        });
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked throwable leaves without being declared. The
        // RuntimeException return type lets callers write "throw sneakyThrow(th)", so the compiler
        // sees that path end.
        throw (T) thrown;
    }
}
