package com.bytedance.topgo.home

import backend.StandInServer
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.viewmodel.AgreementViewmodel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The home screen's re-sign step: the agreements the user has left to sign are fetched, signed, and then none are left. */
@RunWith(RobolectricTestRunner::class)
class AgreementResignTest {
    private lateinit var server: StandInServer

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun signingTheListedAgreementsLeavesNoneToSign() {
        server = startSignedIn()
        val viewModel = AgreementViewmodel(RuntimeEnvironment.getApplication())

        viewModel.getSignAgreementList()
        idleUntil("sign list") { viewModel.signAgreementInfo.value != null }
        val keys = viewModel.signAgreementInfo.value!!.allProtocolKeys
        assertEquals(listOf(1, 2), keys.toList())

        viewModel.signAgreement(keys, false)
        idleUntil("sign result") { viewModel.signAgreementResult.value != null }

        viewModel.signAgreementInfo.value = null
        viewModel.getSignAgreementList()
        idleUntil("sign list again") { viewModel.signAgreementInfo.value != null }
        assertEquals(0, viewModel.signAgreementInfo.value!!.agreementList!!.size)
    }
}
