/*
 * Stand-in for the APM SDK's per-namespace log instance (com.apm.insight.log.ILog), which is not
 * published: asyncFlush writes its buffered lines out in the background.
 */
package com.apm.insight.log;

public interface ILog {
    void asyncFlush();
}
