/*
 * Bounded ring buffer of Task objects with 128 slots. Slots are indexed by two ever-growing int
 * counters masked with 127. add writes a slot and then advances producerIndex. poll claims a
 * position by CAS on consumerIndex and empties the slot with getAndSet. tryRemoveAt clears one
 * slot by CAS on the slot itself. All three paths keep blockingTasksInBuffer equal to the number
 * of stored tasks whose taskMode is 1.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class LocalTaskQueue {
    private volatile int blockingTasksInBuffer;
    private volatile int consumerIndex;
    private volatile Object lastScheduledTask;
    private volatile int producerIndex;

    public final AtomicReferenceArray buffer = new AtomicReferenceArray(128);

    public static final AtomicReferenceFieldUpdater lastScheduledTaskUpdater = AtomicReferenceFieldUpdater.newUpdater(LocalTaskQueue.class, Object.class, "lastScheduledTask");
    public static final AtomicIntegerFieldUpdater producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(LocalTaskQueue.class, "producerIndex");
    public static final AtomicIntegerFieldUpdater consumerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(LocalTaskQueue.class, "consumerIndex");
    public static final AtomicIntegerFieldUpdater blockingTasksInBufferUpdater = AtomicIntegerFieldUpdater.newUpdater(LocalTaskQueue.class, "blockingTasksInBuffer");

    // Returns the task back when the ring buffer is full, null once it was stored.
    public final Task add(Task task) {
        // The counter difference is the number of stored tasks, and one slot always stays free.
        // For example, producer 130 and consumer 3 give 127, so the task is handed back.
        if (producerIndexUpdater.get(this) - consumerIndexUpdater.get(this) == 127) {
            return task;
        } else {
            if (task.taskContext.taskMode == 1) {
                blockingTasksInBufferUpdater.incrementAndGet(this);
            }

            int index = producerIndexUpdater.get(this) & 127;
            AtomicReferenceArray buffer = this.buffer;

            // Wait until a concurrent consumer has cleared the slot.
            while(true) {
                if (buffer.get(index) == null) {
                    buffer.lazySet(index, task);
                    producerIndexUpdater.incrementAndGet(this);
                    return null;
                }

                Thread.yield();
            }
        }
    }

    public final Task poll() {
        while(true) {
            int consumer = consumerIndexUpdater.get(this);
            // Equal counters mean the buffer is empty. Comparing the difference keeps this test
            // correct after the counters wrap past the int range.
            if (consumer - producerIndexUpdater.get(this) == 0) {
                return null;
            }

            int index = consumer & 127;
            // Only the thread whose CAS wins owns this position. Losing threads reread the
            // counters and retry.
            if (consumerIndexUpdater.compareAndSet(this, consumer, consumer + 1)) {
                Task value = (Task)buffer.getAndSet(index, null);
                // A null here means tryRemoveAt already took this task. The position is spent and
                // the loop moves on.
                if (value != null) {
                    if (value.taskContext.taskMode == 1) {
                        blockingTasksInBufferUpdater.decrementAndGet(this);
                    }

                    return value;
                }
            }
        }
    }

    // Removes the task at the slot only if its blocking mode matches the requested one.
    public final Task tryRemoveAt(int index, boolean onlyBlocking) {
        index &= 127;
        AtomicReferenceArray buffer = this.buffer;
        Task task = (Task)buffer.get(index);

        if (task == null) {
            return null;
        }

        // This parses as (taskMode == 1) == onlyBlocking. Blocking tasks are taken only when
        // onlyBlocking is true, and the others only when it is false.
        if (task.taskContext.taskMode == 1 == onlyBlocking) {
            while(true) {
                if(buffer.compareAndSet(index, task, null)) {
                    if(onlyBlocking) {
                        blockingTasksInBufferUpdater.decrementAndGet(this);
                    }
                    return task;
                }

                // If another thread changed the slot, give up rather than remove a different task.
                if(buffer.get(index) != task) {
                    return null;
                }
            }
        } else {
            return null;
        }
    }
}
