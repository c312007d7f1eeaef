/*
 * Drives the Facebook, Adjust and Bugly modules, the crash reporters and push topics through the
 * bridge's string calls, then checks what each one sent toward Lua or left in the library objects.
 * Most tests go through module(), which wraps a module name, function name and raw parameter
 * fragment into the JSON that callModuleFunc takes; replies come back as strings such as "true" or
 * "-1". Facebook flows that open another screen are finished by hand. The test takes the
 * started-for-result intent from the activity shadow, feeds a result back, and runs idle() so
 * posted work finishes before events(20) is read. Checks read the newest entry of a list, so
 * earlier entries in the same test do not disturb them.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.extension.FireBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 (Facebook, Adjust, Bugly modules) and 23 (push topics and crash reports). */
@RunWith(RobolectricTestRunner.class)
public class ModuleJobsTest extends LaunchedApp {

    /**
     * Builds the request by concatenation, and params is pasted in unchanged, so it must be empty
     * or begin with a comma and hold already-escaped JSON. For example module("adjust", "getAdid",
     * "") sends {"strModuleName":"adjust","strFuncName":"getAdid"}.
     */
    private static String module(String module, String function, String params) {
        return call("callModuleFunc", "{\"strModuleName\":\"" + module + "\",\"strFuncName\":\"" + function + "\"" + params + "}");
    }

    /**
     * Returns the param object of the newest entry in events(20) after checking that it is a
     * facebookResult from the facebook module. An empty list makes get(-1) throw, which fails the
     * test.
     */
    private JsonObject lastFacebookResult() {
        List<JsonObject> events = events(20);
        JsonObject event = events.get(events.size() - 1);
        assertEquals("facebook", event.get("moduleName").getAsString());
        assertEquals("facebookResult", event.get("eventName").getAsString());
        return event.getAsJsonObject("param");
    }

