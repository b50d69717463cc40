/*
 * Persists per-location latencies in a private preferences file keyed by ISO code. Saving replaces
 * the whole set, and reading drops any entry whose value is not an Int.
 */
package code.utils.managers.vpn

import android.content.Context
import android.content.SharedPreferences

class VpnLatencyStore(context: Context) {

    private companion object {
        private const val FILE_NAME = "vpn_latency"
    }

    private val prefs: SharedPreferences =
            context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getLatencies(): Map<String, Int> {
        @Suppress("UNCHECKED_CAST")
        return (prefs.all as Map<String, *>)
                .mapNotNull { (key, value) -> (value as? Int)?.let { key to it } }
                .toMap()
    }

    fun saveLatencies(latencies: Map<String, Int>) {
        with(prefs.edit()) {
            // Clearing first removes codes that are absent from the new map; apply() then writes
            // asynchronously.
            clear()
            latencies.forEach { (isoCode, latency) -> putInt(isoCode, latency) }
            apply()
        }
    }
}
