/*
 * Builds each sign-in input view on a bare Activity and checks its rules directly, with no server
 * involved. The countdown test steps the main looper's clock with idleFor to move through the
 * timer.
 */
package com.bytedance.topgo.view

import android.app.Activity
import android.os.Looper
import android.view.View
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.AgreementItemBean
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Rules of the sign-in inputs the sign-in screens rely on. */
@RunWith(RobolectricTestRunner::class)
class SignInInputsTest {
    /**
     * A new activity is created and resumed for each test, since JUnit makes a new instance per
     * test.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aMobileNumberIsSentWithItsCallingCodeAndNothingIsSentWithoutANumber() {
        val phone = PhoneInputLayout(activity)
        // an empty field must not pass as "+86", or a code would be asked for no one
        assertEquals("", phone.getAllPhone())
        phone.phoneView.setText("13800000000")
        // With no country code set, the number gets the +86 prefix.
        assertEquals("+8613800000000", phone.getAllPhone())
        phone.setCountryCode("852")
        // Changing the code to 852 changes only the prefix of the same number.
        assertEquals("+85213800000000", phone.getAllPhone())
    }

    @Test
    fun getCodeCannotBeTappedAgainUntilTheCountdownEnds() {
        val code = CodeInputLayout(activity)
        val asked = ArrayList<String?>()
        // Records each value the view hands over when Get Code is tapped.
        code.callback = unnamed.ValueCallback { asked.add(it) }
        code.getCodeView.performClick()
        code.startCountdown()
        assertFalse(code.getCodeView.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // 30 s in, the button is still disabled.
        assertFalse(code.getCodeView.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // 61 s in all, the countdown has ended: it runs longer than 30 s and no longer than 61 s.
        assertTrue(code.getCodeView.isEnabled)
        // Only the single tap before the countdown reached the callback.
        assertEquals(1, asked.size)
    }

    @Test
    fun requiredAgreementsMustBeTickedAndEachTickIsReported() {
        val layout = PrivacyCheckboxGroupLayout(activity, Robolectric.buildAttributeSet().build())
        // Row 0 (id 1) is required and row 1 (id 2) is optional.
        val agreements = Gson().fromJson(
            """{"enable":true,"agreement_list":[{"id":1,"copy":"Terms","is_required":true},{"id":2,"copy":"News","is_required":false}]}""",
            AgreementBean::class.java,
        )
        layout.bindAgreements(agreements)
        val ticks = ArrayList<Any>()
        layout.setOnCbClickListener(unnamed.ValueCallback { ticks.add(it) })
        assertFalse(layout.allRequiredAgreed())
        // the optional row alone does not let the user in
        rowOf(layout, 1).performClick()
        assertFalse(layout.allRequiredAgreed())
        rowOf(layout, 0).performClick()
        assertTrue(layout.allRequiredAgreed())
        // Each tick is reported as a (row index, checked) pair, in the order the rows were tapped.
        assertEquals(listOf(Pair(1, true), Pair(0, true)), ticks)
        // Ticking a row also marks its bean as agreed.
        assertTrue((agreements.agreementList[0] as AgreementItemBean).isAgreed)
    }

    /**
     * Index 0 maps to layout_checkbox1 and index 1 to layout_checkbox2; any other index throws.
     */
    private fun rowOf(layout: PrivacyCheckboxGroupLayout, index: Int): View =
        layout.findViewById(listOf(com.volcengine.corplink.R.id.layout_checkbox1, com.volcengine.corplink.R.id.layout_checkbox2)[index])
}
