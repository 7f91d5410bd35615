/*
 * Stand-in for the screen-cast SDK's source (vendor SDK, not public; its connect listener is the
 * app tree's ObjectHolder2 kind 3, which reads the fields below). It turns a PIN into a room
 * device by asking the cast service (here the company server the app is activated against,
 * GET /cast/pin?pin=..., code 40007 for a PIN that names no device), connects to the device's control port over TCP and tells it to start and
 * stop mirroring. No screen is recorded or sent.
 */
package unnamed;

import android.util.Log;

import com.byted.cast.common.CastMonitor;
import com.byted.cast.common.api.IConnectListener;
import com.byted.cast.common.api.pin.IServiceInfoParseListener;
import com.byted.cast.common.async.ConcurrentSubject;
import com.byted.cast.common.source.ServiceInfo;
import com.bytedance.topgo.network.TopGoHost;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ByteCastSourceImpl {
    /** Result code when the cast service can't be reached. */
    public static final int PIN_FAILED = 40001;

    public static final class Logger {
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }
    }

    private static ByteCastSourceImpl instance;

    public final Logger logger = new Logger();
    public final CastMonitor castMonitor = new CastMonitor();
    public final CastEventTracker eventTracker = new CastEventTracker();
    public final ConcurrentSubject connectSubject = new ConcurrentSubject();
    public final ConcurrentSubject disconnectSubject = new ConcurrentSubject();
    public final ConcurrentSubject connectErrorSubject = new ConcurrentSubject();
    public final BdLinkController bdLinkController = new BdLinkController();
    public volatile Long connectStartTime;

    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private String accessId = "";
    private Socket socket;
    private PrintWriter out;
    private BufferedReader in;
    private ServiceInfo connected;
    private IConnectListener listener;

    public static synchronized ByteCastSourceImpl getInstance() {
        if (instance == null) {
            instance = new ByteCastSourceImpl();
        }
        return instance;
    }

    /** The access id and key the company server handed out (the service only checks the id is there). */
    public void init(String accessId, String accessKey) {
        this.accessId = accessId == null ? "" : accessId;
    }

    public void parsePinToServiceInfo(String pin, IServiceInfoParseListener listener) {
        new Thread(() -> {
            try {
                URL url = new URL(TopGoHost.getOnlineHost() + "/cast/pin?pin=" + URLEncoder.encode(pin, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("X-Cast-Access-Id", accessId);
                JSONObject body = new JSONObject(read(connection.getInputStream()));
                if (body.getInt("code") != 0) {
                    listener.onParseResult(body.getInt("code"), null);
                    return;
                }
                JSONObject json = body.getJSONObject("data");
                ServiceInfo info = new ServiceInfo();
                info.castId = json.getString("cast_id");
                info.name = json.getString("name");
                info.ip = json.getString("ip");
                info.port = json.getInt("port");
                listener.onParseResult(0, info);
            } catch (Exception e) {
                logger.d("ByteCastSourceImpl", "parse pin failed: " + e);
                listener.onParseResult(PIN_FAILED, null);
            }
        }, "cast-pin").start();
    }

    /** Connects to the device's control port; the result goes to listener (onConnect or onError). */
    public void connect(ServiceInfo info, IConnectListener listener) {
        this.listener = listener;
        connectStartTime = System.currentTimeMillis();
        new Thread(() -> {
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(info.ip, info.port), 5000);
                synchronized (this) {
                    socket = s;
                    out = new PrintWriter(s.getOutputStream(), true);
                    in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    connected = info;
                }
                String answer = command("HELLO " + info.castId);
                if (!"OK".equals(answer)) {
                    throw new java.io.IOException("refused: " + answer);
                }
                listener.onConnect(info, 0);
            } catch (Exception e) {
                close();
                listener.onError(info, -1, String.valueOf(e.getMessage()));
            }
        }, "cast-connect").start();
    }

    /** Asks the connected device to show this phone's screen; false when it refuses or is gone. */
    public boolean startMirror() {
        return "OK".equals(command("START"));
    }

    /** Stops mirroring and disconnects; the listener hears onDisconnect. */
    public void stopMirror() {
        ServiceInfo info;
        synchronized (this) {
            info = connected;
        }
        if (info == null) {
            return;
        }
        command("STOP");
        close();
        if (listener != null) {
            listener.onDisconnect(info, 0, 0);
        }
    }

    /** Sends one line and waits for the answer on the SDK's own thread (callers may be on the main thread). */
    private String command(String line) {
        try {
            return io.submit(() -> {
                synchronized (this) {
                    if (out == null) {
                        return null;
                    }
                    out.println(line);
                    return in.readLine();
                }
            }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    private void close() {
        try {
            io.submit(this::closeSocket).get(5, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
    }

    private synchronized void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (java.io.IOException ignored) {
        }
        socket = null;
        out = null;
        in = null;
        connected = null;
    }

    private static String read(InputStream stream) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }
        return sb.toString();
    }
}
