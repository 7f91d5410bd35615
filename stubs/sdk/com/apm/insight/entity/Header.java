/*
 * Stand-in for the report header of the APM crash SDK (vendor, not public): the header's JSON
 * sits in the field the app reads, a.
 */
package com.apm.insight.entity;

import org.json.JSONObject;

public class Header {
    public JSONObject a;
}
