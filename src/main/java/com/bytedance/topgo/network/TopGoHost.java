/*
 * Decides which server the app talks to. The main host comes from the stored "activate_host"
 * value. An optional backup host is enabled by a config flag, and the "use_backup_domain" toggle
 * picks between the two. Domain getters parse hosts with Uri to drop the scheme, port and path,
 * and they return an empty string when no host is set.
 */
package com.bytedance.topgo.network;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.topgo.TopGoApplication;

import unnamed.AppConfig;
import unnamed.SdkUtils;
import unnamed.VpnPrefs;

public class TopGoHost {

  public static final long max_vpnloc_interval = 1800L;
  public static final String SCHEME_HTTP = "http://";
  public static final String SCHEME_HTTPS = "https://";
  public static final int vpn_local_port_default = 12912;
  public static final String host_topgo = SCHEME_HTTPS + "gateway.example";

  public static void switchToOtherDomain() {
    // Reads the current toggle and writes its opposite into the "Global" store, so each call
    // alternates between main and backup.
    boolean useBackup = useBackupDomain();
    AppConfig.getInstance();
    AppConfig.of(4, "Global").putBoolean("use_backup_domain", !useBackup);
  }

  public static String getMainHost() {
    String host = "";
    return !TextUtils.isEmpty(host) ? host : AppConfig.getString("activate_host");
  }

  public static String getBackupDomain() {
    String host = getBackupHost();
    String ret = "";
    if (!TextUtils.isEmpty(host)) {
      ret = Uri.parse(host).getHost();
    }
    return ret;
  }

  public static String getBackupHost() {
    if (!AppConfig.getInstance().getBoolean("activate_enable_backup_domain")) {
      return "";
    }
    return AppConfig.getString("activate_backup_domain");
  }

  public static String getOnlineHost() {
    if (!useBackupDomain()) {
      return getMainHost();
    }
    String backupHost = getBackupHost();
    // Example: the toggle is on but "activate_enable_backup_domain" is false, so getBackupHost
    // returns "" and the main host is used anyway.
    return !TextUtils.isEmpty(backupHost) ? backupHost : getMainHost();
  }

  public static int getOnlinePort() {
    return AppConfig.getInstance().getInt(10404, "activate_spa_port");
  }

  public static String getMainHostWithoutPort() {
    String onlineHost = getOnlineHost();
    try {
      String host = TextUtils.isEmpty(onlineHost) ? "" : Uri.parse(onlineHost).getHost();
      SdkUtils.logInfo("TopGoHost", "host = " + host);
      return host;
    } catch (Exception e) {
      SdkUtils.logError("TopGoHost", "getMainHostWithoutPort error", e);
      return "";
    }
  }

  public static String getOnlineDomain() {
    String host = getOnlineHost();
    return TextUtils.isEmpty(host) ? "" : Uri.parse(host).getHost();
  }

  public static String getMainDomain() {
    String host = getMainHost();
    return TextUtils.isEmpty(host) ? "" : Uri.parse(host).getHost();
  }

  public static boolean useBackupDomain() {
    return AppConfig.getInstance().getBoolean("use_backup_domain");
  }

  public static String getVpnDomain() {
    // A stored "vpn_domain" takes priority. Only when it is empty does VpnPrefs supply the domain.
    String domain = AppConfig.getString("vpn_domain", "");
    if (TextUtils.isEmpty(domain)) {
      String host = TopGoApplication.currentHost;
      domain = VpnPrefs.getDomain();
    }
    SdkUtils.logInfo("TopGoHost", "vpndomain = " + domain);
    return domain;
  }
}
