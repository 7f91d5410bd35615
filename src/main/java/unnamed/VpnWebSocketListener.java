/*
 * Reacts to the VPN WebSocket's lifecycle and messages by updating the shared manager's
 * isConnected, isConnecting and retryCount fields. Closing and failure reset the manager, and
 * failure reconnects while the retry budget lasts; a successful open refills that budget. Text
 * messages are parsed as JSON and, depending on the action, refresh VPN or ZTNA status or post
 * events, then are acknowledged by id. Binary frames only mark the connection as live.
 */
package unnamed;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter;
import com.bytedance.topgo.bean.MfaPushInfoBean;
import com.bytedance.topgo.bean.WsLogCollectBean;
import com.bytedance.topgo.bean.WsMsgBean;
import com.bytedance.topgo.bean.WsNotifyMsgBean;

import java.nio.charset.Charset;
import java.util.Objects;

import kotlin.Result;
import kotlin.ResultKt;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.greenrobot.eventbus.EventBus;

public final class VpnWebSocketListener extends WebSocketListener {
    /**
     * Shared with the socket manager. Every callback writes its flags directly, and retryCount is
     * the only field read back.
     */
    public final WebSocketManager manager;

    public VpnWebSocketListener(WebSocketManager webSocketManager) {
        super();
        this.manager = webSocketManager;
    }

    @Override
    public final void onClosed(WebSocket ws, int code, String reason) {
        Intrinsics.checkNotNullParameter(ws, "webSocket");
        Intrinsics.checkNotNullParameter(reason, "reason");
        WebSocketManager manager = this.manager;
        // A completed close clears both flags before reset, so the manager reads as neither
        // connected nor connecting once reset runs.
        manager.isConnected = false;
        manager.isConnecting = false;
        SdkUtils.bracketTag("WebSocketManager");
        SdkUtils.bracketTag("WebSocketManager");
        manager.resetState();
    }

    @Override
    public final void onClosing(WebSocket ws, int code, String reason) {
        Intrinsics.checkNotNullParameter(ws, "webSocket");
        Intrinsics.checkNotNullParameter(reason, "reason");
        WebSocketManager manager = this.manager;
        // Reset starts on the closing handshake, and the flags stay as they are until onClosed or
        // onFailure clears them.
        SdkUtils.bracketTag("WebSocketManager");
        manager.resetState();
    }

    @Override
    public final void onFailure(WebSocket ws, Throwable t, Response response) {
        Intrinsics.checkNotNullParameter(ws, "webSocket");
        Intrinsics.checkNotNullParameter(t, "t");
        WebSocketManager manager = this.manager;
        manager.isConnected = false;
        manager.isConnecting = false;
        SdkUtils.logInfo("WebSocketManager", "[+] onFailure ......");
        SdkUtils.logInfo("WebSocketManager", "[+] throwable:" + t);
        SdkUtils.logInfo("WebSocketManager", "[+] response:" + response);
        // Reset runs before the retry, so reconnect starts from a cleared manager.
        manager.resetState();
        // The counter only rises here and goes back to 0 in onOpen. Starting at 0, failures one to
        // three each reconnect and move it up to 3; a fourth failure with no open in between stops
        // reconnecting.
        int retryCount = manager.retryCount;
        // At most three reconnect attempts
        if (retryCount < 3) {
            retryCount++;
            manager.retryCount = retryCount;
            manager.reconnect();
        }
    }

