/*
 * The lazy initialisers of HttpSignInterceptor's two per-instance fields: kind 0 builds the
 * built-in signing rule, kind 1 derives the HMAC key (on the first signed request).
 */
package unnamed

import com.bytedance.topgo.network.interceptor.HttpSignInterceptor

class SignLazyInit(private val interceptor: HttpSignInterceptor, private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> HttpSignInterceptor.createLocalRule(interceptor)
        else -> HttpSignInterceptor.createCurrentSignKey(interceptor)
    }
}
