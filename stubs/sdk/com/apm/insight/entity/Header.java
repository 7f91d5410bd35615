/*
 * Stand-in for the APM crash SDK's report header (com.apm.insight.entity.Header), which is not
 * published: the header's JSON body, field a.
 */
package com.apm.insight.entity;

import org.json.JSONObject;

public class Header {
    public JSONObject a;

    public Header(JSONObject a) {
        this.a = a;
    }
}
