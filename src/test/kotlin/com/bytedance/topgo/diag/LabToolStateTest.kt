package com.bytedance.topgo.diag

import backend.DiagRoutes
import backend.StandInServer
import com.bytedance.topgo.viewmodel.DeviceViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The lab tool states the home screen asks for (DeviceViewModel.getLabToolState), from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LabToolStateTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInSession.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun theFeedbackToolStateIsReadFromTheServer() {
        // Two tools are set but only feedback is asked for, so the list must hold that one key,
        // with the false set here.
        DiagRoutes.of(server).labTools["feedback"] = false
        DiagRoutes.of(server).labTools["speed_test"] = true
        val viewModel = DeviceViewModel(RuntimeEnvironment.getApplication())

        viewModel.getLabToolState("feedback")

        // The answer is posted back through the main looper, so the looper runs until the LiveData
        // has a value.
        StandInSession.awaitMain("the tool states") { viewModel.labToolStateList.value != null }
        val states = viewModel.labToolStateList.value!!
        assertEquals(listOf("feedback"), states.map { it.key })
        assertEquals(false, states.single().enabled)
    }
}
