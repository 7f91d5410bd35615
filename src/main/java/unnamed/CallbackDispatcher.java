/*
 * Implements one Function1 whose behaviour is chosen by the integer kind fixed at construction, so
 * a single class serves as many small callbacks. These cover timed sleeps, byte hex formatting,
 * VPN entry descriptions, interceptor and JSON-type predicates, query-pair encoding and DPoP
 * registration bookkeeping. invoke casts its argument to whatever type the chosen case expects, so
 * each kind must be paired with the matching argument type or a ClassCastException follows. Cases
 * return either a computed value or Unit.INSTANCE for side-effect-only work. Any throwable,
 * checked or not, leaves through rethrow unchanged.
 */
package unnamed;

import com.bytedance.fido_sdk.transports.CredentialNotFoundException;
import com.bytedance.topgo.activity.CastActivateActivity;
import com.bytedance.topgo.activity.LoginActivity;
import com.bytedance.topgo.activity.MainActivity;
import com.bytedance.topgo.base.dpop.DpopKeyException;
import com.bytedance.topgo.base.dpop.DpopRegistrationException;
import com.bytedance.topgo.base.dpop.DpopRegistrationState;
import com.bytedance.topgo.base.dpop.DpopRequestException;
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter;
import com.bytedance.topgo.base.vpn.ztna.TgwOperator;
import com.bytedance.topgo.base.vpn.ztna.ZtnaManager;
import com.bytedance.topgo.bean.OTPBean;
import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.bean.WsNotifyMsgBean;
import com.bytedance.topgo.loginv2.activity.LoginV2Activity;
import com.bytedance.topgo.network.interceptor.SignFailedRetry4VpnInterceptor;
import com.bytedance.topgo.network.interceptor.SignFailedRetryInterceptor;
import com.bytedance.topgo.viewmodel.VpnLocationViewModel;
import com.bytedance.topgo.widget.HomeNotifyInfoLayout;
import com.volcengine.corplink.R;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Result;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonArray;

public final class CallbackDispatcher implements Function1 {
    /**
     * Selects the case in invoke: 0 to 28 map to explicit cases, and any other value falls to the
     * default, which treats the argument as a ZtnaManager.
     */
    public final int kind;

