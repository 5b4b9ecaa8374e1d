/*
 * Stand-in for Amazon Mobile Analytics' SessionClient: a small replacement written from this app's
 * calls, because the AWS SDK is not served here. Pause and resume only write a log line.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

public class SessionClient {

    SessionClient() {
    }

    public void pauseSession() {
        Log.i(MobileAnalyticsManager.TAG, "session paused");
    }

    public void resumeSession() {
        Log.i(MobileAnalyticsManager.TAG, "session resumed");
    }
}
