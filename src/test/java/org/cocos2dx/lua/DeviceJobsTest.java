/*
 * Each test drives the launched app through call, which sends a named call with JSON text to
 * NativeLuaBridge and then drains the main looper. It checks either the answer string or the
 * Robolectric shadow of the system service the call should touch. Tests that relaunch the activity
 * show what survives a restart. SDKCenter fields changed by a test are put back in finally, so
 * later tests see the original values.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.galdaro.SDKCenter;
import com.galdaro.utils.ActivityUtils;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4, 8, 9, 12, 13, 15 and 16, and the start's update-dir check. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends LaunchedApp {

    @Test
    public void identityAnswersComeFromTheAppAndTheSdk() {
        // A UUID's text is 36 characters long, so getUUID answers a UUID-shaped id.
        String uuid = call("getUUID", "{}");
        assertEquals(36, uuid.length());
        assertEquals(uuid, call("getUUID", "{}"));
        // Tearing the activity down and launching again gives the same id, so it outlives the
        // activity.
        controller.pause().stop().destroy();
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(uuid, call("getUUID", "{}"));

        // These fixed answers are what this build reports for its version, operator, channel and
        // SDK type.
        assertEquals("1.0.0", call("GetAppVersion", "{}"));
        assertEquals("1", call("GetOperatorsID", "{}"));
        assertEquals("default", call("GetChannel", "{}"));
        assertEquals("default", call("GetOperatorsSubID", "{}"));
        assertEquals("", call("GetSDKChannel", "{}"));
        assertEquals("1", call("getSDKType", "{}"));
        // Compared with the SDK's own field rather than a literal, since that value comes from the
        // SDK.
        assertEquals(SDKCenter.mGAId, call("getGAID", "{}"));
        assertEquals("", call("getOAID", "{}"));
        assertEquals(android.os.Build.MODEL, call("getMachineName", "{}"));
        assertEquals(android.os.Build.VERSION.RELEASE + " " + android.os.Build.DISPLAY, call("getVersion", "{}"));
    }

    @Test
    public void hdidPrefersGaidThenOaidThenPhoneIdThenAndroidId() {
        // Saved so the finally block can restore the SDK's GAID for other tests.
        String gaid = SDKCenter.mGAId;
        try {
            assertEquals(gaid, call("getHDID", "{}"));
            // With the GAID replaced by this value, the answer falls through to the OAID.
            SDKCenter.mGAId = "00000000-0000-0000-0000-000000000000";
            SDKCenter.mOAId = "oaid-1";
            assertEquals("oaid-1", call("getHDID", "{}"));
            // With the OAID emptied and no phone-state permission, the ANDROID_ID set next is
            // answered, and getBiosID gives that same value.
            SDKCenter.mOAId = "";
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            assertEquals("9774d56d682e549c", call("getHDID", "{}"));
            assertEquals("9774d56d682e549c", call("getBiosID", "{}"));
            // Granting phone-state and setting a device id makes that id win over ANDROID_ID.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
            assertEquals("356938035643809", call("getHDID", "{}"));
        } finally {
            SDKCenter.mGAId = gaid;
            SDKCenter.mOAId = "";
        }
    }

    @Test
    public void toastsShowTheirText() throws Exception {
        call("ShowToast", "{\"strMsg\":\"hello\"}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // ScanQRCode does nothing but show a fixed message.
        call("ScanQRCode", "{}");
        assertEquals("二维码扫描功能暂不支持", ShadowToast.getTextOfLatestToast());
        // Called directly rather than through call; its toast only shows after idle, so it is
        // posted to the main looper.
        AWActivity.ToSelectReegionalism();
        idle();
        assertEquals("不支持原生层选择", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneShakeVibratesUntilTurnedOff() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // "1" starts a vibration whose repeat index is 0, so its pattern loops from the start
        // until "0" stops it.
        call("StartPhoneShake", "{\"strEnable\":\"1\"}");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(0, shadowOf(vibrator).getRepeat());
        call("StartPhoneShake", "{\"strEnable\":\"0\"}");
        assertFalse(shadowOf(vibrator).isVibrating());
        // vibrate takes a duration in milliseconds; cancelVibrate cancels whatever is running.
        AWActivity.vibrate(120);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
        AWActivity.cancelVibrate();
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void clipboardKeepsTheLastNonBlankText() {
        call("setClipBoard", "{\"strName\":\"room 7\"}");
        assertEquals("room 7", call("getClipBoard", "{}"));
        // Whitespace-only text is ignored, so the earlier clipboard text stays.
        call("setClipBoard", "{\"strName\":\"  \"}");
        assertEquals("room 7", call("getClipBoard", "{}"));
    }

    @Test
    public void orientationFollowsTheLuaValue() {
        // setOrientation2 answers "0"; Lua value 2 gives sensor portrait, and value 1 through
        // setOrientationLandscape gives sensor landscape.
        assertEquals("0", call("setOrientation2", "{\"orientation\":\"2\"}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        call("setOrientationLandscape", "{\"orientation\":\"1\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // An unknown value such as 9 leaves the current orientation as it was.
        call("setOrientation2", "{\"orientation\":\"9\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // ActivityUtils posts the change, so it only lands after idle.
        ActivityUtils.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
    }

    @Test
    public void jumpParamsComeFromTheLaunchAndTheNewIntent() {
        // A plain MAIN launch carries no data, so the jump params are empty.
        assertEquals("", call("getJumpParams", "{}"));
        controller.pause().stop().destroy();
        // A VIEW launch answers its data Uri as text until clearJumpParams empties it.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("cardgame://room/7")));
        assertEquals("cardgame://room/7", call("getJumpParams", "{}"));
        call("clearJumpParams", "{}");
        assertEquals("", call("getJumpParams", "{}"));
        // A new intent to the running activity replaces the jump params without a relaunch.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cardgame://room/8")));
        assertEquals("cardgame://room/8", call("getJumpParams", "{}"));
    }

    @Test
    public void multipleTouchAnswersTheGlViewFlag() {
        // Multi-touch is on at launch; the setter takes a JSON boolean, not a string.
        assertEquals("true", call("isMultipleTouchEnabled", "{}"));
        call("setMultipleTouchEnabled", "{\"isMultipleTouchEnabled\":false}");
        assertEquals("false", call("isMultipleTouchEnabled", "{}"));
        // Leaves the flag as it was at launch.
        call("setMultipleTouchEnabled", "{\"isMultipleTouchEnabled\":true}");
    }

    @Test
    public void splashShowsUntilHidden() {
        // m_imageView is the splash, attached and holding a drawable from launch.
        ImageView splash = activity.m_imageView;
        assertNotNull(splash.getParent());
        assertNotNull(splash.getDrawable());
        call("hideSplash", "{}");
        assertNull(splash.getParent());
        // A second hideSplash on the detached view must not throw.
        call("hideSplash", "{}");
    }

    @Test
    public void updateDirIsClearedOnlyWhenTheVersionChanges() throws Exception {
        File upd = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "upd/scripts");
        assertTrue(upd.mkdirs());
        assertTrue(new File(upd, "main.lua").createNewFile());
        // With the stored version unchanged, the check leaves the upd dir in place.
        activity.CheckClearUpdDir();
        assertTrue(upd.exists());

        // A stored app_version other than 1.0.0 makes the check delete the whole upd dir, not only
        // scripts, and store the current version.
        Cocos2dxHelper.setStringForKey("app_version", "0.9.0");
        activity.CheckClearUpdDir();
        assertFalse(upd.getParentFile().exists());
        assertEquals("1.0.0", Cocos2dxHelper.getStringForKey("app_version", ""));
    }
}
