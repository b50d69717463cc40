/*
 * Checks the gate on the VPN row when free VPN is switched off and no premium is held. The nested
 * shadow makes Preferences report free VPN as disabled for the whole class, so
 * RemoteConfUtils.hasVpnAccess is already false before MainActivity exists. The test then builds
 * MainActivity, clears whatever activities its start-up launched, and clicks the row. It checks
 * that no SectionVPNFragment was attached and that the next started activity comes from the
 * premium library's package.
 */
package code.ui.main_section_vpn

import android.os.Looper
import code.ui.main.MainActivity
import code.ui.main_section_vpn._self.SectionVPNFragment
import code.utils.RemoteConfUtils
import com.belreren.R
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The VPN row's gate: with free VPN switched off, a user without premium has no VPN access, and
 * the row opens the premium offer instead of the VPN section.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VpnSectionGateTest.ShadowFreeVpnOff::class], instrumentedPackages = ["code.utils.Preferences"])
class VpnSectionGateTest {

    /** The test's own setting: free VPN switched off (the shipped build has it on). */
    @Implements(className = "code.utils.Preferences\$Static")
    class ShadowFreeVpnOff {
        /**
         * Robolectric runs this body in place of the real method of the nested Static class. The
         * class only gets this shadow because instrumentedPackages lists Preferences, so the test
         * depends on that entry.
         */
        @Implementation
        fun isFreeVpnDisabled(): Boolean = true
    }

    @Test
    fun withoutVpnAccessTheRowOpensTheUpsellNotTheSection() {
        assertFalse(RemoteConfUtils.hasVpnAccess())
        ShadowEnvironment.addExternalDir("emulated/0") // the phone's shared storage
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Two seconds of looper time let the work that start-up posts or delays run before the row
        // is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Pops every activity recorded during start-up, so the first one read after the click can
        // only be the one the row launched.
        while (shadowOf(main).nextStartedActivity != null) Unit

        main.findViewById<android.view.View>(R.id.rlSectionVpnNav)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertTrue(main.supportFragmentManager.fragments.none { it is SectionVPNFragment })
        val offer = shadowOf(main).nextStartedActivity
        assertNotNull("the premium offer opens", offer)
        // The message joins package and class name, so a failure shows which activity the row
        // actually opened.
        assertTrue(offer.component!!.packageName + offer.component!!.className, offer.component!!.className.startsWith("com.telriro"))
    }
}
