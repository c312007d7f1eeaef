/*
 * Exercises the publisher SDK calls that Lua makes through doSdkCustom, where the methon field
 * picks the action, and the pushes the SDK sends back. Results reach Lua as entries in events(12),
 * each named by event_name, and lastSdkEvent picks the newest entry with a given name. The
 * location check needs both location permissions before it answers. Tests therefore either grant
 * them on the application shadow or answer the permission request by hand.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.cardsdk.sdklib.SDK;
import com.galdaro.SDKCenter;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 17: the publisher SDK through doSdkCustom and its pushes. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends LaunchedApp {
    /**
     * Both location permissions; leoCheck asks for this pair, and the tests grant or deny them
     * together.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Scans events(12) from the end, so when a name repeats the newest match wins. Returns null
     * when no entry has that name.
     */
    private JsonObject lastSdkEvent(String name) {
        List<JsonObject> events = events(12);
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).get("event_name").getAsString().equals(name)) {
                return events.get(i);
            }
        }
        return null;
    }

    @Test
    public void leoCheckAsksForLocationThenSendsTheCheckResultToLua() throws Exception {
        // Without the permissions, leoCheck only asks for them: the request carries the SDK's code
        // and nothing reaches Lua yet.
        call("doSdkCustom", "{\"methon\":\"leoCheck\"}");
        ShadowActivity.PermissionsRequest request = shadow().getLastRequestedPermission();
        assertEquals(SDKCenter.REQ_LOCATION_PERMISSION, request.requestCode);
        assertNull(lastSdkEvent("leoCallback"));

        // The grant is made on the application shadow as well as reported through
        // onRequestPermissionsResult, so later permission checks also pass.
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The check answers off the calling thread, hence waitFor. It reports result false and the
        // shared commonInfo string, which includes SDKCenter.mGAId.
        waitFor(() -> lastSdkEvent("leoCallback") != null);
        JsonObject result = lastSdkEvent("leoCallback");
        assertFalse(result.get("result").getAsBoolean());
        assertEquals(SDKCenter.commonInfo, result.get("commonInfo").getAsString());
        assertTrue(result.get("commonInfo").getAsString().contains(SDKCenter.mGAId));

        // With the permissions now held, a second leoCheck answers without a new prompt. That
        // gives exactly two entries, and the activity keeps running.
        call("doSdkCustom", "{\"methon\":\"leoCheck\"}");
        waitFor(() -> events(12).size() == 2);
        assertEquals(2, events(12).size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedLocationFinishesTheActivity() {
        // Denying both permissions finishes the activity and sends no check result.
        call("doSdkCustom", "{\"methon\":\"leoCheck\"}");
        ShadowActivity.PermissionsRequest request = shadow().getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(activity.isFinishing());
        assertNull(lastSdkEvent("leoCallback"));
    }

    @Test
    public void shareWithOptionAnswersWhetherTheShareCouldStart() {
        // The request prefix stops at shareOption, so each call supplies the option value and the
        // closing brace.
        String share = "{\"methon\":\"shareWithOption\",\"uid\":\"https://www.example.com/i/1\",\"exData\":\"r7\",\"shareOption\":";
        // An unknown option is ignored: no result is sent and no activity is started.
        call("doSdkCustom", share + "\"BOGUS\"}");
        assertNull(lastSdkEvent("onShareResult"));
        assertNull(nextStarted());

        // SYSTEM with no app able to take a text send reports shareResult false and starts
        // nothing.
        call("doSdkCustom", share + "\"SYSTEM\"}");
        assertFalse(lastSdkEvent("onShareResult").get("shareResult").getAsBoolean());
        assertNull(nextStarted());

        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.share";
        sharer.activityInfo.name = "com.example.share.Share";
        // Registering a handler for a text/plain ACTION_SEND lets the share start. The result
        // echoes the option and exData, and the started intent carries the uid as its text.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        call("doSdkCustom", share + "\"SYSTEM\"}");
        JsonObject result = lastSdkEvent("onShareResult");
        assertTrue(result.get("shareResult").getAsBoolean());
        assertEquals("SYSTEM", result.get("shareOption").getAsString());
        assertEquals("r7", result.get("exData").getAsString());
        assertEquals("https://www.example.com/i/1", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pagesPolicyAndGameUidGoThroughTheSdk() {
        // startWebViewPage puts the uid in the started intent's data. openPolicy and openTHC open
        // the addresses held in the LEO_Policy and LEO_THC string resources.
        call("doSdkCustom", "{\"methon\":\"startWebViewPage\",\"uid\":\"https://www.example.com/events\",\"type\":\"full\"}");
        assertEquals(Uri.parse("https://www.example.com/events"), nextStarted().getData());
        call("doSdkCustom", "{\"methon\":\"openPolicy\"}");
        assertEquals(activity.getString(com.tpgold.master.skin.R.string.LEO_Policy), nextStarted().getDataString());
        call("doSdkCustom", "{\"methon\":\"openTHC\"}");
        assertEquals(activity.getString(com.tpgold.master.skin.R.string.LEO_THC), nextStarted().getDataString());
        // setGameUid passes the uid on to the SDK, where getGameUid reads it back.
        call("doSdkCustom", "{\"methon\":\"setGameUid\",\"uid\":\"u-77\"}");
        assertEquals("u-77", SDK.getGameUid());
    }

    @Test
    public void sdkPushesReachLuaAndTheNextCheckCarriesThem() throws Exception {
        // Each SDK push becomes its own named event for Lua: the action text, the share info JSON
        // as a plain string, and the deep link.
        SDK.onAction("act-1");
        SDK.onShareUIResUpdate("{\"title\":\"Invite\"}");
        SDK.onPushClicked("cardgame://room/3");
        idle();
        assertEquals("act-1", lastSdkEvent("LeoActionInfo").get("actionStr").getAsString());
        assertEquals("{\"title\":\"Invite\"}", lastSdkEvent("LeoShareInfoChange").get("leoShareInfo").getAsString());
        assertEquals("cardgame://room/3", lastSdkEvent("LeoDeepLink").get("deepLink").getAsString());

        // The next check's result also carries the latest action and share info, so Lua receives
        // them again alongside the check.
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        call("doSdkCustom", "{\"methon\":\"leoCheck\"}");
        waitFor(() -> lastSdkEvent("leoCallback") != null);
        JsonObject check = lastSdkEvent("leoCallback");
        assertEquals("act-1", check.get("actionStr").getAsString());
        assertEquals("{\"title\":\"Invite\"}", check.get("leoShareInfo").getAsString());
    }
}
