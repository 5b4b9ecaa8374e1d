/*
 * Stand-in for Amazon Mobile Analytics' AnalyticsEvent: a small replacement written from this app's
 * calls, because the AWS SDK is not served here. An event keeps its type, attributes and metrics.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {
    private final String eventType;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final Map<String, Double> metrics = new LinkedHashMap<String, Double>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public AnalyticsEvent withAttribute(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    public AnalyticsEvent withMetric(String name, Double value) {
        metrics.put(name, value);
        return this;
    }

    // Global attributes do not replace the event's own attribute of the same name.
    void addGlobalAttributes(Map<String, String> globalAttributes) {
        for (Map.Entry<String, String> entry : globalAttributes.entrySet()) {
            if (!attributes.containsKey(entry.getKey())) {
                attributes.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public String toString() {
        return "event " + eventType + " " + attributes + " " + metrics;
    }
}
