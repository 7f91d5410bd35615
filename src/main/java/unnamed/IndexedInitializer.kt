/*
 * Builds a value on first use for a lazy property; kind 23 is DisasterToleranceManager's
 * DisasterInfoService on the app's Retrofit client (the check URLs are absolute, so the host
 * switch of the disaster check is not bound to the client's base URL).
 */
package unnamed

class IndexedInitializer(private val kind: Int) : () -> DisasterInfoService {
    override fun invoke(): DisasterInfoService = ApiClient.createService(DisasterInfoService::class.java)
}
