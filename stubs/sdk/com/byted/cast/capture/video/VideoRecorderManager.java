/*
 * Stand-in for the screen-cast SDK's screen recorder (vendor SDK, not public). A plain recorder:
 * it takes the MediaProjection it records from and moves between its states; it encodes nothing.
 */
package com.byted.cast.capture.video;

import android.media.projection.MediaProjection;
import android.util.Log;

public class VideoRecorderManager {
    public enum State { IDLE, RECORDING, PAUSED, RELEASED }

    private MediaProjection projection;
    private State state = State.IDLE;

    /** Hands the recorder the projection to record from. */
    public static void d(VideoRecorderManager recorder, MediaProjection projection) {
        synchronized (recorder) {
            if (recorder.state != State.RELEASED) {
                recorder.projection = projection;
            }
        }
    }

    /** Starts recording; stays idle without a projection. */
    public static void handleStart(VideoRecorderManager recorder) {
        recorder.move(State.RECORDING, State.IDLE);
    }

    public static void handleStop(VideoRecorderManager recorder) {
        synchronized (recorder) {
            if (recorder.state == State.RECORDING || recorder.state == State.PAUSED) {
                recorder.state = State.IDLE;
            }
        }
    }

    public static void handlePause(VideoRecorderManager recorder) {
        recorder.move(State.PAUSED, State.RECORDING);
    }

    public static void handleResume(VideoRecorderManager recorder) {
        recorder.move(State.RECORDING, State.PAUSED);
    }

    public static void handleRelease(VideoRecorderManager recorder) {
        synchronized (recorder) {
            recorder.state = State.RELEASED;
            recorder.projection = null;
        }
    }

    private synchronized void move(State to, State from) {
        if (state != from) {
            return;
        }
        if (to == State.RECORDING && projection == null) {
            Log.w("VideoRecorderManager", "no MediaProjection: not recording");
            return;
        }
        state = to;
    }
}
