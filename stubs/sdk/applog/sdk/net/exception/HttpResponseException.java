/*
 * Stand-in for the analytics (app log) SDK's HTTP failure: a reply whose status was not 200
 * (TopGoUtils.postRequest throws it, sendLogRequest reads statusCode).
 */
package applog.sdk.net.exception;

public class HttpResponseException extends Exception {
    public final int statusCode;

    public HttpResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
