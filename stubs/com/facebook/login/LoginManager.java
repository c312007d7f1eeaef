/*
 * Stand-in for the Facebook SDK's login manager. Login starts the SDK's login screen for a result;
 * that result (extras access_token, user_id and name, or error) comes back through the activity's
 * onActivityResult and the CallbackManager, and a success becomes the current access token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static LoginManager sInstance = null;
    private Collection<String> mRequestedPermissions = new ArrayList<String>();

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.getStringExtra("error") != null) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("access_token") == null) {
                    callback.onCancel();
                } else {
                    AccessToken accessToken = new AccessToken(data.getStringExtra("access_token"),
                            data.getStringExtra("user_id"), data.getStringExtra("name"), mRequestedPermissions);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mRequestedPermissions = new ArrayList<String>(permissions);
        // Login here is a plain intent with this action, started for a result and answered by the
        // extras access_token, user_id, name or error. The Facebook SDK instead opens its own
        // login screen and builds the token itself.
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
