/*
 * Shows one auto-assigned order with a countdown that ends the assignment screen when time runs
 * out. The init block reads the pending order from the shared AppCore document on the IO context
 * and publishes it with the running-order check flag. It then starts the countdown on the main
 * context. The timer lowers timerStateCheckSec once per second and plays a sound on each tick,
 * then emits event 1002 and sets assignExit. cancelJob stops both jobs, and finishAssign also
 * removes the order from the auto-assign pool.
 */
package norsaria.driver.mobileapp.ui.assign

import android.view.View

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import norsaria.driver.mobileapp.appmain.AppCore
import norsaria.driver.mobileapp.di.DefaultDispatcher
import norsaria.driver.mobileapp.di.IoDispatcher
import norsaria.driver.mobileapp.di.MainDispatcher
import norsaria.driver.mobileapp.event.AppEvent
import norsaria.driver.mobileapp.event.EventFlow
import norsaria.driver.mobileapp.event.MutableEventFlow
import norsaria.driver.mobileapp.event.asEventFlow
import norsaria.driver.mobileapp.manager.SoundManager
import norsaria.driver.mobileapp.model.OrderModel
import norsaria.driver.mobileapp.`object`.ObjLoginInfoHttp
import norsaria.driver.mobileapp.`object`.ObjOrder
import norsaria.driver.mobileapp.resources.ResourceContextService
import norsaria.driver.mobileapp.ui.assign.model.AssignRepository

