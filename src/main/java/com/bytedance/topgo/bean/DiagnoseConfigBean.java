/*
 * Network-diagnosis settings from the server: the public sites that prove internet access and the
 * private-network (intranet) targets to probe.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DiagnoseConfigBean implements Serializable {
    @SerializedName("public_network")
    public List<DiagnoseNetworkItem> publicNetwork;
    @SerializedName("private_network")
    public List<DiagnoseNetworkItem> privateNetwork;
}
