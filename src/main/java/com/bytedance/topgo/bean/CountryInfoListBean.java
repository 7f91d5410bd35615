/*
 * The list of countries with calling codes offered by the phone-number login.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CountryInfoListBean implements Serializable {
    @SerializedName("country_info_list")
    public List<CountryInfoItemBean> countryInfoList;
}
