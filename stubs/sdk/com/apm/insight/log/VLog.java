/*
 * Stand-in for the APM SDK's on-device log store (vendor, not public). The store itself isn't
 * here, so no namespace has a log (getInstance gives null) and flush has nothing to write.
 */
package com.apm.insight.log;

public final class VLog {
    private VLog() {
    }

    /** The log of this namespace, or null when it has none. */
    public static ILog getInstance(String namespace) {
        return null;
    }

    /** Writes out the SDK's own log. */
    public static void flush() {
    }
}
