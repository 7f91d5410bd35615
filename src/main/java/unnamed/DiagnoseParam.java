/*
 * What a diagnosis run checks against, gathered once before the checks start: the active network
 * and Wi-Fi frequency, the domains to resolve, the internet, API and intranet URLs to request and
 * the public- and private-network targets from the server's diagnosis settings (DiagnoseConfigBean).
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bytedance.topgo.bean.DiagnoseConfigBean;
import com.bytedance.topgo.bean.DiagnoseNetworkItem;
import com.bytedance.topgo.network.TopGoHost;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class DiagnoseParam {
    /** The active network, or null when there is none. */
    public NetworkInfo networkInfo;
    /** Frequency (MHz) of the Wi-Fi connection, 0 when not on Wi-Fi. */
    public int wifiFrequency;
    public List<String> domainList = new ArrayList<>();
    /** Public sites; any one answering proves internet access. */
    public List<String> internetUrlList = new ArrayList<>();
    /** The company server's API; every one must answer. */
    public List<String> apiUrlList = new ArrayList<>();
    /** Intranet sites reached through the VPN; requested only while it is connected. */
    public List<String> intranetUrlList = new ArrayList<>();
    public List<DiagnoseNetworkItem> publicNetwork = new ArrayList<>();
    public List<DiagnoseNetworkItem> privateNetwork = new ArrayList<>();

    /**
     * Reads the network state now and takes the targets from the server's settings (config may
     * be null): the company server is the API target and its host and every target's host are
     * resolved.
     */
    public static DiagnoseParam create(Context context, DiagnoseConfigBean config) {
        DiagnoseParam param = new DiagnoseParam();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        param.networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        if (param.networkInfo != null && param.networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            param.wifiFrequency = info == null ? 0 : info.getFrequency();
        }
        Set<String> domains = new LinkedHashSet<>();
        String host = TopGoHost.getOnlineHost();
        if (host != null && !host.isEmpty()) {
            param.apiUrlList.add(host);
            addHost(domains, host);
        }
        if (config != null) {
            if (config.publicNetwork != null) {
                for (DiagnoseNetworkItem item : config.publicNetwork) {
                    param.publicNetwork.add(item);
                    param.internetUrlList.add(item.getUrl());
                    addHost(domains, item.getUrl());
                }
            }
            if (config.privateNetwork != null) {
                for (DiagnoseNetworkItem item : config.privateNetwork) {
                    param.privateNetwork.add(item);
                    param.intranetUrlList.add(item.getUrl());
                    addHost(domains, item.getUrl());
                }
            }
        }
        param.domainList.addAll(domains);
        return param;
    }

    private static void addHost(Set<String> domains, String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null && !host.isEmpty()) {
            domains.add(host);
        }
    }
}
