/*
 * Builds a screen's view models for the activity that hosts it: each model class is created with
 * the activity's Application, so fragments asking with the same activity share one instance in the
 * activity's store.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

open class ActivityViewModelFactory(activity: ComponentActivity) :
    ViewModelProvider.AndroidViewModelFactory(activity.application)
