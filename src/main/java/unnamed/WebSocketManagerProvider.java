/*
 * Holds the one WebSocketManager of the process, made on first use.
 */
package unnamed;

public final class WebSocketManagerProvider {
    private WebSocketManager instance;

    public synchronized WebSocketManager getInstance() {
        if (instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }
}
