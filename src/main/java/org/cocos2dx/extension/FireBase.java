/*
 * Connects Firebase Cloud Messaging and Crashlytics to the Lua layer. getToken requests the FCM
 * registration token asynchronously, or sends the static token directly when it is set.
 * sendTokenEvent wraps the value in a map that CallFireBaseEventListener hands to NativeLuaBridge.
 * The topic methods only log their outcome. setUserID and recordException feed Crashlytics;
 * recordException turns a Lua error message and its traceback text into a Throwable with one frame
 * per traceback line.
 */
package org.cocos2dx.extension;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

import org.cocos2dx.lua.NativeLuaBridge;

public class FireBase{
    private static String TAG = FireBase.class.getSimpleName();
    /**
     * Checked by getToken; while it is null, every call starts a new token request.
     */
    private static String token = null;
    // [cocos2dx_extension_glue]
    static public void getToken()
    {
        if(token == null){
            // The request completes later in the listener callback, so getToken returns before any
            // event is sent.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // On failure only a warning is logged and no token event reaches Lua,
                            // so a caller waiting for it gets nothing.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            String tk = task.getResult();
                            Log.d(TAG, "token:" + tk);
                            sendTokenEvent(tk);
                        }
                    });
        } else {
            sendTokenEvent(token);
        }
    }

    static public void subscribeToTopic(final String topic){
        // The result is only logged; the caller gets no success or failure signal.
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Log.d(TAG, "subscribeToTopic fail:"+topic);
                        } else {
                            Log.d(TAG, "subscribeToTopic success:"+topic);
                        }
                    }
                });
    }

    static public void unsubscribeFromTopic(final String topic){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Log.d(TAG, "subscribeToTopic fail:"+topic);
                        } else {
                            Log.d(TAG, "subscribeToTopic success:"+topic);
                        }
                    }
                });
    }

    public static void sendTokenEvent(String token){
        Log.w(TAG, "sendTokenEvent:"+token);
        HashMap<String, Object> event = new HashMap<String, Object>();
        // The receiver gets a map with the keys event_name and token; changing these strings
        // changes what it receives.
        event.put("event_name", "FireBasetToken");
        event.put("token", token);
        CallFireBaseEventListener(event);
    }

    public static void setUserID(String uid){
        FirebaseCrashlytics.getInstance().setUserId(uid);
    }

    public static void recordException(String err,String traceback){
        Throwable th  = new Throwable(err);
        String[] lines = traceback.split("\n");
        StackTraceElement[] stackTrace = new StackTraceElement[lines.length];
        for(int i = 0;i < lines.length; ++i){
            String line = lines[i];
            stackTrace[i] = new StackTraceElement("lua1",line,"lua2",0);
        }
        // Replacing the stack trace stops this Java call site from appearing as the origin of the
        // error.
        th.setStackTrace(stackTrace);
        FirebaseCrashlytics.getInstance().recordException(th);
    }

    // [cocos2dx_extension_glue_end]

    // [cocos2dx_extension_native_glue]
    public static void CallFireBaseEventListener(HashMap<String, Object> event)
    {
        NativeLuaBridge.CallFireBaseEventListener(event);
    }
    // [cocos2dx_extension_native_glue_end]

}
