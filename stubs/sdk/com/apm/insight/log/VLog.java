/*
 * Stand-in for the APM SDK's log registry (com.apm.insight.log.VLog), which is not published.
 * Instances are registered per namespace with register; getInstance gives the one registered for
 * a namespace (null when none), flush flushes every registered instance.
 */
package com.apm.insight.log;

import java.util.concurrent.ConcurrentHashMap;

public final class VLog {
    private static final ConcurrentHashMap<String, ILog> instances = new ConcurrentHashMap<>();

    private VLog() {
    }

    public static void register(String namespace, ILog log) {
        instances.put(namespace, log);
    }

    public static ILog getInstance(String namespace) {
        return namespace == null ? null : instances.get(namespace);
    }

    public static void flush() {
        for (ILog log : instances.values()) {
            log.asyncFlush();
        }
    }
}
