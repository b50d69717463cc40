// Stand-in for the OpenVPN engine (ics-openvpn), which needs a device and a remote server: the
// background starter used when no activity is visible; the VPN permission must already be held.
package de.blinkt.openvpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import de.blinkt.openvpn.core.OpenVPNService;

public class LaunchVPNService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(LaunchVPN.EXTRA_KEY)) {
            Intent start = new Intent(this, OpenVPNService.class);
            start.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, intent.getStringExtra(LaunchVPN.EXTRA_KEY));
            startService(start);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
