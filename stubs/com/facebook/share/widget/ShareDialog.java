/*
 * Stand-in for the Facebook SDK's share dialog. Showing content starts the SDK's share screen for a
 * result (extras link and quote, or photos); that result (RESULT_OK with post_id, or error) comes
 * back through the activity's onActivityResult and the CallbackManager. Photos can be shown only
 * while logged in.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final int SHARE_REQUEST_CODE = 0xface + 1;
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * This stub only checks for a logged-in user, while the SDK checks whether the Facebook app or
     * a web dialog can handle the content type.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || AccessToken.getCurrentAccessToken() != null;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(SHARE_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.getStringExtra("error") != null) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * This stub starts its own share action, unlike the SDK, which opens the native Facebook app
     * or a web dialog.
     */
    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("link", String.valueOf(content.getContentUrl()));
        intent.putExtra("quote", content.getQuote());
        mActivity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }

    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
        for (SharePhoto photo : content.getPhotos()) {
            photos.add(photo.getBitmap());
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.putParcelableArrayListExtra("photos", photos);
        mActivity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
