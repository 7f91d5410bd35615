/*
 * Stand-in for the crash-type enum of the APM crash-reporting SDK (vendor, not public). Holds the
 * types the app names; getName() is the lowercase name used in report keys.
 */
package com.apm.insight;

import java.util.Locale;

public enum CrashType {
    ENSURE;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
