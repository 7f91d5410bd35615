package unnamed;

import vendor.sdk.core.net.stream.frame.Frame$State;

public final class FrameSender {
    public static final ChannelHolder lock;

    static {
        lock = Locks.instance;
    }

    public final Packet packet;
    public Frame$State state;

    public FrameSender() {
        packet = new Packet();
        state = Frame$State.READY;
    }

    public final void setStartTime(long j) {
        if (isDone() == false) {
            packet.decoder.variant = j;
            return;
        }
        // Already done: nothing is recorded, only the channel is checked under the lock.
        ChannelHolder holder = lock;
        state.toString();
        synchronized (holder) {
            ((Channel) holder.channel).getClass();
        }
    }

    public final boolean isDone() {
        Frame$State current;
        current = state;
        return current.ordinal() >= 2;
    }

    public final void markSent(long l) {
        if (isDone() == false) {
            packet.decoder.timestamp = l;
            state = Frame$State.SENT;
            return;
        }
        // Already done: nothing is recorded, only the channel is checked under the lock.
        ChannelHolder holder = lock;
        state.toString();
        synchronized (holder) {
            ((Channel) holder.channel).getClass();
        }
    }

    @Override
    public final String toString() {
        return packet.toString();
    }
}
