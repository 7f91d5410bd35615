/*
 * Receives cross-process calls on a Binder and turns each one into a local call. Each call parses
 * its JSON and passes it to the monitoring session, the traffic statistics or the flush logic.
 * onTransact matches the transaction code, checks the interface descriptor, reads the arguments
 * from the Parcel in a fixed order, calls the matching method and writes an empty success reply.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrafficTransportStub extends Binder implements TrafficTransportInterface {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onJsonEvent(String name, String json) {
        // A string that is not valid JSON is recorded with a null object rather than rejected.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException ignored) {
        }
        ((ApmSession) ApmMonitor.INSTANCE.session).recordEvent(name, jsonObject);
    }

    @Override
    public final void onTrafficRecord(String name, String type, String scene,
                                String json, long timestamp, String metric) {
        JSONObject jsonObject = null;
        JSONObject metricJson;
        // Both strings are parsed in one try. If json fails, metric is never parsed and both end
        // up null. If only metric fails, the parsed json object is kept.
        try {
            jsonObject = new JSONObject(json);
            metricJson = new JSONObject(metric);
        } catch (JSONException ignored) {
            metricJson = null;
        }
        ApmMonitor.INSTANCE.reportTraffic(timestamp, name, type, scene, jsonObject, metricJson);
    }

    @Override
    public final void onConfigReport(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException ignored) {
        }
        ApmMonitor.INSTANCE.reportConfig(jsonObject);
    }

    @Override
    public final void onSessionStart(String sid) {
        TrafficStats.INSTANCE.startSession(sid);
    }

    @Override
    public final void onFlush(String sid) {
        ApmMonitor.INSTANCE.flush(sid);
    }

    @Override
    public final void onTrafficToggle(String name, boolean enable) {
        TrafficStats.INSTANCE.setTrafficEnabled(name, enable);
    }

    @Override
    public final IBinder asBinder() {
        // Returns the object itself, so callers in the same process get this instance directly.
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // INTERFACE_TRANSACTION is the framework's descriptor query. The reply carries the same
        // descriptor that every other code checks.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.bytedance.apm6.traffic.ITrafficTransportInterface");
            return true;
        } else if (code == 1) {
            // enforceInterface rejects a Parcel written for another interface before any argument
            // is read.
            data.enforceInterface("com.bytedance.apm6.traffic.ITrafficTransportInterface");
            String name = data.readString();
            // Booleans travel as ints: any nonzero value means enabled.
            boolean enable = data.readInt() != 0;
            onTrafficToggle(name, enable);
            // writeNoException marks the reply as successful, so the caller sees no exception.
            reply.writeNoException();
            return true;
        } else if (code == 2) {
            data.enforceInterface("com.bytedance.apm6.traffic.ITrafficTransportInterface");
            String sid = data.readString();
            onSessionStart(sid);
            reply.writeNoException();
            return true;
        } else if (code == 3) {
            data.enforceInterface("com.bytedance.apm6.traffic.ITrafficTransportInterface");
            String sid = data.readString();
            onFlush(sid);
            reply.writeNoException();
            return true;
        } else if (code == 4) {
            data.enforceInterface("com.bytedance.apm6.traffic.ITrafficTransportInterface");
            // Reads must follow the writer's order exactly: the long timestamp first, then name,
            // type, scene, json and metric, even though onTrafficRecord takes the timestamp fifth.
            long ts = data.readLong();
            String name = data.readString();
            String type = data.readString();
            String scene = data.readString();
            String json = data.readString();
            String metric = data.readString();
            onTrafficRecord(name, type, scene, json, ts, metric);
            reply.writeNoException();
            return true;
        } else if (code == 5) {
            data.enforceInterface("com.bytedance.apm6.traffic.ITrafficTransportInterface");
            String json = data.readString();
            onConfigReport(json);
            reply.writeNoException();
            return true;
        } else if (code == 6) {
            data.enforceInterface("com.bytedance.apm6.traffic.ITrafficTransportInterface");
            String name = data.readString();
            String json = data.readString();
            onJsonEvent(name, json);
            reply.writeNoException();
            return true;
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

}
