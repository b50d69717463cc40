/*
 * Bundles every choice for one connection attempt into a single mutable object that only Builder
 * can create, starting from a country and a protocol. Most choices sit in private fields with
 * getters, while many flags are public fields that other SDK code reads and sets directly.
 * strategy() turns either the PSK or the location data into the server request the speed test
 * runs.
 */
package com.lorrovia.sdk.android;

import com.lorrovia.core.models.Channel;
import com.lorrovia.core.models.City;
import com.lorrovia.core.models.Country;
import com.lorrovia.core.models.DedicatedDNS;
import com.lorrovia.core.models.DedicatedVPS;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.core.models.SmartConnectTag;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.connection.speedTest.SpeedTestStrategy;
import com.lorrovia.sdk.android.shield.states.AtomShieldFeature;
import java.util.ArrayList;
import java.util.List;

/**
 * What a connection asks for: where to (country, city, channel, a dedicated host or VPS, or a
 * PSK), over which protocols, and how to dial. Built with {@link Builder}; the SDK reads the
 * public fields and getters while it dials and keeps the last properties for reconnects.
 */
public class VPNProperties {
    private Country country;
    private City city;
    private Channel channel;
    private Protocol protocol;
    private Protocol secondaryProtocol;
    private Protocol tertiaryProtocol;
    private String PSK;
    private String serverType;
    private boolean useOptimization;
    private boolean smartConnectEnabled;
    /**
     * These lists start empty and are never reassigned here, so getSmartConnectTags and
     * getAtomShieldFeatures never return null.
     */
    private List<SmartConnectTag> smartConnectTags = new ArrayList<>();
    private List<ServerFilter> serverFiltersList = new ArrayList<>();
    private List<AtomShieldFeature> atomShieldFeatures = new ArrayList<>();
    private IPTranslation ipTranslation;
    private ExperimentProperties experimentProperties;
    private boolean utbDetectionEnabled;
    private boolean utbTelemetryEnabled;
    private boolean allowLocalNetworkTraffic;
    private boolean quantumResistantServer;
    private String configuration;
    private String wireguardPublicKey;

    /**
     * Always COUNTRY after the Builder constructor; being public, it can be reassigned later.
     */
    public ConnectionType connectionType;
    public String dedicatedHostName;
    public List<DedicatedDNS> dedicatedHosts;
    public DedicatedVPS dedicatedVPS;
    public int[] sDataCenters;
    public List<ServerFilter> serverFilters;
    /**
     * Defaults to an empty array rather than null, so code looping over the packages needs no null
     * check unless null is assigned.
     */
    public String[] applicationPackages = new String[0];
    public String mPSK;
    public String wireguardPrivateKey;
    public String lastWireGuardConfiguration;
    public String vpnRemoteIdentifier;
    public int manualPortNumber;
    public int autoRedialCount;
    public boolean autoRedialOnConnectionDrop;
    /**
     * The only public flag that starts true; every other public boolean starts false.
     */
    public boolean doCheckInternetConnectivity = true;
    public boolean enableIKS;
    public boolean isAutomaticPortEnabled;
    public boolean isConnectionOverConnection;
    public boolean isMultiPortEnabled;
    public boolean isProtocolSwitchEnabled;
    public boolean isRecommendedProtocolEnabled;
    public boolean isSplitTunnelingEnabled;
    public boolean isReverseSplitTunnelingEnabled;
    public boolean isTriggeredFromBackground;
    public boolean isUseFailoverEnabled;
    public boolean useLastSuccessfulDialedProtocol;
    public boolean useSmartDialing;

    /**
     * Private, so Builder is the only way to create one.
     */
    private VPNProperties() {
    }

    public Country getCountry() {
        return country;
    }

    public City getCity() {
        return city;
    }

