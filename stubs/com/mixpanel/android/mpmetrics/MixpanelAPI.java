// Stand-in for the Mixpanel analytics SDK (com.mixpanel.android), an outside analytics service:
// events are accepted and dropped, nothing leaves the device.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    private MixpanelAPI() {
    }

    /**
     * optOutTrackingDefault is ignored here; in Mixpanel it makes tracking start opted out.
     */
    public static synchronized MixpanelAPI getInstance(Context context, String token, boolean optOutTrackingDefault) {
        MixpanelAPI instance = INSTANCES.get(token);
        if (instance == null) {
            instance = new MixpanelAPI();
            INSTANCES.put(token, instance);
        }
        return instance;
    }

    public void track(String eventName, JSONObject properties) {
    }

    public void flush() {
    }
}
