/*
 * Stand-in for the APM SDK's HTTP result (vendor, not public): status code and body bytes.
 */
package com.bytedance.services.apm.api;

public class HttpResponse {
    private final int statusCode;
    private final byte[] responseBytes;

    public HttpResponse(int statusCode, byte[] responseBytes) {
        this.statusCode = statusCode;
        this.responseBytes = responseBytes;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }
}