@HiltViewModel
class AssignViewModel @Inject constructor(
    private val repository: AssignRepository,
    private val resourceContextService: ResourceContextService,
    @MainDispatcher private val mainContext: CoroutineContext,
    @IoDispatcher private val ioContext: CoroutineContext,
    @DefaultDispatcher private val defaultDispatcher: CoroutineContext

) : ViewModel() {
    /**
     * Null means no countdown exists yet. launchTimerJob builds a job only when this is null, and
     * cancelJob resets it so a later start builds a fresh one.
     */
    private var timerJob: Job? = null
    private var initJob: Job? = null
    /**
     * Placeholder order until init emits the real one. If there is no auto-assign order, it stays
     * this placeholder.
     */
    val selOrderItem = MutableStateFlow(OrderModel.Order(0))
    val detailView = MutableStateFlow(View.VISIBLE)
    val isRunOrders = MutableStateFlow(false)
    val runningOrders = MutableStateFlow<List<ObjOrder>>(arrayListOf())
    private val _eventFlow = MutableEventFlow<AppEvent>()
    val eventFlow: EventFlow<AppEvent> = _eventFlow.asEventFlow()
    val assignExit: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val timerStateCheckSec: MutableStateFlow<Int> = MutableStateFlow(0)
    /**
     * Copied once in init. getAddressType reads the type from appDoc itself, not from this field.
     */
    var addressViewType: Int = 0

    init {
        val order = AppCore.getInstance()?.appDoc?.mAutoAssignOrder
        initJob = viewModelScope.launch(ioContext) {
            // With no pending order, nothing is emitted and the countdown never starts.
            order?.let {
                val item = OrderModel.Order()
                item.setOrder(it)
                addressViewType = AppCore.getInstance()?.appDoc?.mAddressViewType ?: 0
                selOrderItem.emit(item)
                // single() suspends until the repository flow completes. It throws if the flow
                // gives no value or more than one.
                isRunOrders.emit(repository.runningOrderCheck.single())
                // Runs only after the order and check flag are emitted, so the countdown starts
                // with the screen data in place.
                withContext(mainContext) { startCountdown() }
            }
        }
    }

    private suspend fun updateRunningOrders(isRunningOrder: Boolean) {
        // 진행 중(상태 4~5)인 오더 목록 갱신
        if (isRunningOrder.not()) {
            // Unchecked clears the list instead of filtering the pool.
            runningOrders.emit(arrayListOf())
        } else {
            AppCore.getInstance()?.appDoc?.mRecvOrderPool?.let { pool ->
                // "4 until 6" matches only states 4 and 5. filter gives a new list, so later
                // changes to the pool do not affect the emitted list.
                val inProgress = pool.list.filter { it.state_cd in 4 until 6 }
                runningOrders.emit(inProgress)
            }
        }
    }

    /**
     * 카운트 시작
     * */
    private fun startCountdown() {
        // 기사님 배차 타임 표시
        timerStateCheckSec.value = AppCore.getInstance()?.appDoc?.mLoginInfoSyncSocket?.driver_baecha_hold_sec ?: 10

        launchTimerJob()
    }



    private fun launchTimerJob() {
        if (timerJob == null) {
            // The job is created lazily and started below. A repeated call only calls start() on
            // the existing job, which does nothing once it is running.
            timerJob = viewModelScope.launch(
                start = CoroutineStart.LAZY
            ) {
                // Example: with 3 seconds, after one second the value goes 3→2, then 2→1, then
                // 1→0, with a sound each time. It then breaks and exits. With 0 or less, it skips
                // straight to the exit event.
                if (timerStateCheckSec.value > 0) {
                    delay(1_000L)
                    while (true) {
                        timerStateCheckSec.emit(timerStateCheckSec.value - 1)
                        AppCore.getInstance()?.playSound(SoundManager.SOUND_TYPE.Counting)
                        if (timerStateCheckSec.value <= 0) {
                            break
                        }
                        delay(1_000L)
                    }
                }
                event(AppEvent.Event(1002))
                assignExit.value = true
            }
        }
        timerJob?.start()
    }

        fun cancelJob() {
            initJob?.cancel()
            // Cancels only a live timer, but always clears the reference so launchTimerJob can
            // create a new one.
            if (timerJob?.isActive == true) {
                timerJob?.cancel()
            }
            timerJob = null
        }

        fun changeDetailView() {
            // Toggles the value between VISIBLE and GONE.
            if (detailView.value == View.VISIBLE) detailView.value = View.GONE else detailView.value = View.VISIBLE
        }

        fun event(event: AppEvent) {
            viewModelScope.launch(ioContext) {
                _eventFlow.emit(event)
            }
        }

        fun finishAssign() {
            cancelJob()
            val appDoc = AppCore.getInstance()?.appDoc
            // Removes the pool entry keyed by the shown order's id, then clears the current
            // auto-assign order.
            appDoc?.mAutoAssignOrderPool?.remove(selOrderItem.value.orderId)
            appDoc?.autoAssignOrder = null
        }

        fun getAddressType(
            locateName: String, locateAddress: String, roadAddress: String,
            locateMemo: String = ""
        ): String {
            // Example: type 1 with address "A" and road "B" gives "A / B". Type 2 with an empty
            // road address falls back to "A".
            var rvAddr = when (AppCore.getInstance()?.appDoc?.mAddressViewType ?: 0) {
                0 -> locateAddress    // 기본주소
                1 -> {    // 기본주소 / 도로명
                    if (roadAddress.isNotEmpty()) "$locateAddress / $roadAddress"
                    else locateAddress
                }

                2 -> {    // 도로명 주소
                    if (roadAddress.isNotEmpty()) roadAddress
                    else locateAddress
                }

                else -> locateAddress
            }

            if (locateMemo.isNotEmpty()) {
                val companyFlag =
                    getAppCore()?.appDoc?.mLoginInfoHttp?.company_driver_app_config_flag ?: 0
                val driverFlag = getAppCore()?.appDoc?.mLoginInfoHttp?.driver_config_flag ?: 0

                // The memo is hidden only when the company flag has the hide bit and the driver
                // flag lacks the visible bit. Kotlin's infix and binds tighter than >, so each
                // mask is applied before the comparison.
                if (companyFlag and ObjLoginInfoHttp.DRIVER_APP_CONFIG_FLAG.ORDER_ARV_LOCATE_MEMO_HIDE.value > 0 &&
                    (driverFlag and ObjLoginInfoHttp.DRIVER_CONFIG_FLAG.ORDER_ARV_LOCATE_MEMO_VISIBLE.value) <= 0
                ) {
                    // 메모 숨김: 주소에서 장소명을 빼고 메모는 가려서 표시
                    if (locateAddress.replace(locateName, "").trim().isNotEmpty()) {
                        rvAddr = rvAddr.replace(locateName, "")
                    }
                    rvAddr += " *****"
                } else {
                    // 배차등록창 _ 배송지 메모 표시
                    rvAddr += " $locateMemo"
                }
            }

            // If masking or the inputs leave nothing but spaces, the place name is shown instead.
            return if (rvAddr.trim().isEmpty()) locateName else rvAddr
        }

    fun getAppCore() :AppCore? {
        return AppCore.getInstance()
    }

    fun getShopRequestTime(shopRequestTime: Int): String {
        // Example: 15 gives "요청15분".
        return "요청${shopRequestTime}분"
    }

    fun getLoginKey(): String {
        return AppCore.getInstance()?.appDoc?.loginKey ?: ""
    }

    fun ioContext() = ioContext

    fun mainContext() = mainContext

    /**
     * Saves the check state first, then rebuilds runningOrders from it on the IO context.
     */
    fun setRunningChecked(checked : Boolean) {
        viewModelScope.launch(ioContext) {
            repository.setRunningOrderCheck(checked)
            updateRunningOrders(checked)
        }
    }


}
