/*
 * Runs one VideoRecorderManager action chosen by kind: 0 start, 1 stop, 2 pause, 3 resume. Any
 * other value, negatives included, means release.
 */
package unnamed;

import com.byted.cast.capture.video.VideoRecorderManager;

public final class RecorderTask implements Runnable {
    public final VideoRecorderManager recorder;
    public final int kind;

    public RecorderTask(final VideoRecorderManager recorder, final int kind) {
        this.kind = kind;
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        // Each run calls one static handler with the stored recorder. The task holds no other
        // state, so the same instance can run again with the same effect chosen.
        switch (this.kind) {
            case 0: {
                VideoRecorderManager.handleStart(this.recorder);
                return;
            }
            case 1: {
                VideoRecorderManager.handleStop(this.recorder);
                return;
            }
            case 2: {
                VideoRecorderManager.handlePause(this.recorder);
                return;
            }
            case 3: {
                VideoRecorderManager.handleResume(this.recorder);
                return;
            }
            default: {
                VideoRecorderManager.handleRelease(this.recorder);
                return;
            }
        }
    }
}
