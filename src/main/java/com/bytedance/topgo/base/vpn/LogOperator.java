/*
 * Receives the WireGuard engine's log lines and writes them to the app log.
 */
package com.bytedance.topgo.base.vpn;

import unnamed.SdkUtils;
import wireguard.LogWriter;

public class LogOperator implements LogWriter {
    @Override
    public void writeLog(String line) {
        SdkUtils.logInfo("wg0", line);
    }
}
