/*
 * Builds a WireGuard config from the server's template, wraps it in a WireGuardTunnel and asks
 * that tunnel to go up or down. setProperties must run first, because generateConfig reads
 * context, server and vpnProperties. The template gets the client key, optional per-app include or
 * exclude lines and, when local traffic is allowed, computed allowed IPs. It is then parsed into
 * generatedConfig. The wg-quick text is saved on CONNECTED and read back when generation fails or
 * on always-on starts. Status changes reach WireGuardVPNService as foreground-service intents.
 */
package com.lorrovia.sdk.android.wireguard

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.lorrovia.sdk.android.AtomManager
import com.lorrovia.sdk.android.ConnectionDetails
import com.lorrovia.sdk.android.VPNProperties
import com.lorrovia.sdk.android.common.Common
import com.lorrovia.sdk.android.data.model.speedtest.Server
import com.lorrovia.sdk.android.di.scopes.Singleton
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.BadConfigException
import com.wireguard.config.Config
import de.blinkt.openvpn.core.NetworkUtils
import de.blinkt.openvpn.core.ProfileManager
import inet.ipaddr.IPAddressString
import inet.ipaddr.ipv4.IPv4Address
import inet.ipaddr.ipv4.IPv4AddressSeqRange
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.Vector
import kotlin.text.Charsets

@Singleton
class WireGuardVPNConfiguration {
    /**
     * These stay null until setProperties assigns them.
     */
    private var context: Context? = null
    private var server: Server? = null
    /**
     * Set only when a start method gets a non-null config. Reading it earlier throws, which
     * updateNotification catches.
     */
    lateinit var generatedConfig: Config
    /**
     * Replaced on every applyConfigToTunnel. Readers such as the traffic source see whichever
     * tunnel is current.
     */
    var tunnel: WireGuardTunnel? = null
        private set
    private var vpnProperties: VPNProperties? = null
    private var wireGuardStateChangeListener: WireguardStateChangeListener? = null

    /**
     * The new tunnel starts as DOWN with the current listener. Any earlier tunnel object is
     * replaced without being brought down here.
     */
    private fun applyConfigToTunnel(config: Config) {
        tunnel = WireGuardTunnel(
                WIREGUARD_TUNNEL_NAME,
                config,
                Tunnel.State.DOWN,
                wireGuardStateChangeListener
        )
        Common.printTestLog("Generating config: " + config.toWgQuickString())
    }

    private fun calculateAllowedIps(excludedIps: List<String>): String {
        // Parse the excluded IP/CIDRs
        val seqSequence: Sequence<IPv4Address> = excludedIps
                .asSequence()
                .map { IPAddressString(it).getAddress() }
                .filter { it.isIPv4() }
                .map { it as IPv4Address }

// Start with the full range of IPv4 addresses
        var remainingAddresses: List<IPv4AddressSeqRange> =
                listOf(IPv4AddressSeqRange(IPv4Address(0), IPv4Address(byteArrayOf(-1, -1, -1, -1))))

        for (seq in seqSequence) {
            remainingAddresses = removeIpFromRanges(remainingAddresses, seq)
        }

        var newSet: MutableList<IPv4Address> = mutableListOf()
        for (range in remainingAddresses) {
            val iter = range.spanWithPrefixBlocks()
            newSet.addAll(iter)
        }

        // If any loopback block is still allowed, re-compute with 127.0.0.0/8 excluded as well
        if (newSet.isNotEmpty() && newSet.any { it.toCanonicalString().startsWith("127.") }) {
            val loopback = IPAddressString("127.0.0.0/8").getAddress() as IPv4Address
            // This subtracts from remainingAddresses, not from newSet, so the blocks are spanned
            // again from scratch.
            val recalculated = removeIpFromRanges(remainingAddresses, loopback)
            val newSet2 = mutableListOf<IPv4Address>()
            for (range in recalculated) {
                val iter = range.spanWithPrefixBlocks()
                newSet2.addAll(iter)
            }
            newSet = newSet2.toMutableList()
        }

        var sb = newSet.joinToString(", ") { it.toCanonicalString() }

        // Always route the global unicast IPv6 range through the tunnel
        sb += ", 2000::/3"

        return sb
    }

