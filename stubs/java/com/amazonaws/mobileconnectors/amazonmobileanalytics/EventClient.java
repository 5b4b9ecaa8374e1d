/*
 * Stand-in for Amazon Mobile Analytics' EventClient: a small replacement written from this app's
 * calls, because the AWS SDK is not served here. Recorded events are kept in order and
 * submitEvents writes each one to the log (tag "MobileAnalytics") instead of sending it.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventClient {
    private final Map<String, String> globalAttributes = new LinkedHashMap<String, String>();
    private final List<AnalyticsEvent> recorded = new ArrayList<AnalyticsEvent>();

    EventClient() {
    }

    public synchronized void addGlobalAttribute(String name, String value) {
        globalAttributes.put(name, value);
    }

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        event.addGlobalAttributes(globalAttributes);
        recorded.add(event);
    }

    public synchronized void submitEvents() {
        for (AnalyticsEvent event : recorded) {
            Log.i(MobileAnalyticsManager.TAG, event.toString());
        }
        recorded.clear();
    }
}
