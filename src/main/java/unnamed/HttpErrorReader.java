/*
 * Turns a finished HttpURLConnection into an error message: null for a success, and otherwise the
 * URL, the status code and the text of the error stream. close disconnects the connection.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public final class HttpErrorReader implements Closeable {
    public final HttpURLConnection connection;

    public HttpErrorReader(HttpURLConnection httpURLConnection) {
        this.connection = httpURLConnection;
    }

    // Returns null for a 2xx response, otherwise a description of the failure followed by the error body.
    public final String readErrorMessage() {
        HttpURLConnection connection = this.connection;
        boolean success = false;
        try {
            // Integer division groups status codes by class: 204/100 = 2 counts as success, while
            // 404/100 = 4 does not. An IOException here also counts as failure.
            if (connection.getResponseCode() / 100 == 2) {
                success = true;
            }
        } catch (IOException unused) {
        }
        if (success) {
            return null;
        }
        try {
            // getResponseCode is called again here; if it or reading the body throws an
            // IOException, the exception's message is returned instead.
            StringBuilder message = new StringBuilder().append("Unable to fetch ").append(connection.getURL()).append(". Failed with ")
                    .append(connection.getResponseCode()).append("\n");
            InputStream errorStream = connection.getErrorStream();
            if (errorStream == null) {
                return message.toString();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
            StringBuilder body = new StringBuilder();
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Each line gets its newline back, since readLine strips it, so the body
                    // always ends with a newline.
                    body.append(line);
                    body.append('\n');
                }
            } finally {
                try {
                    // Errors from close are ignored, so they cannot replace the message already
                    // read.
                    reader.close();
                } catch (Exception unused) {
                }
            }
            return message.append(body.toString()).toString();
        } catch (IOException e) {
            SdkUtils.logError("HttpErrorReader", "get error failed ", e);
            return e.getMessage();
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        this.connection.disconnect();
    }
}
