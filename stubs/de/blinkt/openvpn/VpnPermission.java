// Stand-in for the OpenVPN engine (ics-openvpn), which needs a device and a remote server: the
// activity that asks the system for the VPN permission and reports the answer to its caller
// (RESULT_OK when granted, RESULT_CANCELED otherwise).
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

public class VpnPermission extends Activity {
    private static final int REQUEST_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent permission = VpnService.prepare(this);
        if (permission == null) {
            setResult(RESULT_OK);
            finish();
        } else {
            startActivityForResult(permission, REQUEST_PERMISSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
