/*
 * Base class for the feature modules managed by GeneralModuleManager. Every lifecycle hook is a
 * no-op for subclasses to override, and callFunc answers "-1" unless overridden. Its static
 * helpers forward to the manager singleton, so calls to Lua, toasts and work on the GL thread all
 * depend on the manager having its listener and activity set. fireEvent wraps a module's event
 * with its registered name before handing it to the manager.
 */
package com.torvovio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class ModuleBase {

	// 添加相关执行周期方法,用于子类在主程序执行周期做一些动作;
	private String moduleName = "";
	
    /**
     * Returns this so ModuleConfig can chain it onto construction; the name set here is what
     * fireEvent reports.
     */
    public ModuleBase initModuleName(String name){
    	moduleName = name;
    	return this;
    }
	
	public void applicationOnCreate(Application application){

	}
	public void onCreate(){

	}
	public String callFunc(String funName, HashMap<String,Object> bundle){
		System.out.println("error ModuleBase:callFunc() didn't find the function:" + funName);
		return "-1";
	}
	
	/** 模块回调给cocos中回调时的名称
	 * 
	 * @param moduleName cocos中的一个模块名称
	 */
	public void CallNativeLuaFunc(String moduleName, HashMap<String,Object> bundle)
    {
    	GeneralModuleManager.getInstance().CallNativeLuaFunc(moduleName, bundle);
    } 

    public void onResume(){

    }
    public void onPause(){
    	
    }
    public void onStop(){
    	
    }
    public void onRestart(){
    	
    }
    public void onNewIntent(Intent intent){

    }
    /**
     * 回调事件 
     */
    public void fireEvent(String event,HashMap<String,Object> bundle){
    	// For example, module "facebook" calling fireEvent("login", b) sends {moduleName:
    	// facebook, eventName: login, param: b} under the name "module".
    	HashMap<String,Object> eventInfo = new HashMap<String,Object>();
    	eventInfo.put("moduleName", moduleName);
    	eventInfo.put("eventName", event);
    	eventInfo.put("param", bundle);
    	CallCBEventListener("module",eventInfo);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
    /**
     * 接管下event回调，很多module都要与原生直接交互，回调的内容较多,通过bundle 交互 
     */
    public static void CallCBEventListener(String moduleName, HashMap<String,Object> bundle)
    {
    	GeneralModuleManager.getInstance().CallCBEventListener(moduleName, bundle);
    }
    
    public static Activity getMainActivity(){
    	return GeneralModuleManager.getMainActivity();
    }
	public static void showToast(String text) { GeneralModuleManager.showToast(text);}
	public static String GetOperatorsID(){ return GeneralModuleManager.GetOperatorsID();}
	public static void runOnGLThread(Runnable runnable){ GeneralModuleManager.getInstance().runOnGLThread(runnable);}

	/**
	 * Bundle.getString gives null when the key is absent or its value is not a string; "" comes
	 * only when the lookup throws, such as when the app has no meta-data bundle.
	 */
	protected String GetMetaData(String metaKey) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = getMainActivity().getPackageManager()
					.getApplicationInfo(getMainActivity().getPackageName(), PackageManager.GET_META_DATA);
			return appInfo.metaData.getString(metaKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Same as above, but usable from applicationOnCreate, before any activity exists.
	 */
	protected String GetMetaData(Application application,String metaKey) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = application.getPackageManager()
					.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
			return appInfo.metaData.getString(metaKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Returns null when the package lookup fails.
	 */
	protected PackageInfo getPackageInfo(Context context){
		PackageInfo info = null;
		try{
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch(Exception e){
			e.printStackTrace();
		}
				
		return info;
	}
	
	protected String GetAppVersion(){
		PackageInfo packageInfo = getPackageInfo(getMainActivity()); 
		return packageInfo.versionName;
	}
	
}
