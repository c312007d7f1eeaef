/*
 * Hosts a cocos2d-x Lua game and acts as the Java side of it: static methods reached from native
 * or Lua code read device, network and app facts, start image picking, downloads, web pages,
 * vibration and orientation changes. Calls that touch the UI post a Message to the static handler,
 * which dispatches on `what`; image and download flows continue through startActivityForResult
 * request codes that onActivityResult switches on, and results go back through the native methods
 * or NativeLuaBridge. Shared state is static: nAWActivity is set in the constructor, s_instance in
 * onCreateAfter, mFileTemp in initFileTemp, and apkMap_Info pairs download request codes with
 * names. The static helpers rely on an activity instance having been created first.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.galdaro.SDKCenter;
import com.torvovio.GeneralModuleManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tpgold.master.skin.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.cpp.ApkUpdate;
import org.cocos2dx.cpp.Installation;
import org.cocos2dx.cpp.MyUtil;
import org.cocos2dx.extension.cropImage.CropImage;
import org.cocos2dx.extension.deviceEX;
import org.cocos2dx.extension.requestPermissionsQueue;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;

/**
 * Also the permission-result callback: onRequestPermissionsResult passes each result on to the SDK
 * center and to requestPermissionsQueue.
 */
public class AWActivity extends Cocos2dxActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Called from the default branch of onActivityResult with the name stored for a finished
     * download's request code.
     */
    protected static native void changeDownloadState(String apkname);

    public static native void closeLoadLayer();

    public static native void getBattery(int level, int nPresent);

    public static native void WifiState(int level, int nLinkWidth);

    public static native void gameComesToForeground();

    public static native void setSDKType(int sdkType);

    /**
     * 分享到微信回调
     */
    public static native void share2weixinBack(int error);

    private static native boolean nativeIsLandScape();

    private static native boolean nativeIsDebug();

    /**
     * 选择城镇回调
     *
     * @param zipCode  邮政编码
     * @param province 省
     * @param city     市
     * @param area     区
     */
    public static native void ReegionalismReturn(String zipCode, String province, String city, String area);

    /**
     * Message `what` codes for the static handler. They only need to be distinct from one another,
     * not from the activity request codes below.
     */
    private static final int HANDLER_HINT_MSG = 1;// 提示信息
    private static final int HANDLER_IMAGE_CHOOSE = 2;// 更换头像
    private static final int HANDLER_DOWNLOAD_APK = 3;// 下载APK
    private static final int HANDLER_SHOWVERSION = 4;// 显示版本号
    public static final int HANDLER_OPENWEBVIEW = 8;// 打开网页

    public static final int HANDLER_DOWNLOAD_APK_WITH_NAME = 10; //下载APK 带名字
    public static final int HANDLER_INSTALL_APK = 11;//直接启动安装升级包

    public static final int REQUEST_READ_PHONE_STATE = 1;
    public static final int CAMERA_REQUEST_CODE = 2;

    /**
     * Null until onCreateAfter runs. hideSplash, showAlertDialog, vibrate, startListenShake,
     * setOrientation2 and other static helpers dereference it, so they must not run earlier.
     */
    private static AWActivity s_instance;

    /**
     * Preferences file named "path"; savepath writes its single "path" key.
     */
    static SharedPreferences sharedPreferences;

    /**
     * Request code to download name for downloads still pending. DownLoadApkHint1 adds entries
     * from 100 upward; onActivityResult removes an entry when a result with that code arrives.
     */
    private static HashMap<Integer, String> apkMap_Info = new HashMap<Integer, String>();
    /**
     * Set false when DownLoadApkHint1 starts a download and true when onActivityResult sees that
     * download's result.
     */
    private static boolean isDownloadApkEnd = false;

    public static final String IMAGE_UNSPECIFIED = "image/*";


    /**
     * Activity request codes handled in onActivityResult. Each must be unique and below
     * REQUEST_CODE_DOWNLOAD_APK_INDEX_Key, or its result would fall into the download branch or
     * hit the wrong case.
     */
    private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
    // 从SDCard裁剪图片
    private static final int REQUEST_CODE_CLIPIMAGE_BYSDCARD = 4;
    // 从摄像头裁剪图片
    private static final int REQUEST_CODE_CLIPIMAGE_BYCAMERA = 5;

    private static final int REQUEST_CODE_SCANNIN_GREQUEST = 6;

    // 选择地区
    private static final int REQUEST_CODE_RIGIONALISM = 8;

    private static final int REQUEST_CODE_NEW_GETIMAGE_BYSDCARD = 11;
    // 拍照
    private static final int REQUEST_CODE_NEW_GETIMAGE_BYCAMERA = 12;
    // 裁剪图片
    private static final int REQUEST_CODE_CROP_IMAGE = 13;
    // 从相册选择图片
    private static final int REQUEST_CODE_SELECT_PHOTO = 14;
    /**
     * File name of the scratch photo held by mFileTemp; initFileTemp decides which directory it
     * lives in.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp.jpg";

    /**
     * Download request codes start at this value and go up, above the other activity request
     * codes.
     */
    private static final int REQUEST_CODE_DOWNLOAD_APK_INDEX_Key = 100;

    /**
     * Handler code that routes ToSelectPhoto to openPhoto.
     */
    private static final int HANDLER_PHOTO_CHOOSE = 21;//选择相册图片


    /**
     * Returns the instance recorded by the constructor, which exists before onCreate runs, unlike
     * s_instance.
     */
    public static AWActivity getInstance(){
        return nAWActivity;
    }

    private static final int pushEventID = -10000;//推送监听消息ID


    /**
     * Writes to logcat only, at debug level under the tag "saveLog"; nothing is persisted.
     */
    public static void saveLog(String text) {
        Log.d("saveLog", text);

    }


    public static ProgressDialog dialogTips = null;
    public static AWActivity nAWActivity = null;

    /**
     * Records this instance in the static field before any lifecycle callback runs, and builds the
     * SDK center around it. A newly created activity replaces the static reference.
     */
    public AWActivity() {
        nAWActivity = this;
        sdkCenter = new SDKCenter(this);
    }

    /**
     * Read by CheckNetWork, which turns it into 1 or 0 instead of probing the network.
     */
    public static boolean IsPing = true;
    public static String XinGeToken = "";
    public static  String  Orientation="";




    /**
     * Last URL passed to CheckNetWork.
     */
    public static String ServerUrl;
    public static   int nSelectCallback = -1;
    public static final int REQUEST_PERMISSIONS_LUA =  1;

    public static int ltask =  0;
    static boolean pay=false;
    /**
     * Overwritten in onCreateAfter with the Wi-Fi IPv4 address in dotted form.
     */
    static String hostIPAdress = "0.0.0.0";
    static int LuaFunc = -100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate must come first because it builds the game's view; the splash is then
        // stacked on top of it.
        super.onCreate(savedInstanceState);
        m_imageView = new ImageView(this);
        m_imageView.setImageResource(R.drawable.splash);
        m_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // addContentView adds a layer rather than replacing the content, so the splash covers the
        // game view until hideSplash removes it.
        addContentView(m_imageView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        onCreateAfter();
    }

    /**
     * Splash view; null once hideSplash has removed it.
     */
    ImageView m_imageView;

    /**
     * Removes the splash shown over the game view since onCreate.
     */
    public static void hideSplash() {
        // Removing a view must happen on the UI thread, and nulling the field afterwards makes a
        // second call do nothing.
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (s_instance.m_imageView != null) {
                    ((ViewGroup) s_instance.m_imageView.getParent()).removeView(s_instance.m_imageView);
                    s_instance.m_imageView = null;
                }
            }
        });
    }
    /**
     * Order matters here: stale update files are cleared before anything else, the web layer is
     * added after the splash so it sits above it, s_instance is set before helpers that may call
     * back into static methods, and mFileTemp and jumpParams are ready before Lua can ask for
     * them.
     */
    public void onCreateAfter() {
        CheckClearUpdDir();


        // Translucent window format, set before the overlay layers are added.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        saveLog("==========================FrameLayout=======================");
        // Empty full-screen layer above the game and splash; openAndroidView adds web views into
        // it.
        m_webLayout = new FrameLayout(this);
        addContentView(m_webLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        s_instance = this;
        sharedPreferences = this.getSharedPreferences("path",
                Context.MODE_PRIVATE);


        // Native helper modules receive the activity here; the general module singleton gets the
        // same lifecycle callbacks later in onResume, onPause, onStop, onRestart and onNewIntent.
        PSNative.init(this);
        PSNetwork.init(this);
        NativeLuaBridge.onCreate(this);
        m_pGeneralModule.onCreate(this);
        deviceEX.init(this);

        // Keeps the screen awake for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        hostIPAdress = getHostIpAddress();

        saveLog("GetOperatorsID:" + GetOperatorsID());
        saveLog("GetOperatorsSubID:" + GetOperatorsSubID());
        saveLog("GetChannel:" + GetChannel());


        sdkCenter.onCreate();

        initFileTemp();

        initJumpParams();

        saveLog("==========================onCreate end=======================");
    }


    /**
     * Compares the version recorded under "app_version" with the installed versionName and, on any
     * difference, deletes the "upd" folder under the writable path. The new version is recorded
     * only once the folder is gone, so a failed delete is retried on the next launch. Example:
     * stored "1.0.2", installed "1.0.3", folder present: the folder is deleted and "1.0.3" stored.
     * On first run the stored value is "", which also differs, so the same path is taken.
     */
    public  void  CheckClearUpdDir()
    {
        String strOld=Cocos2dxHelper.getStringForKey("app_version","");
        String strNew=getVersionName(this);
        Log.i("CheckClearUpdDir",strNew);
        Log.i("CheckClearUpdDir old",strOld);
        // Any difference triggers the cleanup, a downgrade as well as an upgrade.
        if(strOld.compareTo(strNew)!=0)
        {
            Log.i("aw_app_version",strNew);
            String path = Cocos2dxHelper.getCocos2dxWritablePath() +"/"+"upd";
            File  pFileDir=new File(path);
            if(pFileDir.exists())
            {
                deleteDirWihtFile(pFileDir);
                // Checked again because deleteDirWihtFile reports nothing; a directory that still
                // exists means some entry could not be removed.
                if(pFileDir.exists())
                {
                    Log.i("aw_app_version","delete fail");
                }
                else
                {
                    Log.i("aw_app_version","delete");
                    Cocos2dxHelper.setStringForKey("app_version",strNew);
                }
            }
            else
            {
                // No folder to delete, so the new version is recorded right away.
                Log.i("aw_app_version","exists fail");
                Cocos2dxHelper.setStringForKey("app_version",strNew);
            }
        }
    }


    /**
     * Depth-first delete: files first, then subfolders recursively, then the folder itself, since
     * a folder is only deleted once empty. Returns at once for null, missing or non-directory
     * input, and individual failures are ignored, leaving the caller to check exists().
     */
    public static void  deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())

            return;

        for (File file : dir.listFiles()) {

            if (file.isFile())

                file.delete(); // 删除所有文件

            else if (file.isDirectory())

                deleteDirWihtFile(file); // 递规的方式删除文件夹

        }
        dir.delete();// 删除目录本身
    }
    /**
     * Current shake listener; non-null exactly while listening.
     */
    private static ShakeHelper m_pShake = null;
    /**
     * A second call while a listener is active is ignored, even with a different sensitivity; call
     * stopListenShake first to change it. Each detected shake is forwarded to
     * NativeLuaBridge.CallShakePhoneEventListener.
     */
    static public void startListenShake(int nSensitive)
    {
        if(m_pShake!=null)
        {
            return;
        }
        m_pShake = new ShakeHelper(s_instance, nSensitive, new ShakeHelper.ShakeEventListener() {
            @Override
            public void CBShakePhone() {
                NativeLuaBridge.CallShakePhoneEventListener();
            }
        });
        m_pShake.Start();

    }

    /**
     * Does nothing when not listening; clearing the field lets startListenShake create a new
     * listener later.
     */
    static public void stopListenShake()
    {
        if(m_pShake==null)
        {
            return;
        }
        m_pShake.Stop();
        m_pShake=null;
    }


    /**
     * Returns the ID held in a static field of SDKCenter; getDeviceId_2 treats an empty value as
     * absent.
     */
    public static String getOAID(){
        return SDKCenter.mOAId;
    }

    public static String getGAID(){
        return SDKCenter.mGAId;
    }

    /**
     * Data URI string of the intent that launched or last resumed the activity, or "" when there
     * is none.
     */
    static String jumpParams = "";

    public void initJumpParams() {
        try {
            Intent intent = getIntent();
            String intentScheme = intent.getScheme();
            Uri uri = intent.getData();

            if(intentScheme != null){
                if(uri != null){
                    jumpParams = uri.toString();
                } else {
                    jumpParams = "";
                }
            } else {
                jumpParams = "";
            }
        } catch (Exception e){
            jumpParams = "";
        }
    }

    public static String getJumpParams(){
        return jumpParams;
    }

    /**
     * Lets the caller consume the link once so it is not acted on again.
     */
    public static void clearJumpParams() {
        jumpParams = "";
    }

    private boolean isNetworkConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            final List<Integer> availableNetworkTypes = new ArrayList<>();
            availableNetworkTypes.add(ConnectivityManager.TYPE_WIFI);

            try {
                final Field typeEthernet = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET");
                final Integer networkType = (Integer) typeEthernet.get(null);
                availableNetworkTypes.add(networkType);
            } catch(final NoSuchFieldException ignored) {
                // ignored
            } catch(final IllegalAccessException exp) {
                throw new RuntimeException(exp);
            }

            return activeNetwork != null
                && availableNetworkTypes.contains(activeNetwork.getType());
        }
        return false;
    }


    public String getHostIpAddress() {

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

        // The compound shifts change ipAddress as the expression is evaluated left to right, so
        // the parts must stay in this order.
        return ((ipAddress & 0xFF) + "." +
                ((ipAddress >>>= 8) & 0xFF) + "." +
                ((ipAddress >>>= 8) & 0xFF) + "." +
                (ipAddress >>> 8 & 0xFF));
    }

    /**
     * Builds and shows the dialog on the UI thread. The Lua function handle is called with
     * "CLICKED" and released only from the OK button, so it is used at most once.
     */
    public static void showAlertDialog(final String title, final String message,final int luaFunc){
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = new AlertDialog.Builder(s_instance).create();
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // The Lua state belongs to the GL thread, so the callback is moved there
                        // from the UI thread's click handler.
                        s_instance.runOnGLThread(new Runnable(){
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "CLICKED");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                            }
                        });

                    }
                });
                alert.setIcon(R.drawable.icon);
                alert.show();
            }
        });
    }

    /**
     * Single pulse of the given length in milliseconds.
     */
    public static void vibrate(int millSecond) {
        ((Vibrator) s_instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millSecond);
    }

    /**
     * Cancels any vibration, including the repeating pattern started by StartShake, though bShake
     * is left unchanged.
     */
    public static void cancelVibrate() {
        ((Vibrator) s_instance.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    /**
     * commit writes synchronously, so the path is stored before the call returns.
     */
    public static void savepath(String path){
        Editor edit = sharedPreferences.edit();
        edit.putString("path", path);
        edit.commit();
        Log.i("lua传的path",path);
    }

    public static void luaprint(String show){
        Log.i("luaprint..........",show);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only assigns true when the flag is already true, so the flag's value is left as it was.
        if(isDownloadApkEnd){
            isDownloadApkEnd = true;
        }
        sdkCenter.onResume(this);
        m_pGeneralModule.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        sdkCenter.onWindowFocusChanged(this,hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkCenter.onPause(this);
        m_pGeneralModule.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkCenter.onStop(this);
        m_pGeneralModule.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkCenter.onRestart(this);
        m_pGeneralModule.onRestart();
    }

    /**
     * setIntent must come before initJumpParams, which reads getIntent(); otherwise the old launch
     * link would be kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initJumpParams();
        sdkCenter.onNewIntent(this,intent);
        m_pGeneralModule.onNewIntent(intent);
    }

    /**
     * Short toast; reached through the handler's hint code.
     */
    private void HintMsg(String pString){
        Toast.makeText(getContext(), pString, Toast.LENGTH_SHORT).show();

    }



    /**
     * Can be called from any thread: the message is handled on the handler's thread, not the
     * caller's.
     */
    public static void ToShowToast(String strMsg){
        Message msg=new Message();
        msg.what=HANDLER_HINT_MSG;
        msg.obj=strMsg;
        handler.sendMessage(msg);
    }



    /**
     * The page is opened by openAndroidView after the handler picks up the message.
     */
    public static void openWebView(String url){
        Message msg=new Message();
        msg.what=HANDLER_OPENWEBVIEW;
        msg.obj=url;
        handler.sendMessage(msg);
    }

    /**
     * Schedules the app's own launch intent through AlarmManager 200 ms ahead, then finishes and
     * ends the process; the alarm is held by the system, so it starts a fresh process.
     * FLAG_ONE_SHOT lets the pending intent fire once.
     */
    public static void restartApp(){
        Intent rebootIntent = nAWActivity.getPackageManager()
                .getLaunchIntentForPackage(nAWActivity.getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(nAWActivity,
                0,
                rebootIntent,
                PendingIntent.FLAG_ONE_SHOT);

        //退出程序
        AlarmManager mgr = (AlarmManager) nAWActivity.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC,System.currentTimeMillis()+ 200, restartIntent); // 200毫秒后重启应用
        nAWActivity.finish();
        System.exit(0);
        android.os.Process.killProcess(0);
    }

    /**
     * Full stack trace with a CRLF before and after it; a failure while formatting returns a fixed
     * message instead.
     */
    public static String getErrorInfoFromException(Exception e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return "\r\n" + sw.toString() + "\r\n";
        } catch (Exception e2) {
            return "bad getErrorInfoFromException";
        }
    }

    /**
     * Takes the rounded source/target ratio on each axis and keeps the larger, so both sides fit
     * roughly within the target. Example: a 4000 x 3000 image against 1280 x 720 gives width 3.125
     * rounding to 3 and height 4.17 rounding to 4, so 4. An image within both bounds gives 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = halfHeight > halfWidth ? halfHeight : halfWidth;
        }
        return inSampleSize;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The SDK center sees every result first, whatever the request code.
        Log.e("onActivityResult  ","requestCode ="+requestCode+"resultCode=="+resultCode);
        sdkCenter.onActivityResult(this, requestCode,resultCode,data);


        switch(requestCode){

            // Ignores resultCode and reads temp.jpg from the root of external storage, then passes
            // it to the system crop activity, whose result comes back as
            // REQUEST_CODE_CLIPIMAGE_BYCAMERA.
            case REQUEST_CODE_GETIMAGE_BYCAMERA:
                File temp = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                Log.i("NekoTest", "startPhotoZoom");
                startPhotoZoom(Uri.fromFile(temp));

                break;

            // Copies the picked content into mFileTemp, then opens the built-in cropper on that
            // file. A cancelled pick has null data and does nothing.
            case REQUEST_CODE_NEW_GETIMAGE_BYSDCARD:
                if (data != null) {
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {

                        copyStream(inputStream, fileOutputStream);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Leaves the switch so the cropper is not started on a partial copy.
                        break;
                    }
                    startCropImage();
                }
                break;
            // The camera already wrote the photo into mFileTemp through EXTRA_OUTPUT set in
            // ChooseImageDialog, so only the crop remains.
            case REQUEST_CODE_NEW_GETIMAGE_BYCAMERA: {
                if (resultCode != RESULT_OK) {
                    // This return, like the one in the crop case, exits before
                    // m_pGeneralModule.onActivityResult, so that module never sees these results.
                    return;
                }
                startCropImage();
            }
            break;
            // Copies the picked image into mFileTemp, decodes it scaled down toward 1280 x 720,
            // saves it under a fresh name and reports that name. If the copy fails the file is
            // deleted, decoding yields null and "" is reported.
            case REQUEST_CODE_SELECT_PHOTO:
                if(data != null){
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {

                        copyStream(inputStream, fileOutputStream);

                    } catch (Exception e) {
                        e.printStackTrace();
                        mFileTemp.delete();
                    }

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so
                    // srcBmp is null here.
                    opt.inJustDecodeBounds = true;
                    Bitmap srcBmp = BitmapFactory.decodeFile(mFileTemp.getPath(), opt);
                    // Width and height from the first pass decide the sample size, as in
                    // calculateInSampleSize.
                    opt.inSampleSize = calculateInSampleSize(opt, 1280, 720);
                    opt.inJustDecodeBounds = false;
                    srcBmp = BitmapFactory.decodeFile(mFileTemp.getPath(), opt);
                    Log.i("YZH", " =========== path: " + mFileTemp.getPath());
                    if(srcBmp != null){
                        SaveAndReturn(srcBmp);
                        srcBmp.recycle();
                    } else {
                        NativeLuaBridge.openPhotoResult("");
                    }
                }
                break;
            // Any other request code may be a download's: that download is removed here and
            // reported through changeDownloadState.
            default:{
                if(apkMap_Info!=null)
                {
                    String apkUrl = apkMap_Info.get(requestCode);

                    if(apkUrl!=null)
                    {
                        apkMap_Info.remove(requestCode);
                        changeDownloadState(apkUrl);
                        isDownloadApkEnd = true;
                    }
                }
            }
            break;
            // Turns the picked URI into a file path, then asks the system crop activity for a 1:1
            // crop of CLIP_ASPECT_X by CLIP_ASPECT_Y returned inside the result intent; the result
            // arrives as REQUEST_CODE_CLIPIMAGE_BYSDCARD.
            case REQUEST_CODE_GETIMAGE_BYSDCARD:{
                Log.e("xiangce", "选取图片返回");
                if (data != null) {

                    Uri uri = data.getData();
                    Log.e("xiangce", String.valueOf(uri));
                    if (uri != null) {
                        String path = MyUtil.getPath(nAWActivity, uri);
                        File   sourcefile=new File(path);
                        Log.e("xiangce", "path="+path);
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        Uri sourceuri;
                        // From API 24 the file is shared through FileProvider. The authority must
                        // match the provider declared as package name plus ".provider".
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            sourceuri= FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", sourcefile);
                        }else{
                            sourceuri=Uri.fromFile(sourcefile);
                        }
                        intent.setDataAndType(sourceuri, IMAGE_UNSPECIFIED);
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", CLIP_ASPECT_X);
                        intent.putExtra("outputY", CLIP_ASPECT_Y);
                        // Makes the crop activity put the bitmap in the "data" extra that the clip
                        // cases read.
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, REQUEST_CODE_CLIPIMAGE_BYSDCARD);
                    }
                }
            }
            break;
            // The cropped bitmap travels in the result intent; SaveBmpAndReturn ignores null.
            case REQUEST_CODE_CLIPIMAGE_BYSDCARD: {
                Log.e("SaveBmpAndReturn  ", "data =" + data);
                if (data != null) {
                    Log.e("SaveBmpAndReturn  ", "data is data");
                    Bitmap head = data.getParcelableExtra("data");
                    SaveBmpAndReturn(head);
                }
            }
            break;
            // Same as the SDCard clip case but also requires extras to be present.
            case REQUEST_CODE_CLIPIMAGE_BYCAMERA: {
                if (data != null && data.getExtras() != null) {
                    Bitmap head = data.getParcelableExtra("data");
                    SaveBmpAndReturn(head);
                }
            }
            break;

            // The returned "image-path" is only checked for null as a sign of success; the bitmap
            // is decoded from mFileTemp, whose path startCropImage handed to the cropper.
            case REQUEST_CODE_CROP_IMAGE: {

                if (data != null) {
                    String path = data.getStringExtra("image-path");

                    if (path == null) {
                        return;
                    }

                    Bitmap head = BitmapFactory.decodeFile(mFileTemp.getPath());
                    SaveBmpAndReturn(head);

                }
            }
            break;

            // Only on RESULT_OK: the four extras ZipCode, Provice, City and District are passed
            // unchanged to the native ReegionalismReturn.
            case REQUEST_CODE_RIGIONALISM: {

                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    String ZipCode = b.getString("ZipCode");
                    String Provice = b.getString("Provice");
                    String City = b.getString("City");
                    String District = b.getString("District");
                    Log.i("NekoTest", "The Index is " + ZipCode + ",The City is " + Provice + City + District);
                    ReegionalismReturn(ZipCode, Provice, City, District);
                }
            }
            break;

        }

        // Runs after the switch for every result that does not return early.
        m_pGeneralModule.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the callers use
     * try-with-resources.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Opens the built-in cropper on mFileTemp with a square aspect and a 300 x 300 output; its
     * result comes back as REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);

    }

    /**
     * Reads a string resource; any exception, such as a missing resource or no activity yet, gives
     * "0".
     */
    public static String GetOperatorsID()
    {
        try {
            return nAWActivity.getString(R.string.OPERATORSID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  "0";
    }

    /**
     * Any exception gives "".
     */
    public static String GetOperatorsSubID()
    {
        try {
            return nAWActivity.getString(R.string.CHANNEL_SUB);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Any exception gives "".
     */
    public static String GetChannel()
    {
        try {
            return nAWActivity.getString(R.string.CHANNEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Stores the URL and returns IsPing as 1 or 0; no network request is made.
     */
    public static long CheckNetWork(String pUrl)
    {
        ServerUrl=pUrl;
        if(IsPing)
            return  1;
        return 0;
    }

    /**
     * Picks the first usable ID: SDKCenter.mGAId if non-empty and not equal to the listed
     * constant, else mOAId if non-empty, else the telephony device ID when
     * PSNative.checkSelfPermission allows it (an exception there falls back to the Android ID),
     * else the Android ID.
     */
    public String getDeviceId_2() {
        String nName=null;
        if(SDKCenter.mGAId.compareTo("")!=0&&SDKCenter.mGAId.compareTo("00000000-0000-0000-0000-000000000000")!=0)
        {
            nName=SDKCenter.mGAId;
        }
        else if (SDKCenter.mOAId.compareTo("")!=0)
        {
            nName=SDKCenter.mOAId;
        }
        else if (PSNative.checkSelfPermission())
        {
            try {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                nName = tm.getDeviceId();
                Log.i("getDeviceId", nName);
            } catch (Exception e) {
                e.printStackTrace();
                nName = getAndroidId();
            }
        }
        else
        {
            nName=getAndroidId();
        }


        Log.i("getDeviceId", nName);
        return nName;
    }

    //获取android 的 ANDROID_ID
    public String getAndroidId() {
        // Secure setting ANDROID_ID read through the content resolver.
        String ANDROID_ID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.i("NekoTest", "ANDROID_ID is " + ANDROID_ID);
        return ANDROID_ID;
    }

    /**
     * 获得设备的序列号
     */
    public String getSerialNumber() {
        String SerialNumber = Build.SERIAL;
        Log.i("NekoTest", "SerialNumber is " + SerialNumber);
        return SerialNumber;
    }

    /**
     * 读取 /proc/cpuinfo 的首行
     */
    public String getCupId() {
        // Reads only the first line of /proc/cpuinfo through a shell command: the loop breaks on
        // the first non-null line, or on the next pass if that read returned null. Returns that
        // line trimmed, or null on empty output or IOException.
        String Result=null;
        try {
            Process p = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(p.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String str = "";
            do {
                if (str == null)
                    break;
                str = input.readLine();
                if (str != null) {
                    Result = str.trim();
                    break;
                }
            } while (true);
            p.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return Result;
    }


    /**
     * 获取Mac
     */
    public String getMac(){
        // Same one-line read as getCupId, applied to the wlan0 address file; null when nothing is
        // read or the command fails.
        String Result=null;
        try {

            Process    p=Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir=new InputStreamReader(p.getInputStream());
            LineNumberReader input=new LineNumberReader(ir);
            String str="";
            do {
                if(str==null)
                    break;
                str=input.readLine();
                if(str!=null){
                    Result=str.trim();
                    break;
                }
            } while (true);
            p.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();

        }
        return  Result;

    }

    /**
     * Takes the MAC from the current Wi-Fi connection info.
     */
    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Returns the first non-loopback address in the order the interfaces and their addresses are
     * enumerated, which may be an IPv6 address. Returns null if none is found or a SocketException
     * occurs.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * 获得设备版本
     */
    public String getSysVersion() {
        // Release plus display build ID, for example "11 " followed by the ID; when the property
        // can't be read the result ends in a trailing space.
        String BuildId=getSysProperty("ro.build.display.id");

        return android.os.Build.VERSION.RELEASE+" "+BuildId;
    }



    /**
     * 获得手机型号
     */
    public String getMobileModel() {
        return Build.MODEL;
    }

    /**
     * The same ID as Installation.id, looked up once for the log and again for the return value.
     */
    public String getUUID(){
        Log.d("NekoTest ", "Installation.id(this) is " + Installation.id(this) + " ");
        return Installation.id(this);
    }

    /**
     * 获取 CPU 名称
     */
    public  static String getCpuName() {
        // Splits the first line of /proc/cpuinfo at the first colon and the whitespace after it
        // and returns the right side. Example: "Processor\t: AArch64 Processor rev 4" gives
        // "AArch64 Processor rev 4". Returns null on I/O errors.
        String path = "/proc/cpuinfo";
        String line = "";

        try (FileReader fr = new FileReader(path);
             BufferedReader localBufferedReader = new BufferedReader(fr)) {

            String[] keyValue;
            line = localBufferedReader.readLine();

            keyValue = line.split(":\\s+", 2);

            return keyValue[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取 CPU 型号
     */
    public  static String getCpuModel() {
        // Scans /proc/cpuinfo for the first key containing "Hardware" and returns its value; null
        // when no such line exists or reading fails.
        String path = "/proc/cpuinfo";
        String line = "";

        try (FileReader fr = new FileReader(path);
             BufferedReader localBufferedReader = new BufferedReader(fr)) {

            String[] keyValue;
            while (true) {
                line = localBufferedReader.readLine();
                if (line == null)
                    break;
                keyValue = line.split(":\\s+", 2);
                if (keyValue[0].contains("Hardware")) {
                    Log.i("NekoTest", "The Cup is " + keyValue[1]);
                    return keyValue[1];
                }

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取设备CPU 序列号
     */
    public static String getCPUSerial() {
        // Reads at most 99 lines; the first line containing "Serial" yields the text after its
        // first colon, trimmed. If no line matches or the command fails, the initial default
        // string is returned.
        String str = "", strCPU = "", cpuAddress = "0000000000000000";
        try {
            // 读取CPU信息
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // 查找CPU序列号
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str != null) {
                    // 查找到序列号所在行
                    if (str.indexOf("Serial") > -1) {
                        // 提取序列号
                        strCPU = str.substring(str.indexOf(":") + 1,
                                str.length());
                        // 去空格
                        cpuAddress = strCPU.trim();
                        break;
                    }
                } else {
                    // 文件结尾
                    break;
                }
            }
            pp.destroy();
        } catch (IOException ex) {
            // 赋予默认值
            ex.printStackTrace();
        }
        return cpuAddress;
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(String) through reflection; any reflective
     * failure leaves "".
     */
    public String getSysProperty(String key)
    {
        String vvalue="";
        try {
            Class<?> classSP=Class.forName("android.os.SystemProperties");
            Method methodSP=classSP.getDeclaredMethod("get",String.class);
            vvalue=(String) methodSP.invoke(null,key);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return vvalue;

    }


    /**
     * Routed through the handler so ChooseImageDialog runs on the handler's thread.
     */
    public static void ToSelectIcon(){
        Message msg=new Message();
        msg.what=HANDLER_IMAGE_CHOOSE;
        msg.obj="";
        handler.sendMessage(msg);
    }


    /**
     * Routed through the handler to openPhoto.
     */
    public static void ToSelectPhoto(){
        Message msg=new Message();
        msg.what=HANDLER_PHOTO_CHOOSE;
        msg.obj="";
        handler.sendMessage(msg);
    }

    /**
     * Scratch photo file shared by every pick, camera and crop flow; set once in initFileTemp, so
     * overlapping flows overwrite each other's image.
     */
    private static File mFileTemp;


    /**
     * Must run on a thread with a Looper, which the handler supplies. "Photos" starts a content
     * pick, "Camera" starts capture into mFileTemp only if PSNative.checkCameraPermission is true,
     * and "Cancel" just closes the dialog. Exceptions such as a missing handler app are swallowed.
     */
    public static void ChooseImageDialog(){

        final CharSequence[] items = new CharSequence[] { "Photos",
                "Camera", "Cancel" };
        AlertDialog dlg = new AlertDialog.Builder(getContext())
                .setTitle("select picture")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        try {
                            if (item == 0) {
                                Log.d("xiangce","手机选图");
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType(IMAGE_UNSPECIFIED);
                                nAWActivity.startActivityForResult(intent, REQUEST_CODE_NEW_GETIMAGE_BYSDCARD);

                            } else if (item == 1) {
                                if(PSNative.checkCameraPermission()){
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    Log.i("camera",mFileTemp.getPath());
                                    // Camera apps get the file through a FileProvider URI whose
                                    // authority is the package name plus ".provider";
                                    // getUriForFile throws if the provider does not cover
                                    // mFileTemp's directory, which the catch below swallows.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(nAWActivity, nAWActivity.getApplicationContext().getPackageName() + ".provider",
                                            mFileTemp));
                                    nAWActivity.startActivityForResult(intent, REQUEST_CODE_NEW_GETIMAGE_BYCAMERA);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
        dlg.show();
    }


    /**
     * Result comes back as REQUEST_CODE_SELECT_PHOTO, which scales and saves the image without
     * cropping.
     */
    public static void openPhoto(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(IMAGE_UNSPECIFIED);
        nAWActivity.startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
    }

    /**
     * 裁剪图片大小
     */
    private static final int CLIP_ASPECT_X = 80 * 3;
    /**
     * Both sides are 80 * 3 = 240 pixels.
     */
    private static final int CLIP_ASPECT_Y = 80 * 3;


    /**
     * System crop on the given URI, 1:1 at 240 x 240, with the bitmap returned in the result;
     * handled as REQUEST_CODE_CLIPIMAGE_BYCAMERA.
     */
    public void startPhotoZoom(Uri uri) {
        System.out.println(uri);
        Log.i("NekoTest", "uri:" + uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", CLIP_ASPECT_X);
        intent.putExtra("outputY", CLIP_ASPECT_Y);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, REQUEST_CODE_CLIPIMAGE_BYCAMERA);

    }

    /**
     * Every call overwrites the same MyIcon.png in private storage. PNG is lossless, so the
     * quality argument has no effect. A null bitmap (an image that could not be read) keeps the
     * old icon and reports nothing.
     */
    public void SaveBmpAndReturn(Bitmap bitmap){
        Log.e("xiangce", "保存图片");
        if (bitmap == null) {
            return;
        }

        try {
            FileOutputStream  out=openFileOutput("MyIcon.png", Context.MODE_PRIVATE);

            bitmap.compress(Bitmap.CompressFormat.PNG,50,out);
            out.flush();
            out.close();
            Log.i("xiangce", "已经保存");
            IconSelectReturn("MyIcon.png");

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * A random UUID name gives every result its own file in private storage; the name is reported
     * through NativeLuaBridge.openPhotoResult. The caller must pass a non-null bitmap. On an I/O
     * failure nothing is reported.
     */
    public void SaveAndReturn(Bitmap bitmap){
        Log.e("xiangce", "保存图片");
        String name = UUID.randomUUID()+".png";
        try {
            FileOutputStream  out=openFileOutput(name, Context.MODE_PRIVATE);

            bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
            out.flush();
            out.close();
            Log.i("xiangce", "已经保存");
            NativeLuaBridge.openPhotoResult(name);

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    //保存到相册
    public void saveImageToGallery(String bmpPath) {

        // On API 23 and later, if either storage permission is missing, both are requested through
        // the queue with code 100 and nothing is saved; the caller must try again after the grant.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String str : permissions){
                if(checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED){
                    requestPermissionsQueue.requestPermissions(this, permissions, 100);
                    return;
                }
            }
        }

        Context context = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                File file = new File(bmpPath);

                if (!file.exists()) {
                    Toast.makeText(context, "Failed to save QR code", Toast.LENGTH_SHORT).show();
                    return;
                }

                //保存图片
                try {
                    // Copies the file into the MediaStore image collection, then asks the media
                    // scanner to index the path.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), bmpPath, "Save QRcode", "Save QRcode");
                    Uri uri = Uri.parse(bmpPath);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    Toast.makeText(context, "Success to save QR code", Toast.LENGTH_SHORT).show();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Failed to save QR code", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The argument is not passed on; only the completion callback fires.
     */
    public static void IconSelectReturn(String s) {
        NativeLuaBridge.CBChooseFaceFinish();
    }

    /**
     * Regions cannot be picked natively, so this only shows a toast.
     */
    public static void ToSelectReegionalism(){
        ToShowToast("不支持原生层选择");
    }

    /**
     * True while StartShake's repeating pattern runs; stops it from being started twice.
     */
    public static boolean bShake=false;
    /**
     * "1" starts a pattern that waits 300 ms, vibrates 500 ms and repeats from the start until any
     * other value cancels it. A null argument throws inside the try and is only logged.
     */
    public static  void StartShake(String pValue){
        try {
            if(pValue.equals("1")){
                if(!bShake){
                    bShake=true;
                    Vibrator vibrator = (Vibrator) nAWActivity.getSystemService(Service.VIBRATOR_SERVICE);
                    long[] patter = { 300, 500};
                    vibrator.vibrate(patter, 0);
                }
            }
            else{
                if(bShake){
                    bShake=false;
                    Vibrator vt = (Vibrator) nAWActivity.getSystemService(Service.VIBRATOR_SERVICE);
                    vt.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static  String GetAppVersion() {
        return getVersionName(nAWActivity);
    }

    /**
     * versionName of this app's own package, as read by getPackageInfo.
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Returns null if the package lookup throws.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }



    public static String getPakName()
    {
       return getAppPkgName(nAWActivity);
    }

    public static String getAppPkgName(Context context)
    {
        return context.getPackageName();
    }



    /**
     * Returns 1 when the package is installed and 0 otherwise. When it is installed and has a
     * launcher entry, that app is also started as a side effect.
     */
    public static  int GetAppInstalled(String pPackgeName)
    {
        return getIsPackageInstall(nAWActivity,pPackgeName);
    }

    private static int getIsPackageInstall(Context cx, String pkgName)
    {
        PackageInfo pi=null;
        int rt=0;
        try
        {
            pi=cx.getPackageManager().getPackageInfo(pkgName,0);
            if(pi!=null)
            {
                Intent startApp = cx.getPackageManager().getLaunchIntentForPackage(pkgName);
                if(startApp != null){
                    cx.startActivity(startApp);
                }
                rt=1;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return rt;
    }



    public static void ToDownLoadApk(String ApkURL){
        Message msg=new Message();
        msg.what=HANDLER_DOWNLOAD_APK;
        msg.obj=ApkURL;
        handler.sendMessage(msg);
    }

    /**
     * Hands the file name to the handler, which passes it to ApkUpdate.InstallApk.
     */
    public static void  InstallUpdateFile(String FullName){
        Message msg=new Message();
        msg.what=HANDLER_INSTALL_APK;
        msg.obj=FullName;
        handler.sendMessage(msg);
    }

    /**
     * Two strings cannot share msg.obj, so both go in the message's Bundle.
     */
    public static void DownloadApkWithName(String strname,String apkUrl){
        Message msg=new Message();
        Bundle b = new Bundle();
        b.putString("apkname",strname);
        b.putString("apkurl",apkUrl);

        msg.what=HANDLER_DOWNLOAD_APK_WITH_NAME;
        msg.setData(b);
        handler.sendMessage(msg);
    }



    public static void ToShowVersion(String ShowMsg){
        Message msg=new Message();
        msg.what=HANDLER_SHOWVERSION;
        msg.obj=ShowMsg;
        handler.sendMessage(msg);
    }

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that first
     * initialises this class. Each case casts msg.obj or reads the Bundle and calls one helper;
     * unknown codes are ignored.
     */
    public static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String strMsg;
            switch (msg.what) {
                case HANDLER_HINT_MSG:
                    strMsg=(String) msg.obj;
                    nAWActivity.HintMsg(strMsg);
                    break;
                case HANDLER_DOWNLOAD_APK:{
                    strMsg=(String) msg.obj;
                    DownLoadApkHint(strMsg);
                }
                break;
                case HANDLER_SHOWVERSION:{
                    strMsg=(String) msg.obj;
                    showversion(strMsg);
                }
                break;
                case HANDLER_IMAGE_CHOOSE: {
                    ChooseImageDialog();

                }
                break;
                case HANDLER_PHOTO_CHOOSE:{
                    openPhoto();
                }
                break;
                case HANDLER_DOWNLOAD_APK_WITH_NAME:{
                    Bundle b = msg.getData();
                    DownLoadApkHint1(b.getString("apkname"),b.getString("apkurl"));
                }
                break;
                case HANDLER_INSTALL_APK:{
                    strMsg=(String) msg.obj;
                    InstallApk(strMsg);
                }
                break;
                case HANDLER_OPENWEBVIEW:{
                    strMsg=(String) msg.obj;
                    nAWActivity.openAndroidView(strMsg);
                }
                break;
            }
        }
    };

    /**
     * Each call uses a new ApkUpdate, so no download state is kept between calls.
     */
    public static void DownLoadApkHint(String Version) {

        ApkUpdate pApkUpdate = new ApkUpdate();
        pApkUpdate.ToDownLoadApk(nAWActivity, Version);
    }

    public static void InstallApk(String Version) {
        ApkUpdate pApkUpdate = new ApkUpdate();
        pApkUpdate.InstallApk(nAWActivity, Version);
    }

    public static void  DownLoadApkHint1(String strName,String version) {

        ApkUpdate pApkUpdate = new ApkUpdate();
        // Keys start at 100 and grow with the number of pending downloads. An empty map gives 100;
        // with one entry still pending the next gets 101. A freed index can be handed out again,
        // but never one still pending.
        int nIndex = apkMap_Info.size() + REQUEST_CODE_DOWNLOAD_APK_INDEX_Key;
        while (apkMap_Info.containsKey(nIndex)) nIndex++;
        // The stored name is reported through changeDownloadState when a result with this request
        // code reaches onActivityResult.
        apkMap_Info.put(nIndex, strName);
        isDownloadApkEnd = false;
        // The same index is handed to ApkUpdate; onActivityResult matches results by this number.
        pApkUpdate.DownLoadApkWithName(nAWActivity, strName, nIndex, version);
    }


    /**
     * Information dialog showing the version text with a single cancel button; it must be built on
     * a thread with a Looper, which the handler provides.
     */
    public static void showversion(String Version){


        final Context dialogContext = AWActivity.nAWActivity.getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("提示");
        String strQue="当前版本号"+Version;
        builder.setMessage(strQue);
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Stops the SDK and battery helper, then releases the receiver and timer only if they were
        // started. The static flags in ToMonitorBattery and ToMonitorWifi are not reset here.
        super.onDestroy();
        sdkCenter.onDestroy(this);
        deviceEX.closeGetBattery();
        if(batteryLevelRcvr!=null)
            unregisterReceiver(batteryLevelRcvr);
        if(wifiTimer!=null)
            wifiTimer.cancel();
    }
    //监测电量
    private static boolean bHaveMonitorBattery = false;
    /**
     * The static flag allows one start per process, even across activity instances.
     */
    public static void ToMonitorBattery(){
        if(bHaveMonitorBattery)
            return;
        bHaveMonitorBattery=true;
        nAWActivity.monitorBatteryState();
    }

    private BroadcastReceiver batteryLevelRcvr = null;
    private IntentFilter batteryLevelFilter;
    /**
     * Registers for the battery-changed broadcast once per instance. Example: level 45 of scale 50
     * gives 45 * 100 / 50 = 90; a missing level or a zero scale gives 100. The value is only
     * logged.
     */
    private void monitorBatteryState(){
        if(batteryLevelRcvr!=null)
            return;
        batteryLevelRcvr=new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                int nRemainPower=intent.getIntExtra("level", -1);
                int nMaxPower=intent.getIntExtra("scale", -1);
                int nBatteryStatus=intent.getIntExtra("status", -1);
                int nHealth=intent.getIntExtra("health", -1);
                int nNowPower;
                if(nRemainPower>=0 && nMaxPower>0){
                    nNowPower=(nRemainPower*100)/nMaxPower;
                }
                else{
                    nNowPower=100;
                }
                Log.e("SDK","batteryLevel"+nNowPower);

            }
        };
        batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelRcvr, batteryLevelFilter);
    }



    //监测WIFI信号强度
    private static boolean bHaveMonitorWifi = false;
    /**
     * The static flag allows one start per process.
     */
    public static void ToMonitorWifi(){
        if(bHaveMonitorWifi)
            return;
        bHaveMonitorWifi=true;
        nAWActivity.monitorWifiState();
    }

    /**
     * Timer tasks run on the timer's own background thread, not the UI thread; the timer is
     * cancelled in onDestroy.
     */
    private void monitorWifiState(){
        wifiManager =(WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if(wifiManager!=null){
            wifiTimer=new Timer();
            // The first sample comes after 1 s, then one every 5 s, until the activity is
            // destroyed. Signal level is bucketed into 0..99.
            wifiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    WifiInfo info=wifiManager.getConnectionInfo();
                    int nWifiSig=wifiManager.calculateSignalLevel(info.getRssi(),100);
                    Log.e("SDK","nWSig"+nWifiSig);

                }
            }, 1*1000,5*1000);
        }
    }




    /**
     * Created in monitorWifiState and read by its timer task.
     */
    private WifiManager wifiManager = null;
    private Timer wifiTimer = null;
    /**
     * Open web page, or null when none is shown; removeWebView sets it back to null.
     */
    WebView m_webView = null;
    FrameLayout m_webLayout;


    /**
     * On the UI thread: replaces any open page with a new web view that has JavaScript and zoom
     * enabled, loads the URL and adds the view plus an empty vertical layout to m_webLayout.
     */
    public void openAndroidView(final String url){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_webView!=null){
                    removeWebView();
                }
                m_webView = new WebView(nAWActivity);
                m_webView.getSettings().setJavaScriptEnabled(true); // 否载入JavaScript,支持js语法
                m_webView.getSettings().setSupportZoom(true);	// 支持缩放
                m_webView.getSettings().setBuiltInZoomControls(true);
                m_webView.loadUrl(url);
                m_webView.requestFocus();
                m_webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String urlString){
                        Uri uri = Uri.parse(urlString);

                        Log.d("weburl", "uri.getScheme()=" + uri.getScheme());

                        Log.d("weburl", "urlString=" + urlString);
                        if (uri != null && "close".equals(uri.getScheme()))
                        {
                            removeWebView();
                            return true;
                        }

                        // Any link containing "tel:" anywhere is neither loaded nor passed to
                        // another app; returning true keeps every other link inside this view.
                        if (urlString.indexOf("tel:") < 0) {
                            view.loadUrl(urlString);
                        }
                        return true;

                    }


                    @Override
                    public void onPageFinished(WebView view, String url){
                        super.onPageFinished(view, url);
                        Log.d("weburl", "onPageFinished");
                    }
                });
                topLayout = new LinearLayout(nAWActivity);
                topLayout.setOrientation(LinearLayout.VERTICAL);
                m_webLayout.addView(m_webView);
                m_webLayout.addView(topLayout);
            }
        });
    }

    /**
     * Assumes a page is open; each caller checks m_webView first, and it must run on the UI
     * thread.
     */
    public void removeWebView(){
        m_webLayout.removeView(m_webView);
        m_webView.destroy();
        m_webView = null;
    }

    LinearLayout topLayout;
    Button backButton;

    /**
     * While a page is open, Back with history goes back and any other key closes the page. Every
     * path returns false without calling super, so keys never reach the superclass's handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (m_webView != null) {
            if (m_webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
                m_webView.goBack();
            }else{
                removeWebView();

            }
            return false;
        }

        return false;
    }

    /**
     * Cached result of getChannel.
     */
    public static String _channel ;

    /** 获取渠道
     * @param context uses target activity
     */
    public static String getChannel(Context context) {
        // Only a non-empty result counts as cached, so an APK without a channel entry is scanned
        // again on each call.
        if (!TextUtils.isEmpty(_channel)) return _channel;
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            // Opens the installed APK as a zip and takes the first entry whose name contains
            // "META-INF/channel_".
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains("META-INF/channel_")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Strips the prefix, so "META-INF/channel_abc" gives "abc"; no match leaves "".
        ret = ret.replaceAll("META-INF/channel_", "");
        _channel = ret;
        return ret;
    }




    /**
     * 打开系统的WiFi设置界面
     */
    public static void openSystemSettings() {
        // Started from the current activity, so it opens on top of the game.
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
        s_instance.startActivity(intent);
    }

    // 获取Android系统版本
    public static String getOsVer() {
        return android.os.Build.VERSION.RELEASE;
    }
    // 获取手机型号(MODEL) : Build.MODEL

    public static String getMoBlieModel() {
        return android.os.Build.MODEL;
    }
    // 获取手机品牌(BRAND) : Build.BRAND

    public static  String getBrand(){
        return android.os.Build.BRAND;
    }

    /**
     * 获取信鸽[xinge] token
     */
    public static String getXinGeToken() {
        return XinGeToken;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        Log.i("permissionsResult",""+requestCode);
        switch (requestCode) {
            case REQUEST_PERMISSIONS_LUA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
        }
        // Every result, whatever its code, reaches the SDK center and then the permission queue.
        sdkCenter.onRequestPermissionsResult(requestCode,permissions,grantResults);
        requestPermissionsQueue.onRequestPermissionsResult(requestCode,permissions,grantResults);

    }


    /**
     * Uses temp.jpg in the external storage root only when storage is mounted and both storage
     * permissions are granted, otherwise in the app's private files folder. Decided once at
     * startup; a later grant does not move the file.
     */
    public void initFileTemp() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            int READ_PERMISS = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int WRITE_PERMISS = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(READ_PERMISS == PackageManager.PERMISSION_GRANTED && WRITE_PERMISS == PackageManager.PERMISSION_GRANTED)
                mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
            else
                mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
    }

    /**
     * Each doSdk method passes straight through to the SDK center.
     */
    public void doSdkLogin() { sdkCenter.doSdkLogin();}

    public void doSdkSwitchAccount() {
        sdkCenter.doSdkSwitchAccount();
    }

    public void doSdkQuit() {
        sdkCenter.doSdkQuit();
    }

    public void doSdkCustom(HashMap<String, Object> h) { sdkCenter.doSdkCustom(h); }

    public void doSdkPay(HashMap<String,Object>h){

        sdkCenter.doSdkPay(h);
    }


    public void onInitResult(int code){}


    public static void onRecvGeTuiInfo(String info) {}

    public static String getType(Object obj){
        return  obj.getClass().toString();
    }

    /**
     * Returns "0" at once; the change is applied later on the UI thread. "1" requests sensor
     * landscape, "2" sensor portrait, "3" any sensor orientation; other values change nothing. In
     * each branch the second setRequestedOrientation replaces the first.
     */
    public static String setOrientation2(final String orientation) {


        Log.d("setOrientation", "sdsf orientation="+orientation);

        System.out.println(getType(orientation));

        final String strFuncName = "setOrientation2";


        Orientation="0";

        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("strFuncName: " + strFuncName + " 4444444444444");

                if(orientation.equals("1")){
                    System.out.println("strFuncName: " + strFuncName + " 111111111");
                    Log.d("setOrientation", "orientation=111111111");
                    s_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    s_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                }
                else if (orientation.equals("2")) {
                    Log.d("setOrientation", "orientation=222222222");
                    System.out.println("strFuncName: " + strFuncName + " 222222222");
                    s_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    s_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                }else if (orientation.equals("3")) {
                    System.out.println("strFuncName: " + strFuncName + " 333333333");
                    Log.d("setOrientation", "orientation=333333333");
                    s_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                    s_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });

        System.out.println("strFuncName: " + strFuncName + " 555555555");

        return Orientation;
    }

    public static boolean isWifiProxy() {

        String proxyAddress="";
        String proxyPort = "";

        int port0 = -1;
        // Implementation specific call to get the proxy setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 4.0 and higher
            proxyAddress = System.getProperty("http.proxyHost");
            proxyPort = System.getProperty("http.proxyPort");
            port0 = Integer.parseInt((proxyPort != null ? proxyPort : "-1"));
            System.out.println(proxyAddress + "~");
            System.out.println("port = " + port0);
        } else {
            proxyAddress = android.net.Proxy.getHost(nAWActivity);
            port0 = android.net.Proxy.getPort(nAWActivity);
            Log.e("address = ", proxyAddress +"~");
            Log.e("port = ", port0 + "~");
        }

        return ! (android.text.TextUtils.isEmpty(proxyAddress) || (port0==-1)) ;


    }

    /**
     * On API 23 and later, checks whether the active network has the VPN transport; earlier
     * versions ask whether the legacy VPN network is connected. Any Throwable, such as null
     * capabilities when no network is active, yields false.
     */
    public static boolean isVpnUsed() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) s_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            } else {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
                if (networkInfo != null) {
                    return networkInfo.isConnected();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Always returns "".
     */
    public static String GetSDKChannel() {
        return "";
    }

    /**
     * Singleton that receives the activity's lifecycle, intent and activity-result callbacks.
     */
    private static GeneralModuleManager m_pGeneralModule=GeneralModuleManager.getInstance();
    /**
     * Created in the constructor, so it exists before onCreate forwards anything to it.
     */
    SDKCenter sdkCenter;
    public static void SetStatistics(String key,String accname){

    }
}
