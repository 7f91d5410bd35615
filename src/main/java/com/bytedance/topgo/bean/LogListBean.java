/*
 * A page of log entries with public count and items fields. count starts at 0 and items at an
 * empty ArrayList, so a newly built instance always has a non-null list to iterate.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class LogListBean implements Serializable {

    @SerializedName("count")
    public int count = 0;

    @SerializedName("items")
    public List<LogItem> items = new ArrayList<>();

    /**
     * One log record. Several Java field names differ from their JSON keys; for example, messages
     * takes message and ip_address takes ip.
     */
    public static class LogItem implements Serializable {
        @SerializedName("message")
        public String messages;

        @SerializedName("module")
        public String module;

        @SerializedName("user_agent")
        public String user_agent;

        @SerializedName("ip")
        public String ip_address;

        /**
         * operating_system, device_model and app_version are marked deprecated but keep their JSON
         * keys, so data carrying those keys still fills them.
         */
        @SerializedName("os")
        @Deprecated
        public String operating_system;

        @SerializedName("device_model")
        @Deprecated
        public String device_model;

        @SerializedName("app_version")
        @Deprecated
        public String app_version;

        @SerializedName("created_at")
        public String created_at;
    }
}
