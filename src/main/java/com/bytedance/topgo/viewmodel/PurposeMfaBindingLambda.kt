/*
 * Picks the binding purpose from the initial state's connection scene and has the view model
 * prepare that binding.
 */
package com.bytedance.topgo.viewmodel

import unnamed.DpopRegistration
import unnamed.VpnMfaState
import unnamed.DpopBindingResult
import com.bytedance.topgo.base.dpop.DpopMfaPurpose
import kotlinx.coroutines.CoroutineScope

private class PurposeMfaBindingLambda(
    private val viewModel: VpnMfaViewModel,
    private val initial: VpnMfaState,
) : suspend (CoroutineScope) -> DpopBindingResult {
    override suspend fun invoke(scope: CoroutineScope): DpopBindingResult {
        // Matching is exact: "ztna" gives ZTNA, while "ZTNA" or any other value gives VPN.
        val purpose = if (initial.connectionScene == "ztna") {
            DpopMfaPurpose.ZTNA
        } else {
            DpopMfaPurpose.VPN
        }
        return DpopRegistration.prepareBinding(purpose)
    }
}
