/*
 * Stand-in for the Facebook SDK's set-up: keeps the application id and refuses to initialise
 * without one. The other settings only take effect in the real SDK.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static String sApplicationId = null;
    private static boolean sInitialized = false;

    public static synchronized void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (sApplicationId == null || sApplicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set");
        }
        sInitialized = true;
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    /**
     * These setters ignore their argument here, whereas in the Facebook SDK they change its debug,
     * logging and auto-init settings.
     */
    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }

    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
    }
}
