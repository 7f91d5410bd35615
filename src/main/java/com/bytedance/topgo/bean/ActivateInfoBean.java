/*
 * Activation settings mapped by Gson: primary and backup domains, a self-signed certificate with
 * flags for using it, a backup-domain flag and an SPA flag, and an SPA port kept as a string.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ActivateInfoBean implements Serializable {
   @SerializedName("self_signed_cert")
   public String cert;
   @SerializedName("domain")
   public String domain;
   @SerializedName("backup_domain")
   public String backupDomain;
   @SerializedName("enable_backup_domain")
   public boolean enableBackupDomain;
   @SerializedName("enable_self_signed")
   public boolean enableSelfSigned;
   @SerializedName("enable_spa")
   public boolean spaEnable;
   @SerializedName("name")
   public String name;
   @SerializedName("spa_port")
   public String spaPort;
}
