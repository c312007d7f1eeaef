/*
 * Bridges a Cocos2d-x Lua game and Android in both directions. Lua calls CallNativeFunction with a
 * method name and a JSON map, and that map is parsed and dispatched by reflection to one of the
 * public static handlers taking a HashMap, each of which returns a string. Native events flow the
 * other way: device, SDK and module callbacks build a map and hand it to CallNativeEventListener
 * or CallNativeLuaFuncReal. Those wrap the map in JSON and call a Lua function handle registered
 * earlier through the Bind methods. onCreate must run first, since it stores the activity most
 * handlers use and hooks the module manager's events into this class.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.galdaro.utils.ActivityUtils;
import com.torvovio.GeneralModuleManager;
import com.torvovio.MoudleEvent;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.extension.FireBase;
import org.cocos2dx.extension.deviceEX;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class NativeLuaBridge {

	/**
	 * Lua function handle that receives every native event; -1 means unbound, and
	 * CallNativeEventListener then drops events.
	 */
	private static int m_luaEventListener = -1;         //lua事件监听
	/**
	 * Lua function handle used by CallNativeLuaFuncReal; it stays -1 until BindCallNativeLuaFunc
	 * runs.
	 */
	private static int m_callNativeLuaFunc = -1;        //native调用lua回调函数

	/**
	 * Event IDs are sent to Lua as nEventID, so the Lua side has to use the same numbers; 9, 11
	 * and 13 to 18 are not used here.
	 */
	private static int EVENT_ICON_SELECT_RETURN = 1;
	private static int EVENT_WIFI_STATE_CHANGE = 2;
	private static int EVENT_BATTERY_CHANGE = 3;
	private static int EVENT_OPEN_PHOTO_RETURN = 4;
	private static int EVENT_SHARE2_WECHAR_RETURN = 5;
	private static int EVENT_WECHAT = 6;
	private static int EVENT_OPENINSTALL = 7;
	private static int EVENT_FACEBOOK = 8;		//facebook
	private static int EVENT_SHAKE_PHONE = 10;	//摇一摇
	private static int EVENT_SKD_EVENT = 12;	//SKD事件
	private static int EVENT_FIREBASE_EVENT = 19;	//FireBase事件
	private static int EVENT_MODULE_EVENT = 20;		//模块事件
	private static int EVENT_ADJUST = 21;			//adjust
	
	/**
	 * Singleton obtained when the class loads, so module calls work before onCreate, but module
	 * events only reach Lua after onCreate installs the listener.
	 */
	private static GeneralModuleManager m_pGeneralModule = GeneralModuleManager.getInstance();
	/**
	 * Set only by onCreate; every handler that dereferences it throws a NullPointerException if
	 * called earlier.
	 */
	private static AWActivity sActivity;

	/********************** 通用模块事件定制   
	 * @param activity **********************************/
	public static void onCreate(AWActivity activity)
	{
		sActivity = activity;
		// Installed after sActivity is stored because the listener's runOnGLThread goes through
		// sActivity.
		m_pGeneralModule.setEventListener(new GeneralMouleEventListener());
		requestFireBaseToken();
	}


	/********************** 通用模块事件定制类  ***********************************/
	public static class GeneralMouleEventListener implements MoudleEvent{
		/**
		 * Maps module event names to event IDs; names outside the five listed are logged and
		 * dropped, and the toString log means a null mapParam throws before any dispatch.
		 */
		@Override
		public void EventListener(String strEventName, HashMap<String,Object> mapParam)
		{
			Log.i("NativeLuaBridge:Event",strEventName);
			Log.i("NativeLuaBridge:map",mapParam.toString());
			if (strEventName.equals("wechat"))
			{
				CallNativeEventListener(EVENT_WECHAT, mapParam);
			}
			if (strEventName.equals("openinstall")){
				CallNativeEventListener(EVENT_OPENINSTALL, mapParam);
			}
			if (strEventName.equals("facebook")){
				CallNativeEventListener(EVENT_FACEBOOK, mapParam);
			}
			if (strEventName.equals("module")){
				CallNativeEventListener(EVENT_MODULE_EVENT, mapParam);
			}
			if (strEventName.equals("adjust")){
				CallNativeEventListener(EVENT_ADJUST, mapParam);
			}
		}

		@Override
		public void runOnGLThread(Runnable r) {
			// Lets modules hop onto the GL thread, where the Lua calls in this class are made.
			sActivity.runOnGLThread(r);
		}

		@Override
		public void CallNativeLuaFunc(String strFuncID, HashMap<String,Object> mapParam) {
			CallNativeLuaFuncReal(strFuncID, mapParam);
		}
	}
	
	
	
	/********************** native调用lua方法封装  ***********************************/
	public static void postLuaException(String strError, String strStack){
		// The error goes to FireBase first and then, with its stack, to the module registered as
		// bugly under the keys strError and strStack.
		NativeLuaBridge.recordException(strError,strStack);
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("strError",strError);
		map.put("strStack",strStack);
		m_pGeneralModule.callModuleFunc("bugly","postLuaException",map);
	}


	/********************** native与lua交互回调封装  
	 * @param nEventListener ***********************************/
	public static boolean BindNativeEventListener(int nEventListener){
		// Always returns true; the int is the handle the Lua bridge gave for the function, stored
		// for later callbacks.
		m_luaEventListener = nEventListener;
		return true;
	}
	
	public static boolean BindCallNativeLuaFunc(int nFunc){
		m_callNativeLuaFunc = nFunc;
		return true;
	}
	
	/********************** native调用lua监听事件  
	 * @param nEventID *********************************/
	public static void CallNativeEventListener(int nEventID, HashMap<String,Object> mapParam){
		// Without a bound handle the event is printed as an error and lost; nothing queues it for
		// later.
		if(m_luaEventListener==-1){
			System.out.println("error NativeLuaBridge:CallNativeEventListener() didn't bind EventListener");
			return;
		}
		// Wraps the payload, e.g. event 3 with level 80 becomes
		// {"nEventID":3,"mapParam":{"strLevel":"80"}}; Gson omits null fields by default, so a
		// null mapParam sends only nEventID.
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("nEventID", nEventID);
		map.put("mapParam", mapParam);
		Gson gson = new Gson();
		String strJson = gson.toJson(map);
		Log.i("CallNativeEventListener", strJson);
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_luaEventListener, strJson);
	}
	
	public static void CallNativeLuaFuncReal(String strFuncID, HashMap<String,Object> mapParam){
		if(m_callNativeLuaFunc==-1){
			System.out.println("error NativeLuaBridge:CallNativeLuaFuncReal() didn't bind EventListener");
			return;
		}
		HashMap<String,Object> map = new HashMap<String, Object>();
		// Unlike events, the ID here is the caller's string, sent under the key nFuncID.
		map.put("nFuncID", strFuncID);
		map.put("mapParam",mapParam);
		Gson gson = new Gson();
		String strJson = gson.toJson(map);
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_callNativeLuaFunc, strJson);
	}

	/********************** 通用反射调用java方法  
	 * @param strFuncName
	 * @param strMap *********************************/

	public static String CallNativeFunction(String strFuncName,String strMap){
		try {
			Log.i("NativeLuaBridge",strFuncName);
			Log.i("NativeLuaBridge json",strMap);
			// Reflection targets only this class, so Lua can reach any public static method here
			// whose single parameter is declared as HashMap.
			Class<?> classz = NativeLuaBridge.class;
			Gson gson = new Gson();
			// Parsing into a raw HashMap leaves JSON numbers as Double and nested objects as Gson
			// maps, so handlers that cast to String need Lua to send numbers as strings.
			HashMap<String, Object> map =  gson.fromJson(strMap, new HashMap<String, Object>().getClass());
			// The lookup needs an exact HashMap parameter, so methods taking a String or nothing,
			// such as subscribeToTopic, cannot be reached this way.
			Method m = classz.getMethod(strFuncName,map.getClass());
			Log.i("NativeLuaBridge","exe");
			// Passing null as the receiver works because the handlers are static; void handlers
			// yield null here, which is returned as is.
			return (String)m.invoke(null, map);
		} catch (Exception e) {
			System.out.println("NativeLuaBridge:CallNativeFunction() error !!!!!, strFuncName:" + strFuncName);
			System.out.println("error info is:" + e.getMessage());
		}
		return "-1";
	}

	//获取当前版本号
	public static String getVersion(HashMap<String, Object> map) {
		return sActivity.getSysVersion();
	}

	public static String getMacAddress(HashMap<String, Object> map) {
		return sActivity.getLocalMacAddress();
	}
	public static String getBiosID(HashMap<String, Object> map) {
		return sActivity.getAndroidId();
	}
	public static String getCpuID(HashMap<String, Object> map) {
		// Returns the same value as getMachineName.
		return sActivity.getMobileModel();
	}
	public static String getHDID(HashMap<String, Object> map) {
		return sActivity.getDeviceId_2();
	}
	public static String getMachineName(HashMap<String, Object> map) {
		return sActivity.getMobileModel();
	}
	public static String getUUID(HashMap<String, Object> map) {
		return sActivity.getUUID();
	}
	/********************** 功能封装  
	 * @param map *********************************/
	public static String ScanQRCode(HashMap<String, Object> map){
		// Always shows a fixed message and reports "true" without scanning anything.
		AWActivity.ToShowToast("二维码扫描功能暂不支持");
		return "true";
	}

	public static String ChooseFace(HashMap<String, Object> map){
		AWActivity.ToSelectIcon();
		return "true";
	}

	public static void CBChooseFaceFinish(){
		// Sent with a null map, so Lua receives only nEventID 1.
		CallNativeEventListener(EVENT_ICON_SELECT_RETURN, null);
	}
	
	public static String ShowToast(HashMap<String, Object> map){
		// A missing key gives null; a non-string value throws ClassCastException, which
		// CallNativeFunction turns into "-1".
		String strMsg = (String)map.get("strMsg");
		AWActivity.ToShowToast(strMsg);
		return "true";
	}

	public static String StartPhoneShake(HashMap<String, Object> map){
		String strEnable = (String)map.get("strEnable");
		AWActivity.StartShake(strEnable);
		return "true";
	}

	public static  String GetAppVersion(HashMap<String, Object> map){
		return AWActivity.GetAppVersion();
	}

	public static  String getIsWeChatInstall(HashMap<String, Object> map){
		// Forwards the map to the module registered as wechat and returns whatever that module
		// answers.
		return 	m_pGeneralModule.callModuleFunc("wechat", "getIsWeChatInstall",map);
	}


	public static  String GetAppPakName(HashMap<String, Object> map){
		return AWActivity.getPakName();
	}
	
	public static String GetOperatorsID(HashMap<String, Object> map){
		return AWActivity.GetOperatorsID();
	}

	public static String GetOperatorsSubID(HashMap<String, Object> map){
		return AWActivity.GetOperatorsSubID();
	}
	
	public static String GetChannel(HashMap<String, Object> map){
		return AWActivity.GetChannel();
	}

	public static String GetSDKChannel(HashMap<String, Object> map){
		return AWActivity.GetSDKChannel();
	}
	
	public static String SaveImageToGallery(HashMap<String, Object> map){
		String strimg = (String)map.get("img");
		sActivity.saveImageToGallery(strimg);
		return "true";
	}
		
	/********************** 电池状态监听  
	 * @param nLevel *********************************/
	public static void BatteryChange(int nLevel){

		HashMap<String, Object> map = new HashMap<String, Object>();
		// The level is sent as a string, e.g. 80 becomes "80".
		map.put("strLevel", String.valueOf(nLevel));
		CallNativeEventListener(EVENT_BATTERY_CHANGE, map);
	}
	
	/********************** wifi状态监听  
	 * @param nType 
	 * @param nLevel *********************************/
	public static void WifiStateChange(int nLevel, int nType){
		// The argument order is level first, then network type, and both are sent as strings.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("strLevel", String.valueOf(nLevel));
		map.put("nType", String.valueOf(nType));
		CallNativeEventListener(EVENT_WIFI_STATE_CHANGE, map);
	}

	//游戏类型
	public static final int _compilation_sdktype = 1;

	public static String getSDKType(HashMap<String, Object> map){
		// Always returns "1".
		return String.valueOf(_compilation_sdktype);
	}

	/********************** 统计信息 umeng
	 * @return *********************************/
	public static String eventStatistics(HashMap<String, Object> map){
		// Forwards the whole map unchanged to the statistics module's onEvent; the three methods
		// below do the same for pay, login and signout.
		return m_pGeneralModule.callModuleFunc("umeng","onEvent",map);
	}

	public static String payStatistics(HashMap<String, Object> map){
		return m_pGeneralModule.callModuleFunc("umeng","pay",map);
	}

	public static String loginStatistics(HashMap<String, Object> map){
		return m_pGeneralModule.callModuleFunc("umeng","login",map);
	}

	public static String signoutStatistics(HashMap<String, Object> map){
		return m_pGeneralModule.callModuleFunc("umeng","signout",map);
	}

	/********************** 剪切板及设备状态
	 * @return *********************************/

	public static String setClipBoard(HashMap<String, Object> map){
		String str = (String)map.get("strName");
		deviceEX.setClipBoard(str);
		// An empty string means done; the handler has no failure result of its own.
		return "";
	}

	public static String getClipBoard(HashMap<String, Object> map){
		return deviceEX.getClipBoard();
	}

	public static String closeGetBattery(HashMap<String, Object> map){
		deviceEX.closeGetBattery();
		return "";
	}

	public static String startBatteryState(HashMap<String, Object> map){
		deviceEX.startBatteryState();
		return "";
	}

	public static String startGetNetState(HashMap<String, Object> map){
		
			// ctime must arrive as a digit string, because Integer.valueOf throws
			// NumberFormatException otherwise and a JSON number arrives as Double and fails the
			// cast.
			String ctime = (String)map.get("ctime");
			deviceEX.startGetNetState(Integer.valueOf(ctime));
			return "";
}
	
	public static String closeGetNetState(HashMap<String, Object> map){
		deviceEX.closeGetNetState();
		return "";
	}
	

	public static String setOrientation2(HashMap<String, Object> map){
		String strOrientation = (String)map.get("orientation");
		System.out.println("strFuncName: setOrientation2 "  + strOrientation);
		return AWActivity.setOrientation2(strOrientation);
	}
	
	public static String setOrientationLandscape(HashMap<String, Object> map){
		// Same body as setOrientation2; the orientation still comes from the map, not from the
		// method name.
		String strOrientation = (String)map.get("orientation");
		System.out.println("strFuncName: setOrientation2 "  + strOrientation);
		return AWActivity.setOrientation2(strOrientation);
	}
	
	/********************** 选择相册  
	 * @param strPicName *********************************/
	public static String openPhotoResult(String strPicName){
		HashMap<String, Object> map = new HashMap<String, Object>();
		// String.valueOf turns a null name into the text "null".
		map.put("picName", String.valueOf(strPicName));
		CallNativeEventListener(EVENT_OPEN_PHOTO_RETURN, map);
		return "";
	}
	
	
	public static String ToSelectPhoto(HashMap<String, Object> map){
		AWActivity.ToSelectPhoto();
		return "";
	}
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	
	
	//操作系统版本
	public static String getOsVer(HashMap<String, Object> map){
		return Build.VERSION.RELEASE;
	}
	//手机型号
	public static String getMoBlieModel(HashMap<String, Object> map){
		return Build.MODEL;
	}
	
	public static String getBrand(HashMap<String, Object> map){
		return Build.BRAND;
	}
	

	/**获取跳转唤醒应用的参数*/
	public static String getJumpParams(HashMap<String, Object> map){
		return AWActivity.getJumpParams();
	}
	/**清除跳转唤醒应用的参数*/
	public static String clearJumpParams(HashMap<String, Object> map){
		AWActivity.clearJumpParams();
		return "";
	}

	
	/***************	Bugly	***************/

	public static String buglySetUserId(HashMap<String, Object> map){

		// The ID goes to FireBase first, then the whole map goes to the bugly module's setUserId,
		// whose result is returned.
		setRecordExceptionUserID((String)map.get("strID"));
		return m_pGeneralModule.callModuleFunc("bugly","setUserId",map);
	}

	//SDK事件回调
	public static void CallSdkEventListener(final HashMap<String,Object> mapParam){
		// Posts the event to the GL thread instead of calling Lua on the caller's thread; mapParam
		// is final so the Runnable can capture it.
		sActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				CallNativeEventListener(EVENT_SKD_EVENT,mapParam);
			}
		});
	}

	//FireBase回调
	public static void CallFireBaseEventListener(final HashMap<String,Object> mapParam){
		sActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				CallNativeEventListener(EVENT_FIREBASE_EVENT,mapParam);
			}
		});
	}


	//=====================================================
	public static String startListenShake(HashMap<String, Object> map){
		String nGap = (String)map.get("nGap");
		// parseInt throws NumberFormatException for a missing or non-numeric nGap; the value is
		// handed on as an int.
		int ngap = Integer.parseInt(nGap);
		AWActivity.startListenShake(ngap);
		return "true";
	}

	public static String stopListenShake(HashMap<String, Object> map){

		AWActivity.stopListenShake();
		return "true";
	}

	public static String share2weixin(HashMap<String, Object> map){
		return "true";
	}

	public static String getOAID(HashMap<String, Object> map)
	{
		return AWActivity.getOAID();
	}

	public static String getGAID(HashMap<String, Object> map)
	{
		return AWActivity.getGAID();
	}

	public static void hideSplash(HashMap<String, Object> map)
	{
		// The method is void, so through CallNativeFunction Lua gets null back.
		AWActivity.hideSplash();
	}

	public static void CallShakePhoneEventListener(){
		sActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				// An empty map is sent, so Lua receives mapParam as {}.
				HashMap<String, Object> map = new HashMap<String, Object>();
				CallNativeEventListener(EVENT_SHAKE_PHONE,map);
			}
		});
	}

	public static void doSdkLogin(HashMap<String, Object> map)
	{
		sActivity.doSdkLogin();
	}


	//SDK切换账号
	public static void doSdkSwitchAccount(HashMap<String, Object> map)
	{
		sActivity.doSdkSwitchAccount();
	}

	//Sdk退出
	public static void doSdkQuit(HashMap<String, Object> map)
	{
		sActivity.doSdkQuit();
	}

	//Sdk自定义
	public static void doSdkCustom(HashMap<String, Object> map)
	{
		sActivity.doSdkCustom(map);
	}

	//Sdk充值
	public static void doSdkPay(HashMap<String, Object> map)
	{
		sActivity.doSdkPay(map);
	}



	//调用通用模块指定功能函数
	public static String callModuleFunc(HashMap<String, Object> map){
		// The routing keys stay in the map, so the target module receives them along with its own
		// arguments.
		String strModuleName = (String)map.get("strModuleName");
		String strFuncName =(String)map.get("strFuncName");
		return m_pGeneralModule.callModuleFunc(strModuleName, strFuncName, map);
	}

	//多点触摸功能
	public static String isMultipleTouchEnabled(HashMap<String, Object> map)
	{
		return String.valueOf(sActivity.getGLSurfaceView().isMultipleTouchEnabled());
	}

	public static void setMultipleTouchEnabled(HashMap<String, Object> map)
	{
		// Needs a JSON boolean; a missing key or a string value throws, and CallNativeFunction
		// then returns "-1".
		boolean isMultipleTouchEnabled = (Boolean)map.get("isMultipleTouchEnabled");
		sActivity.getGLSurfaceView().setMultipleTouchEnabled(isMultipleTouchEnabled);
	}

	//=========================	firebase	=====================
	public static void requestFireBaseToken()
	{
		// Called from onCreate, so a token request starts at startup.
		FireBase.getToken();
	}

	public static void subscribeToTopic(String strTopic)
	{
		FireBase.subscribeToTopic(strTopic);
	}

	public static void unsubscribeFromTopic(String strTopic)
	{
		FireBase.unsubscribeFromTopic(strTopic);
	}

	public static void setRecordExceptionUserID(String strId)
	{
		FireBase.setUserID(strId);
	}

	public static void recordException(String strError, String strStck)
	{
		FireBase.recordException(strError,strStck);
	}
	//把文本形式数据分享有wahtsAPP
	public static void shareTextToWhatsApp(final String msg){
		// The check and the intent run on the UI thread; the share uses ACTION_SEND limited to the
		// named package, and a toast is shown instead when that package is absent.
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isInstallWhatsApp = ActivityUtils.isAppInstall(sActivity,"com.whatsapp");
				if(isInstallWhatsApp)
				{
					final Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, msg);
					intent.setPackage("com.whatsapp");
					sActivity.startActivity(intent);
				}
				else
				{
					Toast.makeText(sActivity,"Need to install WhatsApp",Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	public static boolean checkAppInstalled(String pak){
		return ActivityUtils.isAppInstall(sActivity,pak);
	}

	public static String checkAppInstalledName(){
		PackageManager pManager = sActivity.getPackageManager();
		List<PackageInfo> packageInfos = pManager.getInstalledPackages(0);
		String result="";
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String pakname = packageInfos.get(i).packageName;
				result+=pakname+"@";
			}
		}
		return result;
	}

	public static String loadAppsall() {
		String result = "";
		PackageManager localPackageManager = sActivity.getPackageManager();
		List<ResolveInfo> mApps = localPackageManager.queryIntentActivities(
				new Intent(Intent.ACTION_MAIN,null), PackageManager.MATCH_ALL);
		// Queries activities answering ACTION_MAIN, so a package with several such activities is
		// appended once per activity.
		for (int i = 0; i < mApps.size(); i++) {
			ResolveInfo temp = mApps.get(i);
			String appname = temp.activityInfo.packageName;
			temp.activityInfo.loadLabel(localPackageManager);
			result+=appname+"@";
		}
		return result;
	}
}
