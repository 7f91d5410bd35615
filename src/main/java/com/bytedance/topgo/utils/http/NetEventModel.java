/*
 * Timings of one HTTP exchange, in milliseconds, filled by PingEventListenerFactory for a request
 * tagged with this model: how long sending the request and receiving the response took.
 */
package com.bytedance.topgo.utils.http;

public class NetEventModel {
    public long request_duration;
    public long response_duration;

    @Override
    public String toString() {
        return "NetEventModel{request_duration=" + request_duration + ", response_duration=" + response_duration + '}';
    }
}
