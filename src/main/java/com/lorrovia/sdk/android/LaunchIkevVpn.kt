/*
 * Shows nothing of its own and always finishes after one pass through onActivityResult. When
 * VpnService.prepare returns null the permission is already held, so onCreate calls
 * onActivityResult directly with RESULT_OK. Otherwise the answer from the system dialog arrives
 * there. startCharon is also called from LaunchIkevVpnService, which is why it takes any Context
 * rather than this activity.
 */
package com.lorrovia.sdk.android

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import org.strongswan.android.data.VpnProfileDataSource
import org.strongswan.android.logic.CharonVpnService

/**
 * Starts the IKEv2 connection for the profile AtomManager stored (id 1): asks for the VPN
 * permission if needed, then hands the profile to the strongSwan service.
 */
class LaunchIkevVpn : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permission = VpnService.prepare(this)
        if (permission == null) {
            // Takes the same path as an approved dialog, so the start logic lives in one place.
            onActivityResult(PREPARE_VPN, RESULT_OK, null)
        } else {
            startActivityForResult(permission, PREPARE_VPN)
        }
    }

    @Deprecated("Activity result API of the platform")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this activity's own request code with an approval starts the service.
        if (requestCode == PREPARE_VPN && resultCode == RESULT_OK) {
            startCharon(this)
        }
        // Runs whether or not the user approved, so a refusal simply closes the activity without
        // starting anything.
        finish()
    }

    companion object {
        private const val PREPARE_VPN = 1

        /** Starts the strongSwan service with the stored profile; false when there is none. */
        @JvmStatic
        fun startCharon(context: android.content.Context): Boolean {
            val source = VpnProfileDataSource(context).open()
            val profile = source.getVpnProfile(1L)
            // The source is closed as soon as the profile is read. Only the returned profile
            // object is used after this.
            source.close()
            if (profile == null) return false
            // Carries the profile's id, credentials and name as extras under these exact keys. The
            // password goes into the intent as plain text.
            val intent = Intent(context, CharonVpnService::class.java)
                .putExtra("_id", profile.id)
                .putExtra("username", profile.username)
                .putExtra("password", profile.password)
                .putExtra("org.strongswan.android.MainActivity.PROFILE_NAME", profile.name)
            context.startService(intent)
            return true
        }
    }
}
