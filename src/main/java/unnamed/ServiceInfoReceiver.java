/*
 * Takes the cast receiver a PIN lookup found (null when the lookup failed); DelegatingCallback hands
 * it on to its target.
 */
package unnamed;

import com.byted.cast.common.source.ServiceInfo;

public interface ServiceInfoReceiver {
    void onServiceInfo(ServiceInfo serviceInfo);
}
