/*
 * Schedules messages and runnables on a handler that may not exist yet. While handler is null,
 * each message is stored with its absolute due time in pendingMessages instead of being sent. Once
 * handler is set, calls go straight to sendMessageAtTime. The remove methods clear matching
 * entries both from the pending queues and from the live handler. mode is fixed at construction
 * and selects the wrapper type stored in the queue and whether send errors are caught.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Sends messages to a handler thread, keeping them in a queue until the handler exists.
 */
public final class MessageQueueDispatcher {
    public static final Holder sameThreadRemover = new Holder();
    public static final CallbackMatcher sameThreadRemoverMessages = new CallbackMatcher();
    public static final CallbackMatcher pendingRemover = new CallbackMatcher();
    public static final DefaultApmService pendingCallbackRemover = new DefaultApmService(0);
    public static final Holder messageRemover = new Holder();
    public static final MessageMatcher messageCallbackRemover = new MessageMatcher();
    /**
     * Volatile so that a handler assigned on another thread is seen by the unlocked null checks in
     * the enqueue methods.
     */
    public volatile Handler handler;
    public final int mode;
    /**
     * The element type depends on the entry point: QueuedMessage in mode 1, DelayedMessage in
     * other modes, and ScheduledMessage from enqueueDelayed.
     */
    public final ConcurrentLinkedQueue pendingMessages;
    public final ConcurrentLinkedQueue pendingCallbacks;
    public final Object lock;
    public final HandlerThread handlerThread;

    /**
     * Mode 1, backed by a NamedDispatcherThread that receives the given name.
     */
    public MessageQueueDispatcher(String name) {
        this.mode = 1;
        this.pendingMessages = new ConcurrentLinkedQueue();
        this.pendingCallbacks = new ConcurrentLinkedQueue();
        this.lock = new Object();
        this.handlerThread = new NamedDispatcherThread(this, name);
    }