    public Channel getChannel() {
        return channel;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public Protocol getSecondaryProtocol() {
        return secondaryProtocol;
    }

    public Protocol getTertiaryProtocol() {
        return tertiaryProtocol;
    }

    /**
     * Returns the private PSK that strategy() checks; the public mPSK is a separate field.
     */
    public String getPSK() {
        return PSK;
    }

    public String getDedicatedHostName() {
        return dedicatedHostName;
    }

    public String getServerType() {
        return serverType;
    }

    public String getConfiguration() {
        return configuration;
    }

    public boolean isUseOptimization() {
        return useOptimization;
    }

    public boolean isSmartConnectEnabled() {
        return smartConnectEnabled;
    }

    public List<SmartConnectTag> getSmartConnectTags() {
        return smartConnectTags;
    }

    /**
     * Prefers the public serverFilters when assigned, otherwise falls back to the private list,
     * which starts empty and is never reassigned, so the result is never null.
     */
    public List<ServerFilter> getServerFilters() {
        return serverFilters != null ? serverFilters : serverFiltersList;
    }

    public List<AtomShieldFeature> getAtomShieldFeatures() {
        return atomShieldFeatures;
    }

    public IPTranslation getIPTranslation() {
        return ipTranslation;
    }

    public ExperimentProperties getExperimentProperties() {
        return experimentProperties;
    }

    public boolean isUTBDetectionEnabled() {
        return utbDetectionEnabled;
    }

    public boolean isUTBTelemetryEnabled() {
        return utbTelemetryEnabled;
    }

    public boolean isAllowedLocalNetworkTraffic() {
        return allowLocalNetworkTraffic;
    }

    public boolean isMultiPortEnabled() {
        return isMultiPortEnabled;
    }

    public boolean dialWithQuantumResistantServer() {
        return quantumResistantServer;
    }

    public String getWireguardPublicKey() {
        return wireguardPublicKey;
    }

    public void setWireguardPublicKey(String wireguardPublicKey) {
        this.wireguardPublicKey = wireguardPublicKey;
    }

    public void setWireguardPrivateKey(String wireguardPrivateKey) {
        this.wireguardPrivateKey = wireguardPrivateKey;
    }

    /** The ids of the data centers the ping step sorted, fastest first, or null before it ran. */
    public int[] getDataCenters() {
        return sDataCenters;
    }

    /**
     * How the servers are asked for: with a PSK by the PSK alone, otherwise by location, protocols
     * and options (Common.getVpnPropertiesParam).
     */
    public SpeedTestStrategy strategy() {
        // Which request to make is chosen now, but the PSK, the properties param and the
        // credentials are read only when getServers runs; an empty PSK counts as none and falls to
        // the location request.
        if (PSK != null && !PSK.isEmpty()) {
            // The PSK request ignores the credentials argument; the PSK alone picks the servers.
            return (apiUrls, atomRepository, secretKey, vpnCredentials, callback) ->
                    atomRepository.getServers(apiUrls.getSpeedtest_getServers(), apiUrls.getAuthAccessToken(), secretKey, PSK, callback);
        }
        // Common.getVpnPropertiesParam receives this object at run time, so fields changed after
        // strategy() still reach the request.
        return (apiUrls, atomRepository, secretKey, vpnCredentials, callback) ->
                atomRepository.getServers(apiUrls.getSpeedtest_getServers(), apiUrls.getAuthAccessToken(), secretKey,
                        Common.getVpnPropertiesParam(this), vpnCredentials, callback);
    }

    public static class Builder {
        /**
         * Builder fills one instance in place; build returns that same instance every time, so
         * later Builder calls also change properties already built.
         */
        private final VPNProperties properties = new VPNProperties();

        public Builder(Country country, Protocol protocol) {
            properties.country = country;
            properties.protocol = protocol;
            // Every Builder starts as a country connection; nothing here checks the country or
            // protocol for null.
            properties.connectionType = ConnectionType.COUNTRY;
        }

        /** Lets the SDK ping the data centers and ask for the fastest servers among them. */
        public Builder withOptimization() {
            properties.useOptimization = true;
            return this;
        }

        public VPNProperties build() {
            return properties;
        }
    }
}
