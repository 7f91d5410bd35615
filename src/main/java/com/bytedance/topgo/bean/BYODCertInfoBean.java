/*
 * Certificate bundle mapped by Gson, holding a certificate id plus the leaf, root and chain
 * certificates as strings. Nothing here parses or validates them, and each field is null when its
 * key is absent.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class BYODCertInfoBean {
    /**
     * The chain is kept as one unsplit string, exactly as it arrives in the JSON.
     */
    @SerializedName("cert_chain")
   private String certChain;
    @SerializedName("cert_id")
   private String certId;
    @SerializedName("leaf_cert")
   private String leafCert;
    @SerializedName("root_cert")
   private String rootCert;

   public final String getCertChain() {
      return this.certChain;
   }

   public final String getCertId() {
      return this.certId;
   }

   public final String getLeafCert() {
      return this.leafCert;
   }

   public final String getRootCert() {
      return this.rootCert;
   }

   public final void setCertChain(String certChain) {
      this.certChain = certChain;
   }

   public final void setCertId(String certId) {
      this.certId = certId;
   }

   public final void setLeafCert(String leafCert) {
      this.leafCert = leafCert;
   }

   public final void setRootCert(String rootCert) {
      this.rootCert = rootCert;
   }
}
