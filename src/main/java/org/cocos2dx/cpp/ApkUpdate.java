package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lua.AWActivity;

/**
 * Downloads an update APK over HTTP off the UI thread into the app's files dir, then opens the
 * system installer for it through the package's FileProvider. A download with a name is installed
 * for a result, with its index as the request code.
 */
public class ApkUpdate {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public void ToDownLoadApk(Activity activity, String apkUrl) {
        // The file is named after the URL's last path segment, so a URL ending in /app/v2.apk
        // saves v2.apk; a URL with no path segment falls back to update.apk.
        String name = Uri.parse(apkUrl).getLastPathSegment();
        // -1 makes install start the installer without waiting for a result.
        download(activity, apkUrl, name == null ? "update.apk" : name, -1);
    }

    public void DownLoadApkWithName(Activity activity, String apkName, int nIndex, String apkUrl) {
        download(activity, apkUrl, apkName, nIndex);
    }

    public void InstallApk(Activity activity, String apkPath) {
        install(activity, new File(apkPath), -1);
    }

    private void download(final Activity activity, final String apkUrl, final String apkName, final int requestCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file sits directly in the files dir, so a second download with the same name
                // overwrites the first.
                final File apk = new File(activity.getFilesDir(), apkName);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
                    try {
                        // Any status but 200 is turned into an IOException so it takes the same
                        // cleanup path as a broken transfer.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IOException("HTTP " + connection.getResponseCode());
                        }
                        InputStream in = connection.getInputStream();
                        FileOutputStream out = new FileOutputStream(apk);
                        AWActivity.copyStream(in, out);
                        out.close();
                        in.close();
                    } finally {
                        // Runs whether the copy finished or threw.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    Log.e("ApkUpdate", "download failed: " + apkUrl, e);
                    // Removes a half-written file so it is never handed to the installer.
                    apk.delete();
                    return;
                }
                // install is posted back to the UI thread only after the file is complete and
                // closed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        install(activity, apk, requestCode);
                    }
                });
            }
        }).start();
    }

    private void install(Activity activity, File apk, int requestCode) {
        // The authority must match a FileProvider declared as the package name plus ".provider"
        // whose paths cover the files dir; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        // Gives the installer temporary read access to the content Uri, which it could not open
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Any negative code starts the installer plainly; 0 or more delivers its result to the
        // activity's onActivityResult under that code.
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
