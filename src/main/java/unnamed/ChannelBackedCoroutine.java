/*
 * Runs a coroutine that forwards state, iteration and result calls to the channel it wraps. Normal
 * completion closes the channel without a cause. Cancellation first closes or cancels the channel,
 * then cancels this job. The handler slot is shared with the channel through an atomic updater.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlinx.coroutines.JobCancellationException;

public final class ChannelBackedCoroutine extends CoroutineBase implements ChannelScope, DuplexChannel {
    public final ChannelType channel;

    public ChannelBackedCoroutine(ParentContext parentContext, ChannelType _channel) {
        super(parentContext, true);
        this.channel = _channel;
    }

    @Override
    public final Object getState() {
        return this.channel.getState();
    }

    // Installs the handler once; if the channel is already closed, the handler runs right away with the close cause.
    public final void registerCancellationHandler(ResumeOnCancelLambda handler) {
        ChannelType channel = this.channel;
        AtomicReferenceFieldUpdater updater;
        // The handler is installed by swapping null for it. The loop retries only while the slot
        // still reads null; losing the race to another value falls through to the checks below.
        do {
            updater = ChannelType.handlerUpdater;
            if (updater.compareAndSet(channel, null, handler)) {
                return;
            }
        } while (updater.get(channel) == null);
        Object current;
        while (true) {
            current = updater.get(channel);
            MarkerToken closed = ChannelConstants.HANDLER_CLOSED;
            // Only the closed marker lets a late handler run. Swapping it for the invoked marker
            // guarantees the handler runs at most once.
            if (current != closed) {
                break;
            }
            MarkerToken invoked = ChannelConstants.HANDLER_INVOKED;
            do {
                if (updater.compareAndSet(channel, closed, invoked)) {
                    handler.invoke((Object) channel.getCloseCause());
                    return;
                }
            } while (updater.get(channel) == closed);
        }
        // Any other value, including the invoked marker, means a handler already exists, and
        // registration fails.
        if (current == ChannelConstants.HANDLER_INVOKED) {
            throw new IllegalStateException("Another handler was already registered and successfully invoked");
        }
        throw new IllegalStateException(("Another handler is already registered: " + current).toString());
    }

    @Override
    public final Object awaitResult(CombineLatestArrayLambda completion) {
        return ChannelType.awaitResultImpl(this.channel, completion);
    }

    @Override
    public final Object resumeValue(Object state) {
        return this.channel.resumeValue(state);
    }

    @Override
    public final ChannelCursor iterator() {
        return new ChannelCursor(this.channel);
    }

    @Override
    public final boolean tryCancel(Throwable cause) {
        return this.channel.closeOrCancel(cause, false);
    }

    @Override
    public final void onCancelled(Throwable cause, boolean handled) {
        // The cause is reported through Checks.handleException only when the channel did not take
        // it and no caller handled it.
        if (!this.channel.closeOrCancel(cause, false) && !handled) {
            Checks.handleException(this.context, cause);
        }

    }

    @Override
    public final void onCompleted(Object value) {
        // A null cause ends the channel normally rather than with an error.
        this.channel.tryCancel((Throwable) null);
    }

    @Override
    public final Object tryResumeWith(ResumeTarget target, Object state) {
        return this.channel.tryResumeWith(target, state);
    }

    @Override
    public final void cancelImpl(CancellationException cause) {
        // The channel is closed or cancelled first, with the flag set to true, and only then is
        // the job cancelled.
        this.channel.closeOrCancel(cause, true);
        this.cancelSelf(cause);
    }

    @Override
    public final void cancel(CancellationException cause) {
        Object state = this.currentState();
        // A job that already failed, or is finishing while cancelling, is left alone, so repeated
        // cancel calls do nothing.
        if ((!(state instanceof ExceptionalCompletion) && (!(state instanceof FinishingState) || !((FinishingState) state).isCancelling()))) {
            CancellationException exception = cause;
            // A null cause is replaced by a JobCancellationException that describes this job.
            if (cause == null) {
                exception = new JobCancellationException(this.describeCancellation(), (Throwable) null, this);
            }

            this.cancelImpl(exception);
        }

    }
}
