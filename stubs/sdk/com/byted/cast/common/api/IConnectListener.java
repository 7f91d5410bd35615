/*
 * Stand-in for the screen-cast SDK's connection listener (vendor SDK, not public).
 */
package com.byted.cast.common.api;

import com.byted.cast.common.source.ServiceInfo;

public interface IConnectListener {
    void onConnect(ServiceInfo serviceInfo, int extra);

    void onDisconnect(ServiceInfo serviceInfo, int what, int extra);

    void onError(ServiceInfo serviceInfo, int errCode, String errMsg);
}
