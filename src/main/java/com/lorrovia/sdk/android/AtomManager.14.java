package com.lorrovia.sdk.android;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.core.models.Channel;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.sdk.android.common.AtomPreferences;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.UtilsKt;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.StatusListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;
import org.strongswan.android.logic.VpnStateService;

public class AtomManager extends Manager
    implements VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {

    private static final String TAG;
    private static EventListener eventListener;
    private boolean isConnectingCalled = false;
    public String vpnState;
    public Context mContext;
    private de.blinkt.openvpn.VpnProfile ovpnProfile;
    protected TimeTaken timeTaken;
    private Protocol mLastDialedProtocol;
    List<Protocol> mProtocolList;
    List<com.lorrovia.core.models.Country> mCountryList;
    Queue<Server> mServerQueue;
    List<com.lorrovia.core.models.City> mCityList;
    List<Channel> mChannelList;
    private IOpenVPNServiceInternal mOVpnService;
    private int resellerId;
    public VPNProperties vpnProperties;
    private String vpnType;
    private static AtomManager sInstance;
    private long mConnectedNotificationTime;
    private String mLastConnectedTime;
    private boolean isIKEVDisconnectAndStopRetryCalled;
    private String mLastDialedHostServerType;
    private String mLastDialedHost;
    private String mLastDialedHostMethod;
    private boolean isLastConnectionWasUTB;
    /**
     * 0 means no UDP port has been scanned; only values above 0 are used when dialing.
     */
    private int updScannedPort = 0;
    private static AtomConfiguration mAtomConfiguration;
    private PauseVPNTimer pauseTimer;
    private boolean isPausingVPN;
    private boolean isResumingVPN;

    /**
     * Asks the bound service to stop first, then sends a "stopService" intent. If anything in the
     * try throws, the service is stopped directly instead; starting a service from the background
     * can be refused on newer Android versions.
     */
    private void requestStopOpenVpnService() {
        try {
            if (mOVpnService != null) {
                mOVpnService.stopVPN(false);
            }

            if (mContext == null) return;
            Intent stopIntent = new Intent(mContext, OpenVPNService.class);
            stopIntent.setAction("stopService");
            mContext.startService(stopIntent);
        } catch (Exception e) {
            UtilsKt.logD(
                    "Cannot start stop intent for OpenVPNService from background, using stopService()"
                            + e.getMessage(),
                    TAG);
            mContext.stopService(new Intent(mContext, OpenVPNService.class));
        }
    }

    /**
     * Clears the per-connection flags and rebuilds the shared ConnectionDetails. Both properties
     * and timeTaken are dereferenced, so neither may be null.
     */
    private void resetConnectionDetails(VPNProperties properties) {
        Common.saveBoolean(mContext, "notification_disconnect", false);
        Common.saveBoolean(mContext, "disconnect_event_sent", false);
        Common.saveBoolean(mContext, "connected_event_sent", false);
        // Read before the singleton is replaced, because it is the only place the old session id
        // survives.
        String previousSessionId = ConnectionDetails.getConnectionDetails().getSessionId();
        ConnectionDetails.setConnectionDetails(new ConnectionDetails());
        ConnectionDetails.getConnectionDetails().setDeviceType("android");
        ConnectionDetails.getConnectionDetails().setResellerId(this.resellerId);
        ConnectionDetails.getConnectionDetails().setReconnecting(false);
        ConnectionDetails.getConnectionDetails().setDisconnectedManually(false);
        ConnectionDetails.getConnectionDetails().setLastStateConnected(false);
        setIsMultiPortEnabledFromProtocol("0");
        // A resume keeps the paused session's id so both halves count as one session; any other
        // dial gets a fresh UUID.
        ConnectionDetails.getConnectionDetails()
                .setSessionId(isResumingVPN ? previousSessionId : UUID.randomUUID().toString());
        ConnectionDetails.getConnectionDetails().setPreviousSessionId(previousSessionId);
        ConnectionDetails.getConnectionDetails().setDialedWithOVPNObfuscatedServer(false);
        ConnectionDetails.getConnectionDetails().setDialedWithFreeNetwork(false);
        ConnectionDetails.getConnectionDetails().setDialedWithHybridNetwork(false);
        ConnectionDetails.getConnectionDetails().setOVPNObfuscatedSupported(false);
        ConnectionDetails.getConnectionDetails().setDialedWithQuantumServer(false);
        ConnectionDetails.getConnectionDetails().setTrackerAndAdBlockerRequested(false);
        ConnectionDetails.getConnectionDetails().setIpTranslation(0);
        ConnectionDetails.getConnectionDetails().setMultipleDedicatedHostListFromApi(null);
        // These flags are cleared on the shared instance, which need not be this object.
        if (sInstance != null) {
            sInstance.isConnectingCalled = false;
            sInstance.isIKEVDisconnectAndStopRetryCalled = false;
            sInstance.isResumingVPN = false;
        }
        mLastDialedHostServerType = "";
        mLastDialedHostMethod = "";
        mLastDialedHost = "";
        // This overrides the setReconnecting(false) above, so the final value follows
        // isLastConnectionWasUTB.
        ConnectionDetails.getConnectionDetails().setReconnecting(isLastConnectionWasUTB);
        // The internet-check time is zeroed only when the check is off; otherwise the value
        // measured for this dial is kept.
        if (!properties.doCheckInternetConnectivity) timeTaken.setTimeTakenToCheckInternet(0);
        timeTaken.setTimeTakenToBuildServerQueue(0);
        timeTaken.setTimeTakenToValidateHost(0);
    }

    /**
     * Tells PauseVPNTimerService to stop its pause countdown and resets the pause state to MANUAL.
     * This runs on a resume, so a running timer cannot also resume the connection.
     */
    private void resetPauseVPNServiceWhenConnected() {
        Intent pauseIntent = new Intent(mContext, PauseVPNTimerService.class);
        pauseIntent.setAction("com.lorrovia.sdk.android.STOP_PAUSE_VPN_SERVICE");
        ContextCompat.startForegroundService(mContext, pauseIntent);
        pauseTimer = PauseVPNTimer.MANUAL;
        isPausingVPN = false;
    }

    private void resetServerQueue() {
        this.mServerQueue = new LinkedList<>();
    }

    /**
     * Resumes a paused connection. A null configuration passes the first check; only an explicit
     * "pause disabled" gives error 5198. Calling it while not paused reports 5194 as a dial error.
     */
    private void resumeVPNAfterPause(boolean isRecommendedProtocolEnabled) {
        if (getAtomConfiguration() != null
                && !getAtomConfiguration().isVPNPauseEnabled()) {
            invokeOnPauseError(5198);
            return;
        }

        if (!isVPNPaused()) {
            onDialError(
                    new AtomValidationException(
                            5194, Errors.getErrorMessage(5194), null),
                    ConnectionDetails.getConnectionDetails(),
                    vpnState);
            return;
        }

        // Taken before the pause service is told to stop.
        VPNProperties savedVpnProperties =
                PauseVPNTimerService.Companion.getLastSavedVpnProperties();
        trackVpnResumeEvent(isRecommendedProtocolEnabled);

        resetPauseVPNServiceWhenConnected();

        // The pause service's copy wins; the manager's own properties are the fallback.
        savedVpnProperties =
                savedVpnProperties != null ? savedVpnProperties : getVPNProperties();
        if (savedVpnProperties != null) {
            // Set before startConnect so resetConnectionDetails keeps the paused session id. It is
            // cleared there.
            isResumingVPN = true;
            startConnect(savedVpnProperties, mContext);
        } else {
            // With no properties at all there is nothing to redial, so the paused state ends as a
            // disconnect.
            onDisconnected(false);
        }
    }

    /**
     * Returns false when the UiModeManager is unavailable.
     */
    private boolean runningOnAndroidTV(Context c) {
        UiModeManager uiModeManager =
                (UiModeManager) c.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    // Lets nested classes reach the private freemium default location lookup.
    static com.lorrovia.core.models.Location defaultRecommendedLocationForFreemium(AtomManager manager) {
        return manager.getDefaultRecommendedLocationForFreemium();
    }

    /**
     * A new timestamp is written only when this manager started the connect. Otherwise the stored
     * one is reused, or the field's current value if none is stored. Locale.US keeps the digits
     * ASCII on every device locale.
     */
    private void saveLastConnectedTime() {
        SharedPreferences pref =
                de.blinkt.openvpn.core.Preferences.getDefaultSharedPreferences(mContext);
        if (this.isConnectingCalled) {
            Calendar c = Calendar.getInstance();
            this.mLastConnectedTime =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(c.getTime());
            pref.edit().putString("lastConnectedTime", mLastConnectedTime).apply();
        }
        this.mConnectedNotificationTime = System.currentTimeMillis();
        // Right after a write this reads back the value just applied, since apply() updates the
        // in-memory preferences at once.
        mLastConnectedTime = pref.getString("lastConnectedTime", mLastConnectedTime);
        // Mirrored into the OpenVPN status listener so its reports carry the same time.
        StatusListener.mLastConnectedTime = this.mLastConnectedTime;
    }

    /**
     * Returns the profile unchanged when either argument is null; credentials are saved only when
     * both are present.
     */
    private de.blinkt.openvpn.VpnProfile saveUserCredentialsInVPNProfile(
            Context c, de.blinkt.openvpn.VpnProfile profile, VPNCredentials userCredentials) {
        if (userCredentials != null && profile != null) {
            profile.mUsername = userCredentials.getUsername();
            profile.mPassword = userCredentials.getPassword();
            // Called only for its side effect; the returned instance is not used.
            ProfileManager.getInstance(c);
            ProfileManager.saveProfile(c, profile);
        }
        return profile;
    }

    private void saveVPNProperties() {
        // Null is stored when there is no configuration or persistence is off.
        AtomPreferences.INSTANCE.saveVPNProperties(
                atomConfig != null && atomConfig.isPersistVPNDetails() ? vpnProperties : null);
    }

    private void sendRecommendedLocationEvent(
            IP2LocationResponse response,
            com.lorrovia.core.models.Location recommendedLocation,
            boolean isLocationRecommended) {
        ConnectionDetails.getConnectionDetails().setIp2LocationResponse(response);
        ConnectionDetails.getConnectionDetails().setRecommendedLocation(recommendedLocation);
        ConnectionDetails.getConnectionDetails().setLocationAPISuccess(isLocationRecommended);
        eventListener.onAnalyticsEvent(
                "AnalyticsRecommendedLocationEvent",
                null,
                ConnectionDetails.getConnectionDetails());
    }

    /**
     * Null arguments keep the current values, so either part can be updated on its own.
     */
    private void setAtomConfiguration(AtomConfiguration atomConfig, ApiUrls apiUrlModel) {
        if (atomConfig != null) this.atomConfig = atomConfig;
        if (apiUrlModel != null) this.apiUrlModel = apiUrlModel;
    }

    /**
     * Fills the shared ConnectionDetails for the server that just connected and returns that same
     * instance.
     */
    private ConnectionDetails setConnectionDetails(
            Server mConnectedServer, VPNProperties mVPNProperties) {
        ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
        ConnectionDetails.getConnectionDetails().setLastStateConnected(false);
        // A successful connection restarts the auto-redial budget.
        mVPNProperties.autoRedialCount = 0;
        if (mProtocolList != null && mConnectedServer != null) {
            // First protocol whose slug exactly matches the server's. With no match, the protocol,
            // last dialed protocol and vpnType all keep their previous values.
            Protocol protocol =
                    (Protocol) Linq.b(mProtocolList)
                            .f(
                                    protocol1 ->
                                            protocol1
                                                    .getProtocol()
                                                    .equals(mConnectedServer.getProtocol()))
                            .l1();
            if (protocol != null) {
                ConnectionDetails.getConnectionDetails().setProtocol(protocol);
                setLastDialedProtocol(protocol);
                vpnType = getVPNType(protocol.getProtocol());
            }
        } else {
            // Without a protocol list or server, a bare Protocol is recorded. Its slug stays null
            // when the server gives none.
            Protocol protocol = new Protocol();
            if (mConnectedServer != null && mConnectedServer.getProtocol() != null) {
                protocol.setProtocol(mConnectedServer.getProtocol());
                protocol.setName(Common.getProtocolName(mConnectedServer.getProtocol()));
            }
            ConnectionDetails.getConnectionDetails().setProtocol(protocol);
            vpnType = getVPNType(protocol.getProtocol());
            setLastDialedProtocol(protocol);
        }
        if (mConnectedServer != null) {
            ConnectionDetails.getConnectionDetails().setServerAddress(mConnectedServer.getHost());
            ConnectionDetails.getConnectionDetails().setServerType(mConnectedServer.getServerType());
            ConnectionDetails.getConnectionDetails()
                    .setFastestServerFindingMethod(mConnectedServer.getSpeedTestMethod());
            ConnectionDetails.getConnectionDetails()
                    .setNasIdentifier(mConnectedServer.getNasIdentifier());
            ConnectionDetails.getConnectionDetails().setFiltered(mConnectedServer.isFilterSuccess());
            ConnectionDetails.getConnectionDetails()
                    .setIperfClientIp(mConnectedServer.getIperfClientIp());
            ConnectionDetails.getConnectionDetails()
                    .setIperfClientStatus(mConnectedServer.getIperfClientStatus() == 1);
            ConnectionDetails.getConnectionDetails()
                    .setIperfPortRange(mConnectedServer.getIperfPortRange());
            ConnectionDetails.getConnectionDetails()
                    .setDialedWithQuantumServer(mConnectedServer.getQrServer() == 1);
            // An IP translation of 0 marks the server as non-NATted. The flags around it treat 1
            // as true and any other value as false.
            ConnectionDetails.getConnectionDetails()
                    .setDialedWithNonNatted(mConnectedServer.getIpTranslation() == 0);
            ConnectionDetails.getConnectionDetails()
                    .setServerGroup(mConnectedServer.getServerGroup());
            ConnectionDetails.getConnectionDetails()
                    .setDialedWithOVPNObfuscatedServer(mConnectedServer.getOvpnObf() == 1);
            ConnectionDetails.getConnectionDetails()
                    .setDialedWithFreeNetwork(
                            mConnectedServer.isFreemium(
                                    mAtomConfiguration.getSDKUserType(),
                                    mConnectedServer.isHybrid()));
            ConnectionDetails.getConnectionDetails().setDialedWithHybridNetwork(mConnectedServer.isHybrid() == 1);
            ConnectionDetails.getConnectionDetails()
                    .setExperimentedServer(
                            mConnectedServer.isExperimentServer() == 1);
            if (mVPNProperties.getServerFilters() != null
                    && !mVPNProperties.getServerFilters().isEmpty()) {
                ConnectionDetails.getConnectionDetails()
                        .setProvidedFilters(mVPNProperties.getServerFilters());
                ConnectionDetails.getConnectionDetails().setFilterEnabled(true);
            } else ConnectionDetails.getConnectionDetails().setFilterEnabled(false);
            // Only a speed-test method of "DC", in any case, counts as an optimized dial.
            ConnectionDetails.getConnectionDetails()
                    .setDialedWithOptimization(
                            mConnectedServer.getSpeedTestMethod() != null
                                    && mConnectedServer.getSpeedTestMethod().equalsIgnoreCase("DC"));
            // An empty version leaves any earlier version in place.
            if (!TextUtils.isEmpty(mConnectedServer.getConfigurationVersion()))
                ConnectionDetails.getConnectionDetails()
                        .setOVPNConfigVersion(mConnectedServer.getConfigurationVersion());
        }
        // The manual port comes from the manager's current properties, not from the argument.
        ConnectionDetails.getConnectionDetails().setManualPort(getVPNProperties().manualPortNumber);
        ConnectionDetails.getConnectionDetails()
                .setAutomaticPortEnabled(mVPNProperties.isAutomaticPortEnabled);
        ConnectionDetails.getConnectionDetails()
                .setSplitTunnelingEnabled(mVPNProperties.isSplitTunnelingEnabled);
        ConnectionDetails.getConnectionDetails()
                .setReverseSplitTunnelingEnabled(
                        mVPNProperties.isReverseSplitTunnelingEnabled);
        ConnectionDetails.getConnectionDetails()
                .setMultiportEnabled(mVPNProperties.isMultiPortEnabled);
        ConnectionDetails.getConnectionDetails()
                .setConnectionType(mVPNProperties.connectionType);
        ConnectionDetails.getConnectionDetails()
                .setUseFailoverEnabled(mVPNProperties.isUseFailoverEnabled);
        ConnectionDetails.getConnectionDetails()
                .setRecommendedProtocolEnabled(mVPNProperties.isRecommendedProtocolEnabled);
        ConnectionDetails.getConnectionDetails()
                .setDialWithLastDialedProtocolEnabled(
                        mVPNProperties.useLastSuccessfulDialedProtocol);
        ConnectionDetails.getConnectionDetails()
                .setAutoRedialEnabled(mVPNProperties.autoRedialOnConnectionDrop);
        ConnectionDetails.getConnectionDetails()
                .setConnectionOverConnection(mVPNProperties.isConnectionOverConnection);
        return connectionDetails;
    }

    private void setConnectionDetailsFromProfile(de.blinkt.openvpn.VpnProfile vpnProfile) {
        if (vpnProfile != null) {
            ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
            if (!TextUtils.isEmpty(vpnProfile.mUsername))
                connectionDetails.setUsername(vpnProfile.mUsername);
            if (!TextUtils.isEmpty(vpnProfile.mServerName))
                connectionDetails.setDialedServer(vpnProfile.mServerName);
            // Throws NumberFormatException if the stored port is not numeric.
            if (!TextUtils.isEmpty(vpnProfile.mServerPort))
                connectionDetails.setDialedPort(Integer.parseInt(vpnProfile.mServerPort));
        }
    }

    /**
     * Country is handled first, then city, then channel. A later match with a recommended protocol
     * overwrites the one set before it. Country is matched by code ignoring case; city and channel
     * are matched by id.
     */
    private void setCountryCityChannelProtocolNameToConnectionDetails(
            VPNProperties mVPNProperties) {
        if (mVPNProperties.getCountry() != null) {
            ConnectionDetails.getConnectionDetails()
                    .setCountry(mVPNProperties.getCountry().getName());
            com.lorrovia.core.models.Country mCountry =
                    (com.lorrovia.core.models.Country) Linq.b(mCountryList)
                            .f(
                                    country ->
                                            country.getCountry()
                                                    .equalsIgnoreCase(
                                                    mVPNProperties.getCountry().getCountry()))
                            .l1();
            if (mCountry != null && mCountry.getRecommendedProtocol() != null) {
                ConnectionDetails.getConnectionDetails()
                        .setRecommendedProtocol(mCountry.getRecommendedProtocol());
                ConnectionDetails.getConnectionDetails()
                        .setDialedWithRecommendedProtocol(
                                mCountry.getRecommendedProtocol()
                                        .getProtocol()
                                        .equals(mVPNProperties.getProtocol().getProtocol()));
            }
        }
        if (mVPNProperties.getCity() != null) {
            ConnectionDetails.getConnectionDetails().setCity(mVPNProperties.getCity());
            com.lorrovia.core.models.City city =
                    (com.lorrovia.core.models.City) Linq.b(mCityList)
                            .f(
                                    city1 ->
                                            city1.getId() == mVPNProperties.getCity().getId())
                            .l1();
            if (city != null && city.getRecommendedProtocol() != null) {
                ConnectionDetails.getConnectionDetails()
                        .setRecommendedProtocol(city.getRecommendedProtocol());
                ConnectionDetails.getConnectionDetails()
                        .setDialedWithRecommendedProtocol(
                                city.getRecommendedProtocol()
                                        .getProtocol()
                                        .equals(mVPNProperties.getProtocol().getProtocol()));
            }
            // The city's own country, matched exactly by code, replaces the country name set
            // above.
            if (mVPNProperties.getCity().getCountry() != null) {
                com.lorrovia.core.models.Country mCountryObj =
                        (com.lorrovia.core.models.Country) Linq.b(mCountryList)
                                .f(
                                        country -> {
                                            if (country != null
                                                    && mVPNProperties.getCity().getCountry()
                                                    != null) {
                                                return country.getCountry()
                                                        .equals(
                                                        mVPNProperties
                                                                .getCity()
                                                                .getCountry());
                                            }
                                            return false;
                                        })
                                .l1();
                if (mCountryObj != null && !TextUtils.isEmpty(mCountryObj.getName()))
                    ConnectionDetails.getConnectionDetails().setCountry(mCountryObj.getName());
            }
        }
        if (mVPNProperties.getChannel() != null) {
            ConnectionDetails.getConnectionDetails().setChannel(mVPNProperties.getChannel());
            Channel c =
                    (Channel) Linq.b(mChannelList)
                            .f(
                                    channel1 ->
                                            channel1.getId()
                                                    == mVPNProperties.getChannel().getId())
                            .l1();
            if (c != null && c.getRecommendedProtocol() != null) {
                ConnectionDetails.getConnectionDetails()
                        .setRecommendedProtocol(c.getRecommendedProtocol());
                ConnectionDetails.getConnectionDetails()
                        .setDialedWithRecommendedProtocol(
                                c.getRecommendedProtocol()
                                        .getProtocol()
                                        .equals(mVPNProperties.getProtocol().getProtocol()));
            }
        }
        if (mVPNProperties.getProtocol() != null) {
            ConnectionDetails.getConnectionDetails()
                    .setSelectedProtocolName(mVPNProperties.getProtocol().getName());
            ConnectionDetails.getConnectionDetails().setProtocol(mVPNProperties.getProtocol());
            // Counts as a last-protocol dial only when the stored slug equals the selected
            // protocol's slug; the recorded value then follows isRecommendedProtocolEnabled.
            if (!TextUtils.isEmpty(ConnectionDetails.getConnectionDetails().getLastDialedProtocolSlug())
                    && mVPNProperties.getProtocol() != null
                    && ConnectionDetails.getConnectionDetails()
                    .getLastDialedProtocolSlug()
                    .equals(mVPNProperties.getProtocol().getProtocol())) {
                ConnectionDetails.getConnectionDetails()
                        .setDialedWithLastDialedProtocol(
                                mVPNProperties.isRecommendedProtocolEnabled);
            } else {
                ConnectionDetails.getConnectionDetails().setDialedWithLastDialedProtocol(false);
            }
        }
    }

    private void setLastDialedProtocol(Protocol protocol) {
        this.mLastDialedProtocol = protocol;
    }

    /**
     * Chooses the port and builds the profile. Only servers with multiPort == 1 on an OpenVPN
     * protocol take the multiport path. The connect event is tracked only on the first attempt,
     * before the profile is set up.
     */
    private void setServerOnVpnProfile(Context c, Server server) {
        if (server.getMultiPort() == 1 && isOVPNProtocol(server)) {
            ConnectionDetails.getConnectionDetails().setDialedWithMultiport(true);
            if (ConnectionDetails.getConnectionDetails().getConnectionAttempts() == 1)
                trackVpnConnectEvent();
            int manualPort = vpnProperties.manualPortNumber;
            // A manual port above 0 beats any scanned port.
            if (manualPort > 0) {
                setupPropertiesToVpnProfileWithMultiPort(
                        c, server, ovpnProfile, vpnProperties.isAutomaticPortEnabled, manualPort);
            } else if (updScannedPort > 0 && server.getProtocol().equalsIgnoreCase("UDP")) {
                if (TextUtils.isEmpty(server.getPortNumber())) {
                    server.setPortNumber(String.valueOf(updScannedPort));
                }
                if (!TextUtils.isEmpty(server.getPortNumber()))
                    ConnectionDetails.getConnectionDetails().setDialedPort(updScannedPort);
                setupPropertiesToVpnProfile(c, server);
            } else {
                // Here manualPortNumber is 0 or below, so the multiport setup decides the port
                // itself.
                setupPropertiesToVpnProfileWithMultiPort(
                        c,
                        server,
                        ovpnProfile,
                        vpnProperties.isAutomaticPortEnabled,
                        vpnProperties.manualPortNumber);
            }
        } else {
            ConnectionDetails.getConnectionDetails().setDialedWithMultiport(false);
            if (!TextUtils.isEmpty(server.getPortNumber())) {
                // Throws NumberFormatException for a non-numeric port.
                ConnectionDetails.getConnectionDetails()
                        .setDialedPort(Integer.parseInt(server.getPortNumber()));
            }
            // IKEV dials record port 0, replacing whatever was parsed above; the slug must match
            // exactly, in upper case.
            if (server.getProtocol() != null && server.getProtocol().equals("IKEV")) {
                ConnectionDetails.getConnectionDetails().setDialedPort(0);
            }
            if (ConnectionDetails.getConnectionDetails().getConnectionAttempts() == 1)
                trackVpnConnectEvent();
            setupPropertiesToVpnProfile(c, server);
        }
    }

    private void setupPropertiesForDedicatedIp() {
        if (vpnProperties.getProtocol() != null) {
            ConnectionDetails.getConnectionDetails().setProtocol(vpnProperties.getProtocol());
            ConnectionDetails.getConnectionDetails()
                    .setSelectedProtocolName(vpnProperties.getProtocol().getName());
            // vpnType keeps its earlier value when the protocol has no slug.
            if (vpnProperties.getProtocol().getProtocol() != null) {
                vpnType = getVPNType(vpnProperties.getProtocol().getProtocol());
            }
            setLastDialedProtocol(vpnProperties.getProtocol());
        }
        // Dedicated-IP dials take the host and server type straight from the properties, with no
        // finding method.
        mLastDialedHostServerType = vpnProperties.getServerType();
        mLastDialedHost = vpnProperties.getDedicatedHostName();
        mLastDialedHostMethod = "";
    }
}
