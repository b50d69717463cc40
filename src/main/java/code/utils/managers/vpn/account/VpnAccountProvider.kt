package code.utils.managers.vpn.account

interface VpnAccountProvider {
    /**
     * @return VPN account, either cached or freshly provisioned
     * @throws VpnAccountException if account for now cannot be provided
     */
    suspend fun getAccount(): VpnAccount

    /**
     * Marks the stored account as stale, so the next getAccount provisions it again.
     */
    fun markStale()
}
