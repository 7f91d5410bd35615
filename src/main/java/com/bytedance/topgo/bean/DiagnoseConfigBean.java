/*
 * Network-diagnosis settings from the server: the private-network targets to probe.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DiagnoseConfigBean implements Serializable {
    @SerializedName("private_network")
    public List<DiagnoseNetworkItem> privateNetwork;
}
