/*
 * Holds the module map built by ModuleConfig and passes each application and activity lifecycle
 * call to every module. It also routes calls between Lua and the modules: callModuleFunc looks up
 * a module by name and calls its callFunc, while module callbacks go back through the MoudleEvent
 * listener. The single instance is created when the class loads. setEventListener must be called
 * before CallCBEventListener, CallNativeLuaFunc or runOnGLThread, and onCreate must run before
 * getMainActivity, showToast or GetOperatorsID have an activity to use.
 */
package com.torvovio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ryg.chapter_2.generalmodule.R;

import java.util.HashMap;
import java.util.Iterator;

public class GeneralModuleManager{

	public static final int HANDLER_SHOWTOAST = 6;
    public static final int HANDLER_WECHATPAY = 7;

    /**
     * Eagerly created singleton, so the constructor builds all modules as soon as the class loads.
     */
    private static GeneralModuleManager	m_pInstance = new GeneralModuleManager();
	/**
	 * Being a HashMap, the order in which modules receive lifecycle calls is not defined.
	 */
	private HashMap<String,ModuleBase> m_mapModule = null;
	private MoudleEvent m_pEventListener = null;
	/**
	 * Static so that the static helpers can reach it; it stays null until onCreate.
	 */
	private static Activity m_pActivity = null;

	public static GeneralModuleManager getInstance(){
		return m_pInstance;
	}
	
	private GeneralModuleManager(){
		m_mapModule = ModuleConfig.newModules();
	}
	
	public void setEventListener(MoudleEvent listener){
		m_pEventListener = listener;
	}

	public void applicationOnCreate(Application application){
		Iterator<ModuleBase> iter = m_mapModule.values().iterator();
	    while(iter.hasNext()){
	    	ModuleBase tmp = iter.next();
	    	tmp.applicationOnCreate(application);
	    }	
	}
    public void onCreate(Activity mainActivity){
    	// The activity is stored before the modules' onCreate runs, so modules can already use
    	// getMainActivity there.
    	m_pActivity = mainActivity;

    	Iterator<ModuleBase> iter = m_mapModule.values().iterator();
	    while(iter.hasNext()){
	    	ModuleBase tmp = iter.next();
	    	tmp.onCreate();
	    }
    }
    
    public void onResume(){
    	Iterator<ModuleBase> iter = m_mapModule.values().iterator();
	    while(iter.hasNext()){
	    	ModuleBase tmp = iter.next();
	    	tmp.onResume();
	    }
    }
    
    public void onPause(){
    	Iterator<ModuleBase> iter = m_mapModule.values().iterator();
	    while(iter.hasNext()){
	    	ModuleBase tmp = iter.next();
	    	tmp.onPause();
	    }
    }
    
    public void onStop(){
    	Iterator<ModuleBase> iter = m_mapModule.values().iterator();
	    while(iter.hasNext()){
	    	ModuleBase tmp = iter.next();
	    	tmp.onStop();
	    }
    }
    
    public void onRestart(){
    	Iterator<ModuleBase> iter = m_mapModule.values().iterator();
	    while(iter.hasNext()){
	    	ModuleBase tmp = iter.next();
	    	tmp.onRestart();
	    }
    }
    public void onNewIntent(Intent intent){
    	Iterator<ModuleBase> iter = m_mapModule.values().iterator();
	    while(iter.hasNext()){
	    	ModuleBase tmp = iter.next();
	    	tmp.onNewIntent(intent);
	    }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	Iterator<ModuleBase> iter = m_mapModule.values().iterator();
	    while(iter.hasNext()){
	    	ModuleBase tmp = iter.next();
	    	tmp.onActivityResult(requestCode, resultCode, data);
	    }
    }
    
    /**
     * 接管下event回调，很多module都要与原生直接交互，回调的内容较多,通过bundle 交互 
     */
    public void CallCBEventListener(String moduleName, HashMap<String,Object> bundle)
    {
    	m_pEventListener.EventListener(moduleName, bundle);
    }

    /** 直接调用cocos引擎的函数
     * 
     * @param moduleName cocos中的一个模块名称
     */
    public void CallNativeLuaFunc(String moduleName, HashMap<String,Object> bundle)
    {
    	m_pEventListener.CallNativeLuaFunc(moduleName, bundle);
    } 

    public void runOnGLThread(Runnable runnable)
    {
    	m_pEventListener.runOnGLThread(runnable);
    }

    public static Activity getMainActivity(){
    	return m_pActivity;
    }
    /**
     * The text is posted through mHandler, so the toast is shown on that handler's thread, with
     * the main activity as its context.
     */
    public static void showToast(String text){
    	Message msg = new Message();
    	msg.what = HANDLER_SHOWTOAST;
    	msg.obj = text;
    	mHandler.sendMessage(msg);
    }
    /**
     * Returns "0" when no activity is set yet or the OPERATORSID string cannot be read.
     */
    public static String GetOperatorsID(){
    	try {
    		return m_pActivity.getString(R.string.OPERATORSID);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return "0";
    }
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that loads this
     * class, and that thread must have one.
     */
    @SuppressLint("HandlerLeak")
	private static Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOWTOAST:
				Toast.makeText(GeneralModuleManager.m_pActivity, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns "-1" for an unknown module and otherwise whatever the module's callFunc returns; the
	 * base callFunc also returns "-1", so "-1" alone does not show which lookup failed.
	 */
	public String callModuleFunc(String moduleName,String funName, HashMap<String,Object> bundle){

		ModuleBase module = m_mapModule.get(moduleName);
		if (module == null) {
			System.out.println("error GeneralModuleManager:callModuleFunc() didn't find the module:" + moduleName);
			return "-1";
		}
		return module.callFunc(funName, bundle);
	}

}
