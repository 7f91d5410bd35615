/*
 * Stand-in for the APM SDK's (obfuscated) settings holder com.apm.insight.c, which is not
 * published: i() is the namespace of the SDK's own default log; none is configured here (null).
 */
package com.apm.insight;

public final class c {
    private c() {
    }

    public static String i() {
        return null;
    }
}
