// Stand-in for the OpenVPN engine (ics-openvpn), which needs a device and a remote server: the
// activity that asks for the VPN permission and starts the service with a stored profile.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";
    private static final int START_VPN_PROFILE = 70;

    private VpnProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY));
        if (profile == null) {
            finish();
            return;
        }
        Intent permission = VpnService.prepare(this);
        if (permission == null) {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        } else {
            startActivityForResult(permission, START_VPN_PROFILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != START_VPN_PROFILE) return;
        if (resultCode == RESULT_OK) {
            Intent start = new Intent(this, OpenVPNService.class);
            start.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.getUUIDString());
            startService(start);
        } else {
            VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        finish();
    }
}
