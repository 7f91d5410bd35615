/*
 * Follows one update through three steps. AboutViewModel.checkUpdate reads the version the server
 * routes offer, UpgradeWrapperActivity.installApk queues a job for UpgradeVersionService, and the
 * service's non-public onHandleWork, called through reflection, fetches the package and posts an
 * ApkDownloadEvent that this class receives over EventBus. Registration happens only just before
 * the download step, and stop unregisters it. The test then swaps the served bytes and expects no
 * event and no file at the service's apk path.
 */
package com.bytedance.topgo.home

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import backend.HomeRoutes
import backend.StandInServer
import com.bytedance.topgo.base.UpgradeWrapperActivity
import com.bytedance.topgo.bean.VpnSettingBean
import com.bytedance.topgo.service.UpgradeVersionService
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.viewmodel.AboutViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.ApkDownloadEvent
import java.io.File

/** About's update check finds the version the server offers, and the download hands over the checked package. */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private lateinit var server: StandInServer
    /**
     * Events received by onDownloaded, in arrival order; cleared before the second download.
     */
    private val downloads = ArrayList<ApkDownloadEvent>()

    @Subscribe
    fun onDownloaded(event: ApkDownloadEvent) {
        downloads.add(event)
    }

    @After
    fun stop() {
        // Removes the subscription, so later posts do not reach this finished test instance.
        EventBus.getDefault().unregister(this)
        server.stop()
    }

    @Test
    fun theOfferedVersionIsFoundDownloadedAndChecked() {
        server = startSignedIn()
        val home = HomeRoutes.of(server)
        home.offerUpdate("9.9.9", "Fixes", false)
        val app = RuntimeEnvironment.getApplication()

        val viewModel = AboutViewModel(app)
        viewModel.checkUpdate()
        // settingInfo stays null until the check's answer arrives.
        idleUntil("update check") { viewModel.settingInfo.value != null }
        val bean: VpnSettingBean = viewModel.settingInfo.value!!
        assertTrue(bean.isUpdate)
        assertEquals("9.9.9", bean.versionStr)

        // The screen queues the download job for the version on offer.
        val activity = Robolectric.buildActivity(UpgradeWrapperActivity::class.java).setup().get()
        activity.installApk(bean)
        val jobs = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
        // single() also fails unless exactly one job is pending.
        assertEquals(UpgradeVersionService::class.java.name, jobs.single().service.className)

        // The job's work: the package is fetched and, its MD5 matching the offer, announced.
        EventBus.getDefault().register(this)
        val service = Robolectric.buildService(UpgradeVersionService::class.java).create().get()
        // The work intent carries the "upgrade" action and the checked setting bean under
        // "extra1".
        val work = Intent(app, UpgradeVersionService::class.java).setAction("upgrade").putExtra("extra1", bean)
        // onHandleWork is not public, so it is made accessible and invoked directly instead of
        // through the job scheduler.
        UpgradeVersionService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, work)
        idleUntil("download") { downloads.isNotEmpty() }
        // The saved file must hold exactly the bytes the server routes serve.
        assertArrayEquals(home.apk, File(downloads.single().filePath!!).readBytes())

        // A package that does not match the offered MD5 is refused.
        downloads.clear()
        // Changes the served bytes but not the offered MD5, so the checksum no longer matches.
        home.apk = "tampered".toByteArray()
        UpgradeVersionService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, work)
        assertTrue(downloads.isEmpty())
        // A refused package also leaves no file at the service's apk path.
        assertTrue(!File(service.apkFilePath()).exists())
    }
}
