/*
 * Supplies the activity's defaultViewModelProviderFactory on demand, so ViewModels are created
 * with the activity's own default factory.
 */
package com.bytedance.topgo.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryProvider10(private val thisViewModels: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return thisViewModels.defaultViewModelProviderFactory
    }
}
