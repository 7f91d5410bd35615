/*
 * Plain HTTP helpers of the APM reporter: stack text of a throwable, query parameters appended to
 * a URL, and a POST of a body (gzip-compressed for f.GZIP) that fails with IOException on a
 * missing URL or a non-2xx answer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class NetUtils {
    private NetUtils() {
    }

    /**
     * The flush pushes any buffered stack text through to the writer's target before the caller
     * reads it.
     */
    public static void printStackTrace(Throwable throwable, PrintWriter writer) {
        throwable.printStackTrace(writer);
        writer.flush();
    }

    public static String appendParams(String url, Map<String, String> params) {
        // A null URL, or null or empty params, returns the URL as given.
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys and values are URL-encoded, and a null value becomes the text "null".
                sb.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so this wrapped exception is not expected in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static byte[] postData(String url, byte[] body, cc.cc.ff.cc.cc.cc.f encoding) throws IOException {
        if (url == null) {
            throw new IOException("no report url");
        }
        byte[] payload = body;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The connect and read limits are 15 seconds each.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (encoding == cc.cc.ff.cc.cc.cc.f.GZIP) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                // Closing the gzip stream writes its trailer, so the bytes taken at 863 are
                // complete.
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(body);
                }
                payload = zipped.toByteArray();
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
            // The response code is read only after the body is fully written and its stream is
            // closed.
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 fails the call with IOException.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (java.io.InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return answer.toByteArray();
        } finally {
            // Runs on success and on every failure after the connection is opened.
            connection.disconnect();
        }
    }
}
