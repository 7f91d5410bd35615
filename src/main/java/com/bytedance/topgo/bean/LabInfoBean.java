/*
 * Describes one entry in a lab or tool list, with each field read from its annotated JSON key. It
 * holds identity (id and name), display text (title, description and icon), and links (link,
 * landingUrl and resetPwdUrl). It also holds ordering and grouping values (priority, groupId,
 * type, kind and pin). Equality depends only on id and name, so two entries with the same id and
 * name but different titles or links compare equal. It is Serializable.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;
import unnamed.StringBuilderUtils;

public final class LabInfoBean implements Serializable {
    /**
     * priority, type and groupId are primitive ints, so a missing key leaves 0 rather than null.
     * The class does no sorting by priority itself.
     */
    @SerializedName("priority")
    private int priority;
    @SerializedName("title")
    private String title;
    @SerializedName("link")
    private String link;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private int type;
    @SerializedName("id")
    private String id;
    @SerializedName("reset_password_url")
    private String resetPwdUrl;
    @SerializedName("icon")
    private String icon;
    @SerializedName("group_id")
    private int groupId;
    @SerializedName("description")
    private String description;
    @SerializedName("kind")
    private String kind;
    /**
     * pin is a primitive boolean and stays false when it is not set.
     */
    @SerializedName("pin")
    private boolean pin;
    @SerializedName("landing_url")
    private String landingUrl;

    @Override
    public boolean equals(Object other) {
        // When other is not a LabInfoBean, including null, the call falls to Object.equals. That
        // is an identity check, so it returns false here. Otherwise both id and name must match
        // under Equality.areEqual, and no other field is consulted.
        return !(other instanceof LabInfoBean) ? super.equals(other)
                : Intrinsics.areEqual(this.id, ((LabInfoBean) other).id) && Intrinsics.areEqual(this.name, ((LabInfoBean) other).name);
    }

    @Override
    public int hashCode() {
        int result = this.id != null ? this.id.hashCode() : 0;
        return result * 31 + (this.name != null ? this.name.hashCode() : 0);
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getGroupId() {
        return this.groupId;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final String getId() {
        return this.id;
    }

    public final String getKind() {
        return this.kind;
    }

    public final String getLandingUrl() {
        return this.landingUrl;
    }

    public final String getLink() {
        return this.link;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getPin() {
        return this.pin;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final String getResetPwdUrl() {
        return this.resetPwdUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getType() {
        return this.type;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setKind(String kind) {
        this.kind = kind;
    }

    public final void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPin(boolean pin) {
        this.pin = pin;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setResetPwdUrl(String resetPwdUrl) {
        this.resetPwdUrl = resetPwdUrl;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints every field except pin, in a fixed order starting with id and ending with
        // landingUrl.
        return StringBuilderUtils.appendAndClose(new StringBuilder("LabInfoBean(id=").append(this.id).append(", title=").append(this.title).append(", link=")
                .append(this.link).append(", icon=").append(this.icon).append(", priority=").append(this.priority).append(", type=")
                .append(this.type).append(", name=").append(this.name).append(", description=").append(this.description)
                .append(", groupId=").append(this.groupId).append(", kind=").append(this.kind).append(", resetPwdUrl=")
                .append(this.resetPwdUrl).append(", landingUrl="), this.landingUrl, ')');
    }
}
