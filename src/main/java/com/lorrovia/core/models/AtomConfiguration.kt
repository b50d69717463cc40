package com.lorrovia.core.models

import com.lorrovia.core.helper.Utilities
import com.lorrovia.core.security.CoreCryptoHelper
import java.net.URL

/**
 * Represents the Atom SDK configuration settings.
 *
 * This class stores essential details required for making API calls.
 *
 * @property secretKey The authentication secret key used for making API calls.
 * @property baseUrl The base URL of the API (e.g., "https://api.example.com").
 * @property vpnInterfaceName The name of the VPN interface.
 * @property vpnRemoteIdentifier The VPN server's remote identifier (e.g., domain name).
 * @property enableWhitelisting Whether whitelisting is enabled.
 * @property isPersistVPNDetails If true, VPN connection details are stored persistently.
 * @property isAnalyticsEnabled If true, SDK analytics reporting is enabled.
 */
open class AtomConfiguration {

    /**
     * Holds the value produced by CoreCryptoHelper.encrypt in Builder; getSecretKey decrypts it on
     * every call, so the plain key is not kept in a field.
     */
    private var encryptedSecretKey : String
    /**
     * Both constructors overwrite this default, so a configuration from Builder holds null unless
     * setVpnRemoteIdentifier was called.
     */
    var vpnRemoteIdentifier : String? = "remote.example"
    var vpnInterfaceName    : String? = null
    /**
     * Stays null when built without setNotification, since only the first constructor assigns it.
     */
    var atomNotification    : AtomNotification? = null
    var isPersistVPNDetails : Boolean = false
    var isAnalyticsEnabled  : Boolean = true
    var SDKUserType         : UserType = UserType.PREMIUM

    private var isWhitelistingEnabled   : Boolean = false
    private var enableVPNPause          : Boolean = false
    private var url                     : URL? = null

    /**
     * The two constructors differ only in atomNotification; build picks one by whether a
     * notification was set.
     */
    private constructor(
        secretKey                       : String,
        baseUrl                         : URL?,
        vpnInterfaceName                : String?,
        vpnRemoteIdentifier             : String?,
        enableWhitelisting              : Boolean,
        atomNotification                : AtomNotification,
        isPersistVPNDetails             : Boolean,
        isAnalyticsEnabled              : Boolean,
        enableVPNPause                  : Boolean,
        type                            : UserType = UserType.PREMIUM
    ) {
        // Expected to be already encrypted; Builder's init replaces the plain key before build can
        // pass it here.
        this.encryptedSecretKey = secretKey
        this.url                = baseUrl
        this.isWhitelistingEnabled = enableWhitelisting
        this.vpnInterfaceName   = vpnInterfaceName
        this.vpnRemoteIdentifier= vpnRemoteIdentifier
        this.atomNotification   = atomNotification
        this.isPersistVPNDetails = isPersistVPNDetails
        this.isAnalyticsEnabled = isAnalyticsEnabled
        this.enableVPNPause     = enableVPNPause
        this.SDKUserType        = type
    }

    private constructor(
        secretKey                   : String,
        baseUrl                     : URL?,
        vpnInterfaceName            : String?,
        vpnRemoteIdentifier         : String?,
        enableWhitelisting          : Boolean,
        isPersistVPNDetails         : Boolean,
        isAnalyticsEnabled          : Boolean,
        enableVPNPause              : Boolean,
        type                        : UserType = UserType.PREMIUM
    ) {
        this.encryptedSecretKey     = secretKey
        this.url                    = baseUrl
        this.isWhitelistingEnabled  = enableWhitelisting
        this.vpnInterfaceName       = vpnInterfaceName
        this.vpnRemoteIdentifier    = vpnRemoteIdentifier
        this.isPersistVPNDetails    = isPersistVPNDetails
        this.isAnalyticsEnabled     = isAnalyticsEnabled
        this.enableVPNPause         = enableVPNPause
        this.SDKUserType            = type
    }

    /**
     * Retrieves the decrypted secret key.
     * @return The decrypted secret key as a string.
     */
    fun getSecretKey() : String = CoreCryptoHelper.decrypt(encryptedSecretKey)

    /**
     * Retrieves the base URL of the API with a trailing slash appended.
     */
    fun getBaseUrl() : String? = url?.let { Utilities.appendTrailingSlash(it) }

    /**
     * Whether the VPN pause feature is enabled.
     *
     * @return `true` if pause VPN feature is enabled, `false` otherwise.
     */
    fun isVPNPauseEnabled() : Boolean = enableVPNPause

