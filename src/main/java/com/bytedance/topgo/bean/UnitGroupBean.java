/*
 * How the tenant's login asks for an organisational unit: not at all, by picking one from
 * unitDetailList, or by typing a unit code; with an optional default unit.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UnitGroupBean implements Serializable {
    public static final String UNIT_SELECT_TYPE_NONE = "none";
    public static final String UNIT_SELECT_TYPE_SELECT = "select";
    public static final String UNIT_SELECT_TYPE_CODE = "code";

    @SerializedName("unit_select_type")
    public String unitSelectType;
    @SerializedName("use_default_unit")
    public Boolean useDefaultUnit;
    @SerializedName("default_unit_detail")
    public UnitDetailBean defaultUnitDetail;
    @SerializedName("unit_detail_list")
    public List<UnitDetailBean> unitDetailList;
}
