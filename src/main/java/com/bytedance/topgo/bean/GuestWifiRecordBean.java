/*
 * A guest Wi-Fi access record: account, password, mobile, id, type, status, reason, and time and
 * expiration as Longs, read from the annotated keys. Four fields have no JSON key (period,
 * sectionTitle, wifiName and viewType) and are filled only through their setters. Every value
 * except viewType may be null. It is Serializable, so it can travel whole through Java
 * serialization.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GuestWifiRecordBean implements Serializable {
    public static final Companion Companion = new Companion(null);
    /**
     * The status constants are 1 not active, 2 active and 3 expired. Because the status field is a
     * boxed Integer, a caller comparing it with these ints must handle null first.
     */
    public static final int STATUS_ACTIVE = 2;
    public static final int STATUS_EXPIRED = 3;
    public static final int STATUS_NOT_ACTIVE = 1;
    @SerializedName("account")
    private String account;
    /**
     * expiration and time are boxed Longs, so null means the key was absent; the class does not
     * state their unit.
     */
    @SerializedName("expiration")
    private Long expiration;
    @SerializedName("id")
    private Integer id;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("password")
    private String password;
    private Integer period;
    @SerializedName("reason")
    private Integer reason;
    private String sectionTitle;
    @SerializedName("status")
    private Integer status;
    @SerializedName("time")
    private Long time;
    @SerializedName("type")
    private Integer type;
    private String wifiName;
    /**
     * viewType starts at 1003 for every record and changes only through setViewType; nothing in
     * this class reads it.
     */
    private int viewType = 1003;

    /**
     * Companion has no members and exists only as the static Companion instance. It can be built
     * only through the marker constructor, whose argument is ignored.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public final String getAccount() {
        return this.account;
    }

    public final Long getExpiration() {
        return this.expiration;
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getMobile() {
        return this.mobile;
    }

    public final String getPassword() {
        return this.password;
    }

    public final Integer getPeriod() {
        return this.period;
    }

    public final Integer getReason() {
        return this.reason;
    }

    public final String getSectionTitle() {
        return this.sectionTitle;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final Long getTime() {
        return this.time;
    }

    public final Integer getType() {
        return this.type;
    }

    public final int getViewType() {
        return this.viewType;
    }

    public final String getWifiName() {
        return this.wifiName;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    public final void setExpiration(Long expiration) {
        this.expiration = expiration;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setPeriod(Integer period) {
        this.period = period;
    }

    public final void setReason(Integer reason) {
        this.reason = reason;
    }

    public final void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setTime(Long time) {
        this.time = time;
    }

    public final void setType(Integer type) {
        this.type = type;
    }

    public final void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public final void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }
}
