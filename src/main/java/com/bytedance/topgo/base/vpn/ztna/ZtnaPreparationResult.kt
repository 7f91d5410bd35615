/*
 * Ready carries a prepared config. Failed, typed with Nothing, carries a ZtnaStartResult and fits
 * any ZtnaPreparationResult<T>.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaStartResult

sealed class ZtnaPreparationResult<out T> {
    data class Ready<T>(val config: T) : ZtnaPreparationResult<T>()
    data class Failed(val result: ZtnaStartResult) : ZtnaPreparationResult<Nothing>()
}
