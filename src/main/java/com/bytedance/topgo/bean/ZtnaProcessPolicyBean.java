/*
 * Holds one process policy entry from JSON: an integer id, an integer condition type and three
 * string matchers for process name, process path and signature. There is no logic here; each
 * matcher is a ZtnaStringMatcherBean, and its whole object is handed out by the getter.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class ZtnaProcessPolicyBean implements Serializable {
    @SerializedName("condition_type")
    private int conditionType;

    @SerializedName("id")
    private int id;

    /**
     * This field and the two matchers below have no initializer, so each stays null until set, and
     * callers must check for null before reading its values.
     */
    @SerializedName("process_name")
    private ZtnaStringMatcherBean processName;

    @SerializedName("process_path")
    private ZtnaStringMatcherBean processPath;

    @SerializedName("signature")
    private ZtnaStringMatcherBean signature;

    public final int getConditionType() {
        return this.conditionType;
    }

    public final int getId() {
        return this.id;
    }

    public final ZtnaStringMatcherBean getProcessName() {
        return this.processName;
    }

    public final ZtnaStringMatcherBean getProcessPath() {
        return this.processPath;
    }

    public final ZtnaStringMatcherBean getSignature() {
        return this.signature;
    }

    public final void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setProcessName(ZtnaStringMatcherBean processName) {
        this.processName = processName;
    }

    public final void setProcessPath(ZtnaStringMatcherBean processPath) {
        this.processPath = processPath;
    }

    public final void setSignature(ZtnaStringMatcherBean signature) {
        this.signature = signature;
    }
}
