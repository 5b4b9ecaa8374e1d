/*
 * Stand-in for Amazon Mobile Analytics' MobileAnalyticsManager: a small replacement written from
 * this app's calls, because the AWS SDK is not served here. Nothing is sent anywhere: events are
 * written to the log with the tag "MobileAnalytics". One manager is kept per app id.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {
    static final String TAG = "MobileAnalytics";
    private static final Map<String, MobileAnalyticsManager> instances =
            new HashMap<String, MobileAnalyticsManager>();

    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient();

    private MobileAnalyticsManager() {
    }

    /**
     * The context and identityPoolId are ignored and nothing is thrown, unlike the SDK.
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
            String identityPoolId) throws InitializationException {
        MobileAnalyticsManager manager = instances.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager();
            instances.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }
}
