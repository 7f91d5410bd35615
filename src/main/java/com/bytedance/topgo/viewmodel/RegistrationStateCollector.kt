/*
 * A coroutine body that feeds every value of the registration StateFlow into a
 * RegistrationChangeCollector for the view model, starting with the value current at collection
 * time.
 */
package com.bytedance.topgo.viewmodel

import unnamed.RegistrationChangeCollector
import unnamed.DpopRegistrationResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

private class RegistrationStateCollector(
    private val registrationState: StateFlow<DpopRegistrationResult?>,
    private val viewModel: VpnMfaViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Collecting a StateFlow never completes; it only ends by cancellation.
        registrationState.collect(RegistrationChangeCollector(viewModel))
    }
}
