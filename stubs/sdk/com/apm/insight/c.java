/*
 * Stand-in for a (name-shortened) class of the APM crash SDK (vendor, not public): i() gives the
 * namespace of the SDK's own log, the one VLog.flush() writes.
 */
package com.apm.insight;

public final class c {
    private static final String SDK_LOG_NAMESPACE = "apm_insight";

    private c() {
    }

    public static String i() {
        return SDK_LOG_NAMESPACE;
    }
}
