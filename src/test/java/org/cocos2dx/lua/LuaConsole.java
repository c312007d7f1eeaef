/*
 * run performs LaunchedApp's launch sequence once, then loops over standard input. Each line is
 * echoed with "> ", and its answer or error is printed with "= ". settle then drains the looper
 * and reports any new toast. call forwards to NativeLuaBridge when the first word has no dot.
 * Otherwise it finds the class by trying PACKAGES in order and invokes the first public static
 * method whose name and argument count match.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's console (not a test): launches AWActivity under Robolectric, binds the two
 * Lua handles as the Lua scripts do, then runs one call a line from standard input until its end:
 * "Name {json}" through NativeLuaBridge.CallNativeFunction, "Class.method arg ..." as a public
 * static method with String, int or boolean arguments (double quotes keep spaces). After each line
 * it lets the main looper run, then prints the answer and any toast shown; what reaches Lua is
 * printed as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaConsole {
    /**
     * LaunchedApp reuses these values, so the console and the tests share the same output
     * prefixes.
     */
    static final int LUA_EVENT_LISTENER = 1;
    static final int LUA_CALL_NATIVE_LUA_FUNC = 2;
    /**
     * Tried in this order; the first package holding the class wins.
     */
    private static final String[] PACKAGES = {"org.cocos2dx.lua.", "org.cocos2dx.extension.", "com.galdaro.utils."};
    /**
     * Toasts already reported; settle prints only when the count has grown, and then only the
     * latest text even if several were shown.
     */
    private int toastsShown = 0;

    @Test
    public void run() throws Exception {
        ActivityController<AWActivity> controller = Robolectric.buildActivity(AWActivity.class).create();
        NativeLuaBridge.BindNativeEventListener(LUA_EVENT_LISTENER);
        NativeLuaBridge.BindCallNativeLuaFunc(LUA_CALL_NATIVE_LUA_FUNC);
        controller.start().postCreate(null).resume().visible();
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            String answer;
            try {
                answer = call(line.trim());
            } catch (Exception e) {
                // Reflection wraps the thrown exception, so its cause is printed when there is
                // one; an error ends only that line, not the loop.
                answer = "error: " + (e.getCause() != null ? e.getCause() : e);
            }
            System.out.println("= " + answer);
            settle();
        }
    }

    private void settle() throws InterruptedException {
        // Ten rounds of idle 20 ms apart give background threads about 200 ms to post their
        // results back before the answer's toast is checked.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static String call(String line) throws Exception {
        List<String> words = split(line);
        String name = words.remove(0);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            // The JSON is the raw rest of the line, so its quotes and spaces survive; split only
            // tells whether anything follows. A bare name sends "{}".
            return NativeLuaBridge.CallNativeFunction(name, words.isEmpty() ? "{}" : line.substring(name.length()).trim());
        }
        Class<?> type = null;
        for (String pkg : PACKAGES) {
            try {
                type = Class.forName(pkg + name.substring(0, dot));
                break;
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        if (type == null) {
            throw new ClassNotFoundException(name.substring(0, dot));
        }
        for (Method method : type.getMethods()) {
            // When several overloads share the name and count, whichever getMethods lists first is
            // used, and that order is unspecified.
            if (!method.getName().equals(name.substring(dot + 1)) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != words.size()) {
                continue;
            }
            Object[] args = new Object[words.size()];
            Class<?>[] params = method.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                String word = words.get(i);
                // "7" becomes 7 for an int, and Integer.valueOf throws on non-digits. A boolean is
                // true only for "true", ignoring case. Any other parameter gets the String as it
                // is.
                args[i] = params[i] == int.class ? Integer.valueOf(word)
                        : params[i] == boolean.class ? Boolean.valueOf(word) : word;
            }
            // A void method answers "null".
            return String.valueOf(method.invoke(null, args));
        }
        throw new NoSuchMethodException(name + " with " + words.size() + " arguments");
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            // Quotes toggle grouping and are dropped, so Foo.bar "a b" 3 gives Foo.bar, a b and 3.
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ' ' && !quoted) {
                if (word.length() > 0) {
                    words.add(word.toString());
                    word.setLength(0);
                }
            } else {
                word.append(c);
            }
        }
        if (word.length() > 0) {
            words.add(word.toString());
        }
        return words;
    }
}
