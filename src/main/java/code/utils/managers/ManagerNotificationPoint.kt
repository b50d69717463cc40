/*
 * Keeps three process-wide LiveData flags chained together: a value put into Source is copied to
 * Enabled, and every Enabled change is copied to Point. initialize wires the forever-observers and
 * seeds Enabled from the stored preference on an IO coroutine. Each further call to initialize
 * adds another pair of observers.
 */
package code.utils.managers

import androidx.lifecycle.MutableLiveData
import code.utils.Preferences
import code.utils.interfaces.ITagImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ManagerNotificationPoint {
    companion object Static : ITagImpl {
        val Source: MutableLiveData<Boolean> = MutableLiveData()
        val Enabled: MutableLiveData<Boolean> = MutableLiveData()
        val Point: MutableLiveData<Boolean> = MutableLiveData()

        fun initialize(scope: CoroutineScope) {
            scope.launch(Dispatchers.IO) {
                Enabled.postValue(Preferences.isNotificationPointEnabled())
            }
            observeSource()
            Enabled.observeForever { onPointChanged(it) }
        }

        private fun observeSource() {
            Source.observeForever { onSourceChanged(it) }
        }

        private fun onSourceChanged(it: Boolean?) {
            copySourceToEnabled()
        }

        private fun onPointChanged(it: Boolean?) {
            copyEnabledToPoint()
        }

        private fun copyEnabledToPoint() {
            // Reads Enabled.value rather than the observed argument. Null and false both become
            // false, so Point never receives null from this chain.
            Point.postValue(Enabled.value == true)
        }

        private fun copySourceToEnabled() {
            // postValue hands the value to the main thread. If Source changes twice before that
            // happens, only the latest value reaches Enabled.
            Enabled.postValue(Source.value == true)
        }
    }
}
