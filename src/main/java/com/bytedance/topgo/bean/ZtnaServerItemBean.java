/*
 * Describes one server entry from a JSON list: address, port, internal IP, public key, type, an
 * integer encrypt value, localized names, and two optional integers for status and visibility. All
 * members are plain accessors, so the only behaviour is in the default each field starts with.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class ZtnaServerItemBean implements Serializable {
    @SerializedName("address")
    private String address = "";
    @SerializedName("encrypt")
    private int encrypt;
    @SerializedName("id")
    private int id;
    @SerializedName("internal_ip")
    private String internalIp = "";
    /**
     * No initializer, so getNameI18n returns null until a name object is set.
     */
    @SerializedName("name_i18n")
    private ZtnaServerNameI18nBean nameI18n;
    /**
     * Defaults to 443, so an entry whose port is never set keeps that value rather than 0.
     */
    @SerializedName("port")
    private int port = 443;
    @SerializedName("public_key")
    private String publicKey = "";
    /**
     * Boxed Integer with no initializer, so null until set; this lets callers tell an unset value
     * from 0, but unboxing it while null throws NullPointerException.
     */
    @SerializedName("status")
    private Integer status;
    @SerializedName("type")
    private String type = "";
    /**
     * Like status, this is null until set, and unboxing it before a null check throws.
     */
    @SerializedName("visible")
    private Integer visible;

    public final int getId() {
        return this.id;
    }

    public final ZtnaServerNameI18nBean getNameI18n() {
        return this.nameI18n;
    }

    public final String getInternalIp() {
        return this.internalIp;
    }

    public final String getAddress() {
        return this.address;
    }

    public final int getEncrypt() {
        return this.encrypt;
    }

    public final int getPort() {
        return this.port;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setNameI18n(ZtnaServerNameI18nBean nameI18n) {
        this.nameI18n = nameI18n;
    }

    public final void setInternalIp(String internalIp) {
        this.internalIp = internalIp;
    }

    public final String getPublicKey() {
        return this.publicKey;
    }

    public final void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final Integer getVisible() {
        return this.visible;
    }

    public final void setVisible(Integer visible) {
        this.visible = visible;
    }
}
