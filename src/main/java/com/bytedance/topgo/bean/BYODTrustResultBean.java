/*
 * Answer to a trust-device request: whether the account now holds a certificate it no longer
 * needs, which the screen offers to remove.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BYODTrustResultBean implements Serializable {
    @SerializedName("has_redundant_cert")
    public Boolean hasRedundantCert;

    @Override
    public String toString() {
        return "BYODTrustResultBean{hasRedundantCert=" + hasRedundantCert + '}';
    }
}
