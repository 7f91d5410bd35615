/*
 * The network kinds the APM reports name (ApmCommonUtils.getNetworkTypeName).
 */
package unnamed;

public enum NetworkType {
    NONE,
    WIFI,
    MOBILE,
    MOBILE_2G,
    MOBILE_3G,
    MOBILE_4G
}
