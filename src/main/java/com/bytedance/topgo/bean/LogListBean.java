/*
 * A page of log entries with public count and items fields. count starts at 0 and items at an
 * empty ArrayList, so a newly built instance always has a non-null list to iterate.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.JsonField;

public class LogListBean implements Serializable {

    @JsonField("count")
    public int count = 0;

    @JsonField("items")
    public List<LogItem> items = new ArrayList<>();

    /**
     * One log record. Several Java field names differ from their JSON keys; for example, messages
     * takes message and ip_address takes ip.
     */
    public static class LogItem implements Serializable {
        @JsonField("message")
        public String messages;

        @JsonField("module")
        public String module;

        @JsonField("user_agent")
        public String user_agent;

        @JsonField("ip")
        public String ip_address;

        /**
         * operating_system, device_model and app_version are marked deprecated but keep their JSON
         * keys, so data carrying those keys still fills them.
         */
        @JsonField("os")
        @Deprecated
        public String operating_system;

        @JsonField("device_model")
        @Deprecated
        public String device_model;

        @JsonField("app_version")
        @Deprecated
        public String app_version;

        @JsonField("created_at")
        public String created_at;
    }
}
