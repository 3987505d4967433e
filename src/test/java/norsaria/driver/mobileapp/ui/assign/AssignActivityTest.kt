/*
 * Robolectric tests drive AssignActivity through the shared AppDoc. Each test seeds AppDoc fields,
 * launches the activity, then moves the paused main looper's clock forward to step the countdown.
 * They check the view model's state, tones played and events emitted. nextEvent blocks on the
 * event flow with a timeout and returns null when nothing arrives.
 */
package norsaria.driver.mobileapp.ui.assign

import android.os.Looper

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

import norsaria.driver.mobileapp.appmain.AppCore
import norsaria.driver.mobileapp.event.AppEvent
import norsaria.driver.mobileapp.`object`.ObjLoginInfoHttp
import norsaria.driver.mobileapp.`object`.ObjLoginInfoSyncSocket
import norsaria.driver.mobileapp.`object`.ObjOrder
import norsaria.driver.mobileapp.`object`.ObjOrderPool

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
class AssignActivityTest {
    /**
     * The non-null assertion relies on DriverApplication having called AppCore.create(), which
     * happens when Robolectric builds the application for the test.
     */
    private val appDoc get() = AppCore.getInstance()!!.appDoc
    private val mainLooper get() = shadowOf(Looper.getMainLooper())
    /**
     * Running total of tones recorded by the shadow, so assertions compare counts within one test.
     */
    private val tones get() = ShadowToneGenerator.getPlayedTones().size

    /**
     * Seeds order 7 as the auto-assigned order. It sets hold seconds only when holdSec is given
     * and otherwise leaves any earlier value in AppDoc.
     */
    private fun launchOffer(holdSec: Int? = null): AssignActivity {
        appDoc.mAutoAssignOrder = ObjOrder(order_id = 7)
        holdSec?.let { appDoc.mLoginInfoSyncSocket = ObjLoginInfoSyncSocket(it) }
        return launch(true)
    }

    // Launches the screen, then runs what init hands to the main looper.
    private fun launch(awaitCountdown: Boolean): AssignActivity {
        val activity = Robolectric.buildActivity(AssignActivity::class.java).setup().get()
        // Polls on real time, up to 5 s when a countdown is expected or 300 ms otherwise, until
        // work is queued on the main looper. If nothing is queued it just times out.
        waitFor(if (awaitCountdown) 5_000 else 300) { !mainLooper.isIdle }
        mainLooper.idle()
        return activity
    }

    /**
     * idleFor advances the paused looper's clock and runs tasks that fall due, so tick(2) covers
     * two seconds of fake time without real waiting.
     */
    private fun tick(seconds: Long) = mainLooper.idleFor(seconds, TimeUnit.SECONDS)

    /**
     * Sleeps in 5 ms steps; the final call rechecks the condition, so it returns true if the
     * condition held at the deadline.
     */
    private fun waitFor(ms: Long = 5_000, condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + ms
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(5)
        return condition()
    }

    /**
     * Takes the first queued event; withTimeoutOrNull turns "nothing within waitMs" into null,
     * which tests use to show an event was consumed or never sent.
     */
    private fun nextEvent(activity: AssignActivity, waitMs: Long = 5_000) =
        runBlocking { withTimeoutOrNull(waitMs) { activity.viewModel.eventFlow.first() } }

    /**
     * With a hold of 3 the counter reads 1 after two ticks, with two tones. The third tick brings
     * a third tone, event 1002 and a finishing activity.
     */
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

    /**
     * With no sync login info the counter starts at 10. A hold of 0 emits event 1002 and finishes
     * the activity at once.
     */
    @Test
    fun holdDefaultsToTenAndZeroExitsAtOnce() {
        assertEquals(10, launchOffer().viewModel.timerStateCheckSec.value)
        val activity = launchOffer(holdSec = 0)
        assertEquals(AppEvent.Event(1002), nextEvent(activity))
        assertTrue(activity.isFinishing)
        // The first launch's ten-second countdown is never ticked, so it adds no tones either.
        assertEquals(0, tones)
    }

    /**
     * With no auto-assigned order, 15 ticked seconds give order id 0, no exit and no tone.
     */
    @Test
    fun noOrderSelectsNothingAndNeverCounts() {
        val activity = launch(false)
        tick(15)
        assertEquals(0L, activity.viewModel.selOrderItem.value.orderId)
        assertFalse(activity.viewModel.assignExit.value)
        assertEquals(0, tones)
    }