    /**
     * A builder class for creating `AtomConfiguration` instances.
     */
    class Builder(
        // Secret key, kept encrypted until the configuration is used.
        private var secretKey           : String
    ) {
        private var baseUrl                 : URL?              = null
        private var vpnInterfaceName        : String?           = null
        private var vpnRemoteIdentifier     : String?           = null
        private var enableWhitelisting      : Boolean           = false
        private var atomNotification        : AtomNotification? = null
        private var persistVPNDetails       : Boolean           = false
        /**
         * Analytics default on; only disableAnalytics changes it, and nothing on the builder turns
         * it back on.
         */
        private var isAnalyticsEnabled      : Boolean           = true
        private var enableVPNPause          : Boolean           = false
        /**
         * Defaults to PREMIUM unless setSDKUserType is called.
         */
        private var SDKUserType             : UserType          = UserType.PREMIUM

        /**
         * Runs before any builder method, so build always passes the encrypted form to the
         * constructor.
         */
        init {
            secretKey = CoreCryptoHelper.encrypt(secretKey)
        }

        /**
         * Disables analytics data collection.
         *
         * @return The `Builder` instance with analytics disabled.
         */
        fun disableAnalytics() : Builder{
            this.isAnalyticsEnabled = false
            return this
        }

        /**
         * Enables VPN pause feature.
         *
         * @return The `Builder` instance with VPN pause enabled.
         */
        fun enableVPNPause(): Builder {
            this.enableVPNPause = true
            return this
        }

        /**
         * Whether settings about VPN details be persisted
         * @param [persistVPNDetails] storing user settings on the device
         */
        fun persistVPNDetails(persistVPNDetails : Boolean): Builder {
            this.persistVPNDetails = persistVPNDetails
            return this
        }

        /**
         * Sets the base URL of the API.
         * @param [baseUrl] The API base URL (must start with "http://" or "https://").
         * @return The `Builder` instance for chaining.
         */
        fun setBaseUrl(baseUrl: URL): Builder {
            this.baseUrl = baseUrl
            return this
        }

        /**
         * Sets the notification to be used by the SDK.
         * @param [atomNotification] notification model
         */
        fun setNotification(atomNotification: AtomNotification): Builder {
            this.atomNotification = atomNotification
            return this
        }

        /**
         * Sets the SDK user type.
         * @param [SDKUserType] user type
         */
        fun setSDKUserType(SDKUserType: UserType): Builder {
            this.SDKUserType = SDKUserType
            return this
        }

        /**
         * Sets the VPN interface name.
         * @param [vpnInterfaceName] The name of the VPN interface.
         * @return The `Builder` instance for chaining.
         */
        fun setVpnInterfaceName(vpnInterfaceName: String): Builder {
            this.vpnInterfaceName = vpnInterfaceName
            return this
        }

        /**
         * Sets the VPN server's remote identifier (e.g., domain name).
         * @param [vpnRemoteIdentifier] The VPN server's identifier.
         * @return The `Builder` instance for chaining.
         */
        fun setVpnRemoteIdentifier(vpnRemoteIdentifier: String?): Builder {
            this.vpnRemoteIdentifier = vpnRemoteIdentifier
            return this
        }

        /**
         * Builds an `AtomConfiguration` instance with the provided settings.
         * @return A new `AtomConfiguration` instance.
         */
        fun build(): AtomConfiguration {
            // A null base URL skips validation; an invalid one throws AtomValidationException
            // before any configuration is created.
            baseUrl?.let{ Utilities.validateUrl(it) }
            return if(atomNotification != null){
                // The !! is needed because a mutable property cannot be smart-cast; the check
                // above guarantees it is non-null.
                AtomConfiguration(
                    secretKey,
                    baseUrl,
                    vpnInterfaceName,
                    vpnRemoteIdentifier,
                    enableWhitelisting,
                    atomNotification!!,
                    persistVPNDetails,
                    isAnalyticsEnabled,
                    enableVPNPause,
                    SDKUserType
                )
            } else {
                AtomConfiguration(
                    secretKey,
                    baseUrl,
                    vpnInterfaceName,
                    vpnRemoteIdentifier,
                    enableWhitelisting,
                    persistVPNDetails,
                    isAnalyticsEnabled,
                    enableVPNPause,
                    SDKUserType
                )
            }
        }
    }
}
