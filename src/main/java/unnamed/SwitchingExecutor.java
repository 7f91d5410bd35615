/*
 * Executor whose target depends on kind: 0 hands the task to ArchTaskExecutor.a, 1 hands it to
 * ArchTaskExecutor.b, and any other value runs it at once.
 */
package unnamed;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

public final class SwitchingExecutor implements Executor {
    public final int kind;

    public SwitchingExecutor(int i) {
        this.kind = i;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable onSuccess) {
        switch (this.kind) {
            case 0:
                ArchTaskExecutor.a(onSuccess);
                return;
            case 1:
                ArchTaskExecutor.b(onSuccess);
                return;
            default:
                // Runs on the calling thread, so execute returns only after the task finishes, and
                // the task's exceptions reach the caller.
                onSuccess.run();
                return;
        }
    }
}
