/*
 * Bridges a card SDK to the Lua game layer. The Application calls initApplication, the activity
 * builds one SDKCenter and calls onCreate to register the SDK listeners, and Lua drives
 * doSdkCustom with a method name and parameters. Results from the SDK come back through the
 * listener interfaces; each is turned into a HashMap with an event_name key, which
 * CallSdkEventListener hands to NativeLuaBridge. The check flow runs leoCheck, then an optional
 * location permission request answered in onRequestPermissionsResult, then requestSdk on a worker
 * thread, and ends in callback. Static fields cache the SDK's common info, share config and last
 * action so that callback can send them along.
 */
package com.galdaro;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.android.cardsdk.sdklib.ActionListener;
import com.android.cardsdk.sdklib.CommonInfoResultListener;
import com.android.cardsdk.sdklib.OnPushClickListener;
import com.android.cardsdk.sdklib.OnShareUIResUpdateListener;
import com.android.cardsdk.sdklib.SDK;
import com.android.cardsdk.sdklib.ShareCallback;
import com.android.cardsdk.sdklib.ShareOption;
import com.android.cardsdk.sdklib.check.LControlListener;
import com.galdaro.utils.ActivityUtils;
import com.tpgold.master.skin.R;

import java.util.HashMap;

import org.cocos2dx.extension.requestPermissionsQueue;
import org.cocos2dx.lua.AWActivity;
import org.cocos2dx.lua.NativeLuaBridge;
import org.cocos2dx.utils.PSNative;
import org.json.JSONObject;

/**
 * Implements the three SDK listener interfaces so one instance can be passed as the check
 * listener, the share config listener and the push click listener.
 */
public class SDKCenter implements LControlListener, OnShareUIResUpdateListener, OnPushClickListener {
    /**
     * The activity used to post work to the UI thread, check permissions, read resources and
     * finish the app when location is refused.
     */
    private AWActivity activity;
    /**
     * Used both to ask for the location permissions and to recognise their result in
     * onRequestPermissionsResult. It must differ from other codes given to
     * requestPermissionsQueue; ActivityUtils uses
     * AWActivity.REQUEST_PERMISSIONS_LUA.
     */
    public static int REQ_LOCATION_PERMISSION = 100001; //自定义获取权限
    public static boolean mOptOutEnabled;
    /**
     * Filled from the "gaid" field of the common info once getCommonInfo answers; until then it
     * stays empty.
     */
    public static String mGAId="";
    public static String mOAId="";
    /**
     * leoShareInfo, commonInfo and actionStr are filled asynchronously and read by callback, so a
     * check result that arrives before them carries empty strings.
     */
    public static String leoShareInfo="";
    public static String commonInfo="";
    public static String actionStr="";

