/*
 * A building in the cast-screen room picker, built on the client from the conference-room tree:
 * its display name and the rooms found under it.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CastBuildingBean implements Serializable {
    public String buildingStr = "";
    public ArrayList<CastRoomBean> children = new ArrayList<>();

    @Override
    public String toString() {
        return "CastBuildingBean{buildingStr='" + buildingStr + "', children=" + children + '}';
    }
}
