/*
 * Thin static wrappers over newer Android APIs. They cover typed Parcelable extras for credential
 * results and Custom Tabs, VPN route exclusion, back-callback registration and ICU hour cycles.
 * Each method only forwards to the platform call, so null and missing-extra handling is the
 * platform's. Call sites need only one check around a call into this class.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.icu.text.DateFormat;
import android.net.IpPrefix;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.net.InetAddress;

public abstract class ApiCompat {
   public static Object getCredentialResponse(Intent intent, Class cls) {
      // The typed getParcelableExtra returns null when the extra is absent or is not of the
      // requested class. The same holds for the four credential lookups below.
      return intent.getParcelableExtra("android.service.credentials.extra.GET_CREDENTIAL_RESPONSE", cls);
   }

   public static Object getCreateCredentialResponse(Intent intent, Class cls) {
      return intent.getParcelableExtra("android.service.credentials.extra.CREATE_CREDENTIAL_RESPONSE", cls);
   }

   public static Object getCreateCredentialException(Intent intent, Class cls) {
      return intent.getParcelableExtra("android.service.credentials.extra.CREATE_CREDENTIAL_EXCEPTION", cls);
   }

   public static Object getCredentialException(Intent intent, Class cls) {
      return intent.getParcelableExtra("android.service.credentials.extra.GET_CREDENTIAL_EXCEPTION", cls);
   }

   public static Object getBeginCredentialResponse(Intent intent, Class cls) {
      return intent.getParcelableExtra("android.service.credentials.extra.BEGIN_GET_CREDENTIAL_RESPONSE", cls);
   }

   public static Object getContextImageUri(Intent intent) {
      // Reads the Custom Tabs context image URI extra, typed as Uri.
      return intent.getParcelableExtra("androidx.browser.customtabs.extra.CONTEXT_IMAGE_DATA_URI", Uri.class);
   }

   public static IpPrefix createIpPrefix(InetAddress address, int prefixLength) {
      // Builds a route prefix from an address and prefix length, for use with excludeRoute below.
      return new IpPrefix(address, prefixLength);
   }

   public static void excludeRoute(VpnService.Builder builder, IpPrefix prefix) {
      // Traffic to the excluded prefix is kept outside the VPN tunnel that the builder sets up.
      builder.excludeRoute(prefix);
   }

   public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
      dispatcher.registerOnBackInvokedCallback(1000000, callback);
   }

   public static OnBackInvokedCallback asBackCallback(Object callback) {
      // Throws ClassCastException if the object does not implement OnBackInvokedCallback.
      return (OnBackInvokedCallback)callback;
   }

   public static int hourCycle12() {
      // Returns the enum ordinal, so these four values depend on the declaration order of
      // DateFormat.HourCycle, not on a fixed number.
      return DateFormat.HourCycle.HOUR_CYCLE_12.ordinal();
   }

   public static int hourCycle11() {
      return DateFormat.HourCycle.HOUR_CYCLE_11.ordinal();
   }

   public static int hourCycle23() {
      return DateFormat.HourCycle.HOUR_CYCLE_23.ordinal();
   }

   public static int hourCycle24() {
      return DateFormat.HourCycle.HOUR_CYCLE_24.ordinal();
   }

   public static Object getPendingIntent(Bundle bundle) {
      // Typed Bundle lookup of the Custom Tabs content-action PendingIntent. It returns null when
      // the key is missing or holds another type.
      return bundle.getParcelable("androidx.browser.customtabs.customcontentaction.PENDING_INTENT", PendingIntent.class);
   }
}
