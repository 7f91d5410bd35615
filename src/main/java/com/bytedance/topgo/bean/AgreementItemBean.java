/*
 * Agreement entry mapped by Gson, with an id, display text, a link and a required flag. The
 * isAgreed flag is set locally with setAgreed, and AgreementBean reads both flags to choose which
 * ids it reports.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class AgreementItemBean {
    @SerializedName("id")
    private int id;
    @SerializedName("copy")
    private String copy;
    @SerializedName("link")
    private String link;
    @SerializedName("is_required")
    private boolean isRequired;
    /**
     * This field has no annotation, so Gson maps it by its Java name, isAgreed; it reads false
     * when that key is absent.
     */
    private boolean isAgreed;

    public final String getCopy() {
        return this.copy;
    }

    public final int getId() {
        return this.id;
    }

    public final String getLink() {
        return this.link;
    }

    public final boolean isAgreed() {
        return this.isAgreed;
    }

    public final boolean isRequired() {
        return this.isRequired;
    }

    public final void setAgreed(boolean isAgreed) {
        this.isAgreed = isAgreed;
    }

    public final void setCopy(String copy) {
        this.copy = copy;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }
}
