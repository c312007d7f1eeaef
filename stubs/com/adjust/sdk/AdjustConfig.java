/*
 * Stand-in for the Adjust SDK's config: the app token, environment, log level and deep-link
 * listener it was given.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final String appToken;
    public final String environment;
    public LogLevel logLevel = LogLevel.INFO;
    public OnDeeplinkResponseListener onDeeplinkResponseListener = null;

    public AdjustConfig(Context context, String appToken, String environment) {
        // Neither the token nor the environment is checked here, unlike in the Adjust SDK.
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        this.onDeeplinkResponseListener = listener;
    }
}