    @Override
    public final void onMessage(WebSocket ws, String msg) {
        Intrinsics.checkNotNullParameter(ws, "webSocket");
        Intrinsics.checkNotNullParameter(msg, "string");
        WebSocketManager manager = this.manager;
        SdkUtils.bracketTag("WebSocketManager");
        Thread.currentThread().getName();
        SdkUtils.bracketTag("WebSocketManager");
        // Any incoming text counts as proof that the socket is live.
        manager.isConnected = true;
        manager.isConnecting = false;
        try {
            // Malformed JSON, a failed Gson parse or a failing acknowledge all fall to the catch
            // below, which logs the raw message and sends no acknowledgement.
            JSONObject json = new JSONObject(msg);
            String action = json.optString("action");
            String noId = null;
            // The two VPN actions skip this block and are handled after it; every other message is
            // logged first.
            if (!Intrinsics.areEqual(action, "vpn_need_disconnect") && !Intrinsics.areEqual(action, "vpn_access_restored")) {
                SdkUtils.logInfo("WebSocketManager", "[+] 1 message:".concat(msg));
                if (Intrinsics.areEqual(action, "ztna_need_disconnect") || Intrinsics.areEqual(action, "ztna_access_restored")) {
                    // true means the ZTNA connection must drop, and false means access is
                    // restored.
                    UnifiedVpnRouter.Companion.getInstance(true, true)
                            .refreshZtnaConnectionStatus(Intrinsics.areEqual(action, "ztna_need_disconnect"));
                    // optString returns an empty string when id is missing, and a blank id is
                    // acknowledged as null.
                    String id = json.optString("id");
                    Intrinsics.checkNotNull(id);
                    manager.acknowledge(!StringsKt.isBlank(id) ? id : noId);
                    return;
                }
                else {
                    WsMsgBean bean = TopGoApplication.getGson().fromJson(msg, WsMsgBean.class);
                    String type = bean.getAction();
                    // A null action skips the switch, which would throw on a null string, and goes
                    // straight to the acknowledgement below.
                    if (type != null) {
                        switch (type) {
                            case "notify_info": {
                                WsNotifyMsgBean notifyMsg = TopGoApplication.getGson()
                                        .fromJson(bean.getData(), WsNotifyMsgBean.class);
                                // The data field is parsed as a second JSON document. A null
                                // result posts nothing, but the message is still acknowledged.
                                if (notifyMsg != null) {
                                    EventBus.getDefault().post(notifyMsg);
                                }
                                manager.acknowledge(bean.getId());
                                return;
                            }
                            // This case and the push MFA case break out of the switch to the
                            // shared MFA push path below.
                            case "push_xiaomi_login":
                                break;
                            case "client_log_collect": {
                                WsLogCollectBean logCollect = TopGoApplication.getGson()
                                        .fromJson(bean.getData(), WsLogCollectBean.class);
                                SdkUtils.logInfo("WebSocketManager",
                                        "receive log collect event = " + logCollect + " msg.data = " + bean.getData());
                                if (logCollect != null) {
                                    EventBus.getDefault().post(logCollect);
                                }
                                manager.acknowledge(bean.getId());
                                return;
                            }
                            case "push_mfa":
                                break;
                            // A revoke event is posted only when both the payload and its message
                            // id are present.
                            case "revoke_push_mfa": {
                                MfaPushInfoBean revoked = TopGoApplication.getGson()
                                        .fromJson(bean.getData(), MfaPushInfoBean.class);
                                if (revoked != null) {
                                    String messageId = revoked.getMessageId();
                                    if (messageId != null) {
                                        EventBus hub = EventBus.getDefault();
                                        RevokePushEvent event = new RevokePushEvent();
                                        event.messageId = messageId;
                                        hub.postSticky(event);
                                    }
                                }
                                manager.acknowledge(bean.getId());
                                return;
                            }
                            // Unknown actions are acknowledged with no further handling.
                            default:
                                manager.acknowledge(bean.getId());
                                return;
                        }
                        // Push login and push MFA both carry MFA push info
                        MfaPushInfoBean pushInfo = TopGoApplication.getGson()
                                .fromJson(bean.getData(), MfaPushInfoBean.class);
                        if (pushInfo != null) {
                            EventBus.getDefault().postSticky(pushInfo);
                        }
                    }
                    manager.acknowledge(bean.getId());
                    return;
                }
            }

            UnifiedVpnRouter instance = UnifiedVpnRouter.Companion.getInstance(true, true);
            if (Intrinsics.areEqual(action, "vpn_need_disconnect")) {
                Object data = json.opt("data");
                // Only a string holding JSON counts; a nested JSON object or a number in data
                // yields no code.
                String dataStr = data instanceof String ? ((String) data) : null;
                Integer code;
                if (dataStr != null) {
                    Object parsed;
                    // The inner parse is wrapped, so bad data gives a null code and a warning
                    // instead of reaching the outer catch and losing the acknowledgement.
                    try {
                        Object rawCode = new JSONObject(dataStr).opt("code");
                        // code must be an Integer: {"code":2} passes 2 on, while {"code":2.5}
                        // yields null.
                        parsed = rawCode instanceof Integer ? (Integer) rawCode : null;
                    } catch (Throwable e) {
                        parsed = ResultKt.createFailure(e);
                    }
                    code = (Integer) (parsed instanceof Result.Failure ? null : parsed);
                }
                else {
                    code = null;
                }

                if (code == null) {
                    SdkUtils.logWarn("WebSocketManager", "Invalid VPN disposition code");
                }
                else {
                    instance.handleVpnDispositionNotification(code);
                }
            }
            else {
                // vpn_access_restored lands here and refreshes the VPN status.
                instance.refreshVpnConnectionStatus();
            }

            String id = json.optString("id");
            Intrinsics.checkNotNull(id);
            manager.acknowledge(!StringsKt.isBlank(id) ? id : noId);
        }
        catch (Exception exception) {
            SdkUtils.logError("WebSocketManager", "onMessage error msg = ".concat(msg), exception);
        }
    }

    @Override
    public final void onMessage(WebSocket ws, ByteString bytes) {
        Intrinsics.checkNotNullParameter(ws, "webSocket");
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        WebSocketManager manager = this.manager;
        manager.isConnected = true;
        manager.isConnecting = false;
        SdkUtils.bracketTag("WebSocketManager");
        bytes.string(Charset.forName("UTF-8"));
        SdkUtils.bracketTag("WebSocketManager");
    }

    @Override
    public final void onOpen(WebSocket ws, Response response) {
        Intrinsics.checkNotNullParameter(ws, "webSocket");
        Intrinsics.checkNotNullParameter(response, "response");
        WebSocketManager manager = this.manager;
        SdkUtils.bracketTag("WebSocketManager");
        // Clearing the retry counter gives the next run of failures a full budget of reconnects.
        manager.retryCount = 0;
        Objects.toString(response.request().headers());
        SdkUtils.bracketTag("WebSocketManager");
        Objects.toString(response.headers());
        SdkUtils.bracketTag("WebSocketManager");
        response.toString();
        SdkUtils.bracketTag("WebSocketManager");
        manager.isConnected = true;
        manager.isConnecting = false;
        // The VPN status is re-read as soon as the socket is live.
        UnifiedVpnRouter.Companion.getInstance(true, true).refreshVpnConnectionStatus();
    }
}