    /**
     * Removes every element for which matcher.matches(runnable, element) is true. Any Throwable
     * from the matcher or iterator ends the scan quietly, leaving later elements in place.
     */
    public static void removeMatching(ConcurrentLinkedQueue queue, Runnable runnable, RunnableMatcher matcher) {
        if (queue == null || queue.isEmpty()) {
            return;
        }
        try {
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                if (matcher.matches(runnable, it.next())) {
                    it.remove();
                }
            }
        } catch (Throwable unused) {
        }
    }

    // Drops the runnable from the pending queues and the handler.
    public void removeCallbacks(final Runnable runnable) {
        switch (this.mode) {
            case 1:
                removeRunnable(runnable);
                return;
            default:
                // The emptiness check skips both scans when nothing is pending. The handler is
                // still cleared separately below.
                if (!this.pendingMessages.isEmpty() || !this.pendingCallbacks.isEmpty()) {
                    Iterator it = this.pendingMessages.iterator();
                    while (it.hasNext()) {
                        DelayedMessage pending = (DelayedMessage) it.next();
                        Message message;
                        if (pending != null && (message = pending.message) != null && runnable.equals(message.getCallback())) {
                            it.remove();
                        }
                    }
                    Iterator it2 = this.pendingCallbacks.iterator();
                    while (it2.hasNext()) {
                        Message message = (Message) it2.next();
                        if (message != null && runnable.equals(message.getCallback())) {
                            it2.remove();
                        }
                    }
                }
                if (this.handler != null) {
                    this.handler.removeCallbacks(runnable);
                }
                return;
        }
    }

    public void postDelayed(final Runnable runnable, long j) {
        switch (this.mode) {
            case 1:
                // While handler is still null, Message.obtain creates the message without a
                // target, and enqueueMessage then holds it in the pending queue.
                enqueueMessage(Message.obtain(this.handler, runnable), j);
                return;
            default:
                enqueueMessage(Message.obtain(this.handler, runnable), j);
                return;
        }
    }

    public boolean enqueueMessage(Message message, long j) {
        switch (this.mode) {
            case 1:
                // Negative delays are clamped to zero and the due time is fixed now. At uptime
                // 1000, a delay of 250 is due at 1250 even if the handler appears only later.
                if (j < 0) {
                    j = 0;
                }
                long uptimeMillis = SystemClock.uptimeMillis() + j;
                boolean sent = true;
                // Checked again under lock, so a message is queued only if the handler was still
                // absent while the lock was held; otherwise it is sent directly.
                if (this.handler == null) {
                    synchronized (this.lock) {
                        if (this.handler == null) {
                            QueuedMessage pending = new QueuedMessage();
                            pending.message = message;
                            pending.uptime = uptimeMillis;
                            this.pendingMessages.add(pending);
                            return true;
                        }
                    }
                }
                // A Throwable from sending is caught, which leaves the result at its initial true.
                try {
                    sent = this.handler.sendMessageAtTime(message, uptimeMillis);
                } catch (Throwable unused) {
                }
                return sent;
            default:
                if (j < 0) {
                    j = 0;
                }
                long uptimeMillis2 = SystemClock.uptimeMillis() + j;
                if (this.handler == null) {
                    synchronized (this.lock) {
                        if (this.handler == null) {
                            DelayedMessage pending = new DelayedMessage();
                            pending.message = message;
                            pending.uptime = uptimeMillis2;
                            this.pendingMessages.add(pending);
                            return true;
                        }
                    }
                }
                // Unlike mode 1, exceptions from sending reach the caller here.
                return this.handler.sendMessageAtTime(message, uptimeMillis2);
        }
    }

    /**
     * Uses the static matchers instead of inline loops, so it does not depend on the wrapper type
     * of the queue elements.
     */
    public void removeRunnable(final Runnable runnable) {
        if (!this.pendingMessages.isEmpty() || !this.pendingCallbacks.isEmpty()) {
            removeMatching(this.pendingMessages, runnable, pendingRemover);
            removeMatching(this.pendingCallbacks, runnable, pendingCallbackRemover);
        }
        if (this.handler != null) {
            this.handler.removeCallbacks(runnable);
        }
    }

    /**
     * Performs the same removal as the non-mode-1 path of removeCallbacks, but reads pending
     * entries as ScheduledMessage, the type that enqueueDelayed stores.
     */
    public void removeMessages(final WheelScrollTask wheelScrollTask) {
        if (!this.pendingMessages.isEmpty() || !this.pendingCallbacks.isEmpty()) {
            Iterator it = this.pendingMessages.iterator();
            while (it.hasNext()) {
                ScheduledMessage pending = (ScheduledMessage) it.next();
                Message message;
                if (pending != null && (message = pending.message) != null && wheelScrollTask.equals(message.getCallback())) {
                    it.remove();
                }
            }
            Iterator it2 = this.pendingCallbacks.iterator();
            while (it2.hasNext()) {
                Message message = (Message) it2.next();
                if (message != null && wheelScrollTask.equals(message.getCallback())) {
                    it2.remove();
                }
            }
        }
        if (this.handler != null) {
            this.handler.removeCallbacks(wheelScrollTask);
        }
    }

    /**
     * Mode-independent form of enqueueMessage that stores ScheduledMessage wrappers. A negative
     * delay becomes 0, and sending errors propagate to the caller.
     */
    public boolean enqueueDelayed(Message message, long j) {
        if (j < 0) {
            j = 0;
        }
        long uptimeMillis = SystemClock.uptimeMillis() + j;
        if (this.handler == null) {
            synchronized (this.lock) {
                if (this.handler == null) {
                    ScheduledMessage pending = new ScheduledMessage();
                    pending.message = message;
                    pending.uptime = uptimeMillis;
                    this.pendingMessages.add(pending);
                    return true;
                }
            }
        }
        return this.handler.sendMessageAtTime(message, uptimeMillis);
    }

    /**
     * Mode 2, backed by a DispatcherThread built with 1.
     */
    public MessageQueueDispatcher(int i) {
        this.mode = 2;
        this.pendingMessages = new ConcurrentLinkedQueue();
        this.pendingCallbacks = new ConcurrentLinkedQueue();
        this.lock = new Object();
        this.handlerThread = new DispatcherThread((Object) this, 1);
    }

    /**
     * Stores the given mode as passed. Both branches build the same DispatcherThread with 0, so i
     * affects only mode.
     */
    public MessageQueueDispatcher(int i, byte marker) {
        this.mode = i;
        switch (i) {
            case 2:
                this.pendingMessages = new ConcurrentLinkedQueue();
                this.pendingCallbacks = new ConcurrentLinkedQueue();
                this.lock = new Object();
                this.handlerThread = new DispatcherThread(this, 0);
                return;
            default:
                this.pendingMessages = new ConcurrentLinkedQueue();
                this.pendingCallbacks = new ConcurrentLinkedQueue();
                this.lock = new Object();
                this.handlerThread = new DispatcherThread((Object) this, 0);
                return;
        }
    }
}
