/*
 * Runnable that carries one of four jobs, chosen by type; the meaning of target, argument and
 * intValue differs for each job. Type 0 applies a cached DeviceInfo and port to a discovered
 * service and hands the result to the discovery client. Type 1 forwards a view and state to a
 * BottomSheetBehavior. Type 2 runs one ping with TTL intValue towards the host in argument and
 * logs one hop line. Any other type, as set by the bb1 constructor, delivers a code and a header
 * map through a bb1 callback.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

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
            case 2: {
                HostReachabilityCheck reachabilityCheck = (HostReachabilityCheck) this.target;
                // intValue is the TTL, so hops above 30 or a cancelled check do nothing. Example:
                // intValue 3 sends one probe that expires at the third hop.
                if (this.intValue < 31 && !reachabilityCheck.cancelled) {
                    long currentTimeMillis = System.currentTimeMillis();
                    Process process;
                    try {
                        // arguments passed one by one so the host cannot add options
                        process = Runtime.getRuntime().exec(new String[] {
                                "ping", "-n", "-c", "1", "-w", "2", "-t", String.valueOf(this.intValue), (String) this.argument});
                        Intrinsics.checkNotNullExpressionValue(process, "exec(...)");
                    } catch (IOException e5) {
                        e5.printStackTrace();
                        reachabilityCheck.appendLog("ping cmd error " + e5.getMessage());
                        return;
                    }
                    long currentTimeMillis2 = System.currentTimeMillis();
                    StringBuilder sb2 = new StringBuilder();
                    // Lines are joined without separators, so the patterns below run across one
                    // continuous string.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    try {
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            sb2.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            bufferedReader.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }

                    try {
                        // An interrupt is printed and ignored; destroy still runs afterwards.
                        process.waitFor();
                    } catch (InterruptedException e4) {
                        e4.printStackTrace();
                    }
                    process.destroy();
                    String sb3 = sb2.toString();
                    Intrinsics.checkNotNullExpressionValue(sb3, "toString(...)");
                    // Empty output ends this hop with a network-error line that carries no hop
                    // number.
                    if (sb3.length() == 0) {
                        reachabilityCheck.appendLog("network error");
                        return;
                    }
                    // First form: an IPv4 address after "From ", as printed when an intermediate
                    // router answers. sb4 starts with the hop number and a dot, for example "3.".
                    Matcher matcher = Pattern.compile("(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}").matcher(sb3);
                    Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                    StringBuilder sb4 = new StringBuilder(256);
                    sb4.append(this.intValue);
                    sb4.append(".");
                    if (matcher.find()) {
                        // The time is half the milliseconds between the two clock reads around
                        // exec; 40 ms gives 20.
                        long j = (currentTimeMillis2 - currentTimeMillis) / 2;
                        String group = matcher.group();
                        Intrinsics.checkNotNull(group);
                        int o1 = StringsKt.indexOf(group, '(', 0, false);
                        String substring = group;
                        // When StringsKt.indexOf returns a non-negative index, only the text after that
                        // position is kept; otherwise the whole match is used.
                        if (o1 >= 0) {
                            substring = group.substring(o1 + 1);
                            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                        }
                        sb4.append(" (");
                        sb4.append(substring);
                        sb4.append(") time=");
                        sb4.append(j);
                        sb4.append(" ms");
                        DispatchConsumer dispatchConsumer = reachabilityCheck.logger;
                        // One lock covers both the accept and the buffer append, so concurrent
                        // hops cannot interleave between them; a line looks like "3. (host)
                        // time=20 ms".
                        synchronized (dispatchConsumer) {
                            dispatchConsumer.accept(sb4.toString());
                            PingOutput pingOutput = reachabilityCheck.output;
                            if (pingOutput != null) {
                                pingOutput.buffer.append(sb4.toString());
                            }
                        }
                        return;
                    }
                    // Second form: the host named in the reply to sequence 1, meaning the target
                    // itself answered; its time text is copied as printed, including "ms".
                    Matcher matcher2 = Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)").matcher(sb3);
                    Intrinsics.checkNotNullExpressionValue(matcher2, "matcher(...)");
                    if (matcher2.find()) {
                        String group2 = matcher2.group();
                        Matcher matcher3 = Pattern.compile("(?<=time=).*?ms").matcher(sb3);
                        Intrinsics.checkNotNullExpressionValue(matcher3, "matcher(...)");
                        // If no time text is found, nothing is logged for this hop.
                        if (matcher3.find()) {
                            String str2 = matcher3.group();
                            sb4.append(" (");
                            sb4.append(group2);
                            sb4.append(") time=");
                            sb4.append(str2);
                            reachabilityCheck.appendLog(sb4.toString());
                        }
                        return;
                    }
                    // When no reply line matched, the hop is logged as a star, for example "3.\t\t
                    // * \t".
                    sb4.append("\t\t * \t");
                    reachabilityCheck.appendLog(sb4.toString());
                }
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
     * Ping job: ip is the host and i3 is the TTL that run checks against 30.
     */
    public BackgroundTask2(HostReachabilityCheck serviceCallBack, String ip, int i3) {
        type = 2;
        Intrinsics.checkNotNullParameter(ip, "ip");
        target = serviceCallBack;
        argument = ip;
        intValue = i3;
    }

    /**
     * Declared last but assigned in every constructor; what each one holds depends on type.
     */
    public final Object target;
    public final Object argument;
    public final int intValue;
    public final int type;
}
