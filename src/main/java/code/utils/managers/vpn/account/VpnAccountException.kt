package code.utils.managers.vpn.account

/**
 * Failure while provisioning a VPN account. [reason] guides the reaction, see [VpnAccountProvider.getAccount].
 */
class VpnAccountException(
    val reason: Reason,
    val code: Int = -1,
    message: String? = null,
    /** Username from the error response body, if any. */
    val username: String? = null,
    cause: Throwable? = null
) : Exception(message, cause) {

    /**
     * In getAccount, REJECTED always propagates. NETWORK and UNAVAILABLE fall back to a cached
     * account that is neither stale nor expired.
     */
    enum class Reason {
        /** Transport/network failure. */
        NETWORK,

        /** The response is not a valid API response. */
        UNAVAILABLE,

        /** The API returned an error. */
        REJECTED
    }
}
