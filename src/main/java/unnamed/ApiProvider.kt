/*
 * Services of the app's one Retrofit client (ApiClient) that the VPN code reaches through a
 * shared holder: the VPN node API and the second-factor API.
 */
package unnamed

object ApiProvider {
    @JvmField
    val api: VpnNodeApi = ApiClient.createService(VpnNodeApi::class.java)

    @JvmStatic
    fun mfaApi(): MfaApi = ApiClient.getMfaService()
}
