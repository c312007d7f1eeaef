/*
 * Stand-in for the Adjust SDK: keeps the config, the session callback parameters, the tracked
 * events, the deep links opened and whether a session is resumed; an adid is assigned when it
 * starts. Nothing is sent anywhere.
 */
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Adjust {
    private static AdjustConfig sConfig = null;
    private static String sAdid = null;
    private static boolean sResumed = false;
    private static final Map<String, String> sSessionParameters = new LinkedHashMap<String, String>();
    private static final List<AdjustEvent> sEvents = new ArrayList<AdjustEvent>();
    private static final List<Uri> sDeepLinks = new ArrayList<Uri>();

    public static synchronized void onCreate(AdjustConfig config) {
        sConfig = config;
        if (sAdid == null) {
            // Here an adid is made locally the moment onCreate runs, whereas the Adjust SDK
            // obtains it from its backend, so getAdid there can return null for a while after
            // start.
            sAdid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static synchronized void appWillOpenUrl(Uri url, Context context) {
        if (url != null) {
            sDeepLinks.add(url);
        }
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        sSessionParameters.put(key, value);
    }

    public static synchronized void removeSessionCallbackParameter(String key) {
        sSessionParameters.remove(key);
    }

    public static synchronized void resetSessionCallbackParameters() {
        sSessionParameters.clear();
    }

    public static synchronized String getAdid() {
        return sAdid;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (sConfig == null) {
            return;
        }
        sEvents.add(event);
    }

    public static synchronized void onResume() {
        sResumed = true;
    }

    public static synchronized void onPause() {
        sResumed = false;
    }

    public static synchronized AdjustConfig getConfig() {
        return sConfig;
    }

    public static synchronized boolean isResumed() {
        return sResumed;
    }

    public static synchronized Map<String, String> getSessionCallbackParameters() {
        return new LinkedHashMap<String, String>(sSessionParameters);
    }

    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<AdjustEvent>(sEvents);
    }

    public static synchronized List<Uri> getDeepLinks() {
        return new ArrayList<Uri>(sDeepLinks);
    }
}
