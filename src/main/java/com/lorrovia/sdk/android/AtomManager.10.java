package com.lorrovia.sdk.android;
import android.app.Application;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.sdk.android.common.AndroidUtils;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.UtilsKt;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.data.remote.AtomVPNRepository;
import com.lorrovia.sdk.android.delegete.StatusListenerRegistry;
import com.lorrovia.sdk.android.di.AtomController;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.shield.states.AtomShieldFeature;
import com.lorrovia.sdk.android.state.PauseVPNServiceState;
import com.lorrovia.sdk.android.state.StatusListenerState;
import com.lorrovia.sdk.android.wireguard.WireGuardVPNConfiguration;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.ProfileManager;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import org.strongswan.android.logic.VpnStateService;

/**
 * Central VPN manager. It receives strongSwan, WireGuard and internet-connectivity callbacks, and
 * it keeps VPN state listeners in static lists so they outlive any single instance.
 */
public class AtomManager extends Manager
        implements VpnStateService.VpnStateListener,
        InternetConnectivityListener,
        WireguardStateChangeListener {
    /**
     * isProfileSet looks up the profile by this name, so changing it changes which profile is
     * found.
     */
    public static String PROFILE_NAME = "Atom";
    private static AtomManager sInstance;
    public String vpnState;
    private static final List<VPNStateListener> mVpnStateListeners;
    private static final List<ConnectedLocationListener> mConnectedLocationListener;
    public Context mContext;
    Queue<Server> mServerQueue;
    List<com.lorrovia.core.models.Country> mCountryList;
    List<com.lorrovia.core.models.City> mCityList;
    private static EventListener eventListener;
    public VPNProperties vpnProperties;
    private IOpenVPNServiceInternal mOVpnService;
    private AtomController atomController;
    AtomVPNRepository atomVPNRepository;
    private String lastEncryptedMPKey;
    private IP2LocationResponse sourceCountry;
    OfflineInventoryProvider offlineInventoryProvider;

    // Pause VPN
    private PauseVPNTimer pauseTimer;
    private boolean isPausingVPN;
    private final StatusListenerRegistry statusListenerRegistry;

    public WireGuardVPNConfiguration wireGuardVPNConfiguration;

    /**
     * A null type, and any name other than the exact "IKEV" or "WireGuard", maps to OPEN_VPN. For
     * example, "ikev" gives OPEN_VPN.
     */
    private static String getVPNType(String type) {
        String vpnType;
        if (type != null) {
            switch (type) {
                case "IKEV":
                    vpnType = "STRONG_SWAN";
                    break;
                case "WireGuard":
                    vpnType = "WIRE_GUARD";
                    break;
                default:
                    vpnType = "OPEN_VPN";
                    break;
            }
        } else {
            vpnType = "OPEN_VPN";
        }
        return vpnType;
    }

    private ProfileManager getVpnProfileManger(Context context) {
        return ProfileManager.getInstance(context);
    }

    // Static entry points that let nested classes reach the private dialing methods.
    static void callDialOVPNFromQueue(AtomManager manager, Context context, Queue queue) {
        manager.dialOVPNFromQueue(context, queue);
    }

    static void callDialVpnUsingServers(AtomManager manager, Context context, Queue queue) {
        manager.dialVpnUsingServers(context, queue);
    }

    static void callDisconnectVPN(AtomManager manager, Context context) {
        manager.disconnectVPN(context);
    }

    static void callDoPingProcess(AtomManager manager, List list, CollectionCallback callback) {
        manager.doPingProcess(list, callback);
    }

    static void callFillPortNumberMultiDedicateDNS(AtomManager manager, MultipleDedicatedDNSRequest request, List list) {
        manager.fillPortNumberMultiDedicateDNS(request, list);
    }

    /**
     * Pausing is refused while always-on VPN is active. In that case listeners get the error and
     * no state changes. Otherwise the pause always uses the 5-minute timer. All connection-detail
     * flags are set before disconnect is called, so they are already in place when it runs.
     */
    private void handlePauseFromNotification() {
        if (AndroidUtils.INSTANCE.isAlwaysOnActive(mContext)) {
            invokeOnPauseError(5196);
            return;
        }
        this.pauseTimer = PauseVPNTimer.MINUTES_5;
        this.isPausingVPN = true;
        ConnectionDetails.getConnectionDetails().setPauseVPNTimer(this.pauseTimer);
        ConnectionDetails.getConnectionDetails().setCancelled(false);
        ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(true);
        ConnectionDetails.getConnectionDetails()
                .setDisconnectedManually(true);
        ConnectionDetails.getConnectionDetails()
                .setDisconnectionMethodType(DisconnectionMethodType.DisconnectedFromNotification);
        disconnect(this.mContext);
    }

    /**
     * The token is fetched only in the main process, that is, when the current process name equals
     * the package name. If either name is empty, the fetch is skipped.
     */
    private void initAccessToken(Application application) {
        String appPackageName = application.getApplicationContext().getPackageName();
        String currentProcessName = com.lorrovia.sdk.android.common.Utils.INSTANCE.getCurrentProcessName(application.getApplicationContext());
        if (!TextUtils.isEmpty(appPackageName) && !TextUtils.isEmpty(currentProcessName)) {
            if (appPackageName.equals(currentProcessName)) {
                String secretKey = getDecAtomSecretKey();
                getAccessToken(secretKey);
            }
        }
    }

    /**
     * Order matters. Listeners are attached and injection runs before the registry and remote
     * config are handed to the status object. The access token is requested last. Remote config is
     * passed only when an inventory provider is set.
     */
    private void initAtomController(Application application) {
        this.atomController = new AtomController(application);
        initAtomControllerListener(application.getBaseContext());
        AtomController.getComponent(application).injectAtom(this);
        AtomController.mStatus.setStatusListenerRegistry(this.statusListenerRegistry);
        if (this.offlineInventoryProvider != null) {
            AtomController.mStatus.setRemoteConfig(this.offlineInventoryProvider.getRemoteConfig());
        }
        initAccessToken(application);
    }

    private void initAtomControllerListener(final Context context) {
        AtomController.mStatus.setVPNStateListeners(mVpnStateListeners);
        AtomController.mStatus.setConnectedLocationListeners(mConnectedLocationListener);
        AtomController.mStatus.setUnableToConnectListener((e, details) -> tryRedialing(context, e, details));
        AtomController.mStatus.setAnalyticsEventListener(eventListener);
    }

    /**
     * The encrypted key is stored before analytics starts, so it is kept even if analytics setup
     * throws. Any failure here is printed and swallowed so initialization continues.
     */
    private void initializeMP(Application application) {
        try {
            lastEncryptedMPKey = getEncryptedMPKey();
            MPAnalyticsManager.getInstance(application.getApplicationContext(), getDecryptedMPKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is an error code passed to every listener as an AtomValidationException. The
     * list lock is held while iterating, so code that changes the list must also lock on it.
     */
    private void invokeOnPauseError(int pauseAlwaysOnModeActive) {
        synchronized (mVpnStateListeners) {
            for (VPNStateListener vpnStateListener : mVpnStateListeners) {
                vpnStateListener.onPaused(new AtomValidationException(
                                pauseAlwaysOnModeActive,
                                Errors.getErrorMessage(pauseAlwaysOnModeActive),
                                null
                        ),
                        ConnectionDetails.getConnectionDetails()
                );
            }
        }
    }

    /**
     * Plain membership test. The set is rebuilt on each call and the order of codes does not
     * matter.
     */
    private boolean isApiErrorCodeMatches(int errorCode) {
        Set<Integer> codeList = new HashSet<>(Arrays.asList(
                1002,
                1003,
                1004,
                1005,
                1006,
                1008,
                1009,
                1012,
                1013,
                1014,
                1016,
                1017,
                1030,
                1031,
                1051,
                11002,
                40019,
                5004,
                70301,
                70302,
                70309,
                60001,
                60002,
                5012,
                5013,
                5015));
        return codeList.contains(errorCode);
    }

    /**
     * Returns true for connection method "Params" or "Manual" (case-insensitive), or for type
     * MANUAL_WITH_DEDICATED_VPS. The result is set before the log line. If only the log line
     * throws, for example on a null connection type, the value already computed is still returned.
     */
    private boolean isAtomShieldSupported() {
        boolean isSupported = false;
        String tag = "TBlocker";
        try {
            String connectionMethod = ConnectionDetails.getConnectionDetails().getConnectionMethod();
            ConnectionType connectionType = ConnectionDetails.getConnectionDetails().getConnectionType();
            if (("Params".equalsIgnoreCase(connectionMethod)
                    || ("Manual".equalsIgnoreCase(connectionMethod))
                    || connectionType == ConnectionType.MANUAL_WITH_DEDICATED_VPS)) {
                isSupported = true;
            }
            UtilsKt.logD("AtomShield supported in " + connectionMethod + "/" + connectionType.name() + ": "
                            + isSupported,
                    tag);
            return isSupported;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupported;
    }

    /**
     * Case-sensitive: "udp" returns false here, while isOpenVpnProtocols accepts it. A null server
     * gives false.
     */
    private boolean isOVPNProtocol(Server server) {
        if (server != null) {
            return (server.getProtocol().equals("UDP") || server.getProtocol().equals("TCP"));
        } else {
            return false;
        }
    }

    private Boolean isOpenVpnProtocols(Protocol protocol) {
        return (protocol.getProtocol().equalsIgnoreCase("TCP")
                || protocol.getProtocol().equalsIgnoreCase("UDP"));
    }

    private boolean isProfileSet(Context context) {
        return getVpnProfileManger(context).getProfileByName(PROFILE_NAME) != null;
    }

    // Tries to write the profile up to three times.
    private void isProfileWriteSuccess(Context context) {
        for (int i = 0; i < 3; i++) {
            try {
                configureProfile(context);
                return;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns false when properties or the feature list are missing, or when reading them throws.
     */
    private boolean isTrackerAndAdBlockerRequestedByUser() {
        boolean isBlackListedDomainEnabled = false;
        String tag = "TBlocker";
        try {
            VPNProperties properties = this.getVPNProperties();
            if (properties != null
                    && properties.getAtomShieldFeatures() != null
                    && properties
                    .getAtomShieldFeatures()
                    .contains(AtomShieldFeature.TRACKER_AND_AD_BLOCKER)) {
                isBlackListedDomainEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilsKt.logD("isRequested Tracker and Ad = " + isBlackListedDomainEnabled, tag);
        return isBlackListedDomainEnabled;
    }

    private boolean isVPNAlreadyConnected(Context context) {
        return getCurrentVpnStatus(context).equalsIgnoreCase("CONNECTED");
    }

    private boolean isVPNDisconnected() {
        return getCurrentVpnStatus(this.mContext)
                .equalsIgnoreCase("DISCONNECTED");
    }

    private boolean isVPNDisconnecting(Context context) {
        return getCurrentVpnStatus(context)
                .equalsIgnoreCase("DISCONNECTING");
    }

    private boolean isVPNPaused() {
        return getCurrentVpnStatus(this.mContext)
                .equalsIgnoreCase("PAUSED");
    }

    /**
     * The reseller id must be present and greater than 0, so an id of 0 is invalid.
     */
    private boolean isValidResellerId(InventoryResponse response) {
        return response != null && response.getBody() != null && response
                .getBody()
                .getResellerId() != null && response
                .getBody()
                .getResellerId() > 0;
    }

    /**
     * Only inventory protocols with isMultiPort exactly 1 can match. Names are compared exactly,
     * case-sensitive, against the primary, then secondary, then tertiary protocol. A match sets
     * the multi-port flag to "1". No match leaves the flag untouched.
     */
    private boolean matchesMultiPortProtocol(VPNProperties vpnProperties, InventoryProtocol inventoryProtocol) {
        if (inventoryProtocol.isMultiPort() != 1) {
            return false;
        }
        if (vpnProperties.getProtocol() != null && inventoryProtocol.getProtocol().equals(vpnProperties.getProtocol().getProtocol())) {
            setIsMultiPortEnabledFromProtocol("1");
            return true;
        }
        if (vpnProperties.getSecondaryProtocol() != null && inventoryProtocol.getProtocol().equals(vpnProperties.getSecondaryProtocol().getProtocol())) {
            setIsMultiPortEnabledFromProtocol("1");
            return true;
        }
        if (vpnProperties.getTertiaryProtocol() != null && inventoryProtocol.getProtocol().equals(vpnProperties.getTertiaryProtocol().getProtocol())) {
            setIsMultiPortEnabledFromProtocol("1");
            return true;
        }
        return false;
    }

    /**
     * Dialing with an IP is allowed only when the config string is non-null and non-empty.
     */
    private Unit updateDialWithIpAllowed(String remoteConfig) {
        offlineInventoryProvider.isAllowedToDialWithIP =
                remoteConfig != null && !remoteConfig.isEmpty();
        return null;
    }

    /**
     * timeOut is in milliseconds and ticks come once a second, so 30000 gives about 30 ticks.
     * Cancelling on a tick once the status is CONNECTED stops onFinish from running. If the status
     * is still CONNECTING at the end, it disconnects and then either redials with the next queued
     * server or reports a dial error and refreshes the notification.
     */
    private void startWireGuardConnectTimer(int timeOut) {
        new CountDownTimer(timeOut, 1000L) {
            @Override
            public void onFinish() {
                if (getCurrentVpnStatus(mContext).equalsIgnoreCase("CONNECTING")) {
                    disconnectVPN(mContext);
                    if (!mServerQueue.isEmpty()) {
                        AtomManager.invokeOnRedialing(AtomManager.this, new AtomException(5132, Errors.getErrorMessage(5132)), ConnectionDetails.getConnectionDetails());
                        dialVpnUsingServers(mContext, mServerQueue);
                    } else {
                        AtomManager.dispatchDialError(AtomManager.this, new AtomException(5132, Errors.getErrorMessage(5132)), ConnectionDetails.getConnectionDetails(), vpnState);
                        wireGuardVPNConfiguration.updateNotification(vpnState);
                    }
                }
            }

            @Override
            public void onTick(long arg0) {
                if (getCurrentVpnStatus(mContext).equalsIgnoreCase("CONNECTED")) {
                    try {
                        cancel();
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    /**
     * A non-empty dedicated IP replaces the server IP in the connection details. The profile is
     * set in either case.
     */
    private void setServerIpAndProfile(Context context, Server server, String dedicatedIP) {
        if (!TextUtils.isEmpty(dedicatedIP)) {
            ConnectionDetails.getConnectionDetails().setServerIP(dedicatedIP);
        }
        setServerOnVpnProfile(context, server);
    }

    /**
     * With no listeners registered, the disconnect path runs instead of a dial error.
     */
    private void notifyDialErrorAfterDisconnect(Context context, AtomException e, ConnectionDetails details) {
        Common.printTestLog("current VPN Status when on DialError: "
                + getCurrentVpnStatus(context));
        if (mVpnStateListeners.isEmpty()) {
            onDisconnected(false);
        } else {
            onDialError(e, details, "Disconnected");
        }
    }

    private void notifyDialErrorAfterStopRetry(Context context, AtomException e, ConnectionDetails details) {
        Common.printTestLog("current VPN Status when on DialError: "
                + getCurrentVpnStatus(context));
        if (mVpnStateListeners.isEmpty()) {
            onDisconnected(false);
        } else {
            onDialError(e, details, "Disconnected");
        }
    }

    /**
     * Does nothing once vpnState is "Disconnected". If the first stopVPN returns false, it tries
     * again after 100 ms on the main thread, making up to three more calls. It stops early if the
     * state becomes "Disconnected" elsewhere. After that loop the state is set to "Disconnected"
     * whether or not any call returned true.
     */
    private void disconnectVPNWithRetry() {
        if (!this.vpnState.equals("Disconnected")) {
            try {
                if (!mOVpnService.stopVPN(false)) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (vpnState.equals("Disconnected"))
                            return;
                        try {
                            boolean isSucceeded = false;
                            for (int i = 0; i < 3; i++) {
                                if (!vpnState.equals("Disconnected")) {
                                    if (isSucceeded) {
                                        break;
                                    }
                                    isSucceeded = mOVpnService.stopVPN(false);
                                } else return;
                            }
                            vpnState = "Disconnected";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 100L);
                } else {
                    this.vpnState = "Disconnected";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchAcknowledgementServers(CollectionCallback callback) {
        this.getRemoteAcknowledgmentServers(callback);
    }

    private void fetchConfigurations(CollectionCallback callback) {
        this.getRemoteConfigurations(callback);
    }

    /**
     * Requires sourceCountry to be set. Cities are compared by exact name and countries by ISO2
     * code.
     */
    private boolean matchesSourceCity(City x) {
        return x.getName() != null && x.getName().equals(this.sourceCountry.getCity());
    }

    private boolean matchesSourceCountry(Country x) {
        return x.getIsoCode() != null && x.getIsoCode().equals(this.sourceCountry.getIso2());
    }

    private void fetchChannels(final CollectionCallback callback) {
        this.getRemoteChannels(callback);
    }

    private void fetchCities(final CollectionCallback callback) {
        this.getRemoteCities(callback);
    }

    /**
     * Returns without calling the callback when the VPN is not CONNECTED or no repository is set.
     * A success with a null result or a null country list also never reaches the callback.
     */
    private void fetchConnectedLocation(final Callback callback) {
        if (!"CONNECTED".equalsIgnoreCase(getCurrentVpnStatus(this.mContext)) || this.atomVPNRepository == null)
            return;
        this.atomVPNRepository.getConnectedLocationInfo(new Callback<LocationResponse>() {
            @Override
            public void onSuccess(LocationResponse result) {
                if (result == null || mCountryList == null) return;
                com.lorrovia.core.models.Location location = new com.lorrovia.core.models.Location();
                if (result.getIp() != null)
                    location.setIp(result.getIp().getClientIP());
                if (result.getCountry() != null) {
                    // The country is matched by name ignoring case. When nothing matches, the
                    // location's country stays unset.
                    com.lorrovia.core.models.Country country =
                            Linq.b(mCountryList)
                                    .f(x -> x
                                            .getCountry()
                                            .equalsIgnoreCase(result
                                                    .getCountry()
                                                    .getCountry()))
                                    .l1();
                    if (country != null) {
                        location.setCountry(country);
                    }
                }
                if (result.getCity() != null) {
                    // The city is matched by id rather than by name. When nothing matches, the
                    // location's city stays unset.
                    com.lorrovia.core.models.City city =
                            Linq.b(mCityList)
                                    .f(x -> x.getId() == result.getCity().getId())
                                    .l1();
                    if (city != null) {
                        location.setCity(city);
                    }
                }
                if (result.getServer() != null) {
                    location.setServer(result.getServer());
                }

                callback.onSuccess(location);
            }

            @Override
            public void onError(AtomException throwable) {
                callback.onError(throwable);
            }

            @Override
            public void onNetworkError(AtomException throwable) {
                callback.onNetworkError(throwable);
            }
        });
    }

    private void fetchCountries(CollectionCallback callback) {
        this.getRemoteCountries(callback);
    }

    private void fetchCountriesForSmartDialing(CollectionCallback callback) {
        getCountries(callback);
    }

    private boolean matchesDefaultCountry(com.lorrovia.core.models.Country x) {
        return x
                .getCountry()
                .equalsIgnoreCase(offlineInventoryProvider.getDefaultCountry().getCountry());
    }

    /**
     * Same name match as the default country, ignoring case, but the country must also be
     * freemium.
     */
    private boolean matchesDefaultFreemiumCountry(com.lorrovia.core.models.Country x) {
        return x
                .getCountry()
                .equalsIgnoreCase(offlineInventoryProvider.getDefaultCountry().getCountry()) && x.isFreemium();
    }

    private void fetchProtocols(CollectionCallback callback) {
        this.getRemoteProtocols(callback);
    }

    private boolean matchesRecommendedCity(City x) {
        return x.getName() != null && x.getName().equals(this.sourceCountry.getCity());
    }

    private boolean matchesRecommendedCountry(Country x) {
        return x.getIsoCode() != null && x.getIsoCode().equals(this.sourceCountry.getIso2());
    }

    private void fetchSmartConnect(CollectionCallback callback) {
        this.getRemoteSmartConnect(callback);
    }

    /**
     * Replaces the country's protocol list with only its non-null, Android-supported entries.
     * Returns false when the list is null or ends up empty, so it both trims and filters.
     */
    private boolean filterCountryProtocols(com.lorrovia.core.models.Country country) {
        if (country.getProtocols() != null) {
            country.setProtocols(Linq.b(country.getProtocols()).f(x -> x != null && isAndroidSupportedProtocol(x.getProtocol())).toList());
        }
        return country.getProtocols() != null && !country.getProtocols().isEmpty();
    }

    private boolean matchesObfuscatedCity(City x) {
        return x.getName() != null && x.getName().equals(this.sourceCountry.getCity());
    }

    private boolean matchesObfuscatedCountry(Country x) {
        return x.getIsoCode() != null && x.getIsoCode().equals(this.sourceCountry.getIso2());
    }

    /**
     * While paused, every state change is reported as "Paused" instead of the incoming state.
     */
    private void onStatusListenerState(StatusListenerState status) {
        if (status instanceof StatusListenerState.OnStateChange) {
            String state =
                    ((StatusListenerState.OnStateChange) status).getState();
            this.onStateChange(isVPNPaused() ? "Paused" : state);
        } else if (status instanceof StatusListenerState.OnDisconnected) {
            onDisconnected(((StatusListenerState.OnDisconnected) status).isCancelled());
        } else if (status instanceof StatusListenerState.OnPausingFromNotification) {
            handlePauseFromNotification();
        } else if (status instanceof StatusListenerState.OnConnected) {
            // end_time is recorded only when a session_id has been saved.
            if (sInstance != null
                    && !TextUtils.isEmpty(Common.getSaveData(sInstance.mContext, "session_id"))) {
                Common.saveData(
                        sInstance.mContext,
                        "end_time",
                        Common.getCurrentTime(Calendar.getInstance())
                );
            }
            resetPauseVPNServiceWhenConnected();
            if (ConnectionDetails.getConnectionDetails().getConnectionType() == ConnectionType.MANUAL_WITH_DEDICATED_DNS)
                sInstance.resetServerQueue();
        }
    }

    /**
     * pausing is cleared first. Then Disconnecting and Disconnected are emitted in that order, so
     * listeners see the full sequence even though the pause service ended the connection.
     */
    private void onPauseVPNServiceState(PauseVPNServiceState pauseVPNServiceState) {
        if (pauseVPNServiceState instanceof PauseVPNServiceState.Paused) {
            UtilsKt.logD("VPN paused from service", "_Pause");
        } else if (pauseVPNServiceState instanceof PauseVPNServiceState.Disconnect) {
            isPausingVPN = false;
            onStateChange("Disconnecting");
            onDisconnecting();

            onStateChange("Disconnected");
            onDisconnected(false);
        } else if (pauseVPNServiceState instanceof PauseVPNServiceState.Resumed) {
            boolean isAutoResume =
                    ((PauseVPNServiceState.Resumed) pauseVPNServiceState).isAutoResume();
            resumeVPNAfterPause(isAutoResume);
        }
    }

    private void loadOfflineInventory(final Application application) {
        this.offlineInventoryProvider.processLocalFile(application, "localdata.json");
    }

    /**
     * The status is compared ignoring case. Failures from user generation are swallowed, and the
     * result is always null.
     */
    private Object generateUserIfConnected(Continuation continuation) {
        try {
            if ("Connected".equalsIgnoreCase(getCurrentVpnStatus(this.mContext))) {
                generateUserFromUUID();
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
