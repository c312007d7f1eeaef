/*
 * Every test class here extends it: startApp launches before each test, and stopApp tears down and
 * resets static state after each. System.out is copied once into a buffer. reachedLua picks the
 * lines for one handle out of that buffer, and events parses them as JSON carrying nEventID and an
 * optional mapParam. call, idle and waitFor drain the main looper, so posted work has run before a
 * test asserts.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.cocos2dx.extension.requestPermissionsQueue;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as it starts (its Application, then AWActivity, with Lua's two handles bound as
 * the Lua scripts bind them) and reads what reached Lua from the engine stand-in's output.
 */
public abstract class LaunchedApp {
    /**
     * Same handles as LuaConsole uses, so the console and the tests read the same output prefixes.
     */
    protected static final int EVENTS = LuaConsole.LUA_EVENT_LISTENER;
    protected static final int FUNCS = LuaConsole.LUA_CALL_NATIVE_LUA_FUNC;
    /**
     * Written by any thread that prints and read by the test thread, so both sides synchronize on
     * it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    protected ActivityController<AWActivity> controller;
    protected AWActivity activity;

    @Before
    public void startApp() {
        launch(new Intent(Intent.ACTION_MAIN));
    }

    protected AWActivity launch(Intent intent) {
        // Only the first launch in a test installs the copy; a relaunch keeps it, so earlier
        // output stays in the buffer and is still seen by reachedLua.
        if (stdout == null) {
            stdout = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    // Each byte goes both to the real stdout and to the buffer; the PrintStream
                    // autoflushes so nothing waits in it.
                    stdout.write(b);
                    synchronized (printed) {
                        printed.write(b);
                    }
                }
            }, true));
        }
        controller = Robolectric.buildActivity(AWActivity.class, intent).create();
        // Bound after create and before start, so anything sent to Lua from start onward is
        // printed under these handles.
        NativeLuaBridge.BindNativeEventListener(EVENTS);
        NativeLuaBridge.BindCallNativeLuaFunc(FUNCS);
        // A null bundle means postCreate sees no saved state.
        controller.start().postCreate(null).resume().visible();
        idle();
        return activity = controller.get();
    }

    /** Lets the next test start afresh where the app keeps state in static fields. */
    @After
    public void stopApp() throws Exception {
        // JUnit makes a new instance for each test, so stdout starts null again and the next test
        // gets a fresh copy and an empty buffer.
        System.setOut(stdout);
        controller.pause().stop().destroy();
        // Clears requestPermissionsQueue's running request and its queue through reflection, so a
        // request left pending by one test cannot hold back the next; the field names must match
        // that class.
        Field running = requestPermissionsQueue.class.getDeclaredField("runRequestPermissions");
        running.setAccessible(true);
        running.set(null, null);
        Field queue = requestPermissionsQueue.class.getDeclaredField("queue");
        queue.setAccessible(true);
        ((Collection<?>) queue.get(null)).clear();
        // Each test has its own files dir, which FileProvider would otherwise keep from the first.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /**
     * Encodes a blank bitmap of the given size, used as image content for pickers and files.
     */
    protected static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    protected static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds, for work done on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 250 times 20 ms apart, about 5 seconds, then returns without failing, so the
        // caller's assertions report a timeout.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    protected static String call(String name, String json) {
        // The answer is taken first, and idle then runs whatever the call posted before the test
        // checks it.
        String answer = NativeLuaBridge.CallNativeFunction(name, json);
        idle();
        return answer;
    }

    /** The strings that reached the Lua function with this handle, in order. */
    protected List<String> reachedLua(int handle) {
        // Handle 1, for example, matches lines starting "lua(1) <- ".
        String prefix = "lua(" + handle + ") <- ";
        List<String> strings = new ArrayList<String>();
        String text;
        synchronized (printed) {
            // Copied under the lock so a concurrent write cannot change the text mid-read.
            text = printed.toString();
        }
        // trim strips any trailing carriage return as well as spaces.
        for (String line : text.split("\n")) {
            if (line.startsWith(prefix)) {
                strings.add(line.substring(prefix.length()).trim());
            }
        }
        return strings;
    }

    /** The mapParam of each event with this id that reached Lua's event listener. */
    protected List<JsonObject> events(int eventId) {
        List<JsonObject> events = new ArrayList<JsonObject>();
        for (String json : reachedLua(EVENTS)) {
            JsonObject event = JsonParser.parseString(json).getAsJsonObject();
            // Every line under EVENTS is expected to carry nEventID.
            if (event.get("nEventID").getAsInt() == eventId) {
                // An event without mapParam gives an empty object, so callers can read fields the
                // same way for every event.
                events.add(event.has("mapParam") ? event.getAsJsonObject("mapParam") : new JsonObject());
            }
        }
        return events;
    }

    protected ShadowActivity shadow() {
        return shadowOf(activity);
    }

    protected static Intent nextStarted() {
        // Reads the starts recorded on the application, in the order they were made.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
