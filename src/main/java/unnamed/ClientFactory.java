/*
 * Builds one MonitorClient at class-load time and exposes it through CLIENT. The client shares a
 * single MonitorConfig with five tasks. Each task is constructed against that config and then
 * attached to it once. Finally the client is added to the ClientRegistry taken from
 * ServiceLocator.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ClientFactory {
    public static final ValueHolder CLIENT;

    static {
        ValueHolder holder = new ValueHolder(6, false);
        MonitorClient client = new MonitorClient();
        client.registry = (ClientRegistry) ServiceLocator.get(ClientRegistry.class);
        MonitorConfig config = new MonitorConfig();
        config.started = false;
        config.initialized = false;
        config.registry = client.registry;
        client.config = config;
        ProcessDetectTask processDetectTask = new ProcessDetectTask(client.config);
        ScheduledTask scheduledTask = new ScheduledTask(client.config);
        scheduledTask.interval = 0;
        CollectorTask collectorTask = new CollectorTask(client.config, 4);
        collectorTask.lastTime = 0L;
        collectorTask.listeners = new CopyOnWriteArrayList();
        collectorTask.handlers = new CopyOnWriteArrayList();
        collectorTask.observers = new CopyOnWriteArrayList();
        collectorTask.monitorTask = new MonitorTask(collectorTask);
        PollingTask pollingTask = new PollingTask(client.config, 4);
        pollingTask.longInterval = false;
        // longInterval was just set to false, so the timer always gets 120000 ms here. The 1200000
        // ms value is never chosen.
        pollingTask.timer = new PollingTimer(pollingTask, pollingTask.longInterval ? 1200000L : 120000L, client.config);
        FollowUpTask followUpTask = new FollowUpTask(client.config, 4);
        MonitorConfig currentConfig = client.config;
        // The config was created with initialized false a few lines up, so this block always runs
        // at this point.
        if (!currentConfig.initialized) {
            currentConfig.processDetectTask = processDetectTask;
            currentConfig.scheduledTask = scheduledTask;
            currentConfig.collectorTask = collectorTask;
            currentConfig.pollingTask = pollingTask;
            currentConfig.followUpTask = followUpTask;
            try {
                // If this call throws, scope stays unset, yet initialized still becomes true.
                currentConfig.scope = sp1.f(WorkerContext.DEFAULT);
            } catch (Throwable unused) {
            }
            currentConfig.initialized = true;
        }
        ClientRegistry registry = client.registry;
        // Locks the shared clients list so the add does not interleave with other users of the
        // registry.
        synchronized (registry.clients) {
            registry.clients.add(client);
        }
        holder.value = client;
        CLIENT = holder;
    }
}
