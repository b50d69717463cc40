package com.lorrovia.sdk.android;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.core.models.DedicatedVPS;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.sdk.android.common.AndroidUtilsKt;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.SessionTrafficTracker;
import com.lorrovia.sdk.android.common.TrafficUpdate;
import com.lorrovia.sdk.android.data.model.multiplededicateddns.MultipleDedicatedDNS;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.data.model.verifyhost.Configuration;
import com.lorrovia.sdk.android.data.model.verifyhost.VerifyHost;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.shield.AtomShieldManager;
import com.lorrovia.sdk.android.shield.delegate.AtomShieldListener;
import com.lorrovia.sdk.android.shield.model.AtomShieldConfigs;
import com.lorrovia.sdk.android.shield.model.AtomShieldData;
import com.lorrovia.sdk.android.shield.model.AtomShieldMPStats;
import com.lorrovia.sdk.android.shield.states.AtomShieldFeature;
import com.lorrovia.sdk.android.shield.states.AtomShieldStatus;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import org.strongswan.android.logic.VpnStateService;

/**
 * Listens for strongSwan VPN state, internet connectivity and WireGuard state changes.
 */
public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {
    private static AtomManager sInstance;
    /**
     * Static, so the listeners outlive and are shared across AtomManager instances.
     */
    private static final List<AtomShieldListener> mAtomShieldListeners = new ArrayList<>();
    public VPNProperties vpnProperties;
    private VPNCredentials vpnCredentials;
    private static AtomConfiguration mAtomConfiguration;
    List<Protocol> mProtocolList;
    List<InventoryProtocol> mProtocolInventoryList;
    List<InventoryOvpnConfiguration> mOvpnConfigurationList;
    AtomShieldManager atomShieldManager;
    protected TimeTaken timeTaken;

    Queue<Server> mServerQueue;
    private de.blinkt.openvpn.VpnProfile ovpnProfile;

    private VpnStateService mIkevStateService;

    private int updScannedPort;
    OfflineInventoryProvider offlineInventoryProvider;

    SessionTrafficTracker sessionTrafficTracker;
    private ArrayList<String> customDomains;

    public interface InitializeCallback {
         void onInitialized(AtomManager atomManager);
    }

    private void applyDefaultPortsForOBF(Server server) {
        try {
            if ((server.getOvpnObf() == 1) && (server.getProtocol().equalsIgnoreCase("UDP"))) {
                if (server.getPortNumber().equalsIgnoreCase("0") || server.getPortNumber().equalsIgnoreCase("53") || server.getPortNumber().equalsIgnoreCase("1194")) {
                    if (offlineInventoryProvider.getRemoteConfig().getDefaultPortForObfuscatedUDP()>0){
                        server.setPortNumber(String.valueOf(offlineInventoryProvider.getRemoteConfig().getDefaultPortForObfuscatedUDP()));
                    }
                }
            } else if ((server.getOvpnObf() == 1) && (server.getProtocol().equalsIgnoreCase("TCP"))) {
                if (server.getPortNumber().equalsIgnoreCase("0") || server.getPortNumber().equalsIgnoreCase("80")) {
                    if (offlineInventoryProvider.getRemoteConfig().getDefaultPortForObfuscatedTCP()>0){
                        server.setPortNumber(String.valueOf(offlineInventoryProvider.getRemoteConfig().getDefaultPortForObfuscatedTCP()));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new server queue holding only the given dedicated server
     *
     * @param dedicatedServer the dedicated server to put in the queue, may be null
     * @return queue list of server
     */
    private Queue<Server> buildDedicatedServerQueue(Server dedicatedServer) {
        // This replaces the mServerQueue field as well as returning it. A null server gives an
        // empty queue.
        mServerQueue = new LinkedList<>();
        if (dedicatedServer != null) {
            dedicatedServer.setProtocol(dedicatedServer.getProtocol());
            dedicatedServer.setHost(dedicatedServer.getHost());
            dedicatedServer.setServerType(dedicatedServer.getServerType());
            dedicatedServer.setMultiPort(dedicatedServer.getMultiPort());
            mServerQueue.add(dedicatedServer);
        }
        return mServerQueue;
    }

    private void buildMultiPortFromProtocolSwitch(VPNProperties vpnProperties) {
        if (mProtocolInventoryList != null) {
            Linq.b(mProtocolInventoryList).f(protocol -> matchesProtocolForMultiPort(vpnProperties, protocol)).toList();
        }
    }

    private Queue<Server> buildServerQueueForDedicatedVPS(DedicatedVPS dedicatedVPS) {
        String timeBeforeBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        Queue<Server> queue = new LinkedList<>();
        Server server = new Server();
        // Only WireGuard uses the WireGuard configuration slot. Every other protocol goes into the
        // regular configuration.
        if ("WireGuard".equals(dedicatedVPS.getProtocol().getProtocol())) {
            server.setWireguardConfiguration(dedicatedVPS.getConfiguration());
        } else {
            server.setConfiguration(dedicatedVPS.getConfiguration());
        }
        // The queue always holds exactly this one server.
        server.setConfigurationVersion("");
        server.setHost(dedicatedVPS.getDedicatedHostName());
        server.setSpeedTestMethod("Manual");
        server.setServerType(dedicatedVPS.getServerType());
        server.setProtocol(dedicatedVPS.getProtocol().getProtocol());

        queue.add(server);

        String timeAfterBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        timeTaken.setTimeTakenToBuildServerQueue(Common.getTimesDifferenceInDouble(timeBeforeBuildingServerQueue, timeAfterBuildingServerQueue));
        return queue;


    }

    private Queue<Server> buildServerQueueFromDedicatedHostApi(VerifyHost verifyHost, VPNProperties vpnProperties) {
        String timeBeforeBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        Queue<Server> queue = new LinkedList<>();
        if (verifyHost != null && verifyHost.getConfigurations() != null) {
            // Builds one server per configuration, all on the same dedicated host with the
            // protocol's default port. A null verifyHost or configuration list gives an empty
            // queue.
            for (int i = 0; i < verifyHost.getConfigurations().size(); i++) {
                Server server = new Server();
                Configuration config = verifyHost.getConfigurations().get(i);
                server.setConfigurationVersion(config.getConfigurationVersion());
                server.setConfiguration(config.getConfiguration());
                server.setHost(vpnProperties.getDedicatedHostName());
                server.setSpeedTestMethod("DedicatedIP");
                server.setProtocol(vpnProperties.getProtocol().getProtocol());
                server.setPortNumber(vpnProperties.getProtocol().getDefaultPortNumber() + "");
                queue.add(server);
            }
        }
        // The build time is recorded even when the queue is empty.
        String timeAfterBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        timeTaken.setTimeTakenToBuildServerQueue(Common.getTimesDifferenceInDouble(timeBeforeBuildingServerQueue, timeAfterBuildingServerQueue));
        return queue;
    }

    private Queue<Server> buildServerQueueForMultiDedicatedDNS(List<MultipleDedicatedDNS> dedicatedDNSList) {
        String timeBeforeBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        Queue<Server> queue = new LinkedList<>();
        if (dedicatedDNSList != null) {
            List<MultipleDedicatedDNSRequest.DedicatedDNSRequest> processedDNSList = new ArrayList();
            for (int index = 0; index < dedicatedDNSList.size(); index++) {
                MultipleDedicatedDNSRequest.DedicatedDNSRequest request = new MultipleDedicatedDNSRequest.DedicatedDNSRequest();
                request.setHost(dedicatedDNSList.get(index).getHost());
                request.setProtocol(dedicatedDNSList.get(index).getProtocol());
                processedDNSList.add(request);

                // A server is queued only for a validated entry that is either IKEV or has at
                // least one configuration. Every entry, queued or not, was already added to
                // processedDNSList above.
                if (dedicatedDNSList.get(index).isValidated() && ("IKEV".equals(dedicatedDNSList.get(index).getProtocol()) ||
                        dedicatedDNSList.get(index).getConfigurations() != null && !dedicatedDNSList.get(index).getConfigurations().isEmpty())) {
                    Server server = new Server();
                    // Only the first configuration is used. A WireGuard configuration gets no
                    // configuration version.
                    if(dedicatedDNSList.get(index).getConfigurations() != null && !dedicatedDNSList.get(index).getConfigurations().isEmpty() &&
                            dedicatedDNSList.get(index).getConfigurations().get(0).getConfiguration() != null){
                        if ("WireGuard".equals(dedicatedDNSList.get(index).getProtocol())) {
                            server.setWireguardConfiguration(dedicatedDNSList.get(index).getConfigurations().get(0).getConfiguration());
                        } else {

                            server.setConfiguration(dedicatedDNSList.get(index).getConfigurations().get(0).getConfiguration());
                            server.setConfigurationVersion(dedicatedDNSList.get(index).getConfigurations().get(0).getConfigurationVersion());
                        }
                    }
                    server.setHost(dedicatedDNSList.get(index).getHost());
                    server.setSpeedTestMethod("DedicatedIP");
                    server.setProtocol(dedicatedDNSList.get(index).getProtocol());
                    server.setServerType(dedicatedDNSList.get(index).getServerType());

                    final int currentIndex = index;
                    // The protocol is matched by name, ignoring case. A null result, or a protocol
                    // that Android does not support, drops the entry from the queue.
                    Protocol protocol = (Protocol) Linq.b(mProtocolList).f(protocolItem -> {
                        if (protocolItem.getName().equalsIgnoreCase(dedicatedDNSList.get(currentIndex).getProtocol()))
                            return true;
                        return false;
                    }).l1();

                    if(protocol!=null && isAndroidSupportedProtocol(protocol.getProtocol())){

                        // The entry's own port is used only when it is above zero and the matched
                        // protocol is UDP. Any other case, such as port 0 or a TCP protocol, falls
                        // back to the protocol's default port.
                        if (dedicatedDNSList.get(index).getPortNumber() > 0 && "UDP".equalsIgnoreCase(protocol.getProtocol())) {
                            server.setPortNumber(String.valueOf(dedicatedDNSList.get(index).getPortNumber()));
                        } else {
                            server.setPortNumber(String.valueOf(protocol.getDefaultPortNumber()));
                        }
                        queue.add(server);
                    }
                }

            }
            // The processed list reaches ConnectionDetails only through this callback. A null
            // dedicatedDNSList skips the callback and leaves the previous value in place.
            com.lorrovia.sdk.android.common.Utils.INSTANCE.objectToString(processedDNSList, processedJson -> {
                ConnectionDetails.getConnectionDetails().processedDNSList = processedJson;
                return null;
            });
        }
        String timeAfterBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        timeTaken.setTimeTakenToBuildServerQueue(Common.getTimesDifferenceInDouble(timeBeforeBuildingServerQueue, timeAfterBuildingServerQueue));
        return queue;
    }

    /**
     * Builds the server queue for a dedicated host from the OpenVPN configurations matching the given protocol
     *
     * @param dedicatedHostName here we are sending the dedicated host name
     * @return the queue
     */
    private Queue<Server> buildServerQueueForDedicatedHost(String dedicatedHostName, Protocol protocol) {
        String timeBeforeBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        Queue<Server> queue = new LinkedList<>();
        if (mOvpnConfigurationList != null) {

            for (int index = 0; index < mOvpnConfigurationList.size(); index++) {

                InventoryProtocolConfiguration mCurrentInventoryProtocolConfiguration = (InventoryProtocolConfiguration) Linq.b(mOvpnConfigurationList.get(index).getProtocol())
                        .f(x -> {
                            // This match is case-sensitive, unlike the name match used for
                            // multiple dedicated DNS.
                            if (x.getProtocol().equals(protocol.getProtocol())) return true;
                            else return false;
                        })
                        .l1();

                // Configuration entries with no matching protocol, or with an empty configuration,
                // are skipped, so the queue can be empty.
                if (mCurrentInventoryProtocolConfiguration != null && !TextUtils.isEmpty(mCurrentInventoryProtocolConfiguration.getConfiguration())) {

                    Server mServer = new Server();
                    // The version comes from the outer configuration entry, while the
                    // configuration text comes from the matched protocol entry.
                    mServer.setConfigurationVersion(mOvpnConfigurationList.get(index).getConfigurationVersion());
                    mServer.setConfiguration(mCurrentInventoryProtocolConfiguration.getConfiguration());
                    mServer.setHost(dedicatedHostName);
                    mServer.setSpeedTestMethod("DedicatedIP");
                    mServer.setProtocol(protocol.getProtocol());
                    mServer.setPortNumber(protocol.getDefaultPortNumber() + "");

                    queue.add(mServer);

                }
            }
        }
        String timeAfterBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        timeTaken.setTimeTakenToBuildServerQueue(Common.getTimesDifferenceInDouble(timeBeforeBuildingServerQueue, timeAfterBuildingServerQueue));
        return queue;
    }

    private void applyByPassLocalLANOnOVPN() {
        // This does nothing unless both the profile and the VPN properties exist.
        if (ovpnProfile != null) {
            if (getVPNProperties() != null) {
                ovpnProfile.mAllowLocalLAN = getVPNProperties().isAllowedLocalNetworkTraffic();
            }
        }
    }

    private void checkIKEVStateServiceListener() {
        // Registering only when not already added keeps the listener from being registered twice.
        if (mIkevStateService != null && !mIkevStateService.isListenerAddedForAtomManager()) {
            this.mIkevStateService.registerListener(this);
        }
    }

    private void clearLastConnectedTime() {
        // Total session length and session duration are both set to the time elapsed since the
        // stored connect time.
        String lastConnectedTime = de.blinkt.openvpn.core.Preferences.getDefaultSharedPreferences(getContext()).getString("lastConnectedTime", "");
        ConnectionDetails.getConnectionDetails().setTotalSessionLength(Common.getTimesDifferenceInInteger(lastConnectedTime, Common.getCurrentTime(Calendar.getInstance())));
        ConnectionDetails.getConnectionDetails().setSessionDuration(Common.getTimesDifferenceInInteger(lastConnectedTime, Common.getCurrentTime(Calendar.getInstance())));
    }

    private void clearSpeedTestRequestResponseFromLocal() {
        try {
            if (getContext() != null) {
                Common.saveData(getContext(), "key_speed_test_request", "");
                Common.saveData(getContext(), "key_speed_test_response", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void clearConnectedStatus() {
        if (sessionTrafficTracker != null) {
            // The session is ended before the traffic status is handed a TrafficUpdate made of
            // four zeros.
            sessionTrafficTracker.endSession();
            if (sessionTrafficTracker.getTrafficStatus() != null) {
                sessionTrafficTracker.getTrafficStatus().p(new TrafficUpdate(0L, 0L, 0L, 0L));
            }
        }
    }

    private void clearNotificationIfExist(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            try {
                // The notification is cancelled by its configured id with a null tag. Any failure,
                // such as a missing notification configuration, is ignored.
                notificationManager.cancel(null, getInstance().getAtomConfiguration().getAtomNotification().getNotificationId());
            } catch (Exception e) {

            }
        }
    }

    private void applySplitTunnelingToVPNProfiles(Context context) {
        // Resulting flag: neither mode set leaves it true and empties the app list; split
        // tunneling alone sets it false; reverse split tunneling always forces it true. Both
        // ovpnProfile and vpnProperties must be non-null here.
        ovpnProfile.mAllowedAppsVpnAreDisallowed = !vpnProperties.isSplitTunnelingEnabled;
        if (vpnProperties.isReverseSplitTunnelingEnabled) {
            ovpnProfile.mAllowedAppsVpnAreDisallowed = true;
        }
        if (!vpnProperties.isSplitTunnelingEnabled && !vpnProperties.isReverseSplitTunnelingEnabled) {
            ovpnProfile.mAllowedAppsVpn.clear();
        } else {
            // The saved flag and the app processing run only when one of the two split modes is
            // on.
            Common.saveBoolean(context, "atom_split_tunneling_enabled", true);
            processSplitTunnelingApplications(context, vpnProperties.isReverseSplitTunnelingEnabled);
        }
    }

    private void attachAtomShieldListener() {
        atomShieldManager.setAtomShieldListener(new AtomShieldListener() {
            @Override
            public void onAtomShieldStatusChange(AtomShieldStatus atomShieldStatus) {
                // Status events are dispatched while holding the listener list's lock. Code that
                // changes or walks the list elsewhere should lock on the same object.
                synchronized (mAtomShieldListeners) {
                    if (atomShieldStatus instanceof AtomShieldStatus.Establishing) {
                        for (AtomShieldListener atomShieldListener : mAtomShieldListeners) {
                            // Listeners get a fresh status with a fixed message, not the incoming
                            // one.
                            atomShieldListener.onAtomShieldStatusChange(new AtomShieldStatus.Establishing("AtomShield connection establishing"));
                        }
                    } else if (atomShieldStatus instanceof AtomShieldStatus.Established) {

                        // Analytics runs before the listeners are notified. A failure here is only
                        // logged, and the listeners are still notified.
                        try {
                            AtomShieldConfigs atomShieldConfigs = atomShieldManager.getAtomShieldConfigs();
                            if (getStoredAtomConfiguration().isAnalyticsEnabled()) {
                                if (atomShieldConfigs != null) {

                                    AtomShieldMPStats atomShieldMPStats = new AtomShieldMPStats(atomShieldConfigs.getSocketIP(), atomShieldConfigs.getSocketPort(), ((AtomShieldStatus.Established) atomShieldStatus).getMessage(), 0, "", "", atomShieldConfigs.getAtomShieldFeatures());

                                    MPAnalyticsManager.trackAtomShieldSuccess(ConnectionDetails.getConnectionDetails(), timeTaken, vpnProperties, atomShieldMPStats);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        for (AtomShieldListener atomShieldListener : mAtomShieldListeners) {
                            atomShieldListener.onAtomShieldStatusChange(new AtomShieldStatus.Established("AtomShield connection established!"));
                        }
                    } else if (atomShieldStatus instanceof AtomShieldStatus.Error) {

                        try {
                            AtomShieldConfigs atomShieldConfigs = atomShieldManager.getAtomShieldConfigs();
                            String socketIP = "";
                            // These defaults are reported when no shield configs exist. Features
                            // then fall back to the ones in the VPN properties.
                            String socketPort = "0";
                            List<AtomShieldFeature> features = null;
                            if (atomShieldConfigs != null) {
                                socketIP = atomShieldConfigs.getSocketIP();
                                socketPort = atomShieldConfigs.getSocketPort();
                                features = atomShieldConfigs.getAtomShieldFeatures();

                            }

                            if (features == null && getVPNProperties() != null) {
                                features = getVPNProperties().getAtomShieldFeatures();
                            }
                            AtomException atomException = ((AtomShieldStatus.Error) atomShieldStatus).getException();
                            String errorMessage = atomException.getErrorMessage();
                            int errorCode = atomException.getCode();

                            String exception = "";
                            if (atomException.getException() != null) {
                                exception = atomException.getException().getMessage();

                            }
                            // errors 5177 and 5179 are not reported to analytics
                            if (getStoredAtomConfiguration().isAnalyticsEnabled() &&
                                    errorCode != 5177 &&
                                    errorCode != 5179) {
                                AtomShieldMPStats atomShieldMPStats = new AtomShieldMPStats(socketIP, socketPort, "", errorCode, errorMessage, exception, features);

                                MPAnalyticsManager.trackAtomShieldFailed(ConnectionDetails.getConnectionDetails(), timeTaken, vpnProperties, atomShieldMPStats);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlike the other states, an Error is forwarded as the original object,
                        // so listeners get its exception.
                        for (AtomShieldListener atomShieldListener : mAtomShieldListeners) {
                            atomShieldListener.onAtomShieldStatusChange(atomShieldStatus);
                        }
                    } else if (atomShieldStatus instanceof AtomShieldStatus.Disconnected) {
                        for (AtomShieldListener atomShieldListener : mAtomShieldListeners) {
                            atomShieldListener.onAtomShieldStatusChange(new AtomShieldStatus.Disconnected("AtomShield disconnected!"));
                        }
                    }
                }
            }

            @Override
            public void onAtomShieldDataReceived(AtomShieldData atomShieldData) {
                for (AtomShieldListener atomShieldListener : mAtomShieldListeners) {
                    atomShieldListener.onAtomShieldDataReceived(atomShieldData);
                }
            }
        });

    }

    /**
     * Order matters here. Configuration and profiles are set up before sInstance is assigned, and
     * sInstance is assigned before the callback, so the callback can already reach the instance
     * through getCurrentInstance.
     */
    private void atomInit(Application application, InitializeCallback initializeCallback) {
        if (mAtomConfiguration != null && mAtomConfiguration.isAnalyticsEnabled()) {
            initializeMP(application);
        }
        applyAtomConfiguration(mAtomConfiguration);
        profileInitialization(application.getBaseContext());
        sInstance = this;

        if (initializeCallback != null) {
            initializeCallback.onInitialized(this);
        }
    }

    // Static accessor that sets the scanned UDP port on the given manager
    static void setUpdScannedPort(AtomManager manager, int updScannedPort) {
        manager.updScannedPort = updScannedPort;
    }

    // Static accessor for the registered AtomShield listeners
    static List getAtomShieldListeners() {
        // This returns the live static list and not a copy. It is shared by all instances.
        return mAtomShieldListeners;
    }

    // Static accessor that sets the VPN credentials on the given manager
    static void setVpnCredentials(AtomManager manager, VPNCredentials vpnCredentials) {
        manager.vpnCredentials = vpnCredentials;
    }

    // Static accessor for the current instance, without any initialization
    static AtomManager getCurrentInstance() {
        return sInstance;
    }

    private void checkForDomainResolution() {
        // Only the first custom domain is looked up, so customDomains must be non-null and
        // non-empty. The result is delivered through onCustomDomainResolved, and resumeWith
        // ignores its argument.
        AndroidUtilsKt.dnsLookupWithTimeout(customDomains.get(0), true,a->onCustomDomainResolved(a),new Continuation<Unit>() {
            @Override
            public CoroutineContext getContext() {
                return null;
            }

            @Override
            public void resumeWith(Object o) {

            }
        });
    }

}
