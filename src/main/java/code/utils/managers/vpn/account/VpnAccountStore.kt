package code.utils.managers.vpn.account

import android.content.Context
import androidx.core.content.edit

/** Persistent storage of the provisioned [VpnAccount]. */
class VpnAccountStore(context: Context) {
    private companion object {
        const val KEY_UUID = "uuid"
        const val KEY_USERNAME = "username"
        const val KEY_PASSWORD = "password"
        const val KEY_EXPIRES_AT = "expires_at"
        const val KEY_GENERATION = "generation"
        const val KEY_STALE = "stale"
    }

    /**
     * One account per app install. A second uuid overwrites the first.
     */
    private val prefs = context.getSharedPreferences("vpn_account", Context.MODE_PRIVATE)

    /**
     * Generation suffix of the device uuid. Bumped when a recovery has no username,
     * so a new uuid is generated.
     */
    var generation: Int
        get() = prefs.getInt(KEY_GENERATION, 0)
        set(value) = prefs.edit { putInt(KEY_GENERATION, value) }

    /**
     * Persisted stale flag set by markStale; a stale account is synced again.
     * Cleared on the next successful account save.
     */
    var isStale: Boolean
        get() = prefs.getBoolean(KEY_STALE, false)
        set(value) = prefs.edit { putBoolean(KEY_STALE, value) }

    /**
     * Returns null when the stored account belongs to another uuid or lacks credentials. A missing
     * expiry reads as 0, which counts as expired.
     */
    fun loadAccount(uuid: String): VpnAccount? {
        // Only the account stored for this uuid
        if (prefs.getString(KEY_UUID, null) != uuid) return null
        return VpnAccount(
            uuid = uuid,
            username = prefs.getString(KEY_USERNAME, null) ?: return null,
            password = prefs.getString(KEY_PASSWORD, null) ?: return null,
            expiresAt = prefs.getLong(KEY_EXPIRES_AT, 0)
        )
    }

    fun saveAccount(account: VpnAccount) {
        // All fields and the stale flag are written in one edit, so a reader never sees a mixed
        // account.
        prefs.edit {
            putString(KEY_UUID, account.uuid)
            putString(KEY_USERNAME, account.username)
            putString(KEY_PASSWORD, account.password)
            putLong(KEY_EXPIRES_AT, account.expiresAt)
            // Fresh credentials clear the stale flag.
            putBoolean(KEY_STALE, false)
        }
    }
}
