// Stand-in for the log callback interface of the WireGuard engine binding (gomobile package
// "wireguard"); the engine hands its log lines to the app.
package wireguard;

public interface LogWriter {
    void writeLog(String line);
}
