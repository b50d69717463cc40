/*
 * Sets up the SDK's process-wide state. Constructing an AtomController applies PRNGFixes,
 * registers two notification channels, creates the shared StatusListener the first time, and
 * builds the Dagger component into a static field. getComponent returns that component, or builds
 * it lazily if it is still null. Building in getComponent does not apply PRNGFixes, register the
 * channels or create the StatusListener.
 */
package com.lorrovia.sdk.android.di;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import com.lorrovia.sdk.android.di.component.AtomSDKComponent;
import com.lorrovia.sdk.android.di.component.DaggerAtomSDKComponent;
import com.lorrovia.sdk.android.di.modules.AtomApplicationModule;
import com.lorrovia.sdk.android.di.modules.AtomNetworkModule;
import com.lorrovia.sdk.android.di.modules.AtomVPNNetworkModule;
import com.lorrovia.sdk.android.di.modules.SessionTrafficTrackerModule;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.core.PRNGFixes;
import de.blinkt.openvpn.core.StatusListener;

public class AtomController {

    /**
     * Shared by all instances and created only once; later constructions keep the first listener.
     */
    public static StatusListener mStatus;
    /**
     * Dagger graph used by getComponent; the constructor overwrites it each time an AtomController
     * is created.
     */
    private static AtomSDKComponent component;

    public AtomController(Application application) {
        // Runs before the channels, the listener and the component are set up.
        PRNGFixes.apply();
        createNotificationChannels(application.getApplicationContext());
        if (mStatus == null) {
            mStatus = new StatusListener();
            mStatus.init(application.getApplicationContext());
        }
        // Replaces any component built earlier, including one built lazily by getComponent.
        component = DaggerAtomSDKComponent.builder()
                .atomApplicationModule(new AtomApplicationModule(application))
                .atomNetworkModule(new AtomNetworkModule())
                .atomVPNNetworkModule(new AtomVPNNetworkModule())
                .sessionTrafficTrackerModule(new SessionTrafficTrackerModule())
                .build();
    }


    /**
     * Registers "openvpn_bg" with minimum importance and lights off, and "openvpn_newstat" with
     * low importance and a blue light. Constructing again re-registers the same ids rather than
     * adding new channels.
     */
    @TargetApi(26)
    private void createNotificationChannels(Context ctx) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        String name;
        String description;


        name = ctx.getString(R.string.channel_name_background);
        description = ctx.getString(R.string.channel_description_background);
        NotificationChannel channel = new NotificationChannel("openvpn_bg", name, NotificationManager.IMPORTANCE_MIN);
        channel.setDescription(description);
        channel.enableLights(false);
        channel.setLightColor(Color.DKGRAY);
        // If the system returns no NotificationManager, the channel is built but not registered,
        // and no error is raised.
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(channel);
        }


        name = ctx.getString(R.string.channel_name_status);
        description = ctx.getString(R.string.channel_description_status);
        NotificationChannel mChannel = new NotificationChannel("openvpn_newstat", name, NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }

    }


    /**
     * The application argument is used only when no component exists yet; otherwise the stored
     * component is returned and the argument is ignored.
     */
    public static AtomSDKComponent getComponent(Application application) {
        if (component == null) {
            component = DaggerAtomSDKComponent.builder()
                    .atomApplicationModule(new AtomApplicationModule(application))
                    .atomNetworkModule(new AtomNetworkModule())
                    .atomVPNNetworkModule(new AtomVPNNetworkModule())
                    .sessionTrafficTrackerModule(new SessionTrafficTrackerModule())
                    .build();
        }
        return component;
    }

}
