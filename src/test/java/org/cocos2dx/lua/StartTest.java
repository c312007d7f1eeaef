/*
 * Robolectric tests of how the launched app starts and how the Lua bridge answers. Start-up is
 * expected to bring up the Facebook, Adjust and crash-report modules, fill the gaid, and send
 * exactly one Firebase token payload. Activity pause, resume and new intents must reach Adjust,
 * and bridge calls are dispatched by name. The tests use the activity, controller and helpers
 * (call, events, idle) inherited from LaunchedApp.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.facebook.FacebookSdk;
import com.galdaro.SDKCenter;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1 (start) and job 2 (bridge). */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends LaunchedApp {

    @Test
    public void startRunsApplicationModulesAndSendsThePushTokenToLua() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AWApplication);
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(activity.getString(com.tpgold.master.skin.R.string.ADJUST_APP_TOKEN), Adjust.getConfig().appToken);
        assertEquals("default", CrashReport.getAppChannel());
        // contains would also pass for an empty mGAId, which is why the next assertion rules that
        // out.
        assertTrue(SDKCenter.commonInfo.contains(SDKCenter.mGAId));
        assertFalse(SDKCenter.mGAId.isEmpty());

        List<JsonObject> tokens = events(19);
        assertEquals(1, tokens.size());
        assertEquals("FireBasetToken", tokens.get(0).get("event_name").getAsString());
        String[] token = new String[1];
        // The expected token is fetched the same way. idle() runs before the comparison so that
        // this listener, which runs on the main thread, has already set token[0].
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> token[0] = task.getResult());
        idle();
        assertEquals(token[0], tokens.get(0).get("token").getAsString());
    }

    @Test
    public void lifecycleAndNewIntentsReachTheModules() {
        // Pausing first makes the resume observable: the resumed flag must go false, then true.
        controller.pause();
        assertFalse(Adjust.isResumed());
        controller.resume();
        assertTrue(Adjust.isResumed());
        // A VIEW intent delivered to the running activity must be handed to Adjust as a deep link.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cardgame://invite/42")));
        assertTrue(Adjust.getDeepLinks().contains(Uri.parse("cardgame://invite/42")));
    }

    @Test
    public void bridgeDispatchesByNameAndAnswersMinusOneForAnUnknownName() {
        assertEquals("com.tpgold.master.skin", call("GetAppPakName", "{}"));
        assertEquals("-1", call("NoSuchCall", "{}"));
        // startGetNetState is expected to answer -1, the same as an unknown name.
        assertEquals("-1", call("startGetNetState", "{}"));
        // With the listener set to -1, a battery change is expected to send nothing, so events(3)
        // stays empty after EVENTS is bound again.
        NativeLuaBridge.BindNativeEventListener(-1);
        NativeLuaBridge.BatteryChange(50);
        NativeLuaBridge.BindNativeEventListener(EVENTS);
        assertTrue(events(3).isEmpty());
    }
}
