/*
 * Result of one diagnosis check: which check, success or failure, the message and suggestion the
 * screen shows, the check's details (info) and how many of its parts failed.
 */
package com.bytedance.topgo.base.diagnose;

import java.io.Serializable;

public class DiagnoseItemResult implements Serializable {
    private DiagnoseCheckType type;
    private DiagnoseResultType result;
    private String msg;
    private String suggest;
    private IItemResult info;
    public int failCount;

    public DiagnoseCheckType getType() {
        return type;
    }

    public void setType(DiagnoseCheckType type) {
        this.type = type;
    }

    public DiagnoseResultType getResult() {
        return result;
    }

    public void setResult(DiagnoseResultType result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public IItemResult getInfo() {
        return info;
    }

    public void setInfo(IItemResult info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "DiagnoseItemResult{type=" + type + ", result=" + result + ", msg='" + msg + "', suggest='" + suggest
                + "', failCount=" + failCount + ", info=" + info + '}';
    }
}
