package com.lorrovia.sdk.android;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.text.TextUtils;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.NotificationHelper;
import com.lorrovia.sdk.android.common.TrafficUpdate;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.multiplededicateddns.MultipleDedicatedDNS;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.data.model.verifyhost.VerifyHost;
import com.lorrovia.sdk.android.data.remote.AtomRepository;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.StatusListener;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;

public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {
    public static String PROFILE_NAME = "Atom";
    protected TimeTaken timeTaken;
    public Context mContext;
    private VpnProfile mIkev2Profile;
    private VpnProfileDataSource mDataSource;
    Queue<Server> mServerQueue;
    private long mConnectedNotificationTime;

    private final VpnType mVpnType;
    private static AtomConfiguration mAtomConfiguration;
    private boolean mIsCancel;
    private String vpnType;
    private static final List<VPNStateListener> mVpnStateListeners;
    private static final List<String> mVpnStateListenerObjectNames;

    OfflineInventoryProvider offlineInventoryProvider;

    private static final List<ConnectedLocationListener> mConnectedLocationListener;
    private static final List<String> mConnectedLocationListenerObjectNames;

    List<InventoryCountry> mCountryInventoryList;
    List<InventoryCity> mCityInventoryList;

    public VPNProperties vpnProperties;
    private VPNCredentials vpnCredentials;
    private de.blinkt.openvpn.VpnProfile ovpnProfile;
    private Protocol mLastDialedProtocol;
    private PingManager mPingManager;
    AtomRepository atomRepository;
    private ApiUrls mApiUrls;


    /**
     * Chooses exactly one dialing route, in this priority order: SmartConnect, a single dedicated
     * host, a list of dedicated hosts, then smart dialing, optimization, or a plain best-server
     * lookup. Each route records its connection method and protocol in the shared
     * ConnectionDetails before it dials.
     */
    private void proceedConnection(Context context, String originIP, VPNProperties properties, MultipleDedicatedDNSRequest multipleDedicatedDNSBody) throws Exception {
        ConnectionDetails.getConnectionDetails().setUsername(originIP);
        ConnectionDetails.getConnectionDetails().setConnectionType(properties.connectionType);
        //SmartConnect has first priority
        if(properties.isSmartConnectEnabled()) {
            // When SmartConnect is requested but unavailable for this protocol and these tags, the
            // method throws 5096 and does not fall back to the other routes.
            if(isSmartConnectAvailableOnProtocolAndTags(properties.getProtocol(),properties.getSmartConnectTags())) {
                ConnectionDetails.getConnectionDetails().setConnectionMethod("SmartConnect");
                ConnectionDetails.getConnectionDetails().setSelectedProtocolName(properties.getProtocol().getName());
                ConnectionDetails.getConnectionDetails().setProtocol(properties.getProtocol());
                ConnectionDetails.getConnectionDetails().setRecommendedProtocol(null);

                mLastDialedProtocol = properties.getProtocol();
                offlineInventoryProvider.buildProtocolSwitch(properties);
                buildMultiPortFromProtocolSwitch(properties);
                // A fresh queue on every call keeps servers from an earlier attempt from being
                // redialed. The provider fills this queue in place.
                mServerQueue = new LinkedList<>();
                // The timestamp is taken before the queue is populated, so the recorded difference
                // covers only the queue build.
                String servers_fetched_time = Common.getCurrentTime(Calendar.getInstance());
                offlineInventoryProvider.populateServersFromLocalSmartConnect(properties.getSmartConnectTags(),properties.getProtocol(),getLocalSecondaryProtocol(),getLocalTertiaryProtocol(), mServerQueue);
                timeTaken.setTimeTakenToBuildServerQueue(
                        Common.getTimesDifferenceInDouble(servers_fetched_time, Common.getCurrentTime(Calendar.getInstance()))
                );
                // An empty SmartConnect queue dials nothing and raises no error. The smart dialing
                // route below falls back to getBestServers instead.
                if (mServerQueue != null && !mServerQueue.isEmpty()) {
                    // The cancel flag is checked after the queue is built, so a cancel that
                    // arrives during population still stops the dial.
                    if (!mIsCancel) {
                        dialVpnUsingServers(mContext, mServerQueue);
                    }
                }
            } else {
                throw new AtomException(5096, Errors.getErrorMessage(5096));
            }
        } else if (!TextUtils.isEmpty(properties.dedicatedHostName)) {
            ConnectionDetails.getConnectionDetails().setConnectionMethod("Manual");
            ConnectionDetails.getConnectionDetails().setSelectedProtocolName(properties.getProtocol().getName());
            ConnectionDetails.getConnectionDetails().setProtocol(properties.getProtocol());
            ConnectionDetails.getConnectionDetails().setRecommendedProtocol(null);

            mLastDialedProtocol = properties.getProtocol();
            ConnectionDetails.getConnectionDetails().setServerAddress(properties.dedicatedHostName);
            ConnectionDetails.getConnectionDetails().setDialedServer(properties.dedicatedHostName);

            // The dial starts before ServerIP is set. For a hostname, the IP is filled in later by
            // the background lookup, so anything reading ServerIP right after this call may not
            // see the resolved address yet.
            connectDedicatedHost(context,properties);
            if (Common.validateIPv4Address(properties.dedicatedHostName)) {
                ConnectionDetails.getConnectionDetails().setServerIP(properties.dedicatedHostName);
            } else {
                boolean isIPv4SupportedDNS = Common.isIPv4SupportedDNS(ConnectionDetails.getConnectionDetails().getServerAddress(),offlineInventoryProvider.getRemoteConfig().getIpv4SupportedDNS());
                // Resolution runs in the background. An empty result leaves ServerIP unchanged.
                // Whether to prefer IPv4 comes from the remote config's DNS list.
                new GetIPTaskAsyncTask(ConnectionDetails.getConnectionDetails().getServerAddress(), isIPv4SupportedDNS, duplicatedResolvedIP -> {
                    if (!TextUtils.isEmpty(duplicatedResolvedIP)) {
                        ConnectionDetails.getConnectionDetails().setServerIP(duplicatedResolvedIP);
                    }
                }).execute();
            }
        } else if (properties.dedicatedHosts != null && !properties.dedicatedHosts.isEmpty()) { //Check for dedicatedHosts from app, aka MultipleDedicatedDNS
            ConnectionDetails.getConnectionDetails().setConnectionMethod("Manual");
            if(properties.getProtocol()!=null) {
                ConnectionDetails.getConnectionDetails().setSelectedProtocolName(properties.getProtocol().getName());
                ConnectionDetails.getConnectionDetails().setProtocol(properties.getProtocol());
            }

            // The credential username is filled in only when the request exists and carries no
            // username of its own. A username supplied by the app is kept.
            if(multipleDedicatedDNSBody != null && TextUtils.isEmpty(multipleDedicatedDNSBody.getUsername())) { //Check if Username is not available from app
                if(this.vpnCredentials !=null && !TextUtils.isEmpty(this.vpnCredentials.getUsername())) {
                    multipleDedicatedDNSBody.setUsername(this.vpnCredentials.getUsername());
                }
            }
            // The recommended protocol is recorded only when the flag is set; otherwise it is
            // cleared.
            ConnectionDetails.getConnectionDetails().setRecommendedProtocol(properties.isRecommendedProtocolEnabled ? properties.getProtocol() : null);
            connectMultipleDedicatedHost(context, properties, multipleDedicatedDNSBody);
        } else {
            if (properties.useSmartDialing) {
                ConnectionDetails.getConnectionDetails().setConnectionMethod("Params");
                setCountryCityChannelProtocolNameToConnectionDetails(properties);
                ConnectionDetails.getConnectionDetails().setSmartDialingEnabled(true);
                offlineInventoryProvider.buildProtocolSwitch(properties);
                buildMultiPortFromProtocolSwitch(properties);
                mServerQueue = new LinkedList<>();
                String servers_fetched_time = Common.getCurrentTime(Calendar.getInstance());
                offlineInventoryProvider.populateServersFromLocalCountry(properties, getLocalSecondaryProtocol(), getLocalTertiaryProtocol(), mServerQueue);
                timeTaken.setTimeTakenToBuildServerQueue(
                        Common.getTimesDifferenceInDouble(servers_fetched_time, Common.getCurrentTime(Calendar.getInstance()))
                );
                if (mServerQueue != null && !mServerQueue.isEmpty()) {
                    if (!mIsCancel) {
                        dialVpnUsingServers(mContext, mServerQueue);
                    }
                } else {
                    getBestServers();
                }
            } else if (properties.isUseOptimization() && TextUtils.isEmpty(properties.mPSK)) {
                    ConnectionDetails.getConnectionDetails().setConnectionMethod("Params");
                    setCountryCityChannelProtocolNameToConnectionDetails(properties);
                    ConnectionDetails.getConnectionDetails().setOptimizationEnabled(true);
                    offlineInventoryProvider.buildProtocolSwitch(properties);
                    buildMultiPortFromProtocolSwitch(properties);
                    mServerQueue = new LinkedList<>();
                    boolean isValid = false;
                    // The city takes precedence. Country data centers are considered only when no
                    // city is given.
                    if (properties.getCity() != null) {
                        if (properties.getCity().getDataCenters() != null) {
                            isValid = offlineInventoryProvider.isValidDataCenters(properties.getCity().getDataCenters());
                            if (isValid) {
                                // PingManager is created lazily and reused on later connections.
                                if (mPingManager == null) {
                                    mPingManager = new PingManager();
                                }
                                List<InventoryDataCenter> sortedDataCenter = mPingManager.getSortedDataCenters(properties.getCity().getDataCenters());
                                properties.sDataCenters = sortedDataCenter;
                            }
                        }
                    } else if (properties.getCountry() != null) {
                        if (properties.getCountry().getDataCenters() != null) {
                            isValid = offlineInventoryProvider.isValidDataCenters(properties.getCountry().getDataCenters());
                            if (isValid) {
                                if (mPingManager == null) {
                                    mPingManager = new PingManager();
                                }
                                List<InventoryDataCenter> sortedDataCenter = mPingManager.getSortedDataCenters(properties.getCountry().getDataCenters());
                                properties.sDataCenters = sortedDataCenter;
                            }
                        }
                    }
                    // When the supplied data centers are missing or fail validation, they are
                    // looked up again in the cached inventory lists. If nothing matches,
                    // sDataCenters is left as it was and getBestServers still runs.
                    if (!isValid) {
                        List<InventoryDataCenter> dcList = null;
                        if (properties.getCity() != null) {
                            // Cities are matched by id, and countries below by name ignoring case.
                            InventoryCity inventoryCity = Linq.b(mCityInventoryList)
                                    .f(city -> city.getId() == properties.getCity().getId()).l1();
                            if (inventoryCity != null) {
                                dcList = offlineInventoryProvider.getDataCentersByCityId(inventoryCity.getId());
                            }

                        } else if (properties.getCountry() != null) {
                            InventoryCountry inventoryCountry = Linq.b(mCountryInventoryList)
                                    .f(country -> country.getCountry().equalsIgnoreCase(properties.getCountry().getCountry())).l1();
                            if (inventoryCountry != null) {
                                dcList = offlineInventoryProvider.getDataCentersByCountrySlug(inventoryCountry.getCountry());
                            }
                        }
                        if (dcList != null) {
                            if (mPingManager == null) {
                                mPingManager = new PingManager();
                            }
                            //Here sorted dcList has DataCenter objects and not just string IP
                            List<InventoryDataCenter> sortedDataCenter = mPingManager.getSortedDataCentersFromInventory(dcList);
                            properties.sDataCenters = sortedDataCenter;
                        }
                    }
                    getBestServers();
            } else {
                offlineInventoryProvider.buildProtocolSwitch(properties);
                buildMultiPortFromProtocolSwitch(properties);
                getBestServers();
            }
        }
    }

    /**
     * In reverse mode the packages are passed as given. In normal mode the host app's own package
     * is appended. Both paths require applicationPackages and ovpnProfile to be non-null.
     */
    private void processSplitTunnelingApplications(Context context, boolean reverseSplitTunnelAppsIncluded) {
        String[] selectedPackages;
        String[] useSplitTunnelingApps;
        if (reverseSplitTunnelAppsIncluded) {
            ConnectionDetails.getConnectionDetails().setReverseSplitTunnelingEnabled(true);
            ConnectionDetails.getConnectionDetails().setSplitTunnelingEnabled(false);
            useSplitTunnelingApps = new String[vpnProperties.applicationPackages.length];
            System.arraycopy(vpnProperties.applicationPackages, 0, useSplitTunnelingApps, 0, vpnProperties.applicationPackages.length);
        } else {
            ConnectionDetails.getConnectionDetails().setReverseSplitTunnelingEnabled(false);
            ConnectionDetails.getConnectionDetails().setSplitTunnelingEnabled(true);
            selectedPackages = new String[vpnProperties.applicationPackages.length];
            //copy array from vpnProperties.applicationPackages to selectedPackages
            System.arraycopy(vpnProperties.applicationPackages, 0, selectedPackages, 0, vpnProperties.applicationPackages.length);
            // The copy is one slot longer so the host package can go last. For example, two
            // selected packages give three entries, the third being context.getPackageName().
            String[] tempPackages = new String[selectedPackages.length + 1];
            System.arraycopy(selectedPackages, 0, tempPackages, 0, selectedPackages.length);
            tempPackages[tempPackages.length - 1] = context.getPackageName();
            useSplitTunnelingApps = tempPackages;
        }
        ovpnProfile.mAllowedAppsVpn = allowedVPNApps(useSplitTunnelingApps);
    }

    /**
     * Loads the OpenVPN profile by PROFILE_NAME and the IKEv2 profile with id 1. Each is created
     * and persisted only when missing.
     */
    private void profileInitialization(Context context) {
        this.mContext = context;
        /*OpenVpn*/
        ProfileManager vpnProfileManger = getVpnProfileManger(context);
        ovpnProfile = vpnProfileManger.getProfileByName(AtomManager.PROFILE_NAME);

        /*Ikev2*/
        mDataSource = new VpnProfileDataSource(context);
        // An open failure is only logged. The profile lookup below still runs against the data
        // source.
        try {
            mDataSource.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mIkev2Profile = mDataSource.getVpnProfile(1);


        // Bypass-LAN is applied before the write so that the stored profile includes it.
        if (ovpnProfile == null) {
            applyByPassLocalLANOnOVPN();
            isProfileWriteSuccess(context);
        }

        if (mIkev2Profile == null) {
            mIkev2Profile = new VpnProfile();
            mIkev2Profile.setUUID(UUID.randomUUID());
            mIkev2Profile.setName(PROFILE_NAME);
            mIkev2Profile.setVpnType(mVpnType);
            mIkev2Profile.setCertificateAlias(null);

            // mAtomConfiguration must be non-null here. A null remote identifier falls back to the
            // fixed default.
            if (null != mAtomConfiguration.getVpnRemoteIdentifier())
                mIkev2Profile.setRemoteId(mAtomConfiguration.getVpnRemoteIdentifier());
            else
                mIkev2Profile.setRemoteId("pointtoserver.com");

            mIkev2Profile.setGateway("");
            mIkev2Profile.setMTU(null);
            mIkev2Profile.setPort(null);
            mIkev2Profile.setSplitTunneling(2);

            // This is applied before the insert so that the persisted profile carries the setting.
            applyByPassLocalLANOnIKEv2();

            // The data source is closed in finally whether the insert succeeds or fails.
            try {
                mDataSource.insertProfile(mIkev2Profile);
            } catch (Exception e) {
                // insert failure is ignored; the data source is closed below
            } finally {
                if (mDataSource != null)
                    mDataSource.close();
            }
        }

    }

    /**
     * A null update is ignored. The notification is refreshed only while the status is CONNECTED,
     * using mConnectedNotificationTime as its start. Listeners receive both the numeric and the
     * string form of each value.
     */
    private void publishTrafficUpdate(TrafficUpdate trafficUpdate) {
        if (null == trafficUpdate)
            return;

        if(getCurrentVpnStatus(getAppInstance()).equalsIgnoreCase("CONNECTED")) {
            NotificationHelper.INSTANCE.updateStatusNotification(mContext, getAtomConfiguration(), "CONNECTED", mConnectedNotificationTime, trafficUpdate);
        }

        // This is the same lock used by register and remove, so the list cannot change during
        // iteration.
        synchronized (mVpnStateListeners) {
            for (VPNStateListener vpnStateListener : mVpnStateListeners) {
                vpnStateListener.onSessionTraffic(trafficUpdate.getSessionDownload(), trafficUpdate.getSessionUpload(),
                        trafficUpdate.getDownloadSpeed(), trafficUpdate.getUploadSpeed());

                vpnStateListener.onPacketsTransmitted(trafficUpdate.getSessionDownloadString(), trafficUpdate.getSessionUploadString(),
                        trafficUpdate.getDownloadSpeedString(), trafficUpdate.getUploadSpeedString());
            }
        }
    }

    /**
     * Session counters are reset and the start time is stamped before an engine is chosen.
     * "STRONG_SWAN", in any case, selects IKEv2; any other type selects OpenVPN. Every exception
     * is swallowed, so the caller gets no failure signal.
     */
    private void reconnectVPN(Context context) {
        try {
            enableIks();
            ConnectionDetails.getConnectionDetails().setReconnecting(true);
            ConnectionDetails.getConnectionDetails().setSessionDuration(0);
            ConnectionDetails.getConnectionDetails().setTotalSessionLength(0);
            // Stamped before dialing, so connect timing is measured from the reconnect.
            StatusListener.mConnectToServerStartTime = Common.getCurrentTime(Calendar.getInstance());

            if (getCurrentVPNType().equalsIgnoreCase("STRONG_SWAN")) {
                vpnType = "STRONG_SWAN";
                reconnectIkevVPN(context);
            } else {
                vpnType = "OPEN_VPN";
                reconnectOVPN(context);
            }
        } catch (Exception ignored) {

        }
    }

    private void reconnectOVPN(Context context) {
        try {
            startDialing(context);
        } catch (Exception e) {
            // dialing failures are ignored
        }
    }

    /**
     * Starts the IKEv2 launcher activity. FLAG_ACTIVITY_NEW_TASK is required by Android when the
     * context is not an Activity. Nothing is launched once the connection is cancelled.
     */
    private void reconnectIkevVPN(Context context) {
        try {
            if (!mIsCancel) {
                ConnectionDetails.getConnectionDetails().setReconnecting(true);
                ConnectionDetails.getConnectionDetails().setSessionDuration(0);
                ConnectionDetails.getConnectionDetails().setTotalSessionLength(0);
                Intent checkCert = new Intent(context, LaunchIkevVpn.class);
                checkCert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(checkCert);
            }
        } catch (Exception e) {
            // launch failures are ignored
        }
    }

    /**
     * A stored profile with no server name is handled like a missing profile and reported as 5062
     * with the "Disconnected" state. On cancel the details are already marked as reconnecting, but
     * no launch happens.
     */
    private void reconnectVPNFromLastConnectedProfile(Context context) {
        try {
            enableIks();
            de.blinkt.openvpn.VpnProfile lastConnectedProfile = ProfileManager.getLastConnectedProfile(context, atomConfig.getVpnInterfaceName());
            if (lastConnectedProfile != null && lastConnectedProfile.mServerName != null) {
                ConnectionDetails.getConnectionDetails().setReconnecting(true);
                ConnectionDetails.getConnectionDetails().setSessionDuration(0);
                ConnectionDetails.getConnectionDetails().setTotalSessionLength(0);
                setConnectionDetailsFromProfile(lastConnectedProfile);
                if (!mIsCancel) {
                    launchVPN(lastConnectedProfile, context);
                }
            } else {
                onDialError(new AtomValidationException(5062, Errors.getErrorMessage(5062), new NullPointerException()), ConnectionDetails.getConnectionDetails(), "Disconnected");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void registerConnectionListener(Context context, VPNStateListener vpnStateListener) {
        synchronized (mVpnStateListeners) {
            if (!mVpnStateListeners.contains(vpnStateListener)) {
                mVpnStateListeners.add(vpnStateListener);
            }
        }
    }

    /**
     * Does nothing when there is no repository, and the callback is then never invoked. A null
     * success result is also dropped. The protocol slug is sent only when a protocol is set. This
     * requires vpnCredentials, vpnProperties and mApiUrls to be non-null.
     */
    private void remoteValidationForDedicatedIp(Callback<VerifyHost> callback) {
        if (atomRepository != null) {
            HashMap<String, String> body = new HashMap<>();
            body.put("sUsername", vpnCredentials.getUsername());
            body.put("sHost", vpnProperties.dedicatedHostName);
            if(vpnProperties.getProtocol()!=null) {
                body.put("sProtocolSlug", vpnProperties.getProtocol().getProtocol());
            }
            body.put("sDeviceType", "android");
            atomRepository.validateDedicatedIp(mApiUrls.getInventoryValidateDedicatedIp(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), body, new Callback<VerifyHost>() {
                @Override
                public void onSuccess(VerifyHost result) {
                    if (result != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onError(AtomException error) {
                    callback.onError(error);
                }

                @Override
                public void onNetworkError(AtomException error) {
                    callback.onNetworkError(error);
                }
            });
        }
    }

    /**
     * A null result is reported through onDialError rather than the callback. Network errors reach
     * the callback as onError, so the caller cannot tell them apart from other errors.
     */
    private void remoteValidationForMultipleDedicatedDNS(MultipleDedicatedDNSRequest body, CollectionCallback<MultipleDedicatedDNS> callback) {
            if (atomRepository != null) {
                atomRepository.validateMultipleDedicatedDNS(mApiUrls.getInventory_getProtocolHostConfiguration(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), body, new Callback<MultipleDedicatedDNSBody>() {
                    @Override
                    public void onSuccess(MultipleDedicatedDNSBody result) {
                        if (result != null) {
                            callback.onSuccess(result.getHosts());
                        } else {
                            onDialError(new AtomException(5014, Errors.getErrorMessage(5014),new AtomException(5207,Errors.getErrorMessage(5207))), ConnectionDetails.getConnectionDetails(), "Disconnected");
                        }
                    }

                    @Override
                    public void onError(AtomException error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onNetworkError(AtomException error) {
                        callback.onError(error);
                    }
                });
            }
    }

    /**
     * Use this method to unregister all {@link VPNStateListener}, which registered for the listen to state changes
     * <p>
     * See {@link #registerConnectionListener(Context, VPNStateListener)}
     */

    public static synchronized void removeAllVPNStateListener() {
        // Each clear has its own try, so a failure removing the OpenVPN status listeners does not
        // stop the SDK list from being cleared.
        try {
            de.blinkt.openvpn.core.VpnStatus.removeStateListeners();
        } catch (Exception ignored) {

        }
        try {
            mVpnStateListeners.clear();
        } catch (Exception ignored) {

        }
    }

    /**
     * Use this method to unregister a connected location listener.
     */
    public static void removeConnectedLocationListener(ConnectedLocationListener connectedLocationListener) {
        // A listener is removed only if its class name is recorded. The object itself is then
        // removed by equals.
        String objectName = connectedLocationListener.getClass().getName();
        if (mConnectedLocationListenerObjectNames.contains(objectName)) {
            mConnectedLocationListenerObjectNames.remove(objectName);
            mConnectedLocationListener.remove(connectedLocationListener);
        }
    }

    /**
     * Use this method to unregister a {@link VPNStateListener}.
     */
    public static void removeVPNStateListener(VPNStateListener vpnStateListener) {

        // A listener is removed only if its class name is recorded. The object itself is then
        // removed by equals, while the lock is held.
        synchronized (mVpnStateListeners) {
            String objectName = vpnStateListener.getClass().getName();
            if (mVpnStateListenerObjectNames.contains(objectName)) {
                mVpnStateListenerObjectNames.remove(objectName);
                mVpnStateListeners.remove(vpnStateListener);
            }
        }
    }

}
