package norsaria.driver.mobileapp.ui.assign

import android.os.Looper

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

import norsaria.driver.mobileapp.appmain.AppCore
import norsaria.driver.mobileapp.event.AppEvent
import norsaria.driver.mobileapp.`object`.ObjLoginInfoSyncSocket
import norsaria.driver.mobileapp.`object`.ObjOrder

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
class AssignActivityTest {
    private val appDoc get() = AppCore.getInstance()!!.appDoc
    private val mainLooper get() = shadowOf(Looper.getMainLooper())
    private val tones get() = ShadowToneGenerator.getPlayedTones().size

    // Puts the offer into appDoc, launches the screen and waits until init's IO part hands the countdown to the main looper.
    private fun launchOffer(orderId: Long = 7, holdSec: Int? = null): AssignActivity {
        appDoc.mAutoAssignOrder = ObjOrder(order_id = orderId)
        holdSec?.let { appDoc.mLoginInfoSyncSocket = ObjLoginInfoSyncSocket(it) }
        return launch(true)
    }

    private fun launch(awaitCountdown: Boolean): AssignActivity {
        val activity = Robolectric.buildActivity(AssignActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + if (awaitCountdown) 5_000 else 300
        while (mainLooper.isIdle && System.currentTimeMillis() < deadline) Thread.sleep(5)
        mainLooper.idle()
        return activity
    }

    private fun tick(seconds: Long) = mainLooper.idleFor(seconds, TimeUnit.SECONDS)

    private fun nextEvent(activity: AssignActivity, waitMs: Long = 5_000) =
        runBlocking { withTimeoutOrNull(waitMs) { activity.viewModel.eventFlow.first() } }

    @Test
    fun offerSelectsOrderAndCountsDownWithSoundToExit() {
        appDoc.mAddressViewType = 2
        val activity = launchOffer(holdSec = 3)
        val vm = activity.viewModel
        assertEquals(7L, vm.selOrderItem.value.orderId)
        assertEquals(2, vm.addressViewType)
        assertEquals(3, vm.timerStateCheckSec.value)
        tick(2)
        assertEquals(1, vm.timerStateCheckSec.value)
        assertEquals(2, tones)
        assertFalse(vm.assignExit.value)
        tick(1)
        assertEquals(3, tones)
        assertEquals(AppEvent.Event(1002), nextEvent(activity))
        assertTrue(vm.assignExit.value)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun holdDefaultsToTenAndZeroExitsAtOnce() {
        assertEquals(10, launchOffer().viewModel.timerStateCheckSec.value)
        val activity = launchOffer(holdSec = 0)
        assertEquals(AppEvent.Event(1002), nextEvent(activity))
        assertTrue(activity.isFinishing)
        assertEquals(0, tones)
    }

    @Test
    fun noOrderSelectsNothingAndNeverCounts() {
        val activity = launch(false)
        tick(15)
        assertEquals(0L, activity.viewModel.selOrderItem.value.orderId)
        assertFalse(activity.viewModel.assignExit.value)
        assertEquals(0, tones)
    }
}
