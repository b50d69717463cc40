/*
 * Base for IntentService subclasses. The name passed to the constructor serves as both the worker
 * thread name and the log tag. onCreate builds a presenter component from the application
 * component before any intent is handled, and subclasses supply the injection hook.
 */
package code.jobs.services

import android.app.IntentService
import android.content.Intent

import code.SuperCleanerApp
import code.di.PresenterComponent
import code.di.PresenterModule
import code.utils.tools.Tools

abstract class BaseIntentService : IntentService {

    private val tag: String

    constructor(name: String) : super(name) {
        this.tag = name
    }

    fun getTag(): String = tag

    abstract fun injectComponent(presenterComponent: PresenterComponent)

    override fun onCreate() {
        Tools.logDebug(getTag(), "onCreate()")

        super.onCreate()

        // Create dagger Injection Object
        val component = SuperCleanerApp.appComponent.createPresenterComponent(
            PresenterModule(this)
        )
        // The shared base injection runs first, and then the subclass hook receives the same
        // component instance, so subclass injection can rely on base fields already being set.
        component.injectBaseIntentService(this)
        injectComponent(component)
        // Create dagger Injection Object End
    }

    override fun onHandleIntent(intent: Intent?) {
        Tools.logDebug(getTag(), "onHandleIntent()")
    }

}
