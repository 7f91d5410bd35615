/*
 * A zero-argument factory whose classId selects what invoke builds or looks up, so one class
 * supplies many lazily created dependencies. Most ids create a new preference store or forward to
 * a view model's static create method. Ids 1 and 2 read stored login and key-store state instead.
 * Any id above 28 falls to the default branch. Every call builds or reads anew, so repeated
 * invokes of the constructing ids return distinct instances.
 */
package unnamed;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import com.bytedance.topgo.base.vpn.ztna.ZtnaUserPreference;
import com.bytedance.topgo.network.interceptor.HttpSignInterceptor;
import com.bytedance.topgo.viewmodel.EmployeeWifiViewModel;
import com.bytedance.topgo.viewmodel.FeedbackViewModel;
import com.bytedance.topgo.viewmodel.GuestWifiApplyViewModel;
import com.bytedance.topgo.viewmodel.GuestWifiViewModel;
import com.bytedance.topgo.viewmodel.HomeAppsViewModel;
import com.bytedance.topgo.viewmodel.HomeViewModel;
import com.bytedance.topgo.viewmodel.LoginScanPCViewModel;
import com.bytedance.topgo.widget.HomeNotifyInfoLayout;
import com.bytedance.topgo.widget.HomeOtpLayout;
import com.tencent.mmkv.MMKV;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class ServiceFactory implements Function0 {
   public final int classId;

   public ServiceFactory(int classId) {
      this.classId = classId;
   }

   @Override
   public final Object invoke() {
      StoredProfile keyRef = null;
      switch (this.classId) {
         case 0:
            // The registration manager as LoadGuard wires it: the device key lookup (id 2's) and
            // the key, release and state callbacks (CallbackDispatcher 11 to 13's) are its
            // dependencies.
            return LoadGuardKt.LoadGuard(DpopRegistration.scope);
         case 1:
            AppConfig.getInstance().getClass();
            // Reads the stored registration-check value as a string and returns whatever
            // StringsKt.toLongOrNull makes of it.
            String stringRepresentation = AppConfig.getString("dpop_registration_checked_at", "");
            Intrinsics.checkNotNullExpressionValue(stringRepresentation, "getLoginValueString(...)");
            return StringsKt.toLongOrNull(stringRepresentation);
         case 2:
            // Reading the singleton makes sure the class is initialized
            DpopRegistration instance = DpopRegistration.INSTANCE;
            // Looks the key up under the registration's key alias. When nothing is found, the
            // still-null keyRef is returned.
            DpopIndexedKey key = DpopRegistration.keyStoreInstance().findIndexedKey(instance.getDeviceId());
            return key != null ? key.ref : keyRef;
         case 3:
            // Ids 3, 13 and 22 all produce a new CertPreferenceStore.
            return new CertPreferenceStore();
         case 4:
            return new CertInfoHolder();
         case 5:
            return EmployeeWifiViewModel.createStore();
         case 6:
            return EmployeeWifiViewModel.createApi();
         case 7:
            return FeedbackViewModel.createApi();
         case 8:
            throw new UnsupportedOperationException("sqlite FrameworkSQLiteDatabase lambda");
         case 9:
            throw new UnsupportedOperationException("sqlite FrameworkSQLiteDatabase lambda");
         case 10:
            return GuestWifiApplyViewModel.createApi();
         case 11:
            return GuestWifiViewModel.createApi();
         case 12:
            return HomeAppsViewModel.createApi();
         case 13:
            return new CertPreferenceStore();
         case 14:
            PersistentMmkvStore store = new PersistentMmkvStore();
            // The store's mmkv field is filled from MMKV.v with the id "not_clear" before the
            // store is handed out.
            store.mmkv = MMKV.mmkvWithID("not_clear");
            return store;
         case 15:
            return new LocalPreferenceStore();
         case 16:
            return new OtpConfigStore();
         case 17:
            return new ZtnaUserPreference();
         case 18:
            return new VpnConfigKV();
         case 19:
            return new VpnStateKV();
         case 20:
            int flag = HomeNotifyInfoLayout.defaultFlag;
            return new VpnTipEventKV();
         case 21:
            flag = HomeNotifyInfoLayout.defaultFlag;
            return new VpnConfigKV();
         case 22:
            flag = HomeNotifyInfoLayout.defaultFlag;
            return new CertPreferenceStore();
         case 23:
            flag = HomeOtpLayout.defaultFlag;
            return new OtpConfigStore();
         case 24:
            return HomeViewModel.createStore();
         case 25:
            return HomeViewModel.createRepository();
         case 26:
            return HomeViewModel.createApi();
         case 27:
            return HttpSignInterceptor.createHttpSignKV();
         case 28:
            // Builds the DeviceApiService through the client held by DnsResolver.
            return ApiClient.instance.createService(DeviceApiService.class);
         default:
            return LoginScanPCViewModel.createApi();
      }
   }
}
