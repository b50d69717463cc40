/*
 * Helpers the Robolectric screen tests share. startServers boots three local HTTP servers on free
 * ports and publishes their URLs as system properties, so it has to run before the app reads those
 * properties, and stopServers runs the stop actions it recorded. startMain and openSection drive
 * MainActivity and move the main looper's clock forward with idle.
 */
package code

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import code.network.backend.BackendServer
import code.ui.main.MainActivity
import com.belreren.R
import com.lorrovia.atomapi.AtomApiServer
import com.telriro.premiumhelper.serverdriven.server.PaywallServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/**
 * What the screen tests share: the stand-in servers on 127.0.0.1 (port 0) with the settings that
 * point the app at them, and the app's MainActivity with a drawer row opened as the user does.
 */
object AppRun {

    /**
     * Stop actions of the running servers; empty when none run, so a second stopServers does
     * nothing.
     */
    private var servers: List<() -> Unit> = emptyList()

    /** Starts the backend (from [backendDir], else its own data), paywall and VPN API stand-ins. */
    fun startServers(backendDir: File? = null) {
        val backend = backendDir?.let { BackendServer(it) } ?: BackendServer()
        val paywall = PaywallServer()
        // Port 0 lets the system choose a free port; start returns the port chosen, which goes
        // into the URL.
        System.setProperty("app.api.base_url", "http://127.0.0.1:${backend.start(0)}/")
        System.setProperty("app.paywall.url", "http://127.0.0.1:${paywall.start(0)}/main")
        // This server returns a handle whose baseUrl is used as it is, unlike the two above that
        // give only a port.
        val vpnApi = AtomApiServer(File("stubs/atomapi-data")).start(0)
        System.setProperty("app.vpn.account_api_host", vpnApi.baseUrl())
        // Stop actions in start order: backend, paywall, VPN API.
        servers = listOf({ backend.stop() }, { paywall.stop() }, { vpnApi.stop() })
    }

    fun stopServers() {
        servers.forEach { it() }
        servers = emptyList()
    }

    /** The view [id] in [view]'s tree that is shown, if any (a tutorial's Next button, say). */
    fun shown(view: View, id: Int): View? = when {
        // Depth-first in child order, and the first shown match wins; a matching view that is
        // hidden is passed over.
        view.id == id && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(view.getChildAt(it), id) }
        else -> null
    }

    /**
     * Runs the main-looper tasks that fall due within the next seconds of simulated time.
     */
    fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** MainActivity as the splash opens it, with the screens its start opened dropped. */
    fun startMain(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("emulated/0") // the phone's shared storage, whose access the start reads
        // setup() drives create, start, resume and visible, as the system does for a launched
        // activity.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        idle(2)
        // nextStartedActivity removes the intent it returns, so the empty loop drains every screen
        // the start asked for without launching any of them.
        while (shadowOf(main).nextStartedActivity != null) { /* drop what the start opened */ }
        return main
    }

    /**
     * Opens the drawer, taps row [rowId] and closes the drawer without its slide (Robolectric draws
     * no frames); the section's fragment is committed once the drawer has closed.
     */
    fun openSection(main: MainActivity, rowId: Int): Fragment? {
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer)
        // false skips the slide animation, so the drawer state changes at once.
        drawer.openDrawer(GravityCompat.START, false)
        // !! fails the test right here when the layout has no view with rowId.
        main.findViewById<View>(rowId)!!.performClick()
        drawer.closeDrawer(GravityCompat.START, false)
        // Two seconds of looper time let the commit that follows the closed drawer happen before
        // the container is read.
        idle(2)
        return main.supportFragmentManager.findFragmentById(R.id.mainContainer)
    }
}
