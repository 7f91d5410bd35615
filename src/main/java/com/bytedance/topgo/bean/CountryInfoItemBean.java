/*
 * One row of the country-code picker: a country name with its international calling code, or,
 * when isLetter is set, an index letter heading a group. isLast marks the last country of a group.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CountryInfoItemBean implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("intl_calling_code")
    private String intlCallingCode;
    private transient boolean letter;
    private transient boolean last;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntlCallingCode() {
        return intlCallingCode;
    }

    public void setIntlCallingCode(String intlCallingCode) {
        this.intlCallingCode = intlCallingCode;
    }

    public boolean isLetter() {
        return letter;
    }

    public void setLetter(boolean letter) {
        this.letter = letter;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
