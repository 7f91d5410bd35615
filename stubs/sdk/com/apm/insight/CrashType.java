/*
 * Stand-in for the APM crash SDK's crash kind (com.apm.insight.CrashType), which is not published:
 * the kinds the app names, each with the name that goes into crash keys.
 */
package com.apm.insight;

public enum CrashType {
    ENSURE("ensure");

    private final String name;

    CrashType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
