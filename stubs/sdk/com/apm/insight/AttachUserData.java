/*
 * Stand-in for the APM crash SDK's hook through which the app attaches its own key/values to a
 * crash report of the given type (vendor SDK, not public).
 */
package com.apm.insight;

import java.util.Map;

public interface AttachUserData {
    Map getUserData(CrashType crashType);
}
