/*
 * Makes the view-model factory of a sign-in page (its activity's ActivityViewModelFactory), so
 * the page shares the view models of its activity. kind names the page (11 the set-password
 * page); every kind makes the same factory.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

class FactoryProducer(private val fragment: Fragment, private val kind: Int) : () -> Any {
    override fun invoke(): Any = ActivityViewModelFactory(fragment.activity as AppCompatActivity)
}
