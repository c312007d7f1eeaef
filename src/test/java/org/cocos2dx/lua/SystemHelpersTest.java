/*
 * Robolectric tests of the helpers Lua reaches through ActivityUtils, NativeLuaBridge and
 * AWActivity: permission requests, installed-app lookups, WhatsApp sharing, settings screens, a
 * saved path, and network and proxy checks. Robolectric shadows take the place of the system. The
 * activity shadow records permission requests and started intents, the package manager shadow
 * installs packages, and ShadowToast holds the latest toast. Permission results are delivered by
 * calling onRequestPermissionsResult directly. idle() is called after queued work so that posted
 * tasks run before anything is checked.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.galdaro.utils.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 22: permissions, apps, settings and network helpers. */
@RunWith(RobolectricTestRunner.class)
public class SystemHelpersTest extends LaunchedApp {

    @Test
    public void luaPermissionRequestsGoOneAtATime() {
        // Three requests are queued before idle(), and only the first may reach the system until a
        // result for it comes back.
        ActivityUtils.requestPermissions("[\"" + Manifest.permission.CAMERA + "\",\"" + Manifest.permission.RECORD_AUDIO + "\"]");
        ActivityUtils.requestPermissions("[\"" + Manifest.permission.READ_CONTACTS + "\"]");
        ActivityUtils.requestPermissions("[]");
        idle();
        ShadowActivity.PermissionsRequest first = shadow().getLastRequestedPermission();
        assertEquals(1, first.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, first.requestedPermissions);

        // A result with request code 2 does not match the pending request, so the queue must not
        // advance and the last request stays the first one.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertEquals(first, shadow().getLastRequestedPermission());
        // A result for code 1 frees the queue even when every permission is denied, and the next
        // queued list, READ_CONTACTS alone, is then requested.
        activity.onRequestPermissionsResult(1, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadow().getLastRequestedPermission().requestedPermissions);

        // CAMERA stays denied after the denied result; only granting it on the application shadow
        // changes the answer to GRANTED.
        assertEquals(PackageManager.PERMISSION_DENIED, ActivityUtils.checkSelfPermission(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, ActivityUtils.checkSelfPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void appsAreFoundAndWhatsAppSharesOnlyWhenInstalled() {
        // Before WhatsApp is installed, both checks say no, and sharing shows a toast instead of
        // starting an intent.
        assertFalse(NativeLuaBridge.checkAppInstalled("com.whatsapp"));
        assertEquals(0, AWActivity.GetAppInstalled("com.whatsapp"));
        NativeLuaBridge.shareTextToWhatsApp("join room 7");
        idle();
        assertEquals("Need to install WhatsApp", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a PackageInfo on the package manager shadow is enough for every lookup below
        // to see WhatsApp.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        assertTrue(NativeLuaBridge.checkAppInstalled("com.whatsapp"));
        // Installed-app lists are expected to hold entries made of a package name followed by @;
        // what comes after the @ is not checked.
        assertTrue(NativeLuaBridge.checkAppInstalledName().contains("com.whatsapp@"));
        assertTrue(NativeLuaBridge.loadAppsall().contains("com.tpgold.master.skin@"));
        NativeLuaBridge.shareTextToWhatsApp("join room 7");
        idle();
        // The share must be a SEND intent bound to com.whatsapp that carries the text unchanged.
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("join room 7", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, AWActivity.GetAppInstalled("com.whatsapp"));
    }

    @Test
    public void settingsPathAndNetworkHelpers() {
        AWActivity.openSystemSettings();
        // Opening system settings is expected to land on the Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        ActivityUtils.goIntentSetting();
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The app details screen is addressed by a package: URI naming the app's own package.
        assertEquals("package:com.tpgold.master.skin", details.getDataString());

        AWActivity.savepath("/data/game/save1");
        // savepath stores the value under the key path, in a shared preferences file that is also
        // named path.
        assertEquals("/data/game/save1", activity.getSharedPreferences("path", Context.MODE_PRIVATE).getString("path", ""));
        assertEquals(1, AWActivity.CheckNetWork("https://www.example.com"));
        assertFalse(AWActivity.isVpnUsed());
        assertFalse(AWActivity.isWifiProxy());
        // The proxy is detected from the http.proxyHost and http.proxyPort system properties.
        // Clearing them in finally keeps later tests from seeing a proxy even when the assertion
        // fails.
        System.setProperty("http.proxyHost", "proxy.local");
        System.setProperty("http.proxyPort", "8080");
        try {
            assertTrue(AWActivity.isWifiProxy());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
