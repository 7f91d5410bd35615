/*
 * Gathers shared helpers for an app performance-monitoring layer: null-tolerant JSON accessors,
 * DES decryption, coroutine channel construction, device and network probes that read /proc files,
 * system services and system properties, and lazily created storage paths under the app's files
 * dir. Events flow from initApmEvents, which sets the enabled flag, the VPN sampling flag and the
 * upload cache store, to reportEvent and reportJsonEvent, which drop events those flags reject and
 * hand the rest as JSON to a coroutine on the IO dispatcher. The synchronized directory and file
 * getters share static fields and all derive from getRootDir. The process-name and traffic-speed
 * helpers keep their own static state between calls.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.apm.common.utility.reflect.ReflectException;
import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.safemode.SafeModeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ConflatedBufferedChannel;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.text.Charsets;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class ApmCommonUtils {
  /**
   * Lazily set by getPersistentFile; stays null after a failed attempt, so the next call tries
   * again.
   */
  public static File persistentFile;
  /**
   * Lazily set by getFlushDir.
   */
  public static File flushDir;
  /**
   * Lazily set by getPersistentDir; its folder name depends on whether this is the main process.
   */
  public static File persistentDir;
  /**
   * Lazily set by getRootDir; getFlushDir and getPersistentDir place their folders inside it.
   */
  public static File rootDir;
  /**
   * Written by initApmEvents; while false, both report methods return without sending anything.
   */
  public static boolean apmEnabled;
  /**
   * Written by initApmEvents from the device id hash; VPN-phase events are sent only while this is
   * true.
   */
  public static boolean vpnEventSampled;
  /**
   * Holds the last process-name lookup result; getProcessName only returns it early when it is
   * non-empty.
   */
  public static String cachedProcessName;
  public static String reservedValue;
  /**
   * Previous total received and sent counts, in KB, with the times they were read; getRxSpeed and
   * getTxSpeed compute each rate against these and then overwrite them.
   */
  public static long lastRxKb;
  public static long lastTxKb;
  public static long lastRxTime;
  public static long lastTxTime;
  public static final DispatcherType removedTaskSentinel = new DispatcherType("REMOVED_TASK");
  public static final DispatcherType closedEmptySentinel = new DispatcherType("CLOSED_EMPTY");
  public static final SharedState sharedState = new SharedState();
  /**
   * Lowercase hex digits indexed by a nibble value from 0 to 15, used by toHexString.
   */
  public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

  /**
   * Writes the pair and ignores a JSONException; only that exception is caught, so other failures
   * from the put still propagate.
   */
  public static void putJsonSafely(String key, Object value, JSONObject json) {
    try {
      json.put(key, value);
    } catch (JSONException jsonexception) { }
  }

  /**
   * Returns an empty string both for a null object and for a missing key, so callers never get
   * null.
   */
  public static String optStringOrEmpty(String key, JSONObject json) {
    if (json == null) return "";
    return json.optString(key, "");
  }
  
  /**
   * A new empty object is returned when the key is absent; it is not stored in json, so changes to
   * it are not seen by json.
   */
  public static JSONObject optJsonObjectOrEmpty(String key, JSONObject json) {
    if (json == null) return new JSONObject();
    return json.optJSONObject(key) != null ? json.optJSONObject(key) : new JSONObject();
  }

  /**
   * Any parse failure, including a null or malformed string, yields an empty object instead of an
   * exception.
   */
  public static JSONObject parseJsonObject(String json) {
    try {
      return new JSONObject(json);
    } catch (Exception e) {
      return new JSONObject();
    }
  }

  /**
   * Catches every Exception, so a null object or a rejected key is silently ignored.
   */
  public static void putLongSafely(JSONObject jsonobject, String key, long data) {
    try {
      jsonobject.put(key, data);
    } catch (Exception exception) { }
  }

  public static void putStringSafely(JSONObject jsonobject, String key, String data) {
    try {
      jsonobject.put(key, data);
    } catch (Exception exception) { }
  }

  /**
   * Both arguments are Base64 text; the decoded key must give DESKeySpec at least 8 bytes or an
   * InvalidKeyException is thrown. The plaintext is decoded with the platform default charset and
   * trimmed, and every crypto failure propagates to the caller.
   */
  public static String decryptDes(String encode, String key)
      throws InvalidKeyException,
      NoSuchAlgorithmException,
      InvalidKeySpecException,
      BadPaddingException,
      IllegalBlockSizeException,
      NoSuchPaddingException {
    Cipher cipher = Cipher.getInstance("DES");
    DESKeySpec desKeySpec = new DESKeySpec(Base64.decode(key, Base64.DEFAULT));
    cipher.init(
      Cipher.DECRYPT_MODE,
      SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec));
    byte[] decryptBytes = cipher.doFinal(Base64.decode(encode, Base64.DEFAULT));
    return new String(decryptBytes, Charset.defaultCharset()).trim();
  }

  /**
   * Maps a capacity code and an overflow policy to a channel implementation. Example: capacity -2
   * with DROP_OLDEST skips the default-capacity branch and yields a ConflatedBufferedChannel of
   * capacity 1 with DROP_OLDEST; with bit 2 set in mask the same call is forced to SUSPEND and
   * yields a plain BufferedChannel of default capacity.
   */
  public static BufferedChannel createChannel(
      int capacity, BufferOverflow onBufferOverflow, int mask) {
    // Bit 2 of mask overrides any overflow policy passed in with SUSPEND.
    if ((mask & 2) != 0) onBufferOverflow = BufferOverflow.SUSPEND;
    switch (capacity) {
      case -2:
        if (onBufferOverflow == BufferOverflow.SUSPEND) {
          int defaultCapacity =
              Channel.Factory.getCHANNEL_DEFAULT_CAPACITY$kotlinx_coroutines_core();
          return new BufferedChannel(defaultCapacity, null);
        }
        capacity = 1;
        return new ConflatedBufferedChannel(capacity, onBufferOverflow, null);
      // The CONFLATED code, as the error message shows; it only accepts SUSPEND and becomes a
      // one-slot channel that drops the oldest element.
      case -1:
        if (onBufferOverflow != BufferOverflow.SUSPEND)
          throw new IllegalArgumentException(
              "CONFLATED capacity cannot be used with non-default onBufferOverflow");
        capacity = 1;
        onBufferOverflow = BufferOverflow.DROP_OLDEST;
        return new ConflatedBufferedChannel(capacity, onBufferOverflow, null);
      // A zero-capacity channel is kept only with SUSPEND; any other policy turns it into a
      // one-slot conflated channel.
      case 0:
        if (onBufferOverflow == BufferOverflow.SUSPEND) return new BufferedChannel(0, null);
        capacity = 1;
        return new ConflatedBufferedChannel(capacity, onBufferOverflow, null);
      // Integer.MAX_VALUE always gives an unbounded BufferedChannel, ignoring the overflow policy.
      case Integer.MAX_VALUE:
        return new BufferedChannel(Integer.MAX_VALUE, null);
      default:
        if (onBufferOverflow == BufferOverflow.SUSPEND) return new BufferedChannel(capacity, null);
        return new ConflatedBufferedChannel(capacity, onBufferOverflow, null);
    }
  }

  public static final boolean isNullOrEmpty(List list) { return (list == null || list.isEmpty()); }

  public static final boolean isNotEmpty(List list) { return !isNullOrEmpty(list); }

  /**
   * An out-of-range index, negative or at least size, yields null instead of an exception; the
   * list itself must be non-null, since the parameter check rejects null before anything else
   * runs.
   */
  public static final Object getOrNull(int index, List list) {
    Intrinsics.checkNotNullParameter(list, "list");
    if (isNullOrEmpty(list) || index < 0 || index >= list.size()) {
      return null;
    }
    return list.get(index);
  }

  /**
   * Ignores an IOException from close and accepts a null reader.
   */
  public static void closeQuietly(BufferedReader closeable) {
    if (closeable != null) try {
      closeable.close();
    } catch (IOException iOException) { }
  }

  /**
   * Builds an event object with event_name, event_time, a dimension converted from the map through
   * Gson JSON, and metric only when it is non-null. Sending runs in a coroutine on the IO
   * dispatcher, so this returns before the event is sent. Any Throwable, checked or not, is
   * rethrown unchanged through sneakyThrow.
   */
  public static void reportEvent(String eventName, Map dimension, JSONObject metric) {
    try {
      Intrinsics.checkNotNullParameter(eventName, "name");
      Intrinsics.checkNotNullParameter(dimension, "dimension");
      // VPN events are only reported on sampled devices
      if (!apmEnabled || isVpnEvent(eventName) && !vpnEventSampled) {
        return;
      }
      dimension.toString();
      Objects.toString(metric);
      SdkUtils.bracketTag("ApmEventUtils");
      UploadCacheStore store = UploadCacheStore.INSTANCE;
      String dimensionJson = TopGoApplication.getGson().toJson(dimension);
      JSONObject event = new JSONObject();
      event.put("event_name", eventName);
      event.put("event_time", System.currentTimeMillis());
      // The map goes through Gson first because JSONObject cannot take a map of arbitrary values
      // directly; the Gson output is then parsed back into a JSONObject.
      event.put("dimension", new JSONObject(dimensionJson));
      if (metric != null) {
        event.put("metric", metric);
      }
      BuildersKt.launch(ApmScope.SCOPE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new SendMessageLambda(event));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Same gating and event layout as reportEvent, but the dimension object is stored as given and a
   * JSONException from put is declared instead of rethrown through sneakyThrow.
   */
  public static void reportJsonEvent(String eventName, JSONObject dimension, JSONObject metric) throws JSONException {
    Intrinsics.checkNotNullParameter(eventName, "name");
    if (!apmEnabled || isVpnEvent(eventName) && !vpnEventSampled) {
      return;
    }
    dimension.toString();
    Objects.toString(metric);
    SdkUtils.bracketTag("ApmEventUtils");
    UploadCacheStore store = UploadCacheStore.INSTANCE;
    JSONObject event = new JSONObject();
    event.put("event_name", eventName);
    event.put("event_time", System.currentTimeMillis());
    event.put("dimension", dimension);
    if (metric != null) {
      event.put("metric", metric);
    }
    BuildersKt.launch(ApmScope.SCOPE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new SendMessageLambda(event));
  }

  /**
   * Exactly four event names count as VPN events; only these are subject to the sampling flag.
   */
  public static boolean isVpnEvent(String eventName) { return (Intrinsics.areEqual(eventName, "vpn_connection_phase") || Intrinsics.areEqual(eventName, "vpn_disconnect_phase") || Intrinsics.areEqual(eventName, "vpn_disconnect_timeout") || Intrinsics.areEqual(eventName, "vpn_connection_timeout")); }

  /**
   * True only when an active network exists, is available and is of Wi-Fi type; any failure, such
   * as a missing service, yields false.
   */
  public static boolean isWifiConnected(Context context) {
    try {
      NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
          .getActiveNetworkInfo();
      if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType()) {
        return true;
      }
    } catch (Exception exception) { }
    return false;
  }

  /**
   * Gathers gateway addresses from the routes of every network whose type matches the active
   * network's type, so several networks of the same type all add to the list. When there is no
   * active network, the resulting exception is caught and the addresses collected so far are
   * returned.
   */
  public static ArrayList<String> getGatewayAddresses(Context ctx) {
    ArrayList<String> gateways = new ArrayList<>();
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      for (Network network : connectivityManager.getAllNetworks()) {
        if (connectivityManager.getNetworkInfo(network).getType() == activeNetworkInfo.getType()) {
          for (RouteInfo route : connectivityManager.getLinkProperties(network).getRoutes()) {
            InetAddress gateway = route.getGateway();
            if (gateway != null) {
              gateways.add(gateway.getHostAddress());
            }
          }
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return gateways;
  }

  /**
   * Returns four strings: kernel version, OS release, device model and build display id. The
   * kernel entry stays "null" when /proc/version cannot be read.
   */
  public static String[] getSystemInfo() {
    String[] info = { "null", "null", "null", "null" };
    BufferedReader reader = null;
    FileReader fr = null;
    try {
      fr = new FileReader("/proc/version");
      reader = new BufferedReader(fr, 8192);
      // /proc/version begins with a line like "Linux version 4.14.186 ...", so whitespace token 2
      // is the version number.
      info[0] = reader.readLine().split("\\s+")[2];
    } catch (IOException iOException) {
      // the kernel version stays "null"
    } finally {
      // The BufferedReader and the FileReader are both closed; closing the reader also closes the
      // file reader, and the second close is harmless.
      IoUtils.closeQuietly(reader);
      IoUtils.closeQuietly(fr);
    }
    info[1] = Build.VERSION.RELEASE;
    info[2] = Build.MODEL;
    info[3] = Build.DISPLAY;
    return info;
  }

  /**
   * Returns two strings built from the first two lines of /proc/cpuinfo; on a read failure each
   * entry keeps whatever was appended before the failure.
   */
  public static String[] getCpuInfo() {
    String[] info = { "", "" };
    BufferedReader reader = null;
    FileReader fr = null;
    try {
      fr = new FileReader("/proc/cpuinfo");
      reader = new BufferedReader(fr, 8192);
      String[] firstLine = reader.readLine().split("\\s+");
      // Tokens from index 2 onward are joined with a trailing space after each, so a first line of
      // "Processor : AArch64 rev 4" gives "AArch64 rev 4 ".
      for (int i = 2; i < firstLine.length; i++) {
        info[0] = info[0] + firstLine[i] + " ";
      }
      String[] secondLine = reader.readLine().split("\\s+");
      info[1] = info[1] + secondLine[2];
    } catch (IOException iOException) {
      // whatever was read so far is returned
    } finally {
      IoUtils.closeQuietly(reader);
      IoUtils.closeQuietly(fr);
    }
    return info;
  }

  /**
   * Returns total and available external storage in MB, in that order; both stay 0 when storage is
   * not mounted or the storage root cannot be found.
   */
  public static long[] getStorageSizesMb() {
    long[] arrayOfLong = new long[2];
    if ("mounted".equals(Environment.getExternalStorageState())) {
      Context context = AppContextHolder.context;
      File externalStorage = null;
      if (context != null) {
        try {
          externalStorage = context.getExternalFilesDir(null);
          // walk up to the storage root above the "/Android" folder
          do {
            // Moves up one folder per pass until the path no longer contains "/Android"; a path
            // with no parent makes getParentFile null, and the resulting exception is caught,
            // leaving externalStorage null and the sizes at 0.
            externalStorage = externalStorage.getParentFile();
          } while (externalStorage.getAbsolutePath().contains("/Android"));
        } catch (Throwable throwable) { }
      }
      if (externalStorage != null) {
        StatFs statFs = new StatFs(externalStorage.getPath());
        long blockSize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();
        long availableBlocks = statFs.getAvailableBlocks();
        // Block size times block count gives bytes, then two divisions by 1024 give MB; e.g.
        // 4096-byte blocks times 1,000,000 blocks is 4,096,000,000 bytes, which is 3906 MB.
        arrayOfLong[0] = totalBlocks * blockSize / 1024L / 1024L;
        arrayOfLong[1] = blockSize * availableBlocks / 1024L / 1024L;
      }
    }
    return arrayOfLong;
  }

  /**
   * Reports the device-wide send rate since the previous call, not this app's rate. TrafficStats
   * returns -1 when the device does not support the counters.
   */
  public static String getTxSpeed(Context context) {
    int uid = context.getApplicationInfo().uid;
    long totalTxBytes = TrafficStats.getTotalTxBytes();
    if (totalTxBytes == -1L) {
      return "UNSUPPORTED";
    }
    long totalTxKb = totalTxBytes / 1024L;
    long currentTimeMillis = System.currentTimeMillis();
    // KB gained divided by elapsed milliseconds, times 1000, gives KB per second; e.g. 1000 KB
    // earlier and 1500 KB now, 2000 ms later, gives 500 * 1000 / 2000 = 250 KB/s.
    long speed = (totalTxKb - lastTxKb) * 1000L / (currentTimeMillis - lastTxTime);
    lastTxTime = currentTimeMillis;
    lastTxKb = totalTxKb;
    return String.valueOf(speed) + " KB/s";
  }

  /**
   * Receive-side twin of getTxSpeed, with its own stored totals so the two rates do not affect
   * each other.
   */
  public static String getRxSpeed(Context context) {
    int uid = context.getApplicationInfo().uid;
    long totalRxBytes = TrafficStats.getTotalRxBytes();
    if (totalRxBytes == -1L) {
      return "UNSUPPORTED";
    }
    long totalRxKb = totalRxBytes / 1024L;
    long currentTimeMillis = System.currentTimeMillis();
    // Same arithmetic as getTxSpeed, using the stored receive total and time from the previous
    // call.
    long speed = (totalRxKb - lastRxKb) * 1000L / (currentTimeMillis - lastRxTime);
    lastRxTime = currentTimeMillis;
    lastRxKb = totalRxKb;
    return String.valueOf(speed) + " KB/s";
  }

  /**
   * Child processes use a separate folder name so they do not share persistent data with the main
   * process. The folder is created once and cached for later calls.
   */
  public static synchronized File getPersistentDir() {
    if (persistentDir == null) {
      File file;
      if (ApmContext.isMainProcess()) {
        file = new File(getRootDir(), "persistent");
      } else {
        file = new File(getRootDir(), "child_process_persistent");
      }
      if (!file.exists()) {
        file.mkdirs();
      }
      persistentDir = file;
      if (ApmContext.isDebugMode()) {
        String tag = ApmLog.TAG;
        Objects.toString(persistentDir);
      }
    }
    return persistentDir;
  }

  /**
   * Same network selection as getGatewayAddresses, collecting every DNS server of each matching
   * network; a missing active network ends the scan through the caught exception.
   */
  public static ArrayList<String> getDnsServers(Context context) {
    ArrayList<String> servers = new ArrayList<>();
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      for (Network network : connectivityManager.getAllNetworks()) {
        if (connectivityManager.getNetworkInfo(network).getType() == activeNetworkInfo.getType()) {
          for (InetAddress address : connectivityManager.getLinkProperties(network).getDnsServers()) {
            servers.add(address.getHostAddress());
          }
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return servers;
  }

  /**
   * First classifies the active network, then maps the class to a label. No available network
   * gives NONE, which has no label and so returns an empty string. Any failure while classifying,
   * and any active type other than Wi-Fi or mobile, counts as generic "mobile".
   */
  public static String getNetworkTypeName(Context context) {
    NetworkType networkType;
    try {
      NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
          .getActiveNetworkInfo();
      if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
        int type = activeNetworkInfo.getType();
        if (ConnectivityManager.TYPE_WIFI == type) {
          networkType = NetworkType.WIFI;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
          // Only the listed radio types map to 2g or 3g and only LTE maps to 4g; every other radio
          // type falls to the generic mobile label.
          switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
              networkType = NetworkType.MOBILE_2G;
              break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
              networkType = NetworkType.MOBILE_3G;
              break;
            case TelephonyManager.NETWORK_TYPE_LTE:
              networkType = NetworkType.MOBILE_4G;
              break;
            default:
              networkType = NetworkType.MOBILE;
              break;
          }
        } else {
          networkType = NetworkType.MOBILE;
        }
      } else {
        networkType = NetworkType.NONE;
      }
    } catch (Throwable throwable) {
      networkType = NetworkType.MOBILE;
    }
    try {
      switch (networkType) {
        case WIFI:
          return "wifi";
        case MOBILE_2G:
          return "2g";
        case MOBILE_3G:
          return "3g";
        case MOBILE_4G:
          return "4g";
        case MOBILE:
          return "mobile";
        default:
          break;
      }
    } catch (Exception exception) { }
    return "";
  }

  /**
   * Tries in order: the cached name, Application.getProcessName on API 28 and above, a reflective
   * call to ActivityThread.currentProcessName, then /proc/<pid>/cmdline. Each step stores its
   * result in cachedProcessName even when it is empty, and the last step's value, possibly null or
   * empty, is returned.
   */
  public static String getProcessName() {
    if (!TextUtils.isEmpty(cachedProcessName)) {
      return cachedProcessName;
    }
    int sdkInt = Build.VERSION.SDK_INT;
    String cmdlineName = null;
    String processName;
    if (sdkInt >= 28) {
      try {
        processName = Application.getProcessName();
      } catch (Throwable throwable) {
        throwable.printStackTrace();
        processName = null;
      }
    } else {
      processName = null;
    }
    cachedProcessName = processName;
    if (!TextUtils.isEmpty(processName)) {
      return cachedProcessName;
    }
    String reflectedName;
    try {
      Class activityThreadClass;
      try {
        activityThreadClass = Class.forName("android.app.ActivityThread");
      } catch (Exception exception) {
        throw new ReflectException(exception);
      }
      // Reflector invokes the static method and its target field holds the returned value; any
      // failure leaves reflectedName null so the cmdline step runs next.
      reflectedName = (String) new Reflector(activityThreadClass).call("currentProcessName").target;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      reflectedName = null;
    }
    cachedProcessName = reflectedName;
    if (!TextUtils.isEmpty(reflectedName)) {
      return cachedProcessName;
    }
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid()
          + "/cmdline"), "iso-8859-1"));
      StringBuilder builder = new StringBuilder();
      // the command line is terminated by a zero byte
      while (true) {
        int read = reader.read();
        // Reading stops at the zero byte ending the process name or at end of stream (-1), so
        // argument strings after the name are not included.
        if (read <= 0) {
          break;
        }
        builder.append((char) read);
      }
      cmdlineName = builder.toString();
    } catch (Throwable throwable) { }
    closeQuietly(reader);
    cachedProcessName = cmdlineName;
    return cmdlineName;
  }

  /**
   * The sampling flag is computed before the enabled check, so it is set even when events are
   * disabled. When enabled, the cache store is configured, a CacheStoreTask(0) runs on its upload
   * executor, CacheStoreInitTask runs in a coroutine, and a CacheStoreTask(1) is scheduled after
   * the store's interval in milliseconds when that interval is positive.
   */
  public static void initApmEvents(int flushIntervalSeconds, int cacheSize, int samplePercent, boolean enabled) {
    try {
      String deviceId = DeviceUtils.getDeviceId(TopGoApplication.instance.getApplicationContext());
      Intrinsics.checkNotNullExpressionValue(deviceId, "getDeviceId(...)");
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] bytes = deviceId.getBytes(Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
      byte[] hash = digest.digest(bytes);
      Intrinsics.checkNotNull(hash);
      String hex = toHexString(hash);
      // the device id hash decides whether this device falls into the sample
      vpnEventSampled = new BigInteger(hex, 16).mod(new BigInteger("100")).longValue() < samplePercent;
      apmEnabled = enabled;
      if (enabled) {
        UploadCacheStore store = UploadCacheStore.INSTANCE;
        SdkUtils.logInfo("ApmEventCacheStore", "init");
        store.setUploadIntervalSeconds(flushIntervalSeconds);
        store.setMaxPendingEvents(cacheSize);
        SdkUtils.logInfo("ApmEventCacheStore", "startWriteService");
        CacheStoreTask writeTask = new CacheStoreTask(0);
        store.getUploadExecutor().execute(writeTask);
        BuildersKt.launch(ApmScope.SCOPE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new CacheStoreInitTask(null));
        // The interval is read back from the store rather than taken from the parameter, so the
        // scheduled delay matches whatever the store kept.
        int interval = store.getUploadIntervalSeconds();
        if (interval > 0) {
          TimeoutScheduler.schedule(new CacheStoreTask(1), interval * 1000L);
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Acts only in the main process, and only when activities have started there. The check sets a
   * static flag, SafeModeState.isLastCheckInBackground, recording whether this call ran in the
   * background.
   */
  public static void checkSafeMode() {
    SafeModeState.isLastCheckInBackground = false;
    Context applicationContext = TopGoApplication.instance.getApplicationContext();
    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
    TopGoApplication application = TopGoApplication.instance;
    if (application.isMainProcess) {
      if (!application.hasStartedActivities()) {
        SdkUtils.logInfo("SafeModeManager",
            "\u4e0d\u5728\u524d\u53f0\u7684\u4e3b\u8fdb\u7a0b\uff0c\u4e0d\u5c1d\u8bd5\u542f\u52a8\u5b89\u5168\u6a21\u5f0f");
        SafeModeState.isLastCheckInBackground = true;
      }
      if (!SafeModeState.isLastCheckInBackground) {
        // The marker file under the app's files dir requests safe mode on this launch.
        String path = applicationContext.getFilesDir().getAbsolutePath() + "/safe_mode/launch_safe_mode.txt";
        File file = new File(path);
        if (file.exists()) {
          // The marker is deleted before the safe-mode activity starts, so it triggers only one
          // such launch.
          file.delete();
          SdkUtils.logInfo("SafeModeManager", "\u5c1d\u8bd5\u542f\u52a8\u5b89\u5168\u6a21\u5f0f");
          Context launchContext = TopGoApplication.instance.getApplicationContext();
          Intrinsics.checkNotNullExpressionValue(launchContext, "getApplicationContext(...)");
          Intent intent = new Intent(launchContext, SafeModeActivity.class);
          // An activity started from the application context rather than an activity needs
          // FLAG_ACTIVITY_NEW_TASK, which is added here if absent.
          if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          }
          SdkUtils.logInfo("SafeModeManager",
              "\u5f00\u59cb\u542f\u52a8\u5b89\u5168\u6a21\u5f0f" + android.os.Process.myPid());
          launchContext.startActivity(intent);
          // The current process is killed right after the start request, so no more of the normal
          // startup runs in it.
          android.os.Process.killProcess(android.os.Process.myPid());
          return;
        }
      }
      SdkUtils.logInfo("SafeModeManager",
          "isLastCheckInBackground = " + SafeModeState.isLastCheckInBackground
          + " \u5224\u65ad\u540e\u4e0d\u7528\u5b89\u5168\u6a21\u5f0f\u542f\u52a8");
      return;
    }
    SdkUtils.logInfo("SafeModeManager",
        "\u4e0d\u662f\u4e3b\u8fdb\u7a0b\uff0c\u4e0d\u5c1d\u8bd5\u542f\u52a8\u5b89\u5168\u6a21\u5f0f");
  }

  /**
   * Returns this process's CPU time in clock ticks, or -1 on any read or parse failure.
   */
  public static long getProcessCpuTime() {
    int myPid = android.os.Process.myPid();
    BufferedReader reader = null;
    long cpuTime;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + myPid + "/stat")), 1000);
      String line = reader.readLine();
      reader.close();
      String[] fields = line.split(" ");
      // utime + stime
      cpuTime = Long.parseLong(fields[13]) + Long.parseLong(fields[14]);
    } catch (Throwable throwable) {
      if (reader != null) {
        try {
          reader.close();
        } catch (Throwable ignored) { }
      }
      return -1L;
    }
    try {
      reader.close();
    } catch (Throwable throwable) { }
    return cpuTime;
  }

  /**
   * Creates the "apm6" folder in the files dir on first call; the field is set before the exists
   * check, so later calls return it without touching the disk. Requires ApmContext.context to be
   * set.
   */
  public static synchronized File getRootDir() {
    if (rootDir == null && !(rootDir = new File(ApmContext.context.getFilesDir(), "apm6")).exists()) {
      rootDir.mkdirs();
    }
    return rootDir;
  }

  /**
   * Scans only interfaces named eth0 or wlan0, in any letter case, for non-loopback IPv4
   * addresses; a later match overwrites an earlier one, and "none" is returned when there is no
   * match.
   */
  public static String getLocalIpAddress() {
    String ipAddress = "none";
    try {
      Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
      while (networkInterfaces.hasMoreElements()) {
        NetworkInterface networkInterface = networkInterfaces.nextElement();
        String name = networkInterface.getName();
        if (name != null && (TextUtils.equals(name.toLowerCase(), "eth0")
            || TextUtils.equals(name.toLowerCase(), "wlan0"))) {
          Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
          while (inetAddresses.hasMoreElements()) {
            InetAddress address = inetAddresses.nextElement();
            if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
              ipAddress = address.getHostAddress();
            }
          }
        }
      }
      return ipAddress;
    } catch (SocketException socketException) {
      socketException.printStackTrace();
      return ipAddress;
    }
  }

  /**
   * Runs "getprop <key>" and returns the first output line; an empty output makes readLine return
   * null, and a failure returns the empty default.
   */
  public static String getSystemProperty(String key) {
    String value = "";
    BufferedReader reader = null;
    try {
      Process process = Runtime.getRuntime().exec("getprop ".concat(key));
      reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
      value = reader.readLine();
      process.destroy();
    } catch (Throwable throwable) {
      ApmContext.closeQuietly(reader);
      return value;
    }
    ApmContext.closeQuietly(reader);
    return value;
  }

  /**
   * Resolves the host through DNS and returns each address as text; an unknown host yields an
   * empty list.
   */
  public static ArrayList<String> resolveHostAddresses(String host) {
    ArrayList<String> addresses = new ArrayList<>();
    try {
      InetAddress[] allByName = InetAddress.getAllByName(host);
      if (allByName != null && allByName.length > 0) {
        for (InetAddress address : allByName) {
          addresses.add(address.getHostAddress());
        }
      }
    } catch (UnknownHostException unknownHostException) {
      unknownHostException.printStackTrace();
    }
    return addresses;
  }

  /**
   * Sends a GET with 30-second connect and read timeouts and records, under the url key in result,
   * an object with the status code and the headers as JSON. Only a 200 status counts as reachable,
   * so redirects and other codes return false. On failure the exception message is stored under
   * the url key instead, and the connection is always disconnected.
   */
  public static boolean checkUrlReachable(String url, JSONObject result) {
    JSONObject response = new JSONObject();
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      ConnectionConfigurator.configure(connection);
      connection.setRequestMethod("GET");
      connection.setReadTimeout(30000);
      connection.setConnectTimeout(30000);
      connection.setDoInput(true);
      connection.setDoOutput(false);
      connection.setUseCaches(false);
      String charset = HttpConstants.DEFAULT_CHARSET;
      connection.setRequestProperty("Charset", "UTF-8");
      int responseCode = connection.getResponseCode();
      response.put("statusCode", responseCode);
      response.put("header", JsonConverter.mapToJson(connection.getHeaderFields()));
      result.put(url, response);
      return responseCode == 200;
    } catch (Exception exception) {
      exception.printStackTrace();
      try {
        result.put(url, exception.getMessage());
      } catch (JSONException jsonException) {
        jsonException.printStackTrace();
      }
      return false;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Checks ROM families in a fixed order, first match winning, and returns a string made from a
   * prefix, version system properties and Build.DISPLAY; a device matching none of the vendor
   * checks gets plain Build.DISPLAY, and some paths return an empty string.
   */
  public static String getRomVersion() {
    boolean miui = RomUtils.isMiui();
    String euiVersion = "";
    if (miui) {
      if (RomUtils.isMiui()) {
        return "miui_" + getSystemProperty("ro.miui.ui.version.name") + "_" + Build.VERSION.INCREMENTAL;
      }
    } else {
      String display = Build.DISPLAY;
      // The outer check is case-sensitive on DISPLAY or exact on Build.USER, while the inner check
      // is case-insensitive; a build matched only through Build.USER therefore returns an empty
      // string.
      if (!display.contains("Flyme") && !Build.USER.equals("flyme")) {
        String manufacturer = Build.MANUFACTURER;
        boolean empty = TextUtils.isEmpty(manufacturer);
        boolean fallback = false;
        // Entered when the manufacturer is empty or lacks the marker, checked case-insensitively;
        // the inner chain then tries each remaining vendor check in turn.
        if (!empty ? !StringsKt.contains(manufacturer, "oppo", true) : true) {
          String emuiVersion = RomUtils.getEmuiVersion();
          String emuiRom;
          if (emuiVersion != null && StringsKt.contains(emuiVersion, "emotionui", true)) {
            emuiRom = StringHelper.concat(emuiVersion, "_", display);
          } else {
            emuiRom = "";
          }
          if (!TextUtils.isEmpty(emuiRom)) {
            return emuiRom;
          }
          String vivoDisplayId = getSystemProperty("ro.vivo.os.build.display.id");
          if (!TextUtils.isEmpty(vivoDisplayId) && StringsKt.contains(vivoDisplayId, "funtouch", true)) {
            return getSystemProperty("ro.vivo.os.build.display.id") + "_" + getSystemProperty("ro.vivo.product.version");
          }
          if (!TextUtils.isEmpty(display) && StringsKt.contains(display, "amigo", true)) {
            return StringHelper.startBuilder(display, "_").append(getSystemProperty("ro.gn.sv.version")).toString();
          }
          // Manufacturer and brand are joined before the marker search, so a marker in either
          // value matches.
          String manufacturerBrand = BuilderHelper.of(manufacturer).append(Build.BRAND).toString();
          if (!TextUtils.isEmpty(manufacturerBrand)) {
            String lowerBrand = manufacturerBrand.toLowerCase(Locale.getDefault());
            if (lowerBrand.contains("360") || lowerBrand.contains("qiku")) {
              return getSystemProperty("ro.build.uiversion") + "_" + display;
            }
          }
          if (!TextUtils.isEmpty(getSystemProperty("ro.letv.release.version"))) {
            euiVersion = "eui_" + getSystemProperty("ro.letv.release.version") + "_" + display;
          }
          if (!TextUtils.isEmpty(euiVersion)) {
            return euiVersion;
          }
          return display;
        }
        // Reached only when the manufacturer contains the marker, so this branch returns the
        // prefixed version.
        if (!TextUtils.isEmpty(manufacturer) ? StringsKt.contains(manufacturer, "oppo", true) : fallback) {
          return "coloros_" + getSystemProperty("ro.build.version.opporom") + "_" + display;
        }
      } else if (display != null && StringsKt.contains(display, "flyme", true)) {
        return display;
      }
    }
    return "";
  }

  /**
   * File name is the process name with '.' replaced by '_' and ':' by '-', plus ".bin"; e.g.
   * "com.example.app:push" becomes "com_example_app-push.bin". Non-main processes get their
   * process tag prepended, so each process writes its own file.
   */
  public static synchronized File getPersistentFile() {
    if (persistentFile == null) {
      try {
        String fileName = ApmContext.getProcessName().replace(".", "_").replace(":", "-") + ".bin";
        String name = !ApmContext.isMainProcess() ? ApmContext.getProcessTag() + "_" + fileName : fileName;
        File file = new File(getPersistentDir(), name);
        if (!file.exists()) {
          file.createNewFile();
        }
        persistentFile = file;
        if (ApmContext.isDebugMode()) {
          String tag = ApmLog.TAG;
          Objects.toString(persistentFile);
        }
      } catch (Exception exception) {
        SdkUtils.logError(ApmLog.TAG, "prepare PersistentFile fail.", exception);
      }
    }
    return persistentFile;
  }

  /**
   * Each byte becomes two lowercase hex chars, high nibble first; e.g. byte 0xAF (-81) gives index
   * (0xAF >> 4) = 10, 'a', then index 0xF = 15, 'f', so "af".
   */
  public static String toHexString(byte[] bytes) {
    if (bytes == null) {
      throw new NullPointerException("bytes is null");
    }
    int length = bytes.length;
    if (length > bytes.length) {
      throw new IndexOutOfBoundsException();
    }
    int charCount = length * 2;
    char[] chars = new char[charCount];
    int index = 0;
    for (int i = 0; i < length; i++) {
      byte b = bytes[i];
      int next = index + 1;
      char[] digits = HEX_DIGITS;
      // Masking with 0xff before the shift stops sign extension from giving a negative index for
      // bytes above 0x7F.
      chars[index] = digits[(b & 0xff) >> 4];
      index += 2;
      chars[next] = digits[b & 0xf];
    }
    return new String(chars, 0, charCount);
  }

  public static String encodeBase64UrlSafe(byte[] bytes) {
    // Flag value 3 is NO_PADDING | NO_WRAP, so the output has no '=' padding or line breaks; '+'
    // and '/' are then swapped for '-' and '_' to match the URL-safe alphabet.
    return Base64.encodeToString(bytes, 3).replace('+', '-').replace('/', '_');
  }

  /**
   * Creates the "flush" folder under the root dir on first call and caches it for later calls.
   */
  public static synchronized File getFlushDir() {
    if (flushDir == null) {
      File file = new File(getRootDir(), "flush");
      if (!file.exists()) {
        file.mkdirs();
      }
      flushDir = file;
      if (ApmContext.isDebugMode()) {
        String tag = ApmLog.TAG;
        Objects.toString(flushDir);
      }
    }
    return flushDir;
  }

  // lets checked exceptions pass through methods that do not declare them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable leaves unchanged; callers write "throw
    // sneakyThrow(...)" only so the compiler sees that the method ends there.
    throw (T) thrown;
  }
}
