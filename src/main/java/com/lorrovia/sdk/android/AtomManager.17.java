package com.lorrovia.sdk.android;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.core.models.Channel;
import com.lorrovia.core.models.DedicatedDNS;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.netguard.IKSManager;
import com.lorrovia.sdk.android.common.AtomValidations;
import com.lorrovia.sdk.android.common.AutomationLogs;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.Preconditions;
import com.lorrovia.sdk.android.common.UtilsKt;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.di.AtomController;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.security.ACH;
import com.lorrovia.sdk.android.shield.delegate.AtomShieldListener;
import com.lorrovia.sdk.android.utb.UtbManager;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import java.net.ConnectException;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import org.strongswan.android.logic.VpnStateService;

public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener,
        WireguardStateChangeListener {
    private static final String TAG;

    private static EventListener eventListener;
    public Context mContext;
    private static AtomConfiguration mAtomConfiguration;

    public VPNProperties vpnProperties;

    private boolean isPausingVPN;
    public String vpnState;
    private de.blinkt.openvpn.VpnProfile ovpnProfile;
    private VPNCredentials vpnCredentials;
    private String uUID;
    private VPNProperties cocVpnProperties;
    private String vpnType;
    private boolean mIsCancel;
    private String lastSessionId;
    private long lastTimeInMs;
    boolean isWGDisconnectedManually;
    private String initiatingCOCTime;
    private AtomController atomController;
    private VpnStateService mIkevStateService;
    private IOpenVPNServiceInternal mOVpnService;
    private Intent vpnStateServiceIntent;

    List<Protocol> mProtocolList;
    List<com.lorrovia.core.models.City> mCityList;
    List<com.lorrovia.core.models.Country> mCountryList;
    List<Channel> mChannelList;
    OfflineInventoryProvider offlineInventoryProvider;

    private final ServiceConnection mIkevServiceConnection;

    /**
     * Returns false after reporting error 5187 when the VPN service is not prepared. Invalid input
     * is thrown as AtomValidationException.
     */
    private boolean validate() throws AtomValidationException {

        //verify vpnProperties
        Preconditions.Conditions.checkNotNull(vpnProperties, "vpnProperties", 5010);

        // Free users are restricted to plain location dialing with free countries, cities and
        // channels. Only the first failing rule is reported.
        if (mAtomConfiguration.getSDKUserType() == com.lorrovia.core.models.UserType.FREEMIUM) {
            if (vpnProperties.connectionType == ConnectionType.MANUAL_WITH_DEDICATED_VPS) {
                throw new AtomValidationException(5167, Errors.getErrorMessage(5167),
                        new IllegalArgumentException("DedicatedVPS not available for free user"));
            } else if (vpnProperties.connectionType == ConnectionType.MANUAL_WITH_DEDICATED_DNS) {
                throw new AtomValidationException(5167, Errors.getErrorMessage(5167),
                        new IllegalArgumentException("DedicatedDNS not available for free user"));
            } else if (vpnProperties.connectionType == ConnectionType.PSK) {
                throw new AtomValidationException(5162, Errors.getErrorMessage(5162),
                        new IllegalArgumentException("PSK not available for free user"));
            } else if (vpnProperties.connectionType == ConnectionType.SMART_CONNECT
                    || vpnProperties.useSmartDialing) {
                throw new AtomValidationException(5166, Errors.getErrorMessage(5166),
                        new IllegalArgumentException("SmartConnect not available for free user"));
            } else if (vpnProperties.getCountry() != null && !getFreeCountryList(mCountryList).contains(vpnProperties.getCountry())) {
                throw new AtomValidationException(5163, Errors.getErrorMessage(5163),
                        new IllegalArgumentException(Errors.getErrorMessage(5163)));
            } else if (vpnProperties.getCity() != null && !getFreeCityList(mCityList).contains(vpnProperties.getCity())) {
                throw new AtomValidationException(5164, Errors.getErrorMessage(5164),
                        new IllegalArgumentException(Errors.getErrorMessage(5164)));
            } else if (vpnProperties.getChannel() != null && !getFreeChannelList(mChannelList).contains(vpnProperties.getChannel())) {
                throw new AtomValidationException(5165, Errors.getErrorMessage(5165),
                        new IllegalArgumentException(Errors.getErrorMessage(5165)));
            }
        }

        try {
            //verify credentials
            Preconditions.Conditions.checkNotNull(vpnCredentials, "vpnCredentials", 5008);
            vpnCredentials.validate();
        } catch (AtomValidationException e) {
            // Code 5006 is always rethrown. Any other credential failure, including missing
            // credentials, is accepted when a uUID is present.
            if (e.getCode() == 5006)
                throw e;
            else {
                Preconditions.Conditions.checkNotNull(uUID, "uUID", 5008);
            }
        }

        //verify VPN service is prepared
        if (!isVPNServicePrepared(mContext)) {
            onDialError(
                    new AtomValidationException(5187, Errors.getErrorMessage(5187), new IllegalStateException()),
                    ConnectionDetails.getConnectionDetails(), "Disconnected");
            resetConnectionDetails(getVPNProperties());
            return false;
        }

        //validate connection type and protocol correlation

        if (!TextUtils.isEmpty(vpnProperties.mPSK)) {
            // A PSK or a dedicated host name skips the protocol, location and filter checks.
            // saveVPNProperties is not called on these paths.
            return true;
        } else if (!TextUtils.isEmpty(vpnProperties.dedicatedHostName)) {
            return true;
        } else if (vpnProperties.dedicatedHosts != null && vpnProperties.connectionType == ConnectionType.MANUAL_WITH_DEDICATED_DNS) {
            if (vpnProperties.dedicatedHosts.isEmpty()) {
                throw new AtomValidationException(5138, Errors.getErrorMessage(5138), new IllegalArgumentException());
            }
            boolean isMultiDedicatedDnsSupported = AtomValidations.INSTANCE.isMultiDedicatedDNSSupportsProtocol(vpnProperties.getProtocol());
            if (!isMultiDedicatedDnsSupported) {
                Preconditions.Conditions.checkValidDedicatedDNSProtocol(vpnProperties.getProtocol(), "protocol",
                        5137);
            }
            offlineInventoryProvider.buildProtocolSwitch(this.vpnProperties);
            // With the recommended protocol enabled, the hosts are not required to support any
            // selected protocol.
            if (!getVPNProperties().isRecommendedProtocolEnabled) {
                // Only zero versus non-zero is used afterwards. Each host is tested against the
                // secondary, then the tertiary, then the primary protocol, and the loop stops at
                // the first host that matches any of them. A null protocol name never matches.
                int matchFoundForProtocol = 0; //0 = no match, 1 = primary protocol, 2 = secondary, 3 = tertiary
                String primaryProtocol = vpnProperties.getProtocol() != null ? vpnProperties.getProtocol().getProtocol() : null;
                String secondaryProtocol = vpnProperties.getSecondaryProtocol() != null ? vpnProperties.getSecondaryProtocol().getProtocol() : null;
                String tertiaryProtocol = vpnProperties.getTertiaryProtocol() != null ? vpnProperties.getTertiaryProtocol().getProtocol() : null;
                for (DedicatedDNS dedicatedDns : vpnProperties.dedicatedHosts) {
                    if (dedicatedDns != null && dedicatedDns.getProtocol() != null) {
                        String currentHostProtocol = dedicatedDns.getProtocol().getProtocol();
                        if (currentHostProtocol.equals(secondaryProtocol)) {
                            matchFoundForProtocol = 2; // match found for secondry protocol
                            break;
                        }
                        if (currentHostProtocol.equals(tertiaryProtocol)) {
                            matchFoundForProtocol = 3; // match found for tertiary protocol
                            break;
                        }
                        if (currentHostProtocol.equals(primaryProtocol)) {
                            matchFoundForProtocol = 1; //match found for primary protocol
                            break;
                        }
                    }
                }
                if (matchFoundForProtocol == 0) {
                    throw new AtomValidationException(5202, Errors.getErrorMessage(5202),
                            new IllegalArgumentException("Selected protocol is not available in provided Dedicated DNS list."));
                }
            }

            // Any non-null host with a blank trimmed host name rejects the whole list with 5139.
            DedicatedDNS dedicatedHost = (DedicatedDNS) Linq.b(vpnProperties.dedicatedHosts).f(ldedicatedHost -> ldedicatedHost != null && ldedicatedHost.getDedicatedHostName().trim().isEmpty()).l1();
            if (dedicatedHost != null) {
                throw new AtomValidationException(5139, Errors.getErrorMessage(5139), new IllegalArgumentException());
            }
            // Any non-null host with a blank trimmed host IP rejects the whole list with 5203.
            DedicatedDNS dedicatedHostIP = (DedicatedDNS) Linq.b(vpnProperties.dedicatedHosts).f(ldedicatedHost -> ldedicatedHost != null && ldedicatedHost.getDedicatedHostIP().trim().isEmpty()).l1();
            if (dedicatedHostIP != null) {
                throw new AtomValidationException(5203, Errors.getErrorMessage(5203), new IllegalArgumentException());
            }
        } else {
            // The secondary and tertiary protocols are checked only when set.
            Preconditions.Conditions.checkProtocolSupport(mProtocolList, vpnProperties.getProtocol());
            if (vpnProperties.getSecondaryProtocol() != null)
                Preconditions.Conditions.checkProtocolSupport(mProtocolList, vpnProperties.getSecondaryProtocol());
            if (vpnProperties.getTertiaryProtocol() != null)
                Preconditions.Conditions.checkProtocolSupport(mProtocolList, vpnProperties.getTertiaryProtocol());

            // Only one location is checked, with city taking priority over country, then channel.
            if (vpnProperties.getCity() != null) {
                Preconditions.Conditions.checkCitySupport(mCityList, vpnProperties.getCity());
            } else if (vpnProperties.getCountry() != null) {
                Preconditions.Conditions.checkCountrySupport(mCountryList, vpnProperties.getCountry());
            } else if (vpnProperties.getChannel() != null) {
                mapChannelForVPN();
            }


            if (vpnProperties.getServerFilters() != null && !vpnProperties.getServerFilters().isEmpty()) {
                Preconditions.Conditions.checkValidServerFilter(vpnProperties.serverFilters);
            }

            // Properties are saved only after the inventory checks on this branch pass.
            saveVPNProperties();
        }

        return true;
    }

    static Protocol getLocalTertiaryProtocolOf(AtomManager aMan) {
        return aMan.getLocalTertiaryProtocol();
    }

    static void requestMPEvents(AtomManager aMan, CollectionCallback callback) {
        aMan.getMPEvents(callback);
    }

    static void requestPolicyJson(AtomManager aMan, int newCount) {
        aMan.getPolicyJson(newCount);
    }

    static void requestRemoteConfigFromS3(AtomManager aMan, int newCount) {
        aMan.getRemoteConfigFromS3(newCount);
    }

    private static final List<AtomShieldListener> mAtomShieldListeners;

    /**
     * When the server carries a configuration, any stored profile with the same name is removed
     * first, so the new configuration replaces it. Without a configuration, the stored profile is
     * reused, which may be null.
     */
    private void vpnProfileSetup(Context context, String mName, Server m) {
        if (!TextUtils.isEmpty(m.getConfiguration())) {
            de.blinkt.openvpn.VpnProfile profile = ProfileManager.getInstance(context).getProfileByName(mName);
            if (profile != null)
                ProfileManager.getInstance(context).removeProfile(context, profile);
            configureProfile(context, mName, m);
        } else {
            ovpnProfile = getVpnProfileManger(context).getProfileByName(mName);
        }
    }

    /**
     * The listener list is static and shared by all instances. A listener already present is not
     * added twice.
     */
    public void addAtomShieldListener(AtomShieldListener listener) {
        synchronized (mAtomShieldListeners) {
            if (!mAtomShieldListeners.contains(listener)) {
                mAtomShieldListeners.add(listener);
            }
        }
    }

    /**
     * The intent is created once and reused. Every call binds again with auto-create.
     */
    public void bindIKEVStateService(Context context) {
        if (vpnStateServiceIntent == null) {
            vpnStateServiceIntent = new Intent(context, VpnStateService.class);
            context.bindService(vpnStateServiceIntent, mIkevServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            context.bindService(vpnStateServiceIntent, mIkevServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Failures are only printed, so a missing OpenVPN service does not propagate.
     */
    public void clearLockDownNotification() {
        try {
            Intent intent = new Intent(mContext.getApplicationContext(), OpenVPNService.class);
            intent.setAction("de.blinkt.openvpn.CLEAR_LOGOUT_NOTIFICATION");
            mContext.getApplicationContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ping sessions start only on Connected, when the remote config is present and no session is
     * already running. Any failure, including a null state, stops all sessions.
     */
    public void checkUTBDetection(String state) {
        try {
            if (getVPNProperties() == null) return;
            if (!getVPNProperties().isUTBDetectionEnabled()) return;
            if (state.equalsIgnoreCase("Connected")) {
                if (this.offlineInventoryProvider != null) {
                    RemoteConfig remoteConfig = this.offlineInventoryProvider.getRemoteConfig();
                    if (remoteConfig != null && !UtbManager.getInstance().isRunning()) {
                        ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                        // The server IP is preferred, then the dialed server, then the server
                        // address.
                        String serverAddress = !TextUtils.isEmpty(connectionDetails.getServerIP()) ? connectionDetails.getServerIP() :
                                !TextUtils.isEmpty(connectionDetails.getDialedServer()) ? connectionDetails.getDialedServer() :
                                        connectionDetails.getServerAddress();
                        if (TextUtils.isEmpty(serverAddress))
                            throw new NullPointerException("server address/ip should not be null or empty. UTB checking during session is not started.");
                        UtilsKt.logD("serverAddress: " + serverAddress, TAG);
                        UtbManager.getInstance().preparePingRequest(remoteConfig, serverAddress);
                    }
                }
            } else if ("Disconnected".equalsIgnoreCase(state) || "Paused".equalsIgnoreCase(state)) {
                UtbManager.getInstance().disconnectAllUtbSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UtbManager.getInstance().disconnectAllUtbSession();
        }
    }

    /**
     * Both the multi-process profile flag and the saved WireGuard config are cleared.
     */
    public void clearVPNProfile() {
        Common.saveBooleanMultiProcess(mContext, "isVPNProfileSet", false);
        Common.saveData(mContext, "lastSavedWireGuardConfig", "");
        AutomationLogs.INSTANCE.printClearProfile();
    }

    public void clearCache() {
        try {
            AtomValidations.INSTANCE.clearUseLastSuccessfulDialedProtocol(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the local fallback protocols are cleared. The cached last dialed protocol is kept.
     */
    public void clearProtocolCache() {
        setLocalSecondaryProtocol(null);
        setLocalTertiaryProtocol(null);
    }

    /**
     * Clearing isPausingVPN makes a later disconnect report Disconnecting rather than Pausing.
     */
    public void cancel(Context context) {
        String sessionIdOnCancel = ConnectionDetails.getConnectionDetails().getSessionId();
        isPausingVPN = false;
        mIsCancel = true;
        // Only a cancel while connecting stops the tunnel. It also records the time used for the
        // 800 ms gap below.
        if (getCurrentVpnStatus(context).equalsIgnoreCase("CONNECTING")) {
            if (atomController != null) {
                if (AtomController.mStatus != null) {
                    AtomController.mStatus.setIsCancel(true);
                }
            }
            ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.Cancelled);
            ConnectionDetails.getConnectionDetails().setLastStateConnected(false);
            disconnectVPN(context);
            onDisconnected(true);
            disableIks();
            lastTimeInMs = System.currentTimeMillis();
        } else if (isVPNDisconnecting(context) || getCurrentVpnStatus(context).equalsIgnoreCase("CONNECTED")) {
            //don't report event
        } else {
            long onCancelTimeInMs = System.currentTimeMillis();
            long diff = onCancelTimeInMs - lastTimeInMs;
            // A failed-cancel event is reported only for a new session and only more than 800 ms
            // after the last cancel made while connecting. For example, a cancel at 1000 ms and
            // another at 1500 ms give a diff of 500, so no event is sent.
            if (!sessionIdOnCancel.equals(lastSessionId) && diff > 800) {
                eventListener.onAnalyticsEvent("AnalyticsCancelFailedEvent", null, ConnectionDetails.getConnectionDetails());
            }
            lastSessionId = sessionIdOnCancel;
        }
    }

    /**
     * The order of checks matters. A connection-over-connection already in progress, a disconnect
     * in progress, an existing connection or pause, a connecting state, and missing internet are
     * each handled before dialing.
     */
    public void connect(Context context, VPNProperties properties) {
        checkIKEVStateServiceListener();

        try {
            // The always-on service is stopped first, so that it does not dial alongside this
            // request. Failures are ignored.
            Intent intent = new Intent(context, AtomAlwaysOnService.class);
            intent.setAction("stopService");
            context.startService(intent);
            ConnectionDetails.getConnectionDetails().setAlwaysOnVPNTriggered(false);
        } catch (Exception ignore) {
        }

        // Error 5129 applies only while the stored connection-over-connection properties are still
        // connecting.
        if (this.cocVpnProperties != null && getCurrentVpnStatus(context).equalsIgnoreCase("CONNECTING")) {
            Common.printTestLog("Connection over connection is already in progress");
            onDialError(new AtomValidationException(5129, Errors.getErrorMessage(5129),
                    new IllegalStateException(Errors.getErrorMessage(5129))), ConnectionDetails.getConnectionDetails(), "Disconnected");
        } else {
            if (isVPNDisconnecting(context)) {
                onDialError(new AtomValidationException(5161, Errors.getErrorMessage(5161),
                        new IllegalStateException(Errors.getErrorMessage(5161))), ConnectionDetails.getConnectionDetails(), "Disconnecting");
            } else {
                // A connected or paused VPN is not dialed over. The new properties are stored as
                // connection-over-connection, and a disconnect is started instead.
                if (isVPNAlreadyConnected(context) || isVPNPaused()) {
                    this.cocVpnProperties = properties;
                    properties.isConnectionOverConnection = true;
                    initiatingCOCTime = Common.getCurrentTime(Calendar.getInstance());
                    ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.COCDisconnected);
                    ConnectionDetails.getConnectionDetails().setConnectionOverConnection(true);
                    disconnect(context);
                } else {
                    if (getCurrentVpnStatus(context).equalsIgnoreCase("CONNECTING")) {
                        onDialError(new AtomValidationException(5104, Errors.getErrorMessage(5104),
                                new IllegalStateException(Errors.getErrorMessage(5104))), ConnectionDetails.getConnectionDetails(), "Disconnected");
                    } else {
                        if (!com.lorrovia.sdk.android.common.Utils.INSTANCE.getInternetInfo(context).isConnected()) {
                            onDialError(new AtomValidationException(5041, Errors.getErrorMessage(5041),
                                    new ConnectException(Errors.getErrorMessage(5041))), ConnectionDetails.getConnectionDetails(), "Disconnected");
                        } else {
                            try {
                                if (properties.getExperimentProperties() != null && properties.getExperimentProperties().isExperimentedUser()) {
                                    // A base speed of zero is filled from the policy. Any failure
                                    // here is ignored, so dialing still proceeds.
                                    if (properties.getExperimentProperties().getBaseSpeed() == 0) {
                                        properties.getExperimentProperties().setBaseSpeed(getBaseSpeedFromPolicy());
                                        properties.getExperimentProperties().setBaseSpeedSource("PolicyJson");
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // Reset before dialing, so that a WireGuard disconnect in the new
                            // session is not treated as manual.
                            isWGDisconnectedManually = false;
                            startConnect(properties, context);
                        }
                    }
                }
            }
        }
    }

    /**
     * On failure the input is returned unchanged, so callers cannot tell a failed decryption from
     * plain text.
     */
    public String decrypt(String value) {
        try {
            return ACH.INSTANCE.decrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void disableIks() {
        IKSManager.getInstance(this.getContext()).disableIks();
    }

    public void disconnect(Context context) {
        disconnectAtomShield();
        checkIKEVStateServiceListener();
        // A paused session is reported as disconnected directly, without stopping any tunnel.
        if (isVPNPaused()) {
            onStateChange("Disconnected");
            onDisconnected(false);
        } else {
            if (isVPNAlreadyConnected(context)) {
                // A pause reuses this path and reports Pausing instead of Disconnecting. Pausing
                // skips onDisconnecting.
                if (this.isPausingVPN) {
                    onStateChange("Pausing");
                } else {
                    onStateChange("Disconnecting");
                    onDisconnecting();
                }
                // Cleared so that a cancel flag set while connecting does not carry into this
                // disconnect.
                mIsCancel = false;

                if (atomController != null) {
                    if (AtomController.mStatus != null) {
                        AtomController.mStatus.setIsCancel(false);
                    }
                }

                try {
                    // With no tunnel type recorded, the session is only marked as manually
                    // disconnected and the method returns. No tunnel is stopped.
                    if (vpnType == null) {
                        ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
                        ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(false);
                        // An earlier reason, such as Cancelled or COCDisconnected, is kept.
                        // ManualDisconnected is only a default.
                        if (ConnectionDetails.getConnectionDetails().getDisconnectionMethodType() == null) {
                            ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.ManualDisconnected);
                        }
                        vpnState = "Disconnected";
                        return;
                    } else {
                        switch (vpnType) {
                            case "STRONG_SWAN":
                                // The IKEv2 tunnel is stopped only when the state service is
                                // bound. Otherwise nothing is stopped or marked.
                                if (mIkevStateService != null) {
                                    ConnectionDetails.getConnectionDetails().setCancelled(false);
                                    ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
                                    ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(false);
                                    if (ConnectionDetails.getConnectionDetails().getDisconnectionMethodType() == null) {
                                        ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.ManualDisconnected);
                                    }
                                    mIkevStateService.disconnect();
                                }
                                break;
                            case "OPEN_VPN":
                                ConnectionDetails.getConnectionDetails().setCancelled(false);
                                ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
                                ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(false);
                                if (ConnectionDetails.getConnectionDetails().getDisconnectionMethodType() == null) {
                                    ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.ManualDisconnected);
                                }
                                mOVpnService.stopVPN(false);
                                break;
                            // Unlike the other tunnel types, the from-notification flag is left
                            // unchanged here.
                            case "WIRE_GUARD":
                                ConnectionDetails.getConnectionDetails().setCancelled(false);
                                ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
                                if (ConnectionDetails.getConnectionDetails().getDisconnectionMethodType() == null) {
                                    ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.ManualDisconnected);
                                }
                                disconnectWireGuard(false);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Objects.toString(context);
            } else {
                if (getCurrentVpnStatus(context).equalsIgnoreCase("CONNECTING")) {
                    //don't report event
                }
            }
        }
    }
}