    /**
     * Calling finishAssign before any tick keeps the counter at 2 and sends no event. It also
     * removes order 7 from the pool, leaving 8, and clears the auto-assigned order.
     */
    @Test
    fun finishAssignStopsCountdownAndClearsOrder() {
        appDoc.mAutoAssignOrderPool = ObjOrderPool().apply { list += ObjOrder(7); list += ObjOrder(8) }
        val activity = launchOffer(holdSec = 2)
        activity.viewModel.finishAssign()
        tick(3)
        assertEquals(2, activity.viewModel.timerStateCheckSec.value)
        assertNull(nextEvent(activity, 300))
        assertEquals(listOf(8L), appDoc.mAutoAssignOrderPool!!.list.map { it.order_id })
        assertNull(appDoc.mAutoAssignOrder)
    }

    /**
     * The received pool holds state codes 3 to 6, of which only 4 and 5 appear as running orders.
     * A second launch's view model sees the checked choice as true.
     */
    @Test
    fun runningOrdersKeepStatesFourAndFiveAndChoiceComesBack() {
        appDoc.mRecvOrderPool = ObjOrderPool().apply { (3..6).forEach { list += ObjOrder(it.toLong(), it) } }
        val vm = launchOffer().viewModel
        vm.setRunningChecked(true)
        // Polled rather than read at once, since the list may fill after setRunningChecked
        // returns.
        assertTrue(waitFor { vm.runningOrders.value.isNotEmpty() })
        assertEquals(listOf(4, 5), vm.runningOrders.value.map { it.state_cd })
        assertTrue(launchOffer().viewModel.isRunOrders.value)
        vm.setRunningChecked(false)
        assertTrue(waitFor { vm.runningOrders.value.isEmpty() })
    }

    /**
     * Expected addresses per view type: 0 gives the base, 1 adds " / " and the road, and 2 gives
     * the road alone. An empty road falls back to the base, and an empty base gives the first
     * argument. A memo is appended after a space.
     */
    @Test
    fun addressFollowsViewTypeAndMemoFlags() {
        val vm = launch(false).viewModel
        // The view type is written to AppDoc after launch, so these checks rely on getAddressType
        // reading it at each call.
        fun address(type: Int, road: String = "R", memo: String = "", base: String = "P A"): String {
            appDoc.mAddressViewType = type
            return vm.getAddressType("P", base, road, memo)
        }
        assertEquals("P A", address(0))
        assertEquals("P A / R", address(1))
        assertEquals("P A", address(1, road = ""))
        assertEquals("R", address(2))
        assertEquals("P A", address(2, road = ""))
        assertEquals("P", address(0, base = ""))
        assertEquals("P A m", address(0, memo = "m"))
        val hide = ObjLoginInfoHttp.DRIVER_APP_CONFIG_FLAG.ORDER_ARV_LOCATE_MEMO_HIDE.value
        // The company hide flag alone masks the memo as asterisks; adding the driver's visible
        // flag shows it again.
        appDoc.mLoginInfoHttp = ObjLoginInfoHttp(company_driver_app_config_flag = hide)
        assertEquals(" A *****", address(0, memo = "m"))
        assertEquals("P *****", address(0, memo = "m", base = "P"))
        appDoc.mLoginInfoHttp = ObjLoginInfoHttp(hide, ObjLoginInfoHttp.DRIVER_CONFIG_FLAG.ORDER_ARV_LOCATE_MEMO_VISIBLE.value)
        assertEquals("P A m", address(0, memo = "m"))
    }

    /**
     * detailView toggles between 8 and 0, and a null login key reads as an empty string. An event
     * sent through event() is collected once, and a second wait times out.
     */
    @Test
    fun screenHelpersAndEventsReachTheCollectorOnce() {
        val activity = launch(false)
        val vm = activity.viewModel
        vm.changeDetailView()
        assertEquals(8, vm.detailView.value)
        vm.changeDetailView()
        assertEquals(0, vm.detailView.value)
        assertEquals("요청15분", vm.getShopRequestTime(15))
        assertEquals("", vm.getLoginKey())
        appDoc.loginKey = "key"
        assertEquals("key", vm.getLoginKey())
        vm.event(AppEvent.Event(5))
        assertEquals(AppEvent.Event(5), nextEvent(activity))
        assertNull(nextEvent(activity, 300))
    }
}
