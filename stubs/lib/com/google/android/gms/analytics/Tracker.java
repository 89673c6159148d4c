// Stand-in for Google Play services' analytics Tracker: no network; keeps its settings and the hits sent, for tests to read.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final Map<String, String> settings = new HashMap<>();
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        settings.put("trackingId", trackingId);
    }

    public void setAppName(String appName) {
        settings.put("appName", appName);
    }

    public void setAppVersion(String appVersion) {
        settings.put("appVersion", appVersion);
    }

    public void setSampleRate(double sampleRate) {
        settings.put("sampleRate", String.valueOf(sampleRate));
    }

    public void setSessionTimeout(long sessionTimeout) {
        settings.put("sessionTimeout", String.valueOf(sessionTimeout));
    }

    public void setScreenName(String screenName) {
        settings.put("screenName", screenName);
    }

    /**
     * Stores the hit, laid over a copy of the settings, in hits instead of sending it.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(settings);
        sent.putAll(hit);
        hits.add(sent);
    }
}
