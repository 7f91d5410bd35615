/*
 * Event listener factory that measures, for each call whose request carries a NetEventModel tag,
 * the time from the start of sending the request headers to the end of the request body, and from
 * the start of the response headers to the end of the response body, into that model.
 */
package com.bytedance.topgo.utils.http;

import android.os.SystemClock;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Request;
import okhttp3.Response;

public class PingEventListenerFactory implements EventListener.Factory {
    @Override
    public EventListener create(Call call) {
        NetEventModel model = call.request().tag(NetEventModel.class);
        if (model == null) {
            return EventListener.NONE;
        }
        return new EventListener() {
            private long requestStart;
            private long responseStart;

            @Override
            public void requestHeadersStart(Call call) {
                requestStart = SystemClock.elapsedRealtime();
            }

            @Override
            public void requestHeadersEnd(Call call, Request request) {
                model.request_duration = SystemClock.elapsedRealtime() - requestStart;
            }

            @Override
            public void requestBodyEnd(Call call, long byteCount) {
                model.request_duration = SystemClock.elapsedRealtime() - requestStart;
            }

            @Override
            public void responseHeadersStart(Call call) {
                responseStart = SystemClock.elapsedRealtime();
            }

            @Override
            public void responseHeadersEnd(Call call, Response response) {
                model.response_duration = SystemClock.elapsedRealtime() - responseStart;
            }

            @Override
            public void responseBodyEnd(Call call, long byteCount) {
                model.response_duration = SystemClock.elapsedRealtime() - responseStart;
            }
        };
    }
}
