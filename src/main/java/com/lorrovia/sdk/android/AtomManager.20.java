package com.lorrovia.sdk.android;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.core.models.Channel;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.core.models.UserType;
import com.lorrovia.sdk.android.common.AndroidUtils;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.NotificationHelper;
import com.lorrovia.sdk.android.common.Preconditions;
import com.lorrovia.sdk.android.common.SessionTrafficTracker;
import com.lorrovia.sdk.android.common.TrafficUpdate;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.ping.DedicatedIPServerPing;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.ikev.IkevTrafficSource;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.shield.delegate.AtomShieldListener;
import com.lorrovia.sdk.android.utb.UtbListener;
import com.lorrovia.sdk.android.wireguard.WireGuardVPNConfiguration;
import com.lorrovia.sdk.android.wireguard.WireguardGlobalController;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import com.wireguard.android.backend.Tunnel;
import de.blinkt.openvpn.core.StatusListener;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.strongswan.android.logic.VpnStateService;

/**
 * Class Used to interact with the vpn manager
 */


@SuppressWarnings("ALL")
public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {
    /**
     * Shared application instance, used for the VPN status check in onInternetConnectivityChanged
     * and for the internet check in pingDedicatedIPServer.
     */
    private static Application appInstance;
    public Context mContext;
    public WireGuardVPNConfiguration wireGuardVPNConfiguration;
    public VPNProperties vpnProperties;
    public String vpnState;
    List<InventoryDataCenter> mInventoryDataCenterList;
    Queue<Server> mServerQueue;
    SessionTrafficTracker sessionTrafficTracker;
    protected TimeTaken timeTaken;
    OfflineInventoryProvider offlineInventoryProvider;
    /**
     * Connectivity-driven re-pinging runs only when this count is exactly 1.
     */
    int numOfRunningActivities;
    /**
     * Static, so every AtomManager instance shares these listener lists.
     */
    private static final List<VPNStateListener> mVpnStateListeners;
    private static final List<AtomShieldListener> mAtomShieldListeners;
    /**
     * Compared against the current time, in seconds, to decide whether a re-ping interval has
     * passed.
     */
    private String lastSuccessfulPingTime;
    private boolean mIsCancel;
    private static AtomManager sInstance;
    private static AtomConfiguration mAtomConfiguration;
    private String mLastConnectedTime;
    private boolean isConnectingCalled;
    private boolean isIKEVDisconnectAndStopRetryCalled;
    private String isMultiPortEnabledFromProtocol;
    private UtbListener mUtbListener;
    private int resellerId;
    private ApiUrls mApiUrls;
    private String uUID;
    private VPNCredentials vpnCredentials;
    private Protocol secondaryProtocol;
    private Protocol tertiaryProtocol;
    /**
     * Set by pause() before it disconnects; while true, the IKEv2 DISABLED state reports "Paused"
     * before onDisconnected.
     */
    private boolean isPausingVPN;
    private PauseVPNTimer pauseTimer;
    private ArrayList<String> customDomains;
    private VpnStateService mIkevStateService;
    private PingManager mPingManager;
    private final ServiceConnection mIkevServiceConnection;

    /**
     * Check whether the VPN is prepapred or not
     *
     * @param context
     * @return VPN prepared status
     */
    public boolean isVPNServicePrepared(Context context) {
        // VpnService.prepare returns null when the app already holds VPN consent; any exception
        // from it counts as not prepared.
        boolean prepared = false;
        try {
            Intent intent = VpnService.prepare(context);
            if (intent == null) {
                prepared = true;
            }
        } catch (Exception e) {
            prepared = false;
        }
        return prepared;
    }

    /**
     * The shield is always disconnected first, even on the notification path that returns early.
     */
    public void onIkevDisconnected(boolean fromNotification) {

        disconnectAtomShield();
        // A notification-originated disconnect is treated as a pause and skips the state reset and
        // event reporting below.
        if (fromNotification) {
            handlePauseFromNotification();
            return;
        }
        if (AtomManager.getInstance() != null) {
            vpnState = "Disconnected";
            clearConnectedStatus();
            clearLastConnectedTime();
        }
        try {
            ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
            ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(true);
            ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.DisconnectedFromNotification);
            // With listeners registered, onDisconnected reports the event; without them, the flags
            // are saved and the analytics event is tracked here directly.
            if (mVpnStateListeners != null && !mVpnStateListeners.isEmpty()) {
                onDisconnected(mIsCancel);
            } else {
                try {
                    Common.saveBoolean(getContext(), "notification_disconnect", true);
                    // Marked as sent before tracking, and reset to false in the catch blocks if
                    // tracking or any earlier step throws.
                    Common.saveBoolean(getContext(), "disconnect_event_sent", true);
                    Common.printTestLog("AtomManager.onDisconnectFromNotification Disconnected Event sent");
                    MPAnalyticsManager.trackVpnDisconnectedEvent(ConnectionDetails.getConnectionDetails(), AtomManager.getInstance().getVPNProperties());

                } catch (JSONException e) {
                    Common.saveBoolean(getContext(), "disconnect_event_sent", false);

                }
            }
        } catch (Exception e) {
            Common.saveBoolean(getContext(), "disconnect_event_sent", false);
        }
    }

    public void onIkevServiceCreated(Service service) {
        Common.printTestLog("mIkevServiceConnection onServiceConnected");

        // The service may already be connected or disconnecting when the bind completes, so its
        // current state is replayed once after registering; other states are not replayed here.
        mIkevStateService = (VpnStateService) service;
        mIkevStateService.registerListener(this);
        VpnStateService.State state = mIkevStateService.getState();

        switch (state) {
            case CONNECTED: {

                onConnected();
                break;
            }
            case DISCONNECTING: {

                onDisconnecting();
                break;
            }
        }
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // Re-pings when the app opted into optimization and the remote flag is on, or when the
        // remote interval has elapsed since the last successful ping. Example: interval 300 s,
        // last ping 400 s ago, VPN disconnected, one running activity, so all data centers are
        // pinged.
        if (isConnected) {
            boolean getOpFeatureFromInventory = false;
            // Stays -1 unless the remote flag equals 1, so the elapsed-time branch also depends on
            // that flag; a failure reading the remote config leaves both values off.
            double getOPTimeIntervalFromInventory = -1;
            try {
                if (offlineInventoryProvider.getRemoteConfig().isOptimizationOnNetworkChangeEnable() == 1) {
                    getOpFeatureFromInventory = true;
                    getOPTimeIntervalFromInventory = offlineInventoryProvider.getRemoteConfig().getOptimizationTimeIntervalInSeconds();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            double diffInSeconds = Common.getTimesDifferenceInDouble(lastSuccessfulPingTime, Common.getCurrentTime(Calendar.getInstance()));
            if (((vpnProperties != null && vpnProperties.isUseOptimization() && getOpFeatureFromInventory)
                    || (getOPTimeIntervalFromInventory > 0 && diffInSeconds >= getOPTimeIntervalFromInventory))
                    && getCurrentVpnStatus(appInstance).equalsIgnoreCase("DISCONNECTED") && mContext != null) {
                if (numOfRunningActivities == 1) {
                    pingAllDataCenters();
                }
            }
        }
    }

    public void onWireGuardConnected() {
        // A cancel that arrives during connecting tears the tunnel down instead of reporting it as
        // connected.
        if (mIsCancel) {
            disconnectWireGuard(false);
        } else {
            // The connected time and state change are recorded before listeners get onConnected.
            saveLastConnectedTime();
            onStateChange("Connected");
            wireGuardVPNConfiguration.updateNotification("CONNECTED");
            // Record the session end time while a session is active
            if (sInstance != null && !TextUtils.isEmpty(Common.getSaveData(sInstance.mContext, "session_id"))) {
                Common.saveData(sInstance.mContext, "end_time", Common.getCurrentTime(Calendar.getInstance()));
            }
            onConnected();
            // Posted to the main looper so the follow-up runs on the UI thread whatever thread
            // reported the tunnel state.
            new Handler(Looper.getMainLooper()).post(this::onWireGuardConnectedMainThread);

        }
    }

    @Override
    public void onWireGuardStateChanged(Tunnel.State state) {
        Common.printTestLog("AtomManager.onWireGuardStateChanged " + state.name() + " mIsCancel = " + mIsCancel);
        switch (state) {
            case HANDSHAKE_FAILED: {
                // The failed tunnel is torn down before the next server in the queue is dialled.
                disconnectVPN(mContext);
                if (!mServerQueue.isEmpty()) {
                    onRedialing(new AtomException(5132, Errors.getErrorMessage(5132)), ConnectionDetails.getConnectionDetails());
                    dialVpnUsingServers(mContext, mServerQueue);
                } else {
                    // With no servers left, the handshake failure becomes a final dial error
                    // (5132, caused by 5146) and the notification shows the current vpnState.
                    onDialError(new AtomException(5132, Errors.getErrorMessage(5132), new IllegalStateException(Errors.getErrorMessage(5146))), ConnectionDetails.getConnectionDetails(), vpnState);
                    wireGuardVPNConfiguration.updateNotification(vpnState);
                }
                break;
            }
            case DOWN: {
                onWireGuardDisconnected();
                break;
            }
            case TOGGLE: {

                // TOGGLE does not say which way the tunnel moved, so the actual tunnel state is
                // read back to choose between the connected and disconnected paths.
                Tunnel.State clientState = WireguardGlobalController.getState(wireGuardVPNConfiguration.getTunnel());

                if (clientState == Tunnel.State.UP) {
                    onWireGuardConnected();
                } else {
                    onWireGuardDisconnected();
                }
                break;
            }
            case UP: {
                onWireGuardConnected();
                break;

            }
        }
    }

    /**
     * Pauses the Working VPN
     */
    public void pause(PauseVPNTimer pauseVPNTimer) {
        // Checked in order: 5198 when the configuration disables pausing, 5195 when not connected,
        // 5196 when always-on VPN is active. A null configuration allows pausing. Each refusal
        // leaves the VPN untouched.
        if (getAtomConfiguration() != null && !getAtomConfiguration().isVPNPauseEnabled()) {
            invokeOnPauseError(5198);
            return;
        }
        if (!isVPNAlreadyConnected(mContext)) {
            invokeOnPauseError(5195);
            return;
        }
        if (AndroidUtils.INSTANCE.isAlwaysOnActive(mContext)) {
            invokeOnPauseError(5196);
            return;
        }
        // The timer is stored on the connection details and isPausingVPN is set before
        // disconnecting, so the disconnect path can report "Paused".
        this.pauseTimer = pauseVPNTimer;
        ConnectionDetails.getConnectionDetails().setPauseVPNTimer(this.pauseTimer);
        isPausingVPN = true;
        disconnect(mContext);
    }

    public void pauseWgFromNotification() {
        handlePauseFromNotification();
    }

    /**
     * Returns the PING of the provided Dedicated IP Server.
     *
     * @param dedicatedIPServerPing Object of dedicated IP Server
     * @param callback              Result callback to receive the PING of provided server
     */
    public void pingDedicatedIPServer(DedicatedIPServerPing dedicatedIPServerPing, Callback<DedicatedIPServerPing> callback) {
        // Created lazily on the first dedicated-IP ping.
        if (mPingManager == null) {
            mPingManager = new PingManager();
        }
        try {
            // An empty address fails through callback.onError with code 5126, and no connectivity
            // check is made.
            Preconditions.Conditions.checkNotEmpty(dedicatedIPServerPing.getServerAddress(), "Server Address", 5126);
        } catch (AtomValidationException validationException) {
            callback.onError(validationException);
            return;
        }
        // The ping result is delivered only after the connectivity check, which uses a 2000
        // timeout value; its outcome is passed along as isConnected.
        Common.internetConnectivityAvailable(getAppInstance().getApplicationContext(), 2000, mApiUrls, getInstance().getVPNProperties(), isConnected -> pingDedicatedIPServerResult(callback, dedicatedIPServerPing, isConnected));
    }

    void populateAcknowledgmentServers() {
        getAcknowledgementServers(new CollectionCallback<InventoryAcknowledgementServer>() {
            @Override
            public void onSuccess(List<InventoryAcknowledgementServer> entities) {

            }

            @Override
            public void onError(AtomException exception) {

            }

            @Override
            public void onNetworkError(AtomException exception) {

            }
        });
    }

    void populateChannels() {
        getChannels(new CollectionCallback<Channel>() {
            @Override
            public void onSuccess(List<Channel> entities) {

            }

            @Override
            public void onError(AtomException exception) {

            }

            @Override
            public void onNetworkError(AtomException exception) {

            }
        });
    }

    void populateCities() {
        getCities(new CollectionCallback<com.lorrovia.core.models.City>() {
            @Override
            public void onSuccess(List<com.lorrovia.core.models.City> entities) {

            }

            @Override
            public void onError(AtomException exception) {

            }

            @Override
            public void onNetworkError(AtomException exception) {

            }
        });
    }

    void populateCountries() {
        getCountries(new CollectionCallback<com.lorrovia.core.models.Country>() {
            @Override
            public void onSuccess(List<com.lorrovia.core.models.Country> entities) {

            }

            @Override
            public void onError(AtomException exception) {

            }

            @Override
            public void onNetworkError(AtomException exception) {

            }
        });
    }

    void populateDataCenters() {
        getDataCenters(new CollectionCallback<InventoryDataCenter>() {
            @Override
            public void onSuccess(List<InventoryDataCenter> entities) {
                // The list is cached first, and all data centers are pinged only when the earlier
                // ping optimization was not successful.
                mInventoryDataCenterList = entities;
                if (!isPingOptimizationSuccessful(AtomManager.this)) {
                    invokePingAllDataCenters(AtomManager.this);
                }
            }

            @Override
            public void onError(AtomException exception) {

            }

            @Override
            public void onNetworkError(AtomException exception) {

            }
        });
    }

    @Deprecated(forRemoval = true, since = "6.0.0")
    void populateSmartConnect() {
        getSmartConnect(new CollectionCallback<InventorySmartConnect>() {
            @Override
            public void onSuccess(List<InventorySmartConnect> entities) {

            }

            @Override
            public void onError(AtomException exception) {

            }

            @Override
            public void onNetworkError(AtomException exception) {

            }
        });
    }

    /**
     * Removes the registered atom shield status listener.
     *
     * @param atomShieldListener is the listener used to receive the atom shield status update.
     */
    public void removeAtomShieldListener(AtomShieldListener atomShieldListener) {
        // Locked on the list itself; other code touching this list should lock the same object.
        synchronized (mAtomShieldListeners) {
            mAtomShieldListeners.remove(atomShieldListener);
        }
    }

    /**
     * Will resumes the paused VPN
     */
    public void resume() {
        resumeVPNAfterPause(false);
    }

    public void setCustomDomainNames(ArrayList<String> domainNameList) {
        // A null or empty list is ignored, keeping the previous domains and skipping domain
        // resolution.
        if (domainNameList != null && !domainNameList.isEmpty()) {
            customDomains = domainNameList;
            checkForDomainResolution();
        }
    }

    void setIsMultiPortEnabledFromProtocol(String isMultiPortEnabled) {
        isMultiPortEnabledFromProtocol = isMultiPortEnabled;
    }

    void setLocalSecondaryProtocol(Protocol protocol) {
        secondaryProtocol = protocol;
    }

    void setLocalTertiaryProtocol(Protocol protocol) {
        tertiaryProtocol = protocol;
    }

    void setResellerId(int id) {
        resellerId = id;
    }

    public void setTimeTakenToGetConnectionSpeedResponse(double timeTakenToGetConnectionSpeedResponse) {
        timeTaken.setTimeTakenToGetConnectionSpeedResponse(timeTakenToGetConnectionSpeedResponse);
    }

    public void setUTBListener(UtbListener utbListener) {
        mUtbListener = utbListener;
    }

    /**
     * Used to set the required user ID
     *
     * @param uuid User ID
     * @deprecated it is deprecated now. use {@link #setVPNCredentials(VPNCredentials)} instead
     */
    @Deprecated(forRemoval = true, since = "6.0.0")
    public AtomManager setUUID(String uuid) {
        // The UUID and the credentials exclude each other: setting one clears the other.
        uUID = uuid;
        vpnCredentials = null;
        return this;
    }

    /**
     * Sets the user type
     *
     * @param userType User Type {@link UserType} is the enumeration to specify the type of user
     */
    public void setUserType(UserType userType) {
        // The user type is dropped when no configuration exists.
        if (mAtomConfiguration != null)
            mAtomConfiguration.setSDKUserType(userType);
    }

    /**
     * Used to set the VPN Credential
     *
     * @param vpnCredentials credentials of vpn
     */
    public AtomManager setVPNCredentials(VPNCredentials vpnCredentials) {
        // Not persisted when running under JUnit.
        if (!Common.isJUnitTest())
            Common.saveBooleanMultiProcess(mContext, "isVPNProfileSet", true);
        this.vpnCredentials = vpnCredentials;
        uUID = null;
        return this;
    }

    void setVpnProperties(VPNProperties vpnProperties) {
        this.vpnProperties = vpnProperties;
    }

    @Override
    public void stateChanged(VpnStateService.State state) {
        ConnectionDetails mConnectionDetails = ConnectionDetails.getConnectionDetails();
        // The state is read back from the service rather than from the parameter. The connection
        // state is handled first, then the error state, so one call can both report a state and
        // start a redial.
        VpnStateService.State connectionState = mIkevStateService.getState();
        VpnStateService.ErrorState errors = mIkevStateService.getErrorState();
        Common.printTestLog("Atom Manager IKEV connectionState " + connectionState.name());
        Common.printTestLog("Atom Manager IKEV errors " + errors.name());
        switch (connectionState) {
            case CONNECTING: {
                // These flags stop onConnecting and the "Connecting" state from being reported in
                // the listed cases.
                if (!isConnectingCalled && !isIKEVDisconnectAndStopRetryCalled) {
                    onConnecting();
                    StatusListener.mLastConnectedTime = "";
                    onStateChange("Connecting");
                }
                break;
            }
            case CONNECTED: {
                onStateChange("Connected");
                saveLastConnectedTime();
                // Record the session end time while a session is active
                if (sInstance != null && !TextUtils.isEmpty(Common.getSaveData(sInstance.mContext, "session_id"))) {
                    Common.saveData(sInstance.mContext, "end_time", Common.getCurrentTime(Calendar.getInstance()));
                }
                onConnected();
                // The connection timer is stopped only after listeners have been told about the
                // connection.
                stopIKEVConnectionTimer();

                // Traffic publishing starts only when a session tracker exists.
                if (sessionTrafficTracker != null) {
                    sessionTrafficTracker.startSession(new IkevTrafficSource());
                    if (sessionTrafficTracker.getTrafficStatus() != null)
                        sessionTrafficTracker.getTrafficStatus().j(trafficStatus -> publishTrafficUpdate(trafficStatus));
                }

                checkUTBDetection("Connected");
                break;
            }
            case DISCONNECTING:
                clearConnectedStatus();
                // Any failure while building the disconnecting notification is caught, so state
                // handling continues.
                try {
                    TrafficUpdate trafficUpdate = null;
                    if (sessionTrafficTracker.getTrafficStatus() != null) {
                        trafficUpdate = sessionTrafficTracker.getTrafficStatus().f();
                    }
                    NotificationHelper.INSTANCE.updateStatusNotification(mContext, getAtomConfiguration(), "Disconnecting", 0L, trafficUpdate);
                } catch (Exception exception) {
                    exception.printStackTrace();;
                }
                break;
            case DISABLED: {
                StatusListener.mLastConnectedTime = "";
                stopIKEVConnectionTimer();

                checkUTBDetection("Disconnected");
                // A DISABLED state during a cancel is only logged.
                if (!mIsCancel) {

                    // Only a manual disconnect not started from the notification is reported here;
                    // the notification path reports through onIkevDisconnected.
                    if (ConnectionDetails.getConnectionDetails().isDisconnectedManually() && !ConnectionDetails.getConnectionDetails().isDisconnectedFromNotification()) {

                        Common.printTestLog("Ikev stateChanged DISABLED: onDisconnected called");
                        if (isPausingVPN) {
                            onStateChange("Paused");
                        }
                        onDisconnected(mIsCancel);
                        if (AtomManager.getInstance() != null) {
                            // reset the auto-redial count after a manual disconnect
                            AtomManager.getInstance().getVPNProperties().autoRedialCount = 0;
                        }
                    }
                } else {
                    Common.printTestLog("IKEV DISABLED but Canceled true");
                }
                break;
            }
        }


        // LOOKUP_FAILED and UNREACHABLE share code 5064. Each handled error clears the last
        // connected time and redials with a cause naming the error state; other error states
        // trigger nothing.
        switch (errors) {
            case AUTH_FAILED: {
                StatusListener.mLastConnectedTime = "";
                tryRedialing(mContext, new AtomException(5038, Errors.getErrorMessage(5038), new AtomException(0, "AUTH_FAILED")), mConnectionDetails);
                break;
            }
            case GENERIC_ERROR: {
                StatusListener.mLastConnectedTime = "";
                tryRedialing(mContext, new AtomException(5063, Errors.getErrorMessage(5063), new AtomException(0, "GENERIC_ERROR")), mConnectionDetails);
                break;
            }
            case LOOKUP_FAILED: {
                StatusListener.mLastConnectedTime = "";
                tryRedialing(mContext, new AtomException(5064, Errors.getErrorMessage(5064), new AtomException(0, "LOOKUP_FAILED")), mConnectionDetails);
                break;
            }
            case UNREACHABLE: {
                StatusListener.mLastConnectedTime = "";
                tryRedialing(mContext, new AtomException(5064, Errors.getErrorMessage(5064), new AtomException(0, "UNREACHABLE")), mConnectionDetails);
                break;
            }
            case PEER_AUTH_FAILED: {
                StatusListener.mLastConnectedTime = "";
                tryRedialing(mContext, new AtomException(5065, Errors.getErrorMessage(5065), new AtomException(0, "PEER_AUTH_FAILED")), mConnectionDetails);
                break;
            }
        }
    }

    /**
     * unbinds the IKEV strongswan service
     *
     * @param activity
     */
    public void unBindIKEVStateService(Context activity) {
        // The connection is final, so this guard only matters if it was never assigned.
        if (mIkevServiceConnection != null)
            activity.unbindService(mIkevServiceConnection);
    }

    /**
     * VPN connection type. eg. Open Vpn, Strong Swan, WireGuard etc.
     *
     * @ExcludeFromJacocoGeneratedReport
     */

    @Retention(RetentionPolicy.SOURCE)
    @interface VPNType {
        /**
         * Source-retained, so these constants exist only at compile time and the annotation is not
         * present at runtime.
         */
        String OPEN_VPN = "OPEN_VPN";
        String STRONG_SWAN = "STRONG_SWAN";
        String WIRE_GUARD = "WIRE_GUARD";
    }

    /**
     * VPN Status.
     *
     * @ExcludeFromJacocoGeneratedReport
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VPNStatus {
        /**
         * Status strings are compared case-insensitively where read, as in the connectivity
         * handler.
         */
        String CONNECTED = "CONNECTED";
        String DISCONNECTED = "DISCONNECTED";
        String CONNECTING = "CONNECTING";
        String DISCONNECTING = "DISCONNECTING";
        String PAUSED = "PAUSED";
        String PAUSING = "PAUSING";

    }

    /**
     * Holds the time taken by the individual connection steps.
     */
    class TimeTaken {
        double timeTakenToOptimize;
        double timeTakenToInitiateCOC;
        double timeTakenToCheckInternet;
        double timeTakenToGetConnectionSpeedResponse;
        double timeTakenToValidateHost;
        double timeTakenToBuildServerQueue;
        double timeTakenToMultiPortScan;

        double getTimeTakenToBuildServerQueue() {
            return timeTakenToBuildServerQueue;
        }

        double getTimeTakenToCheckInternet() {
            return timeTakenToCheckInternet;
        }

        double getTimeTakenToGetConnectionSpeedResponse() {
            return timeTakenToGetConnectionSpeedResponse;
        }

        double getTimeTakenToInitiateCOC() {
            return timeTakenToInitiateCOC;
        }

        double getTimeTakenToMultiPortScan() {
            return timeTakenToMultiPortScan;
        }

        double getTimeTakenToOptimize() {
            return timeTakenToOptimize;
        }

        double getTimeTakenToValidateHost() {
            return timeTakenToValidateHost;
        }

        void setTimeTakenToBuildServerQueue(double timeTakenToBuildServerQueue) {
            this.timeTakenToBuildServerQueue = timeTakenToBuildServerQueue;
        }

        void setTimeTakenToCheckInternet(double timeTakenToCheckInternet) {
            this.timeTakenToCheckInternet = timeTakenToCheckInternet;
        }

        void setTimeTakenToGetConnectionSpeedResponse(double timeTakenToGetConnectionSpeedResponse) {
            this.timeTakenToGetConnectionSpeedResponse = timeTakenToGetConnectionSpeedResponse;
        }

        void setTimeTakenToInitiateCOC(double timeTakenToInitiateCOC) {
            this.timeTakenToInitiateCOC = timeTakenToInitiateCOC;
        }

        void setTimeTakenToMultiPortScan(double timeTakenToMultiPortScan) {
            this.timeTakenToMultiPortScan = timeTakenToMultiPortScan;
        }

        void setTimeTakenToOptimize(double timeTakenToOptimize) {
            this.timeTakenToOptimize = timeTakenToOptimize;
        }

        void setTimeTakenToValidateHost(double timeTakenToValidateHost) {
            this.timeTakenToValidateHost = timeTakenToValidateHost;
        }
    }


    /**
     * Callback invoked once the AtomManager instance has been initialized.
     */
    public interface InitializeCallback {
        void onInitialized(AtomManager instance);
    }


}
