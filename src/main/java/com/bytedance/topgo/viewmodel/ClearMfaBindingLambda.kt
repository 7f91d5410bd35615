/*
 * A suspend function that passes a key snapshot to DpopRegistration.requestBinding and returns
 * nothing.
 */
package com.bytedance.topgo.viewmodel

import unnamed.DpopKeySnapshot
import unnamed.DpopRegistration

private class ClearMfaBindingLambda : suspend (DpopKeySnapshot) -> Unit {
    override suspend fun invoke(snapshot: DpopKeySnapshot) {
        DpopRegistration.requestBinding(snapshot)
    }
}
