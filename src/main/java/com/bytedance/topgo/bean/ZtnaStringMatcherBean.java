/*
 * Describes a string match rule from JSON: a list of values, an integer operator and a
 * case-sensitivity flag. No matching is done here; the fields are only stored and returned, and
 * the operator number passes through unchanged.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;

import com.google.gson.annotations.SerializedName;

public final class ZtnaStringMatcherBean implements Serializable {
    @SerializedName("is_case_sensitive")
    private boolean isCaseSensitive;
    @SerializedName("operator")
    private int operator;
    /**
     * Starts as Kotlin's read-only empty list, so calling add on the default throws; supply values
     * through setStringValues.
     */
    @SerializedName("string_values")
    private List<String> stringValues = CollectionsKt.emptyList();

    public final int getOperator() {
        return this.operator;
    }

    public final List<String> getStringValues() {
        return this.stringValues;
    }

    public final boolean isCaseSensitive() {
        return this.isCaseSensitive;
    }

    public final void setCaseSensitive(boolean isCaseSensitive) {
        this.isCaseSensitive = isCaseSensitive;
    }

    public final void setOperator(int operator) {
        this.operator = operator;
    }

    public final void setStringValues(List<String> stringValues) {
        this.stringValues = stringValues;
    }
}
