/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: string keys kept in the engine's shared
 * preferences file, and the engine's writable path (the app's files dir).
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Context sContext = null;

    /**
     * Only the application context is kept, while the engine's init also sets up assets, sound and
     * native state.
     */
    public static void init(final Activity activity) {
        sContext = activity.getApplicationContext();
    }

    private static SharedPreferences getPreferences() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getCocos2dxWritablePath() {
        return sContext.getFilesDir().getAbsolutePath();
    }
}
