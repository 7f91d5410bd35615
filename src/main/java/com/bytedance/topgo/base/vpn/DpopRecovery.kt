/*
 * Exposes DpopManager.recover as a function value that returns a deferred registration result for
 * a recovery mode.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.base.dpop.DpopRecoveryMode
import kotlinx.coroutines.Deferred
import unnamed.DpopRegistration
import unnamed.DpopRegistrationResult

internal val dpopRecovery: (DpopRecoveryMode) -> Deferred<DpopRegistrationResult?> = DpopRegistration::requestRecovery
