// Stand-in for the OpenVPN engine (ics-openvpn), which needs a device and a remote server: the
// random-number fixes it applies for Android 4.1-4.3; later versions need none.
package de.blinkt.openvpn.core;

public final class PRNGFixes {
    private PRNGFixes() {
    }

    /**
     * Empty here, on every Android version.
     */
    public static void apply() {
    }
}
