/*
 * Carries a role string and a health flag read from the keys role and is_healthy, with a toString
 * that prints both.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class DisasterInfoBean {
    @SerializedName("role")
    private String role;
    @SerializedName("is_healthy")
    private Boolean isHealthy;

    public final String getRole() {
        return this.role;
    }

    /**
     * Returns the boxed Boolean unchanged, so a caller unboxing it must handle null when
     * is_healthy was absent.
     */
    public final Boolean isHealthy() {
        return this.isHealthy;
    }

    public final void setHealthy(Boolean isHealthy) {
        this.isHealthy = isHealthy;
    }

    public final void setRole(String role) {
        this.role = role;
    }

    @Override
    public String toString() {
        return "DisasterInfoBean(role=" + this.role + ", isHealthy=" + this.isHealthy + ')';
    }
}
