/*
 * Stand-in for the screen-cast SDK's callback that turns a cast PIN into a receiver (vendor SDK,
 * not public): a result code and the receiver found.
 */
package com.byted.cast.common.api.pin;

import com.byted.cast.common.source.ServiceInfo;

public interface IServiceInfoParseListener {
    void onParseResult(int resultCode, ServiceInfo serviceInfo);
}
