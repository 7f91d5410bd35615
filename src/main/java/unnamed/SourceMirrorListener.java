/*
 * Adapts mirror-source callbacks to the listeners stored on a MirrorSession. The listeners are
 * read again at each call, so ones set or cleared later take effect. Connect and disconnect go
 * first to connectObserver, then to mirrorListener. All other events go only to mirrorListener.
 * Errors and starts are also reported to the session's eventTrack. Every listener is null-checked,
 * so a session with none set simply drops the events.
 */
package unnamed;

import com.byted.cast.common.TeaEventTrack;
import com.byted.cast.common.api.IConnectListener;
import com.byted.cast.common.source.IMirrorListener;
import com.byted.cast.common.source.ServiceInfo;
import com.byted.cast.common.source.Statistics;

public final class SourceMirrorListener implements IMirrorListener {

    /**
     * The only state held; every listener and tracking field is read from it on each callback.
     */
    public final MirrorSession session;

    public SourceMirrorListener(MirrorSession mirrorSession) {
        this.session = mirrorSession;
    }

    @Override // com.byted.cast.common.source.IMirrorListener
    public final void onConnect(ServiceInfo serviceInfo, int i10) {
        MirrorSession mirrorSession = this.session;
        ObjectHolder2 objectHolder2 = mirrorSession.connectObserver;
        if (objectHolder2 != null) {
            objectHolder2.onConnect(serviceInfo, i10);
        }
        // The mirrorListener field is assignable to IConnectListener here, so its type also covers
        // connection events.
        IConnectListener iConnectListener = mirrorSession.mirrorListener;
        if (iConnectListener != null) {
            iConnectListener.onConnect(serviceInfo, i10);
        }
    }

    @Override // com.byted.cast.common.source.IMirrorListener
    public final void onStatistics(Statistics statistics) {
        MirrorEventListener mirrorEventListener = this.session.mirrorListener;
        if (mirrorEventListener != null) {
            mirrorEventListener.onStatistics(statistics);
        }
    }

    @Override // com.byted.cast.common.source.IMirrorListener
    public final void onDisconnect(ServiceInfo serviceInfo, int i10, int i11) {
        MirrorSession mirrorSession = this.session;
        ObjectHolder2 objectHolder2 = mirrorSession.connectObserver;
        if (objectHolder2 != null) {
            objectHolder2.onDisconnect(serviceInfo, i10, i11);
        }
        IConnectListener iConnectListener = mirrorSession.mirrorListener;
        if (iConnectListener != null) {
            iConnectListener.onDisconnect(serviceInfo, i10, i11);
        }
    }

    @Override // com.byted.cast.common.source.IMirrorListener
    public final void onInfo(int i10, int i11, int i12, String str) {
        MirrorEventListener mirrorEventListener = this.session.mirrorListener;
        if (mirrorEventListener != null) {
            mirrorEventListener.onInfo(i10, i11, i12, str);
        }
    }

    @Override // com.byted.cast.common.source.IMirrorListener
    public final void onMirrorModeChange(int i10) {
        MirrorEventListener mirrorEventListener = this.session.mirrorListener;
        if (mirrorEventListener != null) {
            mirrorEventListener.onMirrorModeChange(i10);
        }
    }

    @Override // com.byted.cast.common.source.IMirrorListener
    public final void onStop(int i10) {
        MirrorEventListener mirrorEventListener = this.session.mirrorListener;
        if (mirrorEventListener != null) {
            mirrorEventListener.onStop(i10);
        }
    }

    @Override // com.byted.cast.common.source.IMirrorListener
    public final boolean onStartMirrorAuthorization() {
        // Always returns false without consulting any listener.
        return false;
    }

    @Override // com.byted.cast.common.source.IMirrorListener
    public final boolean onInvite(String str, int i10) {
        MirrorEventListener mirrorEventListener = this.session.mirrorListener;
        if (mirrorEventListener != null) {
            mirrorEventListener.onInvite(str, i10);
        }
        // The listener is told of the invite, but false is returned whatever it does.
        return false;
    }

    @Override // com.byted.cast.common.source.IMirrorListener
    public final void onError(int i10, int i11, int i12, String str) {
        MirrorSession mirrorSession = this.session;
        // Uses the source's current service info with only the third code and the message; the
        // first two codes are dropped.
        onError(mirrorSession.source.getServiceInfo(), i12, str);
    }

    @Override // com.byted.cast.common.source.IMirrorListener
    public final void onError(ServiceInfo serviceInfo, int i10, String str) {
        MirrorSession mirrorSession = this.session;
        // The listener is notified before the error is tracked.
        if (mirrorSession.mirrorListener != null) {
            mirrorSession.mirrorListener.onError(serviceInfo, i10, str);
        }
        TeaEventTrack teaEventTrack = mirrorSession.eventTrack;
        if (teaEventTrack != null) {
            // Tracking goes through an ErrorTrackCallback carrying this listener, the message and
            // the code; nothing is tracked when eventTrack is null.
            teaEventTrack.trackSourceEvent(TeaEventTrack.BYTECASTSDK_INDICATOR_PLAY_PROTOCOL, new ErrorTrackCallback(this, str, i10));
        }
    }

    @Override // com.byted.cast.common.source.IMirrorListener
    public final void onStart(int i10) {
        MirrorSession mirrorSession = this.session;
        if (mirrorSession.mirrorListener != null) {
            mirrorSession.mirrorListener.onStart(i10);
        }
        if (mirrorSession.eventTrack != null) {
            // A start is recorded as a successful "UsbSource" mirror event with the session's
            // trackInfo, after the listener has been told.
            mirrorSession.eventTrack.trackSourceMirrorEvent("UsbSource", "success", mirrorSession.trackInfo);
        }
    }
}
