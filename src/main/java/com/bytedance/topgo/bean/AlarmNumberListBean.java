/*
 * Gson wrapper for the contacts array; getContacts returns null when the JSON omits that key.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class AlarmNumberListBean {
    @SerializedName("contacts")
    private List<AlarmNumberBean> contacts;

    public final List<AlarmNumberBean> getContacts() {
        return this.contacts;
    }

    public final void setContacts(List<AlarmNumberBean> contacts) {
        this.contacts = contacts;
    }
}
