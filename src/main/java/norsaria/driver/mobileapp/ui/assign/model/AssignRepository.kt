/*
 * Stores one boolean in the private "assign" SharedPreferences file. setRunningOrderCheck updates
 * it in memory at once and on disk in the background. runningOrderCheck reads it on each
 * collection, defaulting to false.
 */
package norsaria.driver.mobileapp.ui.assign.model

import android.content.Context

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

private const val KEY_RUNNING_ORDER_CHECK = "running_order_check"

class AssignRepository @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences("assign", Context.MODE_PRIVATE)

    /**
     * Cold flow that emits one value and completes, so a later write shows only to a new
     * collector.
     */
    val runningOrderCheck: Flow<Boolean> = flow { emit(prefs.getBoolean(KEY_RUNNING_ORDER_CHECK, false)) }

    fun setRunningOrderCheck(check: Boolean) {
        prefs.edit().putBoolean(KEY_RUNNING_ORDER_CHECK, check).apply()
    }
}
