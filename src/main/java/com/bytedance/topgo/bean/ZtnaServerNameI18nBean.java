/*
 * Holds a server name in three forms, keyed by "default", "en-US" and "zh-CN" in the JSON. Each
 * starts as "" and no fallback between them happens here, so the caller decides which one to show
 * and what to do when one is empty.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class ZtnaServerNameI18nBean implements Serializable {
    @SerializedName("default")
    private String defaultName = "";
    @SerializedName("en-US")
    private String enUS = "";
    @SerializedName("zh-CN")
    private String zhCN = "";

    public final String getDefaultName() {
        return this.defaultName;
    }

    public final String getEnUS() {
        return this.enUS;
    }

    public final String getZhCN() {
        return this.zhCN;
    }

    public final void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public final void setEnUS(String enUS) {
        this.enUS = enUS;
    }

    public final void setZhCN(String zhCN) {
        this.zhCN = zhCN;
    }
}
