/*
 * Hosts the assign screen. It gets AssignViewModel through Hilt and, from onCreate, collects
 * assignExit in lifecycleScope. It finishes the activity as soon as assignExit yields true, and
 * collection stops when the lifecycle ends.
 */
package norsaria.driver.mobileapp.ui.assign

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class AssignActivity : Hilt_AssignActivity() {
    val viewModel: AssignViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            viewModel.assignExit.collect { if (it) finish() }
        }
    }
}
