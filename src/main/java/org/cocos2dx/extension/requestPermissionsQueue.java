/*
 * Serialises runtime permission requests so only one system dialog is pending at a time.
 * requestPermissions queues an item and starts it if nothing is in flight.
 * onRequestPermissionsResult, which the activity must forward, clears the current item when its
 * request code matches and then starts the next one.
 */
package org.cocos2dx.extension;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.concurrent.ConcurrentLinkedQueue;

public class requestPermissionsQueue {

    private static ConcurrentLinkedQueue<requestPermissionsItem> queue = new ConcurrentLinkedQueue<requestPermissionsItem>();
    /**
     * The item whose request is in flight; null means idle.
     */
    private static requestPermissionsItem runRequestPermissions = null;

    public static void requestPermissions(final Activity activity, final String[] perms, final int requestCode)
    {
        queue.add(new requestPermissionsItem(activity, perms,requestCode));
        autoRequestPermission();
    }

    private static void autoRequestPermission()
    {
        if(runRequestPermissions != null) {
            return;
        } else {
            runRequestPermissions = queue.poll();
        }

        if(runRequestPermissions == null) {
            return;
        } else {
            runRequestPermissions.requestPermission();
        }

    }

    public static void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        // A result with another code leaves the current item in place, so the queue waits until a
        // matching result arrives.
        if (runRequestPermissions != null && runRequestPermissions.getRequestCode() == requestCode) {
            runRequestPermissions = null;
        }

        autoRequestPermission();
    }

    public static boolean checkSelfPermission(Context context, String permission)
    {
        // Inverted: true means the permission is not granted.
        return !(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static class requestPermissionsItem
    {
        private Activity activity;
        private String[] perms;
        private int requestCode;

        requestPermissionsItem(final Activity activity, final String[] perms, int requestCode)
        {
            this.activity    = activity;
            this.perms  = perms;
            this.requestCode = requestCode;
        }

        public int getRequestCode()
        {
            return requestCode;
        }

        public void requestPermission()
        {
            // The outcome arrives later through the activity's onRequestPermissionsResult
            // callback.
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }

    }
}