    public CallbackDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * The manager argument is not stored; this constructor only fixes kind to 1, the key-pair
     * self-test case.
     */
    public CallbackDispatcher(DpopKeyManager manager) {
        this.kind = 1;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            Unit INSTANCE = Unit.INSTANCE;
            switch (this.kind) {
                case 0:
                    // Sleeps 50 ms per unit of the Integer, e.g. 4 gives 200 ms; multiplying by
                    // 50L does the arithmetic in long, so large counts don't overflow int, while a
                    // negative count makes Thread.sleep throw IllegalArgumentException.
                    Thread.sleep(((Integer) obj).intValue() * 50L);
                    return INSTANCE;
                case 1:
                    KeyPair keyPair = (KeyPair) obj;
                    Intrinsics.checkNotNullParameter(keyPair, "it");
                    DpopKeyManager.runSelfTest(keyPair);
                    return INSTANCE;
                case 2:
                    Byte b = (Byte) obj;
                    // Unboxing here makes a null Byte fail with NullPointerException before
                    // formatting.
                    b.byteValue();
                    // Formatter prints a negative Byte by adding 256, so -1 gives "ff" and 10
                    // gives "0a"; the result is always two lowercase hex digits.
                    return String.format("%02x", Arrays.copyOf(new Object[]{b}, 1));
                case 3:
                    return CastActivateActivity.ignoreRefreshError((Throwable) obj);
                case 4:
                    return CastActivateActivity.ignoreError((Throwable) obj);
                case 5:
                    Pair<? extends VpnLocationBean, ? extends VpnLocationBean.VpnDotBean> pair = (Pair) obj;
                    Intrinsics.checkNotNullParameter(pair, "<destruct>");
                    VpnLocationBean vpnLocationBean = pair.component1();
                    VpnLocationBean.VpnDotBean vpnDotBean = pair.component2();
                    StringBuilder sb = new StringBuilder();
                    String vpnLocationName = vpnLocationBean.name;
                    // Falls back first to the dot's name and then to "unknown" when the location
                    // itself has no name.
                    if (vpnLocationName == null) {
                        String dotName = vpnDotBean.name;
                        if (dotName == null) {
                            dotName = "unknown";
                        }
                        vpnLocationName = dotName;
                    }
                    sb.append(vpnLocationName).append('/').append(vpnDotBean.getApiIp()).append(':').append(vpnDotBean.apiPort).append("/tested=").append(vpnDotBean.hastest).append("/ok=").append(vpnDotBean.testOk).append("/delay=").append(vpnDotBean.delay);
                    return sb.toString();
                case 6:
                    List list = (List) obj;
                    VpnLocationViewModel.Companion.getClass();
                    // Case 6 normalizes the dots in place and returns Unit, while case 7 below
                    // returns them grouped into locations.
                    new VpnListUtils().normalizeDots(list);
                    return INSTANCE;
                case 7:
                    List list2 = (List) obj;
                    VpnLocationViewModel.Companion.getClass();
                    return new VpnListUtils().toLocationList(list2);
                case 8:
                    String message = (String) obj;
                    Intrinsics.checkNotNullParameter(message, "it");
                    // Writes each string it receives to the info log under the CheckVpnItem tag.
                    SdkUtils.logInfo("CheckVpnItem", message);
                    return INSTANCE;
                case 9:
                    Intrinsics.checkNotNullParameter((Interceptor) obj, "it");
                    // True for the three sign-related interceptor types, so this works as a
                    // predicate for picking them out of an interceptor list.
                    return Boolean.valueOf((obj instanceof SignFailedRetryInterceptor) || (obj instanceof SignFailedRetry4VpnInterceptor) || (obj instanceof HttpLoggingInterceptor));
                case 10:
                    Long checkedAt = (Long) obj;
                    AppConfig.getInstance();
                    // A null timestamp is stored as an empty string rather than skipped, so the
                    // stored key is always overwritten.
                    String checkedAtText = checkedAt != null ? checkedAt.toString() : null;
                    if (checkedAtText == null) {
                        checkedAtText = "";
                    }
                    AppConfig.putString("dpop_registration_checked_at", checkedAtText);
                    return INSTANCE;
                case 11:
                    DpopKeySnapshot dpopKeySnapshot = (DpopKeySnapshot) obj;
                    Intrinsics.checkNotNullParameter(dpopKeySnapshot, "key");
                    DpopRepository keyStore = DpopRegistration.keyStoreInstance();
                    String thumbprint = dpopKeySnapshot.keyHolder.getThumbprint();
                    keyStore.getClass();
                    String deviceKeyId = dpopKeySnapshot.deviceKeyId;
                    Intrinsics.checkNotNullParameter(deviceKeyId, "confirmedKeyId");
                    Intrinsics.checkNotNullParameter(thumbprint, "confirmedThumbprint");
                    // Runs a key task built from the snapshot's device key id and its key holder's
                    // thumbprint, and returns whatever execute returns.
                    return keyStore.execute(new DpopKeyTask(0, thumbprint, keyStore, dpopKeySnapshot, deviceKeyId));
                case 12:
                    StoredProfile storedProfile = (StoredProfile) obj;
                    // Recovery is invalidated first, whether or not a profile exists.
                    DpopRegistration.recoveryInstance().invalidate();
                    boolean success = false;
                    if (storedProfile != null) {
                        try {
                            DpopRepository keyStore2 = DpopRegistration.keyStoreInstance();
                            // success is set only if execute returns without throwing.
                            keyStore2.execute(new DpopProfileTask(keyStore2, storedProfile, 1));
                            success = true;
                        } catch (Exception e) {
                            try {
                                String logPrefix = "registration local key clear failed: reason=";
                                String reason;
                                // The reason is the error enum name for the three DPoP exception
                                // types and the simple class name otherwise, e.g.
                                // "reason=IOException"; the exception itself is swallowed.
                                if ((e instanceof DpopRegistrationException)) {
                                    reason = ((DpopRegistrationException) e).getError().name();
                                } else if ((e instanceof DpopKeyException)) {
                                    reason = ((DpopKeyException) e).getError().name();
                                } else if ((e instanceof DpopRequestException)) {
                                    reason = ((DpopRequestException) e).getError().name();
                                } else {
                                    reason = e.getClass().getSimpleName();
                                }
                                SdkUtils.logWarn("DPoP", logPrefix.concat(reason));
                                // The Result values are discarded, so a failure while logging
                                // cannot escape this callback.
                                Object result = INSTANCE;
                            } catch (Throwable th) {
                                kotlin.ResultKt.createFailure(th);
                            }
                        }
                    } else {
                        // No stored profile counts as success, since there is nothing to clear.
                        success = true;
                    }
                    try {
                        // Logs, for example, "had_key=true, success=false" when clearing threw.
                        SdkUtils.logInfo("DPoP", "registration local key cleared: had_key=" + (storedProfile != null) + ", success=" + success);
                        Object result = INSTANCE;
                    } catch (Throwable th2) {
                        kotlin.ResultKt.createFailure(th2);
                    }
                    return INSTANCE;
                case 13:
                    DpopRegistrationResult dpopRegistrationResult = (DpopRegistrationResult) obj;
                    Intrinsics.checkNotNullParameter(dpopRegistrationResult, "result");
                    // A BOUND result feeds the recovery's current clock value to its onInvalid
                    // callback; every other state invalidates recovery instead.
                    if (dpopRegistrationResult.state == DpopRegistrationState.BOUND) {
                        CertValidityChecker recovery = DpopRegistration.recoveryInstance();
                        Object register = recovery.clock.invoke();
                        recovery.onInvalid.invoke(register);
                    } else {
                        DpopRegistration.recoveryInstance().invalidate();
                    }
                    return INSTANCE;
                case 14:
                    JsonElement it = (JsonElement) obj;
                    Intrinsics.checkNotNullParameter(it, "it");
                    // True only for a primitive holding a Boolean; cases 14 and 15 are identical.
                    if ((it instanceof JsonPrimitive) && (it.getAsJsonPrimitive().isBoolean())) {
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                case 15:
                    JsonElement it2 = (JsonElement) obj;
                    Intrinsics.checkNotNullParameter(it2, "it");
                    if ((it2 instanceof JsonPrimitive) && (it2.getAsJsonPrimitive().isBoolean())) {
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                case 16:
                    JsonElement it3 = (JsonElement) obj;
                    Intrinsics.checkNotNullParameter(it3, "it");
                    // Non-arrays give false; an empty array gives true, since the loop finds
                    // nothing to reject.
                    if ((it3 instanceof JsonArray)) {
                        // true only when every element is a string primitive
                        for (JsonElement element : (JsonArray) it3) {
                            if (!(element instanceof JsonPrimitive) || !(element.getAsJsonPrimitive().isString())) {
                                return Boolean.FALSE;
                            }
                        }
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                case 17:
                    JsonElement it4 = (JsonElement) obj;
                    Intrinsics.checkNotNullParameter(it4, "it");
                    // True only for a primitive holding a String; numeric and boolean primitives
                    // give false.
                    if ((it4 instanceof JsonPrimitive) && (it4.getAsJsonPrimitive().isString())) {
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                case 18:
                    Pair pair2 = (Pair) obj;
                    Intrinsics.checkNotNullParameter(pair2, "it");
                    // Returns the pair's second element, throwing ClassCastException if it isn't a
                    // CharSequence.
                    return (CharSequence) pair2.getSecond();
                case 19:
                    Throwable certStatusError = (Throwable) obj;
                    Intrinsics.checkNotNullParameter(certStatusError, "e");
                    SdkUtils.logError("EmployeeWifiCertFragment", "get cert status failed", certStatusError);
                    return INSTANCE;
                case 20:
                    WsNotifyMsgBean wsNotifyMsgBean = (WsNotifyMsgBean) obj;
                    int i = HomeNotifyInfoLayout.defaultFlag;
                    Intrinsics.checkNotNullParameter(wsNotifyMsgBean, "it1");
                    // Matches only messages whose type is exactly "vpn_network_change"; a null
                    // type gives false.
                    return Boolean.valueOf(Intrinsics.areEqual(wsNotifyMsgBean.getType(), "vpn_network_change"));
                case 21:
                    return LoginActivity.ignoreThrowable((Throwable) obj);
                case 22:
                    Throwable passkeyError = (Throwable) obj;
                    int i2 = LoginV2Activity.stable;
                    Intrinsics.checkNotNullParameter(passkeyError, "err");
                    // A missing credential gets its own toast; every other error gets the generic
                    // passkey failure toast.
                    if ((passkeyError instanceof CredentialNotFoundException)) {
                        ToastUtils.show(R.string.passkey_login_failed_notfound);
                    } else {
                        ToastUtils.show(R.string.passkey_login_failed);
                    }
                    return INSTANCE;
                case 23:
                    Intrinsics.checkNotNullParameter((Throwable) obj, "it");
                    // Shows the generic failure toast whatever the error type.
                    ToastUtils.show(R.string.passkey_login_failed);
                    return INSTANCE;
                case 24:
                    return MainActivity.ignoreError((Throwable) obj);
                case 25:
                    return OTPBean.fromEntry((Map.Entry) obj);
                case 26:
                    Map.Entry entry = (Map.Entry) obj;
                    Intrinsics.checkNotNullParameter(entry, "<destruct>");
                    // Builds a form-style pair, UTF-8 URL-encoding only the value, so ("q", "a b")
                    // gives "q=a+b" while the key is used as is; the checked encoding exception is
                    // passed on by rethrow.
                    return ((String) entry.getKey()) + '=' + URLEncoder.encode((String) entry.getValue(), StandardCharsets.UTF_8.name());
                case 27:
                    // True only for null input, so this serves as an is-null predicate.
                    return Boolean.valueOf(obj == null);
                case 28:
                    return TgwOperator.handleCode((Integer) obj);
                default:
                    return UnifiedVpnRouter.handleZtnaManager((ZtnaManager) obj);
            }
        } catch (Throwable thrown) {
            // Passes any Throwable on as it is, without wrapping it.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions (sleep, URL encoding) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
