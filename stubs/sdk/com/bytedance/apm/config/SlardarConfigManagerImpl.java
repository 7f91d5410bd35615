/*
 * Stand-in for the APM SDK's remote-config manager (vendor, not public). Its switches come from the
 * vendor's config server, which isn't here: no config was fetched, so every log-type switch is
 * off.
 */
package com.bytedance.apm.config;

public class SlardarConfigManagerImpl {
    /** Whether the fetched config turns on this log type. */
    public boolean getLogTypeSwitch(String logType) {
        return false;
    }
}