    /**
     * Also registers the activity with ActivityUtils, whose static helpers depend on it being set.
     */
    public SDKCenter(AWActivity activity) {
        this.activity = activity;
        ActivityUtils.setMainActivity(activity);
    }
    /**
     * Must run in the Application before any other SDK call here; the channel comes from the
     * CHANNEL_SUB string resource.
     */
    public static void initApplication(Application application){
        SDK.init(application, application.getString(R.string.CHANNEL_SUB));
    }
    public void onCreate() {

        // Common info arrives asynchronously; a null result leaves all cached values unchanged.
        SDK.getCommonInfo(new CommonInfoResultListener() {
            @Override
            public void getCommonInfoResult(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                // The share config is read at the same moment so that a later leoCallback carries
                // both values.
                leoShareInfo = SDK.getShareUIResConfig();
                mGAId = jsonObject.optString("gaid");
                commonInfo = jsonObject.toString();
                Log.i("CommonInfo",commonInfo);
            }
        });
        //leo联运分享信息改变监听
        SDK.setOnShareUIResUpdateListener(this);
        //leo联运用户点击推送监听
        SDK.setOnPushClickListener(this);
        // Each action string is sent to Lua at once as a LeoActionInfo event and also cached for
        // the next leoCallback.
        SDK.addListener(new ActionListener() {
            @Override
            public void onAction(String action) {
                HashMap<String,Object> h_hashMap=new HashMap<String, Object>();
                h_hashMap.put("event_name","LeoActionInfo");
                h_hashMap.put("actionStr",action);
                actionStr=action;
                SDKCenter.CallSdkEventListener(h_hashMap);
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    public void onDestroy(Activity activity) {

    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

    public void onPause(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

    public void onResume(Activity activity) {

    }

    public void onStart(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    /**
     * Only REQ_LOCATION_PERMISSION is handled. The decision reads the current state of both
     * location permissions rather than grantResults: both granted continues with requestSdk, and
     * anything else finishes the activity.
     */
    public void onRequestPermissionsResult(int requesetCode, String[] permissions, int[] grantResults) {
        Log.i("permissionsResult",(requesetCode == REQ_LOCATION_PERMISSION)+"");
        if (requesetCode == REQ_LOCATION_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED&&activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) {

                    requestSdk();
                } else {

                    activity.finish();
                }
            } else {

                activity.finish();
            }
        }
    }



    public void doSdkLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void doSdkSwitchAccount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void doSdkQuit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void doSdkPay(HashMap<String,Object> map) {
        Log.i("doSdkPay",map.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }


    @Override
    public void reCheckOK() {

                    }

    public void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * Every map passed here carries an event_name key, which the Lua side uses to tell the events
     * apart.
     */
    public static void CallSdkEventListener(HashMap<String, Object> table) {
        NativeLuaBridge.CallSdkEventListener(table);
    }

    /**
     * Returns the meta-data value as text. A missing key, or an app with no meta-data bundle,
     * throws inside the try block, so the method returns "".
     */
    public static String getMetaData(Context context, String metaKey) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.get(metaKey).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs on the UI thread and dispatches on the string stored under "methon"; a name that
     * matches none of the branches does nothing.
     */
    public void doSdkCustom(final HashMap<String,Object> mapParam) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String methodName = (String)mapParam.get("methon");
                if (methodName.compareTo("leoCheck") == 0) {
                    Log.i("doSdkCustom","leoCheck");
                    if(SDK.needLocationPermission()){//若需要地域权限则先请求权限，否则直接请求校验接口
                        requestPermission();
                    }else{
                        requestSdk();
                    }
                }else if (methodName.compareTo("startWebViewPage") == 0) {
                    // The page address is read from the "uid" key and the page type from "type".
                    String h_stUrl=(String)mapParam.get("uid");
                    String h_stType=(String)mapParam.get("type");
                    SDK.startWebViewPage(h_stUrl,h_stType);
                }else if (methodName.compareTo("shareWithOption") == 0){
                    final String h_stUrl=(String)mapParam.get("uid");
                    final String shareOption=(String)mapParam.get("shareOption");
                    final String exData=(String)mapParam.get("exData");
                    try {
                        // valueOf needs the exact name of a ShareOption constant. A mismatch
                        // throws, the catch below handles it, and then neither the share nor the
                        // onShareResult event happens.
                        Log.i("test",ShareOption.valueOf(shareOption).toString());
                        SDK.shareWithOption(h_stUrl, ShareOption.valueOf(shareOption), new ShareCallback() {
                            @Override
                            public void onShareResult(boolean shareResult) {
                                // Echoes shareOption and exData back so that Lua can match the
                                // result to its request.
                                HashMap<String,Object> map=new HashMap<String, Object>();
                                map.put("event_name","onShareResult");
                                map.put("shareOption",shareOption);
                                map.put("exData",exData);
                                map.put("shareResult",shareResult);
                                SDKCenter.CallSdkEventListener(map);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (methodName.compareTo("setGameUid") == 0){
                    SDK.setGameUid((String)mapParam.get("uid"));
                }else if (methodName.compareTo("openPolicy") == 0){
                    PSNative.openURL(activity.getResources().getString(R.string.LEO_Policy));
                }else if (methodName.compareTo("openTHC") == 0){
                    PSNative.openURL(activity.getResources().getString(R.string.LEO_THC));
                }
            }
        });

    }

    /**
     * Same lookup as the static variant, using the held activity; it returns "" on the same
     * failures.
     */
    public String getMetaData(String metaKey) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.get(metaKey).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 请求校验结果
     */
    public void requestSdk() {
        Log.i("SDKCentr","requestSdk");
        // getCheckResult is run on a new thread so it does not block the UI thread; it is given
        // this object as its listener, and the answer arrives in callback.
        try {
            final SDKCenter center = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SDK.getCheckResult(activity,center);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a leoCallback event. For example, a passing check gives {event_name: leoCallback,
     * result: true, commonInfo, leoShareInfo, actionStr}, with the three strings taken from the
     * current static caches.
     */
    @Override
    public void callback(boolean result) {
        Log.w("Check Result","result:"+result);
        HashMap<String,Object> map=new HashMap<String, Object>();
        map.put("event_name","leoCallback");
        map.put("result",result);
        map.put("commonInfo",commonInfo);
        map.put("leoShareInfo",leoShareInfo);
        map.put("actionStr",actionStr);
        CallSdkEventListener(map);
    }

    //请求权限
    public void requestPermission() {
        Log.i("doSdkCustom","requestPermission");
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};//定义权限
        // Below API 23 nothing is requested here, because runtime permissions only exist from that
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissionsQueue.requestPermissions(activity, permissions,  REQ_LOCATION_PERMISSION);
        }
    }
    /**
     * Sends the share config to Lua as a LeoShareInfoChange event.
     */
    public void leoShareInfo(String leoShareInfo){
        HashMap<String,Object> map=new HashMap<String, Object>();
        map.put("event_name","LeoShareInfoChange");
        map.put("leoShareInfo",leoShareInfo);
        CallSdkEventListener(map);
    }

    //leo联运分享信息改变监听
    @Override
    public void onResourceConfigUpdate(String shareInfo) {
        // The cache is updated before the event is sent, so later leoCallback events carry the
        // newest config.
        leoShareInfo=shareInfo;
        leoShareInfo(leoShareInfo);
    }

    @Override
    public void onPushClicked(String deepLink) {
        // The deep link of a tapped push is passed to Lua as a LeoDeepLink event.
        Log.i("onPushClicked",deepLink);
        HashMap<String,Object> map=new HashMap<>();
        map.put("event_name","LeoDeepLink");
        map.put("deepLink",deepLink);
        CallSdkEventListener(map);
    }

}
