/*
 * Runnable that carries one of its jobs, chosen by type; the meaning of target, argument and
 * intValue differs for each job. Type 0 applies a cached DeviceInfo and port to a discovered
 * service and hands the result to the discovery client. Type 1 forwards a view and state to a
 * BottomSheetBehavior. Type 2, one ping hop of a host reachability check, is PingAttemptTask.
 * Any other type, as set by the bb1 constructor, delivers a code and a header map through a bb1
 * callback.
 */
package unnamed;

import android.os.RemoteException;
import android.view.View;

import anetwork.channel.aidl.ParcelableHeader;

import com.byted.cast.common.api.ICastSource;
import com.byted.cast.common.bean.DeviceInfo;
import com.byted.cast.common.source.ServiceInfo;
import com.byted.cast.common.utils.DLNAOptionUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ss.cast.discovery.mdns.NsdService;

import java.util.Map;

public final class BackgroundTask2 implements Runnable {

    /**
     * General form: type picks the branch in run, so target and argument must match the casts that
     * branch makes.
     */
    public BackgroundTask2(int intValue, Object target, int type, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
        this.intValue = intValue;
    }

    /**
     * Type 3 falls through to run's default branch; here the callback goes into argument and the
     * map into target.
     */
    public BackgroundTask2(bb1 wakeUpFinishedCallback, int i, Map map) {
       this.type  = 3;
       this.argument = wakeUpFinishedCallback;
       this.intValue = i;
       this.target = map;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                DeviceInfo deviceInfo = (DeviceInfo) this.argument;
                // A null DeviceInfo leaves the service untouched.
                if (deviceInfo != null) {
                    ServiceCheckCallback serviceCallBack = (ServiceCheckCallback) this.target;
                    int port = this.intValue;
                    ServiceInfo serviceInfo = serviceCallBack.serviceInfo;
                    serviceInfo.port = port;
                    String str = serviceInfo.name;
                    DiskCacheHelper helper = serviceCallBack.helper;
                    jb0.y("checkService name: ", str, helper.logger, "BDLinkServiceDiskCacheHelper");
                    serviceInfo.data = deviceInfo.data;
                    // When the advertised name contains the marker tested here, the device's own
                    // name replaces it; otherwise the advertised name stays.
                    serviceInfo.name = str.contains("BDLink") ? deviceInfo.name : str;
                    serviceInfo.deviceParams.put("source_bdlink_has_device_info", "true");
                    RingBuffer listener = helper.listener;
                    // Without a listener, the updated serviceInfo is only logged and never
                    // forwarded.
                    if (listener != null) {
                        NsdClientHolder nsdClientTwo = (NsdClientHolder) listener.delegate;
                        NsdClient nsdClient = nsdClientTwo.nsdClient;
                        if (!DLNAOptionUtils.isEnableMdnsSearch(nsdClient.context)) {
                            nsdClient.logger.d("NsdClient", "onDiskCacheFoundService, isEnableMdnsSearch is false");
                        } else {
                            // portMirror is zeroed before isKnownService runs. A service that is
                            // already known is not re-added; a new one goes into both maps under
                            // the same name before the change is announced.
                            serviceInfo.portMirror = 0;
                            if (!nsdClient.isKnownService(serviceInfo)) {
                                String serviceName = serviceInfo.name;
                                NsdService nsdService = new NsdService(serviceName, nsdClient.serviceType, serviceInfo.ip, serviceInfo.port);
                                nsdClient.nsdServices.put(serviceName, nsdService);
                                nsdClient.serviceInfos.put(serviceInfo.name, serviceInfo);
                                nsdClient.notifyServicesChanged("diskCache");
                            }
                        }
                        // The cast source is notified whenever it is set, even when mDNS search is
                        // disabled.
                        ICastSource iCastWrapper = nsdClientTwo.castSourceHolder.castSource;
                        if (iCastWrapper != null) {
                            iCastWrapper.onDiskCacheFoundService(serviceInfo);
                        }
                    } else {
                        helper.logger.i("BDLinkServiceDiskCacheHelper", "checkService iDiskCacheListener is null ");
                    }
                }
                return;
            }
            case 1: {
                View view = (View) this.argument;
                int state = this.intValue;
                ((BottomSheetBehavior) this.target).l(view, state);
                return;
            }
            default:
                try {
                    // Type 3 and any unknown type land here; the header carries the code and the
                    // map, and callback.f receives the same code.
                    bb1 callback = (bb1) this.argument;
                    int code = this.intValue;
                    ParcelableHeader header = new ParcelableHeader();
                    header.b = (Map) this.target;
                    header.a = code;
                    callback.f(code, header);
                } catch (RemoteException unused) {
                    // the remote listener is gone; nothing left to deliver
                }
                return;
        }
    }

    /**
     * Declared last but assigned in every constructor; what each one holds depends on type.
     */
    public final Object target;
    public final Object argument;
    public final int intValue;
    public final int type;
}
