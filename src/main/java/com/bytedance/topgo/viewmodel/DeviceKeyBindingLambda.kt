/*
 * A coroutine body that asks the view model to prepare a DPoP binding for DEVICE_KEY_REGISTRATION
 * whatever the connection scene; the scope receiver is unused.
 */
package com.bytedance.topgo.viewmodel

import unnamed.DpopRegistration
import unnamed.DpopBindingResult
import com.bytedance.topgo.base.dpop.DpopMfaPurpose
import kotlinx.coroutines.CoroutineScope

private class DeviceKeyBindingLambda(
    private val viewModel: VpnMfaViewModel,
) : suspend (CoroutineScope) -> DpopBindingResult {
    override suspend fun invoke(scope: CoroutineScope): DpopBindingResult =
        DpopRegistration.prepareBinding(DpopMfaPurpose.DEVICE_KEY_REGISTRATION)
}
