/*
 * Checks the screens the activity puts over the game: an in-game web page, the APK download and
 * install path, and alert dialogs. Static entry points on AWActivity are called as Lua would call
 * them. idle() then runs the posted UI work before the activity fields, Robolectric shadows or
 * started intents are inspected. Downloads come from a local HTTP server on a free port, stopped
 * in finally, and waitFor polls because they finish on another thread.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 19 (web page), 20 (APK update) and 21 (dialogs). */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest extends LaunchedApp {

    @Test
    public void webPageOpensOverTheGameAndClosesOnACloseLinkOrBack() {
        // openWebView posts its work, so the view exists only after idle(). It is added to
        // m_webLayout and loads the given URL.
        AWActivity.openWebView("https://www.example.com/a");
        idle();
        WebView page = activity.m_webView;
        assertSame(activity.m_webLayout, page.getParent());
        assertEquals("https://www.example.com/a", shadowOf(page).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        // Each link is intercepted with true and loaded by the page itself. A relative name is
        // kept as written, and a URL containing a space must still be handled without throwing.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.example.com/b"));
        assertEquals("https://www.example.com/b", shadowOf(page).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.example.com/find?q=two words"));
        assertTrue(client.shouldOverrideUrlLoading(page, "rules.html"));
        assertEquals("rules.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(page, "close://done"));
        assertNull(activity.m_webView);
        assertNull(page.getParent());

        AWActivity.openWebView("https://www.example.com/a");
        idle();
        page = activity.m_webView;
        // Back first steps back through the page's history while any is left. Only when none
        // remains does Back close the page.
        shadowOf(page).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(activity.m_webView);
    }

    @Test
    public void apkIsDownloadedThenHandedToTheInstaller() throws Exception {
        // Any bytes serve as the APK, since the test only compares the saved file with them.
        final byte[] apk = "PK\3\4 update".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The download is saved under the given name in the files directory. It is handed to
            // the installer through a content URI from the app's provider, with request code 100
            // and the package-archive type, and a second plain start with the same URI follows.
            AWActivity.DownloadApkWithName("game_v2.apk", base + "/game.apk");
            ShadowActivity.IntentForResult[] installer = new ShadowActivity.IntentForResult[1];
            waitFor(() -> (installer[0] = shadow().getNextStartedActivityForResult()) != null);
            assertEquals(100, installer[0].requestCode);
            assertEquals("application/vnd.android.package-archive", installer[0].intent.getType());
            assertEquals("content://com.tpgold.master.skin.provider/files/game_v2.apk", installer[0].intent.getDataString());
            assertArrayEquals(apk, Files.readAllBytes(new File(activity.getFilesDir(), "game_v2.apk").toPath()));
            assertEquals(installer[0].intent.getDataString(), nextStarted().getDataString());

            AWActivity.DownloadApkWithName("game_v3.apk", base + "/game.apk");
            waitFor(() -> (installer[0] = shadow().getNextStartedActivityForResult()) != null);
            nextStarted();
            try {
                // The second download's installer request is taken first so its result can be fed
                // back with the same request code.
                activity.onActivityResult(installer[0].requestCode, Activity.RESULT_OK, new Intent());
                fail("the download's end is not reported");
            } catch (UnsatisfiedLinkError engineNotHere) {
                // The engine's native library is not here: reaching its call is the report.
                assertTrue(engineNotHere.getMessage().contains("changeDownloadState"));
            }
            // Handling the installer's result must not start another install.
            assertNull(shadow().getNextStartedActivityForResult());

            AWActivity.ToDownLoadApk(base + "/missing.apk");
            AWActivity.ToDownLoadApk(base + "/game.apk");
            Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = nextStarted()) != null);
            assertEquals("content://com.tpgold.master.skin.provider/files/game.apk", started[0].getDataString());
            assertTrue(!new File(activity.getFilesDir(), "missing.apk").exists());

            // InstallUpdateFile installs an existing file given by path and starts exactly one
            // intent with its provider URI.
            AWActivity.InstallUpdateFile(new File(activity.getFilesDir(), "game_v2.apk").getPath());
            idle();
            assertEquals("content://com.tpgold.master.skin.provider/files/game_v2.apk", nextStarted().getDataString());
            assertNull(nextStarted());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void alertOkAnswersItsLuaFunctionAndVersionIsShown() {
        // The third argument is the Lua function id. Pressing OK sends exactly one "CLICKED" to
        // it.
        AWActivity.showAlertDialog("Notice", "Server busy", 7);
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server busy", String.valueOf(shadowOf(alert).getMessage()));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("CLICKED"), reachedLua(7));

        // ToShowVersion shows the given version appended to a fixed prefix in an alert.
        AWActivity.ToShowVersion("2.3.1");
        idle();
        assertEquals("当前版本号2.3.1", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
