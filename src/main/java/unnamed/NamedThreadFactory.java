/*
 * Creates threads that all get the same fixed name and daemon flag; names aren't numbered, so
 * every thread from one factory shares a name.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final boolean daemon;
    public final String name;

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, this.name);
        thread.setDaemon(this.daemon);
        return thread;
    }
}
