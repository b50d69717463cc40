/*
 * Base for receivers that need injection: onReceive builds a PresenterComponent bound to this
 * receiver, runs the shared injectBaseReceiver, and then calls the subclass's inject hook with the
 * same component.
 */
package code.jobs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import code.SuperCleanerApp
import code.di.PresenterComponent
import code.di.PresenterModule
import code.utils.interfaces.ITagImpl

abstract class BaseReceiver : BroadcastReceiver(), ITagImpl {

    abstract fun inject(presenterComponent: PresenterComponent)

    override fun onReceive(context: Context?, intent: Intent?) {
        val presenterComponent = SuperCleanerApp.appComponent
            .createPresenterComponent(PresenterModule(this))
        presenterComponent.injectBaseReceiver(this)

        inject(presenterComponent)
    }
}
