package code.utils.managers.vpn.account

/** VPN account provided by the service backend. */
data class VpnAccount(
    val uuid: String,
    val username: String,
    val password: String,
    val expiresAt: Long
)
