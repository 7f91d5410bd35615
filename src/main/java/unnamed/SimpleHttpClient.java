/*
 * The APM code's own POST when no IHttpService is registered: HttpURLConnection with the given
 * headers; the answer's status and body (status -1 when the request could not be made).
 */
package unnamed;

import com.bytedance.services.apm.api.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one POST over HttpURLConnection and returns the response status with its body, taken from
 * the error stream when the status is 400 or higher. Any exception on the way is logged and
 * becomes status -1 with a null body; the connection is disconnected in every case where one was
 * opened.
 */
public final class SimpleHttpClient {
    private SimpleHttpClient() {
    }

    public static HttpResponse post(String url, Map<String, String> headers, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            ConnectionConfigurator.configure(connection);
            connection.setRequestMethod("POST");
            // Both waits are 30 seconds; a timeout throws, so it ends as status -1.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The output stream is opened and closed even for a null body, so an empty POST still
            // goes out.
            try (OutputStream out = connection.getOutputStream()) {
                if (body != null) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The error stream can be null; then the body is an empty array, not null, so a 404
            // with nothing to read gives (404, empty).
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = stream.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            return new HttpResponse(code, bytes.toByteArray());
        } catch (Exception e) {
            SdkUtils.logError(ApmLog.TAG, "post " + url + " failed", e);
            return new HttpResponse(-1, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
