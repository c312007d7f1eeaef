/*
 * init only stores the activity for this class's network helpers; a later call replaces it.
 */
package org.cocos2dx.utils;

import android.app.Activity;

/**
 * Network helpers on the main activity; only their set-up is used.
 */
public class PSNetwork {
    private static Activity s_activity = null;

    public static void init(Activity activity) {
        s_activity = activity;
    }
}
