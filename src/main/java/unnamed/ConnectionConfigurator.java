/*
 * Common set-up of the APM code's own HTTP connections: the app's User-Agent and redirects followed.
 */
package unnamed;

import com.bytedance.topgo.TopGoApplication;

import java.net.HttpURLConnection;

public final class ConnectionConfigurator {
    private ConnectionConfigurator() {
    }

    public static void configure(HttpURLConnection connection) {
        if (TopGoApplication.userAgent != null) {
            connection.setRequestProperty("User-Agent", TopGoApplication.userAgent);
        }
        connection.setInstanceFollowRedirects(true);
    }
}
