/*
 * Connects an activity to a PremiumStateOwner by registering itself as a lifecycle observer and,
 * on the activity's creation, starting collection of the owner's uiState and uiEvents flows. While
 * the activity is at least STARTED, each state is passed to the renderer, and each event either
 * opens another activity or closes this one. Collection is cancelled below STARTED and restarts on
 * return.
 */
package com.telriro.premium.delegate

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.telriro.premium.base.PremiumUiEvent
import com.telriro.premium.base.PremiumUiState
import kotlinx.coroutines.launch

class PremiumUiDelegate<SS>(private val activity: ComponentActivity,
                            private val stateOwner: PremiumStateOwner<SS>,
                            private val renderer: PremiumUiRenderer<SS>) :
    DefaultLifecycleObserver {
    interface PremiumUiRenderer<SS> {
        fun showLoading()
        fun showError(error: Exception)
        fun showData(data: SS)
        companion object{
            // A renderer whose methods all do nothing, so states are still collected but only
            // events have a visible effect.
            fun <SS> empty() : PremiumUiRenderer<SS> = object : PremiumUiRenderer<SS>{
                override fun showLoading() {
                }

                override fun showError(error: Exception) {
                }

                override fun showData(data: SS) {
                }
            }
        }
    }

    init {
        // When this observer is added, it is sent the lifecycle events the activity has already
        // passed, so onCreate still runs and starts collection even if the activity was created
        // earlier.
        activity.lifecycle.addObserver(this)
    }

    // Collects UI state and one-off events while the activity is at least started.
    private fun observeFlows() {
        activity.lifecycleScope.launch {
            activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each flow gets its own child coroutine because collect suspends while the flow
                // stays active, so a second collect in the same coroutine would never begin.
                launch {
                     stateOwner.uiState.collect { state ->
                        when(state) {
                            is PremiumUiState.Loading -> renderer.showLoading()
                            is PremiumUiState.Success -> renderer.showData(state.data)
                            is PremiumUiState.Failed -> renderer.showError(state.error)
                        }
                    }
                }
                launch {
                    stateOwner.uiEvents.collect { event ->
                        when(event) {
                            is PremiumUiEvent.OpenNewScreen -> {
                                val intent = Intent(activity, event.activityClass)
                                activity.startActivity(intent)
                                // Finishing after the start removes this screen, so going back
                                // does not return to it.
                                activity.finish()
                            }
                            PremiumUiEvent.CloseScreen -> {
                                activity.finish()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // This is the only caller of observeFlows; a second call would add a duplicate pair of
        // collectors.
        observeFlows()
    }

    /**
     * The remaining overrides only delegate to the default no-op implementations.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

}