    /**
     * Any exception falls back to the last saved config, including a missing template or private
     * key hit by the !! operators. In that case null is returned only if nothing usable was saved.
     */
    private fun generateConfig(server: Server?): Config? {
        try {
            // Every "{clientPrivateKey}" placeholder in the server's template is replaced with the
            // key from vpnProperties.
            val configStr = server?.wireguardConfiguration!!.replace(
                "{clientPrivateKey}",
                vpnProperties?.wireguardPrivateKey!!
            )
            var updatedConfig: String

            if (vpnProperties!!.isSplitTunnelingEnabled) {
                val vpnProfile = ProfileManager.getInstance(context)
                    .getProfileByName(AtomManager.PROFILE_NAME)
                // The brackets are stripped from the collection's text form, so "[a, b]" becomes
                // "a, b".
                val allowList = vpnProfile.mAllowedAppsVpn.toString()
                val replaceString =
                    allowList.replace("[", "").replace("]", "")

                // String.replace hits every "[Peer]", so the line is inserted before each peer
                // header. That puts it at the end of the section above each header.
                updatedConfig = configStr.replace(
                    "[Peer]",
                    "IncludedApplications = " + replaceString + "\n" + "[Peer]"
                )

                ConnectionDetails.getConnectionDetails()
                    .isSplitTunnelingEnabled = true
            } else if (vpnProperties!!.isReverseSplitTunnelingEnabled) {
                // Reverse split tunneling uses the same allowed-apps list, but writes it as
                // ExcludedApplications.
                val vpnProfile = ProfileManager.getInstance(context)
                    .getProfileByName(AtomManager.PROFILE_NAME)

                val allowList: String = vpnProfile.mAllowedAppsVpn.toString()

                val allowList2: String = (vpnProfile.mAllowedAppsVpn.toString())
                val replaceString2: String =
                    allowList2.replace("[", "").replace("]", "")

                ConnectionDetails.getConnectionDetails()
                    .isReverseSplitTunnelingEnabled = true
                updatedConfig = configStr.replace(
                    "[Peer]",
                    "ExcludedApplications = " + replaceString2 + "\n" + "[Peer]"
                )
            } else {
                updatedConfig = configStr
            }

            if (vpnProperties != null && vpnProperties!!.isAllowedLocalNetworkTraffic) {
                val excludedIPs: String = getExcludedIPs()
                updatedConfig = updatedConfig.replace("0.0.0.0/0", excludedIPs)
            }

            // The text is stored before parsing, so it is kept even if Config.parse then fails.
            vpnProperties?.lastWireGuardConfiguration = updatedConfig

            return Config.parse(
                ByteArrayInputStream(
                    updatedConfig.toByteArray(
                        Charsets.UTF_8
                    )
                )
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
            return getLastDialedConfiguration(AtomManager.getAppInstance()!!)
        }
    }

    private fun getExcludedIPs(): String {
        // Get local networks
        val excludedIPs: MutableList<String> = ArrayList()
        val localNetworks: Vector<String> =
            NetworkUtils.getLocalNetworks(context, false)
        excludedIPs.addAll(localNetworks)

        // Calculate allowed IPs
        return calculateAllowedIps(excludedIPs)
    }

    /**
     * Reads the wg-quick text saved under "lastSavedWireGuardConfig". It returns null when nothing
     * is stored or the text fails to parse.
     */
    private fun getLastDialedConfiguration(context: Context): Config? {
        val data: String? = Common.getSaveData(context, "lastSavedWireGuardConfig")
        if (!TextUtils.isEmpty(data)) {
            try {
                val `is`: ByteArrayInputStream = ByteArrayInputStream(data!!.toByteArray(Charsets.UTF_8))
                return Config.parse(`is`)
            } catch (exception: IOException) {
                exception.printStackTrace()
            } catch (badConfigException: BadConfigException) {
                badConfigException.printStackTrace()
            }
        }
        return null
    }

    private fun removeIpFromRanges(
        currentRanges: List<IPv4AddressSeqRange>,
        ip: IPv4Address
    ): List<IPv4AddressSeqRange> {
        val rangeToRemove = ip.toPrefixBlock().toSequentialRange()
        val newRanges: MutableList<IPv4AddressSeqRange> = mutableListOf()
        // Ranges for which overlaps is false are kept unchanged.
        for (range in currentRanges) {
            if (range.overlaps(rangeToRemove)) {
                // Remove the overlapping portion and add resulting ranges
                val removedParts = range.subtract(rangeToRemove)
                removedParts.forEach { newRanges.add(it) }
            } else {
                // No overlap, keep the original range
                newRanges.add(range)
            }
        }
        return newRanges
    }

    /**
     * The same key is read by getLastDialedConfiguration, so a later always-on start reuses this
     * exact config.
     */
    private fun saveLastDialedConfiguration(generatedConfig: Config) {
        Common.saveData(
                this.context,
                "lastSavedWireGuardConfig",
                generatedConfig.toWgQuickString()
        )
    }

    private fun startService(context: Context, intent: Intent) {
        context.startForegroundService(intent)
    }

    /**
     * Only queues the change on the controller's scope, so the state is not yet applied when this
     * returns.
     */
    fun onTunnelStateChanged(state: Tunnel.State) {
        tunnel?.changeState(state)
    }

    fun setProperties(
            context: Context,
            server: Server?,
            vpnProperties: VPNProperties?,
            wireGuardStateChangeListener: WireguardStateChangeListener?
    ) {
        this.context = context
        this.server = server
        this.vpnProperties = vpnProperties
        this.wireGuardStateChangeListener = wireGuardStateChangeListener
    }

    /**
     * The tunnel name is set before applyConfigToTunnel so the new tunnel takes the profile name.
     * On a null config the CONNECTING notification has already been sent, and nothing else
     * happens.
     */
    fun startWireGuard() {
        updateNotification("CONNECTING")
        val config = generateConfig(server)
        Common.printTestLog("generrated config: $config")
        if (config != null) {
            generatedConfig = config
            WIREGUARD_TUNNEL_NAME = AtomManager.PROFILE_NAME
            applyConfigToTunnel(generatedConfig)
            onTunnelStateChanged(Tunnel.State.UP)
        }
    }

    /**
     * The tunnel name is not reset here. It keeps "Atom" unless startWireGuard already ran in this
     * process.
     */
    fun startWireGuardFromAlwaysOn() {
        updateNotification("CONNECTING")
        val config = getLastDialedConfiguration(AtomManager.getAppInstance())
        Common.printTestLog("generrated config: $config")
        if (config != null) {
            generatedConfig = config
            applyConfigToTunnel(generatedConfig)
            onTunnelStateChanged(Tunnel.State.UP)
        }
    }

    fun stopWireGuard() {
        if (tunnel == null) return
        onTunnelStateChanged(Tunnel.State.DOWN)
    }

    /**
     * The listener is cleared on the current tunnel too, so its later state changes stop being
     * forwarded.
     */
    fun unRegisterWireGuardStateChangeListener(){
        this.wireGuardStateChangeListener = null
        tunnel?.wireGuardStateChangeListener = wireGuardStateChangeListener
    }

    /**
     * Returns early without AtomManager instances. A status not matched below leaves the intent
     * without an action, but the service is still started.
     */
    fun updateNotification(vpnStatus: String) {
        if (AtomManager.getInstance() == null || AtomManager.getAppInstance() == null)
            return

        val context: Context = AtomManager.getAppInstance().applicationContext
        val intent = Intent(context, WireGuardVPNService::class.java)

        when (vpnStatus) {
            "CONNECTED" -> {
                intent.action = "WIREGUARD_CONNECTED"
                try {
                    // A config is persisted only when the connection is reported as connected.
                    saveLastDialedConfiguration(generatedConfig!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "DISCONNECTING" -> {
                intent.action = "WIREGUARD_DISCONNECTING"
            }
            "CONNECTING" -> {
                intent.action = "WIREGUARD_CONNECTING"
            }
            "DISCONNECTED" -> {
                intent.action = "WIREGUARD_DISCONNECTED"
            }

        }
        ContextCompat.startForegroundService(context, intent)
    }


    companion object {
        /**
         * Shared by every instance and changed by startWireGuard, so tunnels built later reuse the
         * last profile name.
         */
        private var WIREGUARD_TUNNEL_NAME = "Atom"
    }
}
