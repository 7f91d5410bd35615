/*
 * Stand-in for one log of the APM SDK's on-device log store (vendor, not public).
 */
package com.apm.insight.log;

public interface ILog {
    /** Writes out what the log holds, off the caller's thread. */
    void asyncFlush();
}
