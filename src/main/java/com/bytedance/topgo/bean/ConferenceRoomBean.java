/*
 * A node of the conference-room tree: root, building prefix, building, then floors and rooms.
 * Leaves are rooms and carry the number of cast devices they hold. buildingStr is filled on the
 * client while the tree is walked.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ConferenceRoomBean implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("device_quantity")
    public Integer deviceQuantity;
    @SerializedName("next")
    public List<ConferenceRoomBean> next;

    public transient String buildingStr;

    @Override
    public String toString() {
        return "ConferenceRoomBean{id='" + id + "', name='" + name + "', next=" + next + '}';
    }
}
