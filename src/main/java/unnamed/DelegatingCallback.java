/*
 * One adapter object implements many listener and factory interfaces. Each method forwards to a
 * static handler or helper, with target cast to the type that callback expects. Only
 * onActivityResult and onLoadMore branch on kind; every other method ignores it. If target has the
 * wrong type for the interface the object is registered under, a ClassCastException is thrown when
 * that callback fires.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.browser.auth.AuthTabIntent;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentResultListener;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;
import com.contrarywind.listener.OnItemSelectedListener;
import com.google.android.material.navigation.NavigationView;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.work.impl.WorkDatabase;

import com.byted.cast.common.api.pin.IServiceInfoParseListener;
import com.byted.cast.common.source.ServiceInfo;
import com.bytedance.topgo.activity.BYODApplyQuotaRecordsActivity;
import com.bytedance.topgo.activity.DeviceRegisterActivity;
import com.bytedance.topgo.activity.MainActivity;
import com.bytedance.topgo.activity.PinParseCallback;
import com.bytedance.topgo.activity.ScannerNativeActivity;
import com.bytedance.topgo.activity.adapter.HomeMenuAdapter;
import com.bytedance.topgo.base.vpn.VpnCommunicate;
import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.base.vpn.VpnManagerImpl;
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt;
import com.bytedance.topgo.base.vpn.ztna.TgwOperator;
import com.bytedance.topgo.fragment.AccountSecurityHomeFragment;
import com.bytedance.topgo.fragment.GuestWifiInfoFragment;
import com.bytedance.topgo.loginv2.activity.LoginV2Activity;
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaPasskeyFragment;
import com.bytedance.topgo.network.TopGoBaseRequest;
import com.corplink.Tgw;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.logging.HttpLoggingInterceptor;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import kotlin.jvm.internal.Intrinsics;

public final class DelegatingCallback implements ActivityResultCallback, NavigationView.OnNavigationItemSelectedListener, IServiceInfoParseListener, EventListener.Factory, FragmentResultListener, OnItemSelectedListener, InputConnectionCompat.OnCommitContentListener, HomeMenuAdapter.OnItemClickedListener, OnLoadMoreListener, Tgw.EventCallback, HttpLoggingInterceptor.Logger, HotspotListener, VpnCommunicate.OnConnectedCallback, SupportSQLiteOpenHelper.Factory
{
    /**
     * Selects the branch in onActivityResult and onLoadMore. Values not listed in those switches
     * fall to their default branch.
     */
    public final int kind;
    /**
     * Receiver of every forwarded call. Its required type depends on which callback runs.
     */
    public final Object target;

    public DelegatingCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        // Requires target to be a NavController, and returns the helper's boolean to the menu
        // unchanged.
        return NavigationUI.onNavDestinationSelected(menuItem, (NavController) this.target);
    }

    @Override
    public final void onItemSelected(int index) {
        // Forwards only the picker's tag; the new index is not passed on.
        SdkUtils.bracketTag(((TimePickerController) this.target).tag);
    }

    @Override
    public final void callback(VpnManager vpnManager) {
        VpnOperatorImplKt.handleServiceConnected(vpnManager, (VpnOperatorImplKt) this.target);
    }

    @Override
    public final SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        throw new UnsupportedOperationException("work WorkDatabase lambda");
    }

    @Override
    public final void log(String message) {
        TopGoBaseRequest.forwardLog((TopGoBaseRequest) this.target, message);
    }

    @Override
    public final void onActivityResult(Object result) {
        // result is cast according to kind: AuthResult for kinds 0, 10 and 11, ActivityResult for
        // kind 3, and Uri for every other kind.
        switch (this.kind) {
            case 0:
                AuthTabIntent.AuthResult authResult = (AuthTabIntent.AuthResult) result;
                // Kinds 0, 10 and 11 only log the result under the owning screen's tag.
                SdkUtils.logInfo(((AccountSecurityHomeFragment) this.target).tag, "AuthTab result = " + authResult);
                return;
            case 3:
                DeviceRegisterActivity.onInstallCertResult((DeviceRegisterActivity) this.target, (ActivityResult) result);
                return;
            case 10:
                AuthTabIntent.AuthResult authResult2 = (AuthTabIntent.AuthResult) result;
                SdkUtils.logInfo(((LoginV2Activity) this.target).tag, "AuthTab result = " + authResult2);
                return;
            case 11:
                AuthTabIntent.AuthResult authResult3 = (AuthTabIntent.AuthResult) result;
                SdkUtils.logInfo(((LoginV2MfaPasskeyFragment) this.target).tag, "AuthTab result = " + authResult3);
                return;
            default:
                // Any kind other than 0, 3, 10 or 11 lands here, so target must then be a
                // ScannerNativeActivity.
                ScannerNativeActivity.onImagePicked$lambda$2((ScannerNativeActivity) this.target, (Uri) result);
                return;
        }
    }

    @Override
    public final void onClicked(int position) {
        // Hands the clicked menu position straight to the activity.
        MainActivity.onHomeMenuClicked((MainActivity) this.target, position);
    }

    @Override
    public final boolean onCommitContent(InputContentInfoCompat inputContentInfoCompat, int flags, Bundle bundle) {
        throw new UnsupportedOperationException("core InputConnectionCompat lambda");
    }

    @Override
    public final void onEvent(String event) {
        // Here target is a String, passed along together with the event text.
        TgwOperator.onEventCallback((String) this.target, event);
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        ((kotlin.jvm.functions.Function2) this.target).invoke(requestKey, result);
    }

    @Override
    public final void onHotspotDetected() {
        VpnManagerImpl.runHotspotDetected((VpnManagerImpl) this.target);
    }

    @Override
    public final void onLoadMore(RefreshLayout pagingLayout) {
        // Kind 1 serves the quota records screen. Every other kind reloads guest Wi-Fi records.
        switch (this.kind) {
            case 1:
                BYODApplyQuotaRecordsActivity.onLoadMoreRefresh((BYODApplyQuotaRecordsActivity) this.target, pagingLayout);
                return;
            default:
                Intrinsics.checkNotNullParameter(pagingLayout, "refreshLayout");
                GuestWifiInfoFragment guestWifiInfoFragment = (GuestWifiInfoFragment) this.target;
                SdkUtils.bracketTag(guestWifiInfoFragment.getTAG());
                // Requests the page given by the fragment's pageIndex and pageSize as they stand
                // at the moment of the call.
                guestWifiInfoFragment.getViewModel().getRcords(guestWifiInfoFragment.getPageSize(), guestWifiInfoFragment.getPageIndex());
                return;
        }
    }

    @Override
    public final void onParseResult(int resultCode, ServiceInfo serviceInfo) {
        // The parsing flag is cleared and the result stored before dispatching, so anything
        // reading CastPinState afterwards sees the finished state.
        CastPinState.parsing = false;
        SdkUtils.logInfo("CastSourceManager", "parsePinToServiceInfo resultCode=" + resultCode + " serviceInfo=" + serviceInfo);
        CastPinState.serviceInfo = serviceInfo;
        // Result code 40007 goes to the shared PinParseCallback with TRUE and is dropped when none
        // is set. Every other code passes serviceInfo to target.
        if (resultCode == 40007) {
            PinParseCallback callback = CastPinState.resultCallback;
            if (callback != null) {
                callback.onResult(Boolean.TRUE);
            }
        } else {
            ((ServiceInfoReceiver) this.target).onServiceInfo(serviceInfo);
        }
    }

    @Override
    public final EventListener create(Call call) {
        // Requires target to be an EventListener; call is passed through unchanged.
        return (EventListener) this.target;
    }
}
