/*
 * Wraps the Facebook SDK for login, link and photo sharing, and purchase logging.
 * applicationOnCreate reads the app id from manifest meta-data, initializes the SDK and creates
 * the AppEventsLogger that logPurchase uses. onCreate creates one CallbackManager shared by the
 * login and share callbacks, and those callbacks report results through
 * fireEvent("facebookResult", ...) inside runOnGLThread; the host must route onActivityResult here
 * for them to fire. callFunc dispatches by name. For photo shares, getImage picks an image source
 * from substrings of the path, and compe and compressImage shrink screenshot files before sharing.
 */
package com.torvovio.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.torvovio.ModuleBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleFacebook extends ModuleBase {

    private String TAG = ModuleFacebook.class.getSimpleName();
    /**
     * Created in onCreate and shared by shareLink and _shareImage, so one share callback covers
     * both link and photo shares.
     */
    public ShareDialog shareDialog;
    /**
     * The single manager that both login and share callbacks register with; onActivityResult feeds
     * results into it.
     */
    private CallbackManager callbackManager;

    public Activity mActivity = null;
    public Context context;

    public AppEventsLogger logger;
    /**
     * -1 means the installed app icon is used; any other value is decoded as a drawable resource
     * id by getApplicationBitmap.
     */
    public int share_pic_id = -1;
    /**
     * Kept so that shareImage can register it again after its temporary login callback.
     */
    private FacebookCallback<LoginResult> loginCallback;


    @Override
    public void applicationOnCreate(Application application) {
        try{

            // If the manifest has no meta-data, metaData is null and the exception is caught; the
            // SDK is then not initialized and logger stays null.
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String strAppid=appInfo.metaData.getString("com.facebook.sdk.ApplicationId");

            System.out.println("ModuleFacebook:applicationId:"+strAppid );

            // The manifest id is set before sdkInitialize runs.
            FacebookSdk.setApplicationId(strAppid);



            FacebookSdk.sdkInitialize(application.getApplicationContext());
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            AppEventsLogger.activateApp(application);
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
            FacebookSdk.setAutoLogAppEventsEnabled(true);

            FacebookSdk.setAdvertiserIDCollectionEnabled(true);

            // logPurchase depends on this; if any step above throws, it stays null.
            logger = AppEventsLogger.newLogger(application);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    public ModuleFacebook() {
        super();
    }

    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "11111");
        mActivity = getMainActivity();
        context = getMainActivity();

        callbackManager = CallbackManager.Factory.create();
        Log.e(TAG, "2222");
        // The assignment inside the argument also stores the callback in loginCallback for later
        // re-registration.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e(TAG, "登录成功");
                AccessToken accessToken = loginResult.getAccessToken();
                String userid = accessToken.getUserId();
                final String token = accessToken.getToken();
                // After login a Graph "me" request fetches the profile; its callback runs later,
                // once the request completes.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                // Only an error-free response produces a login event. A failed
                                // request sends nothing to the script side.
                                if (response.getError() == null) {
                                    Log.d("FB", "complete");
                                    Log.d("FB", object.optString("name"));
                                    Log.d("FB", object.optString("id"));

                                    final String name = object.optString("name");
                                    final String id = object.optString("id");
                                    try{
                                    object.put("fb_token",token);}
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // The name, id and token are captured as finals and sent with
                                    // callbackType "login".
                                    runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            HashMap<String,Object> tempMap = new HashMap<String, Object>();
                                            tempMap.put("name", name);
                                            tempMap.put("id", id);
                                            tempMap.put("token", token);
                                            tempMap.put("callbackType", "login");
                                            fireEvent("facebookResult", tempMap);
                                        }
                                    });
                                }
                            }
                        });

                Bundle param = new Bundle();
                // Asks only for the id, name and gender fields.
                param.putString("fields", "id,name,gender");
                request.setParameters(param);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "登录取消");
                // Cancel and error only show a toast; no facebookResult event is fired for them.
                Toast.makeText(mActivity, "Login Cancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "登录错误");
                Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        Log.e(TAG, "33333");
        //分享回调
        shareDialog = new ShareDialog(mActivity);
        //回调管理中注册
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {

                Log.i(TAG, "Success");
                Toast.makeText(mActivity, "Share success", Toast.LENGTH_LONG).show();
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String,Object> tempMap = new HashMap<String, Object>();
                        // Result 0 with callbackType "shareLink" is sent for any successful share
                        // through shareDialog, photo shares included.
                        tempMap.put("result", 0);
                        tempMap.put("callbackType", "shareLink");
                        fireEvent("facebookResult", tempMap);
                    }
                });

            }

            @Override
            public void onCancel() {
                Log.i(TAG, "Cancel");
                Toast.makeText(mActivity, "Share cancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e) {
                Log.i(TAG, "Error");
                Log.i(TAG, e.toString());
                Toast.makeText(mActivity, e.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public String callFunc(String strFuncName, final HashMap<String,Object> mapParam){

        System.out.println("ModuleFacebook:callFunc() strFuncName:"+ strFuncName);

        if (strFuncName.equals("loginFacebook"))
        {
            System.out.println("ModuleFacebook:callFunc() call loginFacebook:");
            return loginFacebook();
        }
        else if (strFuncName.equals("shareLink"))
        {
            System.out.println("ModuleFacebook:callFunc() call shareLink:");
            return shareLink(mapParam);
        }
        else if (strFuncName.equals("shareMore"))
        {
            System.out.println("ModuleFacebook:callFunc() call shareMore:");
            return shareMore(mapParam);
        }
        else if (strFuncName.equals("shareImage"))
        {
            System.out.println("ModuleFacebook:callFunc() call shareImage:");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareImage(mapParam);
                }
            });
            return "true";
        }

        else if (strFuncName.equals("logPurchase"))
        {
            System.out.println("ModuleFacebook:callFunc() call logPurchase:");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logPurchase( mapParam );
                }
            });
            return "true";
        }
        else
        {
            System.out.println("ModuleFacebook:callFunc() didn't find the function:"+ strFuncName);
            return "-1";
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // callbackManager is only set in onCreate, so results arriving before it would throw here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public String loginFacebook(){

        System.out.println("ModuleFacebook:loginFacebook()  11111:" );
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("ModuleFacebook:login()  11111:" );
                // Any existing session with permissions is logged out first, so each call starts a
                // fresh login asking for "email".
                if(isLoggedIn()){

                    logoutFacebook();
                }
                System.out.println("ModuleFacebook:login() call login 11111:" );
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("email"));
            }
        });

        return "true";

    }

    public String logoutFacebook(){

        LoginManager.getInstance().logOut();
        return "true";
    }

    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token whose permission set is empty counts as logged out.
        return accessToken != null && !accessToken.getPermissions().isEmpty();
    }

    public String shareLink( HashMap<String,Object> mapParam )
    {

        // The url feeds Uri.parse. msg must be non-null: an empty string means no quote, and a
        // missing msg throws at equals.
        String strUrl=(String)mapParam.get("url");
        String strMsg=(String)mapParam.get("msg");

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setContentUrl(Uri.parse(strUrl));
        if(!strMsg.equals("")) {
            builder.setQuote(strMsg);
        }

        ShareLinkContent content = builder.build();

        shareDialog.show(content);

        return "true";
    }

    public String shareMore( HashMap<String,Object> mapParam )
    {
        String strUrl=(String)mapParam.get("url");
        String strTitle= (String)mapParam.get("title");

        //启动分享发送的属性
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, strUrl);
        //目标应用选择对话框的标题
        mActivity.startActivity(Intent.createChooser(intent, strTitle));
        return "true";
    }

    /**
     * The image is loaded on its own thread, since it may come from the network; the share dialog
     * or the failure toast then shows on the UI thread.
     */
    public String _shareImage( final String picpath )
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getImage runs on this worker thread, so file, network and asset reads stay off
                // the UI thread.
                final Bitmap bmp = getImage(picpath);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(bmp == null){
                            Toast.makeText(mActivity, "Image loading failed", Toast.LENGTH_LONG).show();
                            return;
                        }
                        SharePhoto photo = new SharePhoto.Builder().setBitmap(bmp).build();
                        ArrayList<SharePhoto> photos = new ArrayList<>();
                        photos.add(photo);

                        SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(photos).build();
                        System.out.println("facebook 分享");
                        shareDialog.show(content);
                    }
                });
            }
        }).start();
        return "true";
    }

    public String shareImage( final HashMap<String,Object> mapParam )
    {
        // The "img" value is the path that getImage later resolves.
        final String picpath = (String)mapParam.get("img");

        // If photo sharing can't be shown, the user logs in with "public_profile" and the share is
        // retried after a successful login. That login's result gives the login callback back.
        if (ShareDialog.canShow(SharePhotoContent.class)){

            return _shareImage( picpath );
        }
        else{
            System.out.println("facebook 未登录不能分享 ========");
            // The SDK is initialized again with the activity's application context before the
            // login starts.
            FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
                    // On success the photo share is retried directly, and canShow is not checked
                    // again.
                    _shareImage( picpath );
                }

                @Override
                public void onCancel() {
                    LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
                }

                @Override
                public void onError(FacebookException error) {
                    LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
                }
            });
            // Only "public_profile" is requested. "true" is returned before the login finishes.
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
            return "true";
        }
    }



    public Bitmap getImage( String picpath )
    {

        Bitmap imagea = null;

        if( picpath.indexOf( "screen" )!=-1 )
        {
            System.out.println( "getImage screen img" );

            File f = new File(picpath);
            // A missing screen file falls back to the app icon, while a file that exists but
            // cannot be decoded returns null.
            if (f.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(picpath);
                if(bmp==null)
                {
                    return null;
                }

                imagea = compe(bmp);
            }
            else
            {
                imagea = getApplicationBitmap();
            }
        }
        else if( picpath.indexOf( "http" )!=-1 )
        {
            System.out.println( "getImage http img" );
            try {
                // The network read blocks; an IOException leaves the result null.
                URL url = new URL(picpath);

                InputStream in = url.openStream();
                imagea = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println( "getImage http img fail" );
            }
        }
        else if( picpath.indexOf( "Icon-144.png" )!=-1 )
        {
            System.out.println( "getImage Icon img" );
            imagea = getApplicationBitmap();
        }
        else
        {

            // Asset paths are relative to the assets folder; a missing asset throws IOException
            // and the result is null.
            AssetManager am= mActivity.getResources().getAssets();
            try {


                InputStream in = am.open(picpath);
                imagea = BitmapFactory.decodeStream(in);
                in.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Null signals failure, and _shareImage then shows the "Image loading failed" toast.
        return imagea;
    }

    public Bitmap getApplicationBitmap()
    {
        if( share_pic_id!=-1 )
            return getApplicationBitmapformID();

        ApplicationInfo appInfo = null;
        PackageManager pm= null;

        try
        {
            pm = context.getPackageManager();
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {}


        return ((BitmapDrawable) appInfo.loadIcon(pm)).getBitmap();
    }

    public Bitmap getApplicationBitmapformID()
    {
        // Decodes share_pic_id from the main activity's resources.
        return BitmapFactory.decodeResource(getMainActivity().getResources(),  share_pic_id);
    }

    public Bitmap compe( Bitmap bitmap ) {
        // First encodes as JPEG at quality 100. Sizes are in whole KB by integer division, so
        // 1,100,000 bytes counts as 1074 KB, which is over 1024, and the bitmap is re-encoded at
        // quality 50.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        // target width: 1280 for landscape, 720 otherwise
        int ww = 720;

        // The target width is 1280 for landscape and 720 otherwise.
        if(w>h)
        {
            ww=1280;
        }


        int be = 1;
        // be is w divided by ww, rounded up. For example, 3000x2000 gives ww 1280 and 3000/1280
        // leaves a remainder, so be = 2 + 1 = 3; 1440x2560 gives ww 720 and divides evenly, so be
        // = 2.
        if (w > ww) {
            if(w%ww==0) {
                be =w/ww;
            }
            else {
                be = w/ww + 1;
            }
        }

        newOpts.inSampleSize = be;
        // A fresh stream is needed because the bounds decode already read the first one.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        return compressImage(bitmap);
    }

    public Bitmap compressImage( Bitmap image ) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Lowers the quality in steps of 5 until the JPEG is 100 KB or less. The first pass in the
        // loop repeats quality 100, and the passes after it use 95, 90 and so on.
        while ( baos.toByteArray().length / 1024>100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 5;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        Log.i("bmpToByteArray", "正在运行中");
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // Draws onto a white RGB_565 canvas, so transparent areas come out white in the JPEG.
        Bitmap localBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        Canvas localCanvas = new Canvas(localBitmap);
        localCanvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        if (!bmp.isRecycled()) {
            localCanvas.drawBitmap(bmp, new Rect(0, 0, width, height),
                    new Rect(0, 0, width, height), paint);
            // With needRecycle the source bitmap is recycled after drawing and must not be used
            // again.
            if (needRecycle) {
                bmp.recycle();
                System.gc();
            }
        }
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        localBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                localByteArrayOutputStream);
        // The temporary bitmap is recycled once encoded; only the byte array is returned.
        localBitmap.recycle();
        System.gc();
        byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
        try {
            localByteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayOfByte;
    }

    public void logPurchase( HashMap<String,Object> mapParam )
    {
        try
        {
            String amount = (String)mapParam.get("purchaseAmount");
            String currency = (String)mapParam.get("currency");

            Log.i( "logPurchase", amount+currency );

            // The amount arrives as text and goes through a double. For example, "0.99" with "USD"
            // logs 0.99 US dollars.
            BigDecimal purchaseAmount = BigDecimal.valueOf(Double.parseDouble(amount));
            // The currency must be a valid ISO 4217 code; otherwise getInstance throws, and the
            // catch drops the purchase.
            Currency current = Currency.getInstance(currency);

            Bundle parameters = new Bundle();

            // An empty Bundle is sent, so no extra parameters go with the purchase. A null logger
            // throws here and is caught.
            logger.logPurchase(purchaseAmount, current, parameters);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
