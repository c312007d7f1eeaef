/*
 * Static helpers built around one main activity, which SDKCenter registers through
 * setMainActivity: screen orientation, permission checks and requests, opening this app's settings
 * page, and checking whether a package is installed. setMainActivity must run before the other
 * calls that use mainActiviy, since only setRequestedOrientation checks it for null. Permission
 * requests go through requestPermissionsQueue with AWActivity.REQUEST_PERMISSIONS_LUA, a separate
 * code from SDKCenter's location request.
 */
package com.galdaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import org.cocos2dx.extension.requestPermissionsQueue;
import org.cocos2dx.lua.AWActivity;
import org.json.JSONArray;
import org.json.JSONException;

public class ActivityUtils {

    public static String TAG = ActivityUtils.class.getSimpleName();

    /**
     * Shared by every helper here and set once from SDKCenter's constructor.
     */
    public static Activity mainActiviy;

    public static void setMainActivity(Activity context) {
        mainActiviy = context;
    }

    /**
     * The change is posted to the UI thread, and any Throwable from the activity is printed rather
     * than thrown.
     */
    public static void setRequestedOrientation(final int screen_orientation) {

        Log.e(TAG, "setRequestedOrientation :" + screen_orientation);

        if (mainActiviy == null) {
            Log.e(TAG, "please setMainActivity before");
            return;
        }

        mainActiviy.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.e(TAG, "setRequestedOrientation exe:" + screen_orientation);

                try {
                    // The orientation is only set when it differs from the one already requested.
                    if (mainActiviy.getRequestedOrientation() != screen_orientation) {
                        mainActiviy.setRequestedOrientation(screen_orientation);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the registered activity.
     */
    public static int checkSelfPermission(String permission) {
        return ActivityCompat.checkSelfPermission(mainActiviy, permission);
    }

    /**
     * Expects a JSON array of permission names; for example ["a","b"] becomes a two-element array.
     * An empty array requests nothing, and malformed JSON is only logged. The request code is always
     * AWActivity.REQUEST_PERMISSIONS_LUA.
     */
    public static void requestPermissions(final String jsonPermission) {
        mainActiviy.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONArray jsonArray = new JSONArray(jsonPermission);
                    if (jsonArray.length() == 0) {
                        return;
                    }

                    String[] permmison = new String[jsonArray.length()];
                    for (int i = 0; i < permmison.length; i++) {
                        // toString lets elements that are not strings still be passed on as text.
                        permmison[i] = jsonArray.get(i).toString();
                    }
                    requestPermissionsQueue.requestPermissions(mainActiviy, permmison, AWActivity.REQUEST_PERMISSIONS_LUA);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 打开本应用设置页面
     */
    public static void goIntentSetting() {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI with this app's name, which points the settings intent at this
        // app's details page.
        Uri uri = Uri.fromParts("package", mainActiviy.getPackageName(), null);
        intent.setData(uri);
        try {
            mainActiviy.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the package manager finds the named package; NameNotFoundException
     * leaves packageInfo null, so the result is false.
     */
    public static boolean isAppInstall(Context mContext, String pageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(pageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        }
        return true;
    }

}
