/*
 * Thread factory that gives every thread the name "APM_" plus the given prefix, so all its threads
 * share one name, for example "APM_io". Each runnable is wrapped in a RunnableTask.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class ApmThreadFactory implements ThreadFactory {
    public final String namePrefix;

    public ApmThreadFactory(String namePrefix) {
        this.namePrefix = "APM_".concat(namePrefix);
    }
    public UncaughtHandler uncaughtHandler;

    @Override
    public final Thread newThread(Runnable r) {
        final Thread thread = new Thread(new RunnableTask(17, this, r, false), this.namePrefix);
        return thread;
    }
}
