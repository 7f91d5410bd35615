/*
 * Turns a DpopRegistration instance into a suspend function from purpose to binding result by
 * delegating to its prepareMfaBinding.
 */
package com.bytedance.topgo.viewmodel

import unnamed.DpopBindingResult
import com.bytedance.topgo.base.dpop.DpopMfaPurpose
import unnamed.DpopRegistration

private class PrepareMfaBindingRef(
    private val receiver: DpopRegistration,
) : suspend (DpopMfaPurpose) -> DpopBindingResult {
    override suspend fun invoke(purpose: DpopMfaPurpose): DpopBindingResult = receiver.prepareBinding(purpose)
}
