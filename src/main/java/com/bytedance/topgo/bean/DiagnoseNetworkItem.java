/*
 * Holds the outcome of one network diagnosis target. It carries the name and url, which have JSON
 * key annotations, and measured values such as delay, jitter, DNS timing and resolved addresses.
 * It also carries telnet and traceroute text and error details. Every member is a plain getter or
 * setter, so the object is filled and read field by field with no checks across fields. It is
 * Serializable, so it can be passed whole through Java serialization.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class DiagnoseNetworkItem implements Serializable {
    private String dnsDelay;
    private String telnet;
    private String error;
    /**
     * Only name and url carry SerializedName keys; the other fields have none and are reached through
     * their setters.
     */
    @SerializedName("name")
    private String name;
    private String host;
    /**
     * Jitter and delay are boxed Longs, so null stands for a value that was never measured,
     * distinct from zero.
     */
    private Long jitter;
    private String dnsIps;
    private String failReason;
    @SerializedName("url")
    private String url;
    private Long delay;
    /**
     * success starts false, so an item reads as failed until a caller sets it.
     */
    private boolean success;
    private String traceroute;
    /**
     * Both diagnose flags start true, the opposite default to success, so a check counts as passed
     * unless a caller clears it.
     */
    private boolean dnsDiagnoseOk = true;
    private boolean apiDiagnoseOk = true;

    public final boolean getApiDiagnoseOk() {
        return this.apiDiagnoseOk;
    }

    public final Long getDelay() {
        return this.delay;
    }

    public final String getDnsDelay() {
        return this.dnsDelay;
    }

    public final boolean getDnsDiagnoseOk() {
        return this.dnsDiagnoseOk;
    }

    public final String getDnsIps() {
        return this.dnsIps;
    }

    public final String getError() {
        return this.error;
    }

    public final String getFailReason() {
        return this.failReason;
    }

    public final String getHost() {
        return this.host;
    }

    public final Long getJitter() {
        return this.jitter;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getSuccess() {
        return this.success;
    }

    public final String getTelnet() {
        return this.telnet;
    }

    public final String getTraceroute() {
        return this.traceroute;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setApiDiagnoseOk(boolean apiDiagnoseOk) {
        this.apiDiagnoseOk = apiDiagnoseOk;
    }

    public final void setDelay(Long delay) {
        this.delay = delay;
    }

    public final void setDnsDelay(String dnsDelay) {
        this.dnsDelay = dnsDelay;
    }

    public final void setDnsDiagnoseOk(boolean dnsDiagnoseOk) {
        this.dnsDiagnoseOk = dnsDiagnoseOk;
    }

    public final void setDnsIps(String dnsIps) {
        this.dnsIps = dnsIps;
    }

    public final void setError(String error) {
        this.error = error;
    }

    public final void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final void setJitter(Long jitter) {
        this.jitter = jitter;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSuccess(boolean success) {
        this.success = success;
    }

    public final void setTelnet(String telnet) {
        this.telnet = telnet;
    }

    public final void setTraceroute(String traceroute) {
        this.traceroute = traceroute;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
