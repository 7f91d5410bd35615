/*
 * A pickable room for the cast screen, built on the client from a leaf of the conference-room
 * tree: its id, its path below the building, the full name with and without separators, and the
 * number of cast devices it already holds.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

public class CastRoomBean implements Serializable {
    public String id;
    public String roomStr = "";
    public String fullNameStr;
    public String fullNameStrForShow;
    public int deviceQuantity;

    @Override
    public String toString() {
        return "CastRoomBean{id='" + id + "', fullNameStrForShow='" + fullNameStrForShow + "', deviceQuantity=" + deviceQuantity + '}';
    }
}
