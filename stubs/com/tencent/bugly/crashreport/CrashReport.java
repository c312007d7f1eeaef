/*
 * Stand-in for the Bugly crash reporter: keeps the app id, channel, user id and the exceptions
 * posted; a post before initCrashReport is dropped.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrashReport {
    private static String sAppId = null;
    private static String sAppChannel = null;
    private static String sUserId = null;
    private static final List<String[]> sPosted = new ArrayList<String[]>();

    public static class UserStrategy {
        private String mAppChannel = null;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            mAppChannel = appChannel;
        }
    }

    /**
     * The isDebug flag is ignored here, while Bugly uses it to turn on its debug logging.
     */
    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        sAppId = appId;
        sAppChannel = strategy.mAppChannel;
    }

    public static synchronized void setUserId(String userId) {
        sUserId = userId;
    }

    public static synchronized void postException(int category, String errorType, String errorMsg, String stack, Map<String, String> extraInfo) {
        if (sAppId == null) {
            return;
        }
        // The extraInfo map is dropped in this stub, while Bugly attaches it to the posted report.
        sPosted.add(new String[]{String.valueOf(category), errorType, errorMsg, stack});
    }

    public static synchronized String getUserId() {
        return sUserId;
    }

    public static synchronized String getAppChannel() {
        return sAppChannel;
    }

    public static synchronized List<String[]> getPostedExceptions() {
        return new ArrayList<String[]>(sPosted);
    }
}