    /**
     * Completes a pending login. The next for-result start must carry the login request code, and
     * it is answered with RESULT_OK and extras giving the token "tok-" plus the user, the id and
     * the name. idle() then lets the result handling post its event before callers read it.
     */
    private void logIn(String user, String name) {
        ShadowActivity.IntentForResult login = shadow().getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, login.requestCode);
        shadow().receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "tok-" + user).putExtra("user_id", user).putExtra("name", name));
        idle();
    }

    @Test
    public void facebookLoginReachesLuaWithTheUser() {
        // The call answers "true" at once, before any login result exists.
        assertEquals("true", module("facebook", "loginFacebook", ""));
        logIn("1001", "Ann");
        JsonObject login = lastFacebookResult();
        assertEquals("login", login.get("callbackType").getAsString());
        assertEquals("Ann", login.get("name").getAsString());
        assertEquals("1001", login.get("id").getAsString());
        assertEquals("tok-1001", login.get("token").getAsString());

        // A cancelled login, answered with RESULT_CANCELED and null data, must only show the
        // "Login Cancel" toast; the count taken here proves no new event reached Lua.
        int before = events(20).size();
        module("facebook", "loginFacebook", "");
        shadow().receiveResult(shadow().getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Login Cancel", ShadowToast.getTextOfLatestToast());
        assertEquals(before, events(20).size());
    }

    @Test
    public void facebookSharesReportSuccessToLua() {
        // The msg parameter becomes the dialog's quote, and a successful result carrying a post id
        // is reported to Lua as shareLink with result 0.
        module("facebook", "shareLink", ",\"url\":\"https://www.example.com/i/1\",\"msg\":\"Join me\"");
        ShadowActivity.IntentForResult share = shadow().getNextStartedActivityForResult();
        assertEquals(ShareDialog.SHARE_REQUEST_CODE, share.requestCode);
        assertEquals("Join me", share.intent.getStringExtra("quote"));
        shadow().receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        idle();
        assertEquals("shareLink", lastFacebookResult().get("callbackType").getAsString());
        assertEquals(0, lastFacebookResult().get("result").getAsInt());

        // shareMore may start other activities first, so started intents are skipped until the
        // chooser. If none is a chooser the loop ends on null and the assertion fails. The chooser
        // wraps a send intent whose text is the url.
        module("facebook", "shareMore", ",\"url\":\"https://www.example.com/i/1\",\"title\":\"Invite\"");
        Intent chooser = nextStarted();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = nextStarted();
        }
        assertEquals("https://www.example.com/i/1", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Waits for the share dialog to be started for result. A one-element array lets the lambda
     * store what it found. Polling is needed because the image share can start after the call
     * returns.
     */
    private ShadowActivity.IntentForResult sharedPhotos() throws Exception {
        ShadowActivity.IntentForResult[] share = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (share[0] = shadow().getNextStartedActivityForResult()) != null);
        assertEquals(ShareDialog.SHARE_REQUEST_CODE, share[0].requestCode);
        return share[0];
    }

    @Test
    public void facebookImageShareLogsInFirstThenSharesTheAppIcon() throws Exception {
        // Logging out first makes shareImage start a login before it shares, so logIn must be
        // answered before any photos appear.
        LoginManager.getInstance().logOut();
        module("facebook", "shareImage", ",\"img\":\"Icon-144.png\"");
        logIn("1002", "Bo");
        // The local image named Icon-144.png arrives as a shared bitmap 48 pixels wide.
        ArrayList<Bitmap> photos = sharedPhotos().intent.getParcelableArrayListExtra("photos");
        assertEquals(48, photos.get(0).getWidth());

        // A plain login after the share must still produce its own login event, carrying the new
        // user's name.
        module("facebook", "loginFacebook", "");
        logIn("1003", "Cy");
        assertEquals("Cy", lastFacebookResult().get("name").getAsString());
    }

    @Test
    public void facebookImageFromTheWebIsFetchedWhileTheUiRuns() throws Exception {
        // The handler holds its reply until the latch opens or five seconds pass, so the test
        // decides when the download finishes.
        byte[] png = png(20, 10);
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back through getAddress() to
        // build the image URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            module("facebook", "loginFacebook", "");
            logIn("1004", "Di");
            module("facebook", "shareImage", ",\"img\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png\"");
            // While the server still holds the picture, no share has started, so the call returned
            // without waiting for the download.
            assertNull(shadow().getNextStartedActivityForResult());
            answer.countDown();
            // After release, the shared bitmap has the served width of 20, which shows the fetched
            // file was shared rather than a local one.
            ArrayList<Bitmap> photos = sharedPhotos().intent.getParcelableArrayListExtra("photos");
            assertEquals(20, photos.get(0).getWidth());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void facebookLogsAPurchaseOnlyWithAKnownCurrency() {
        // A purchase is logged as the amount and currency code joined by a space. The unrecognised
        // code DOLLARS must leave the logged count unchanged.
        module("facebook", "logPurchase", ",\"purchaseAmount\":\"9.99\",\"currency\":\"USD\"");
        List<String> purchases = AppEventsLogger.getLoggedPurchases();
        assertEquals("9.99 USD", purchases.get(purchases.size() - 1));
        module("facebook", "logPurchase", ",\"purchaseAmount\":\"9.99\",\"currency\":\"DOLLARS\"");
        assertEquals(purchases.size(), AppEventsLogger.getLoggedPurchases().size());
    }

    @Test
    public void adjustTracksEventsAndDropsOneWithoutRevenue() {
        // These fields are shared by the first two events; the second event sends them without
        // revenue.
        String event = ",\"eventToken\":\"abc123\",\"currency\":\"USD\",\"orderId\":\"o-1\",\"callbackId\":\"cb-1\"";
        // callbackStr is JSON inside a JSON string, so its quotes are escaped twice, once for Java
        // and once for the outer request. Its keys become the event's callback parameters.
        assertEquals("true", module("adjust", "event", event + ",\"revenue\":\"4.99\",\"callbackStr\":\"{\\\"level\\\":\\\"3\\\"}\""));
        List<AdjustEvent> tracked = Adjust.getTrackedEvents();
        AdjustEvent last = tracked.get(tracked.size() - 1);
        assertEquals("abc123", last.eventToken);
        assertEquals(4.99, last.revenue, 0);
        assertEquals("USD", last.currency);
        assertEquals("o-1", last.orderId);
        assertEquals("cb-1", last.callbackId);
        assertEquals("3", last.callbackParameters.get("level"));

        // An event with a currency but no revenue is not tracked at all, while the token-only
        // event below is tracked with its revenue left null.
        module("adjust", "event", event);
        assertEquals(tracked.size(), Adjust.getTrackedEvents().size());
        module("adjust", "event", ",\"eventToken\":\"def456\"");
        assertNull(Adjust.getTrackedEvents().get(tracked.size()).revenue);
        // Number and boolean values in callbackStr are stored as their text, "3" and "true".
        module("adjust", "event", ",\"eventToken\":\"ghi789\",\"callbackStr\":\"{\\\"level\\\":3,\\\"vip\\\":true}\"");
        last = Adjust.getTrackedEvents().get(tracked.size() + 1);
        assertEquals("ghi789", last.eventToken);
        assertEquals("3", last.callbackParameters.get("level"));
        assertEquals("true", last.callbackParameters.get("vip"));
    }

    @Test
    public void adjustSessionParametersAndAdidReachLua() {
        // Session parameters behave as a map: remove drops one key and leaves the other, and reset
        // empties it.
        module("adjust", "addSessionCallbackParameter", ",\"key\":\"uid\",\"value\":\"u-1\"");
        module("adjust", "addSessionCallbackParameter", ",\"key\":\"lang\",\"value\":\"en\"");
        module("adjust", "removeSessionCallbackParameter", ",\"key\":\"uid\"");
        assertEquals("en", Adjust.getSessionCallbackParameters().get("lang"));
        assertFalse(Adjust.getSessionCallbackParameters().containsKey("uid"));
        module("adjust", "resetSessionCallbackParameters", "");
        assertTrue(Adjust.getSessionCallbackParameters().isEmpty());

        // getAdid answers "true" at once and sends the adid as the first entry of events(21),
        // under the key spelled methon.
        assertEquals("true", module("adjust", "getAdid", ""));
        JsonObject adid = events(21).get(0);
        assertEquals("getAdid", adid.get("methon").getAsString());
        assertEquals(Adjust.getAdid(), adid.get("adid").getAsString());
    }

    @Test
    public void unknownModulesAndFunctionsAnswerMinusOne() {
        // Any unmatched module or function answers "-1", and so do the two named top-level calls.
        assertEquals("-1", module("adjust", "nothing", ""));
        assertEquals("-1", module("facebook", "nothing", ""));
        assertEquals("-1", module("bugly", "nothing", ""));
        assertEquals("-1", module("wechat", "pay", ""));
        assertEquals("-1", call("getIsWeChatInstall", "{}"));
        assertEquals("-1", call("eventStatistics", "{}"));
    }

    @Test
    public void buglyTestCallsTheNamedLuaFunction() {
        // The nFuncID value names the Lua function that is called. The remaining par1 and par2
        // fields arrive under mapParam in the JSON it receives.
        assertEquals("true", module("bugly", "test", ",\"nFuncID\":\"onBuglyTest\",\"par1\":\"a\",\"par2\":\"b\""));
        JsonObject called = JsonParser.parseString(reachedLua(FUNCS).get(0)).getAsJsonObject();
        assertEquals("onBuglyTest", called.get("nFuncID").getAsString());
        assertEquals("a", called.getAsJsonObject("mapParam").get("par1").getAsString());
        assertEquals("b", called.getAsJsonObject("mapParam").get("par2").getAsString());
    }

    @Test
    public void crashUserAndLuaExceptionsReachBothReporters() {
        // One call sets the user id on both Bugly and Crashlytics.
        assertEquals("true", call("buglySetUserId", "{\"strID\":\"player-9\"}"));
        assertEquals("player-9", CrashReport.getUserId());
        assertEquals("player-9", FirebaseCrashlytics.getInstance().getUserId());

        // A Lua error goes to both reporters. Bugly receives the message and traceback at indexes
        // 2 and 3. Crashlytics receives a Throwable whose stack frames carry the traceback lines,
        // so the second line, ui.lua:22, becomes the method name of frame 1.
        NativeLuaBridge.postLuaException("attempt to index nil", "main.lua:10\nui.lua:22");
        List<String[]> posted = CrashReport.getPostedExceptions();
        String[] last = posted.get(posted.size() - 1);
        assertEquals("attempt to index nil", last[2]);
        assertEquals("main.lua:10\nui.lua:22", last[3]);
        List<Throwable> recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions();
        Throwable error = recorded.get(recorded.size() - 1);
        assertEquals("attempt to index nil", error.getMessage());
        assertEquals("ui.lua:22", error.getStackTrace()[1].getMethodName());
    }

    @Test
    public void pushTopicsAreSubscribedAndUnsubscribed() {
        // A topic containing a space and an exclamation mark is not subscribed, while news is.
        // idle() runs queued work before the topic set is read.
        FireBase.subscribeToTopic("news");
        FireBase.subscribeToTopic("bad topic!");
        idle();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("news"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("bad topic!"));
        FireBase.unsubscribeFromTopic("news");
        idle();
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("news"));
    }
}
