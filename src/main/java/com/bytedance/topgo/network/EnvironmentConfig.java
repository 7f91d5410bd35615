/*
 * Process-wide environment switch. It is null until assigned, and BaseRequest treats null as
 * online.
 */
package com.bytedance.topgo.network;

public class EnvironmentConfig {
    public static Environment environment;

    private EnvironmentConfig() {
    }

    public enum Environment {
        TEST,
        ONLINE, 
    }
}
