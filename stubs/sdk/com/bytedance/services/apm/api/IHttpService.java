/*
 * Stand-in for the APM SDK's pluggable HTTP sender (vendor, not public): the host app may register
 * one to post the SDK's reports (see unnamed.ApmUtils.postRequest).
 */
package com.bytedance.services.apm.api;

import java.util.Map;

public interface IHttpService {
    HttpResponse doPost(String url, byte[] body, Map<String, String> headers);
}
