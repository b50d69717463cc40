/*
 * Holds one ServiceController for OpenVPNService. The constructor registers that instance's binder
 * for the SDK's bind intent and creates the service. runStarted() then drains the shadow
 * application's queues of started activities and started services and runs every component from
 * the OpenVPN package. Starts of OpenVPNService itself go to the same instance, so the profile it
 * is started with and the binder used to stop it belong to one object. Callers invoke runStarted()
 * again and again while waiting, and it hands back the activities it did not run.
 */
package code.utils.managers.vpn

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import de.blinkt.openvpn.core.OpenVPNService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Robolectric starts and binds no services by itself: this runs the OpenVPN engine as the system
 * would, one service instance that the SDK both starts (with the profile) and binds (to stop it).
 */
class OpenVpnEngine(private val app: Application) {
    /**
     * Built here but only created in init; get() already returns the instance whose binder is
     * registered below.
     */
    private val service: ServiceController<OpenVPNService> = Robolectric.buildService(OpenVPNService::class.java)

    /** Made before the SDK initialises (create() runs the main looper): its bind then gets this service's binder. */
    init {
        val bind = Intent(app, OpenVPNService::class.java).setAction(OpenVPNService.START_SERVICE)
        // The binder comes from onBind on the same instance that later start commands reach, so
        // stopping through the binding stops the running tunnel.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            bind, ComponentName(app, OpenVPNService::class.java), service.get().onBind(bind),
        )
        service.create()
    }

    /** Runs the engine's activities and services started since the last call; returns the other started activities. */
    fun runStarted(): List<Intent> {
        val others = mutableListOf<Intent>()
        // generateSequence stops at the first null, so the queue is emptied, and an activity
        // popped here is no longer seen by a later nextStartedActivity call.
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { intent ->
            val name = intent.component?.className.orEmpty()
            @Suppress("UNCHECKED_CAST")
            if (name.startsWith("de.blinkt.openvpn")) Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
            else others.add(intent)
        }
        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            val name = intent.component?.className.orEmpty()
            @Suppress("UNCHECKED_CAST")
            when {
                // Start commands all go to the one instance, with flags 0 and start id 1 every
                // time.
                name == OpenVPNService::class.java.name -> service.withIntent(intent).startCommand(0, 1)
                // Other OpenVPN services get a new instance on every start; services from other
                // packages are dropped unseen.
                name.startsWith("de.blinkt.openvpn") -> Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create().startCommand(0, 1)
            }
        }
        return others
    }
}
