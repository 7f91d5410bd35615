/*
 * Logs a refresh notice, then posts an MfaVerifiedEvent on the default dispatcher so the VPN list
 * refreshes.
 */
package unnamed

suspend fun vpnListRefreshAction() {
    // Logging failures are ignored so the event is always posted
    try {
        SdkUtils.logInfo("DPoP", "vpn list refresh event: source=mfa_verified, action=post")
    } catch (t: Throwable) {
    }
    org.greenrobot.eventbus.EventBus.getDefault().post(MfaVerifiedEvent())
}
