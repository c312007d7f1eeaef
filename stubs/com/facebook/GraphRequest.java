/*
 * Stand-in for the Facebook SDK's Graph "me" request: answers, on the main looper, the requested
 * fields id and name of the user the current access token belongs to, or an error when the token
 * is no longer the current one.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        // No network request is made here: the answer is built from the access token's own fields,
        // whereas the Facebook SDK asks the Graph API.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAccessToken == null || mAccessToken != AccessToken.getCurrentAccessToken()) {
                    mCallback.onCompleted(null, new GraphResponse(new FacebookException("An active access token must be used")));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    for (String field : mParameters.getString("fields", "id,name").split(",")) {
                        if (field.equals("id")) {
                            me.put("id", mAccessToken.getUserId());
                        } else if (field.equals("name")) {
                            me.put("name", mAccessToken.getUserName());
                        }
                    }
                } catch (JSONException e) {
                    mCallback.onCompleted(null, new GraphResponse(new FacebookException(e.getMessage())));
                    return;
                }
                mCallback.onCompleted(me, new GraphResponse(null));
            }
        });
    }
}
