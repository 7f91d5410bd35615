/*
 * A static initializer builds fixed monitoring endpoints by appending paths to apmHost, which is
 * SdkUtils.httpsPrefix plus a fixed host. The lists are final references only, so any caller can
 * still change their contents.
 */
package unnamed;

import java.util.ArrayList;

public abstract class MonitorUrls {
    public static final String apmHost;
    public static final ArrayList settingsUrls;
    public static final ArrayList batchUrls;
    public static final ArrayList monitorUrls;
    public static final String exceptionUrl;
    public static final ArrayList exceptionUrls;

    static {
        // Every URL below starts with apmHost, so settingsUrls holds the single entry apmHost +
        // "/settings/get".
        apmHost = SdkUtils.httpsPrefix.concat("apmplus.volces.com");
        settingsUrls = new ArrayList();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(apmHost);
        stringBuilder.append("/settings/get");
        settingsUrls.add(stringBuilder.toString());
        batchUrls = new ArrayList();
        stringBuilder = new StringBuilder();
        stringBuilder.append(apmHost);
        stringBuilder.append("/monitor/collect/batch/");
        batchUrls.add(stringBuilder.toString());
        monitorUrls = new ArrayList();
        // exceptionUrl is built with LogUtils.joinUrl, while exceptionUrls uses plain
        // concatenation of the same path.
        exceptionUrl = LogUtils.joinUrl(apmHost, "/monitor/collect/c/exception");
        exceptionUrls = new ArrayList();
        stringBuilder = new StringBuilder();
        stringBuilder.append(apmHost);
        stringBuilder.append("/monitor/collect/c/exception");
        exceptionUrls.add(stringBuilder.toString());
        stringBuilder = new StringBuilder();
        stringBuilder.append(apmHost);
        stringBuilder.append("/monitor/collect/c/logcollect");
        monitorUrls.add(stringBuilder.toString());
    }
}
