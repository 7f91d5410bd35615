/*
 * Runs a plain suspend block as a CoroutineScope-receiver body and ignores the scope.
 */
package com.bytedance.topgo.viewmodel

import kotlinx.coroutines.CoroutineScope

private class RunBlockLambda(
    private val block: suspend () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        block()
    }
}
