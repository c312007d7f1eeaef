/*
 * init must be called with the activity before any other method. Every helper uses the stored
 * s_activity and throws a NullPointerException while it is still null. checkCameraPermission only
 * queues a request through requestPermissionsQueue under CAMERA_REQUEST_CODE, so the user's answer
 * is not known when it returns false.
 */
package org.cocos2dx.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import org.cocos2dx.extension.requestPermissionsQueue;
import org.cocos2dx.lua.AWActivity;

/**
 * Helpers on the main activity: opening a URL, and the phone-state and camera permissions.
 */
public class PSNative {
    /**
     * Holds a single activity for all calls; each init replaces it.
     */
    private static Activity s_activity = null;

    public static void init(Activity activity) {
        s_activity = activity;
    }

    public static void openURL(String url) {
        s_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * True when the phone-state permission is granted.
     */
    public static boolean checkSelfPermission() {
        return ContextCompat.checkSelfPermission(s_activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the camera permission is granted; otherwise it is asked for and the answer is false.
     */
    public static boolean checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(s_activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Going through the queue rather than asking directly keeps this request ordered with any
        // other permission request already pending.
        requestPermissionsQueue.requestPermissions(s_activity, new String[]{Manifest.permission.CAMERA}, AWActivity.CAMERA_REQUEST_CODE);
        return false;
    }
}
