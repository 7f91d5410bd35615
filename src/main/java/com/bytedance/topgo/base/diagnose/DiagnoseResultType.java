/*
 * Outcome of one diagnosis check.
 */
package com.bytedance.topgo.base.diagnose;

public enum DiagnoseResultType {
    ITEM_SUCCESS,
    ITEM_FAIL
}
