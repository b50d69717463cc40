// Stand-in for the OpenVPN engine (ics-openvpn), which needs a device and a remote server: the
// engine's shared settings file.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences("openvpn_prefs", Context.MODE_PRIVATE);
    }
}
