package com.lorrovia.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.netguard.IKSManager;
import com.lorrovia.sdk.android.common.AtomPreferences;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.SessionTrafficTracker;
import com.lorrovia.sdk.android.common.UtilsKt;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.delegete.AtomCallback;
import com.lorrovia.sdk.android.delegete.StatusListenerRegistry;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetAvailabilityChecker;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.security.ACH;
import com.lorrovia.sdk.android.state.PauseVPNServiceState;
import com.lorrovia.sdk.android.utb.PingsStats;
import com.lorrovia.sdk.android.utb.UtbListener;
import com.lorrovia.sdk.android.utb.UtbManager;
import com.lorrovia.sdk.android.wireguard.WireguardGlobalController;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import com.silencedut.taskscheduler.TaskScheduler;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.utils.Utils;

public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener,
        WireguardStateChangeListener {
    /**
     * These lists are static and shared by every AtomManager instance. Each listener list is
     * paired index-for-index with a list of listener class names.
     */
    private static final List<VPNStateListener> mVpnStateListeners = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> mVpnStateListenerObjectNames = Collections.synchronizedList(new ArrayList<>());
    private static final List<ConnectedLocationListener> mConnectedLocationListener = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> mConnectedLocationListenerObjectNames = Collections.synchronizedList(new ArrayList<>());
    private static EventListener eventListener;
    private static AtomConfiguration mAtomConfiguration;
    private static Application appInstance;
    public static boolean isSDKPermissionGranted = false;
    public static String PROFILE_NAME = "Atom";
    List<com.lorrovia.core.models.Country> mCountryList;
    List<com.lorrovia.core.models.City> mCityList;
    private List<com.lorrovia.core.models.Country> mCountriesForSmartDialingList;
    private VPNProperties cocVpnProperties;
    final String LOCAL_DATA_FILENAME = "localdata.json";
    final String REMOTE_CONFIG_FILENAME = "remoteconfig.json";
    private String uUID;
    private String getServerRequestTime;
    private boolean isPingOptimizationSuccessful;
    private String lastEncryptedMPKey;
    private String lastSessionId = "";
    private long lastTimeInMs = 0L;
    private String lastSuccessfulPingTime;
    private String initiatingCOCTime = "";
    private int resellerId;
    private String mSecretKey;
    /**
     * IKEv2 profiles always use EAP.
     */
    private final VpnType mVpnType = VpnType.IKEV2_EAP;
    private VpnProfile mIkev2Profile;
    private boolean mIsCancel;
    private VpnStateService mIkevStateService;
    private IOpenVPNServiceInternal mOVpnService;
    private UtbListener mUtbListener;
    private VPNCredentials vpnCredentials;
    SessionTrafficTracker sessionTrafficTracker;
    private String connectedTime = "";
    private int updScannedPort = 53;
    private String isMultiPortEnabledFromProtocol = "0";
    private final HashMap<String, VPNCredentials> credentialsHashMap = new HashMap<>();
    private boolean isUserGenerationNeeded = false;
    public WireguardGlobalController wireguardGlobalController = null;
    private int lastNetWatchState = -1;
    public Context mContext;
    boolean isPortScanFailed = false;
    int numOfRunningActivities = 0;
    boolean isResellerValidatedOnLaunch = false;
    boolean isWGDisconnectedManually = false;
    private boolean isPausingVPN = false;

    private final ServiceConnection mIkevServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder that is not a VpnStateService.LocalBinder throws ClassCastException here.
            // It is only printed, leaving mIkevStateService unchanged.
            try {
                onIkevServiceCreated(((VpnStateService.LocalBinder) service).getService());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Common.printTestLog("mIkevServiceConnection onServiceDisconnected");
            mIkevStateService = null;
        }
    };

    private PolicyJsonResponse policyJson;

    private final StatusListenerRegistry statusListenerRegistry = this::handleStatusListenerState;

    private final AtomCallback<PauseVPNServiceState> mPauseVPNServiceCallback = this::handlePauseVpnServiceState;
    private ArrayList<String> customDomains = new ArrayList<>();

    /**
     * The permission-dialog cancel path ends in the same disconnect handling as a user disconnect.
     */
    private final BroadcastReceiver mCancelPermissionDialog = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDisconnected(true);
        }
    };

    private final UtbListener utbListener = new UtbListener() {
        @Override
        public void onPingStats(PingsStats pingsStats, ConnectionDetails connectionDetails) {
            // The app's listener is always notified first. Analytics are posted only when both UTB
            // telemetry and analytics are enabled, and JSON errors are swallowed so they never
            // reach the caller.
            if (mUtbListener != null) {
                mUtbListener.onPingStats(pingsStats, connectionDetails);
            }

            AtomManager atomManager = getInstance();
            if (atomManager != null && atomManager.getVPNProperties() != null && atomManager.getVPNProperties().isUTBTelemetryEnabled()) {
                try {
                    if (mAtomConfiguration.isAnalyticsEnabled()) {
                        UtilsKt.logD("posting mixpanel......" + pingsStats, "" + getCurrentInstance().getClass().getName());
                        MPAnalyticsManager.trackPingStatsEvent(pingsStats, connectionDetails);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onUnableToAccessInternet(AtomException error, PingsStats packetLossDetails, ConnectionDetails connectionDetails) {
            if (mUtbListener != null) {
                mUtbListener.onUnableToAccessInternet(error, packetLossDetails, connectionDetails);
            }
            AtomManager manager = getInstance();
            if (manager != null && manager.getVPNProperties() != null && manager.getVPNProperties().isUTBTelemetryEnabled()) {
                try {
                    if (mAtomConfiguration.isAnalyticsEnabled()) {
                        UtilsKt.logD("onUnableToAccessInternet, packetLossDetails: " + packetLossDetails, "" + getCurrentInstance().getClass().getName());
                        MPAnalyticsManager.trackVpnUnableToBrowseEvent(error, connectionDetails, timeTaken, getVPNProperties(), packetLossDetails);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };
    protected TimeTaken timeTaken;
    OfflineInventoryProvider offlineInventoryProvider;
    InternetAvailabilityChecker mInternetAvailabilityChecker;
    private boolean isResumingVPN = false;
    private PauseVPNTimer pauseTimer = PauseVPNTimer.MANUAL;

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mOVpnService = IOpenVPNServiceInternal.Stub.asInterface(service);

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mOVpnService = null;
        }
    };
    private ApiUrls mApiUrls;

    /**
     * Private, so instances are created only from inside this class. initializeCoreManager and the
     * preferences are set up before any other work.
     */
    private AtomManager(final Application context, AtomConfiguration atomConfiguration, InitializeCallback initializeCallback) {
        initializeCoreManager(context);
        AtomPreferences.INSTANCE.init(context);

        timeTaken = new AtomManager.TimeTaken();
        appInstance = context;
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            // counts the activities currently started
            @Override
            public void onActivityStarted(Activity activity) {
                // Incremented on start and decremented on stop, so zero means no activity is
                // currently started. Lifecycle callbacks run on the main thread.
                numOfRunningActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                numOfRunningActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        persistAtomNotificationConfig(atomConfiguration);
        offlineInventoryProvider = new OfflineInventoryProvider(this);
        TaskScheduler.a(() -> onApplicationInit(context));
        InternetAvailabilityChecker.init(context);
        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
        Common.setDeviceType(getDeviceType(context));
        // The listener is static and set only once, so later instances keep the lambda bound to
        // the first AtomManager.
        if (eventListener == null) {
            eventListener = (eventState, error, connectionDetails) -> onEventReceived(eventState, error, connectionDetails);
        }
        policyJson = offlineInventoryProvider.getPolicyJsonFromLocal(context.getApplicationContext(), "policy.json");
        mApiUrls = ApiUrls.getInstance(context.getApplicationContext());
        try {
            // If encryption throws, the raw key is kept, so mSecretKey may hold either the
            // encrypted or the plain form.
            mSecretKey = ACH.INSTANCE.encrypt(atomConfiguration.getSecretKey());
        } catch (Exception e) {
            mSecretKey = atomConfiguration.getSecretKey();
        }
        mAtomConfiguration = atomConfiguration;
        setAtomConfiguration(mAtomConfiguration, mApiUrls);
        atomInit(context, initializeCallback);

        initAtomController(context);
        // Reseller-specific downloads run only for a positive id. With zero or a negative id, only
        // the API URLs are fetched.
        if (resellerId > 0) {
            isResellerValidatedOnLaunch = true;
            getLocalDataFromS3Url(resellerId);
            getRemoteConfigFromS3(resellerId);
            getPolicyJson(resellerId);
        }

        getApiUrlsFromS3Url(context);

        // A "cancelPermission" local broadcast is treated as a disconnect, with true passed to
        // onDisconnected.
        LocalBroadcastManager.getInstance(context.getBaseContext()).registerReceiver(mCancelPermissionDialog,
                new IntentFilter("cancelPermission"));

        getVPNProperties();

        getConnectionDetails();

        Intent intent = new Intent(context, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // BIND_AUTO_CREATE starts the OpenVPN service if needed. mOVpnService stays null until the
        // asynchronous connect callback arrives, and becomes null again after a disconnect.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        if (sessionTrafficTracker != null)
            sessionTrafficTracker.init();

        IKSManager.getInstance(getContext()).setConfiguration(mAtomConfiguration);

        wireguardGlobalController = new WireguardGlobalController(context);
        wireguardGlobalController.initialize();

        // The UTB manager holds a single listener, so the most recently constructed AtomManager
        // replaces any earlier one.
        UtbManager.getInstance().setUtbListener(utbListener);
        attachAtomShieldListener();
    }

    public static void addConnectedLocationListener(ConnectedLocationListener listener) {
        String listenerClassName = listener.getClass().getName();
        // Duplicates are detected by class name, not by identity, so a second instance of an
        // already registered listener class is silently dropped. The name list and the listener
        // list must stay index-aligned.
        if (!mConnectedLocationListenerObjectNames.contains(listenerClassName)) {
            mConnectedLocationListenerObjectNames.add(listenerClassName);
            mConnectedLocationListener.add(listener);
        }
    }

    public static void addVPNStateListener(VPNStateListener listener) {
        // Holding the listener list's lock makes the name check and both adds one step for callers
        // that also lock on it.
        synchronized (mVpnStateListeners) {
            String listenerClassName = listener.getClass().getName();
            if (!mVpnStateListenerObjectNames.contains(listenerClassName)) {
                mVpnStateListenerObjectNames.add(listenerClassName);
                mVpnStateListeners.add(listener);
            }
        }
        // A listener registered while the VPN is already connected gets the connected callback
        // right away instead of waiting for the next state change.
        if (VpnStatus.isVPNActive() && VpnStateService.getCurrentVPNState().equals(VpnStateService.State.CONNECTED)) {
            onConnected();
        }
    }

    com.lorrovia.core.models.City getClosestCity(IP2LocationResponse ip2LocationResponse) {
        HashMap<String, Float> distances = new HashMap<>();
        // An empty city name falls back to the country name. That name is only the Location
        // provider label and does not affect distances.
        String phoneCurrentCity = ip2LocationResponse.getCity().isEmpty() ? ip2LocationResponse.getCountry() : ip2LocationResponse.getCity();
        Location targetLocation = new Location(phoneCurrentCity);
        // Double.parseDouble throws NumberFormatException for a non-numeric latitude or longitude,
        // and NullPointerException for a null one.
        targetLocation.setLatitude(Double.parseDouble(ip2LocationResponse.getLatitude()));
        targetLocation.setLongitude(Double.parseDouble(ip2LocationResponse.getLongitude()));
        if (mCityList != null) {
            List<com.lorrovia.core.models.City> targetCountryCities = new ArrayList<>();
            // Only cities in physical countries are candidates. If none match, the method returns
            // null.
            for (com.lorrovia.core.models.Country countryA : getPhysicalCountryList(mCountryList)) {
                if (countryA != null && mCityList != null) {
                    List<com.lorrovia.core.models.City> cityList = Linq.b(mCityList).f(city -> city.getCountry() != null
                            && city.getCountry().equals(countryA.getCountry())).toList();
                    if (cityList != null && !cityList.isEmpty()) {
                        targetCountryCities.addAll(cityList);
                    }
                }
            }
            if (!targetCountryCities.isEmpty()) {
                for (int i = 0; i < targetCountryCities.size(); i++) {
                    com.lorrovia.core.models.City myUtil = targetCountryCities.get(i);
                    if (myUtil != null) {
                        Location city2 = new Location(myUtil.getName());
                        city2.setLatitude(myUtil.getLatitude());
                        city2.setLongitude(myUtil.getLongitude());
                        float distance = targetLocation.distanceTo(city2) ;
                        // Distances are keyed by city name, so two cities sharing a name keep only
                        // the last computed distance. distanceTo returns meters, for example about
                        // 343000 between two points roughly 343 km apart.
                        distances.put(myUtil.getName(), distance);
                    }
                }
                Map<String, Float> mapSortedByValues = Common.sortHasMapByValue(distances);
                // This relies on sortHasMapByValue ordering the smallest distance first. The map
                // is non-empty here because at least one non-null city was added above.
                Map.Entry<String, Float> single = mapSortedByValues.entrySet().iterator().next();
                return Linq.b(mCityList).f(city -> city.getName() != null
                        && city.getName().equals(single.getKey())).l1();
            }
        }
        // Null when the city list is null or no candidate city is found.
        return null;
    }

    /**
     * Duplicate package names collapse into one entry. A null array throws NullPointerException.
     */
    private HashSet<String> allowedVPNApps(String[] vpnApps) {
        HashSet<String> mAllowedVpnApps = new HashSet<>();
        Collections.addAll(mAllowedVpnApps, vpnApps);
        return mAllowedVpnApps;
    }

    /**
     * PROFILE_NAME is static, so the change applies to every instance. A null configuration or an
     * empty name keeps the current value.
     */
    private void applyAtomConfiguration(AtomConfiguration atomConfiguration) {
        if (atomConfiguration != null && !TextUtils.isEmpty(atomConfiguration.getVpnInterfaceName())) {
            PROFILE_NAME = atomConfiguration.getVpnInterfaceName();
        }
    }


    /**
     * A null exclusion list clears any previously set excluded subnets. Without an IKEv2 profile
     * nothing changes.
     */
    private void applyByPassLocalLANOnIKEv2() {
        if (mIkev2Profile != null) {
            if (getVPNProperties() != null && getVPNProperties().isAllowedLocalNetworkTraffic()) {
                String excludedSubNets = Utils.INSTANCE.getExcludedIPs(mContext);
                mIkev2Profile.setExcludedSubnets(excludedSubNets);
            } else {
                mIkev2Profile.setExcludedSubnets(null);
            }
        }
    }

    public interface InitializeCallback {
        void onInitialized(AtomManager atomManager);
    }


}
