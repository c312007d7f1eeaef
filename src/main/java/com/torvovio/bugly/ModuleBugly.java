/*
 * Starts crash reporting in onCreate from three resources: the app id, the channel and a debug
 * flag. The channel is also set on a UserStrategy, which is passed to initCrashReport. callFunc
 * routes three names: setUserId tags later reports, postLuaException files a script error with its
 * stack, and test sends two values back to a script function named in the map through
 * runOnGLThread. Unknown names return "-1".
 */
package com.torvovio.bugly;

import android.content.Context;
import android.util.Log;

import com.torvovio.ModuleBase;
import com.ryg.chapter_2.generalmodule.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

public class ModuleBugly extends ModuleBase {


	public void onCreate() {
		super.onCreate();

		// The application context is used for the resources, the strategy and the init call, not
		// the activity itself.
		Context context = getMainActivity().getApplicationContext();
		String bugly_appid = context.getString( R.string.BUGLY_APPID );
		String bugly_channel = context.getString( R.string.BUGLY_APP_CHANNEL );
		boolean bugly_enable_debug = context.getResources().getBoolean( R.bool.BUGLY_ENABLE_DEBUG);



		CrashReport.UserStrategy strategy=new CrashReport.UserStrategy(context);
		strategy.setAppChannel(bugly_channel);

		CrashReport.initCrashReport(context, bugly_appid, bugly_enable_debug,strategy );
	}

	@Override
	public String callFunc(String strFuncName, HashMap<String,Object> mapParam){

		// A null strFuncName throws here. Each matched branch returns its own handler's result.
		if (strFuncName.equals("setUserId"))
			return setUserId(mapParam);
		else if (strFuncName.equals("postLuaException"))
			return postLuaException(mapParam);
		else if (strFuncName.equals("test"))
			return test(mapParam);

		else
		{
			System.out.println("ModuleBugly:callFunc() didn't find the function:"+ strFuncName);
			return "-1";
		}
	}

	private String setUserId( HashMap<String,Object> mapParam )
	{
		String strID=(String)mapParam.get("strID");

		CrashReport.setUserId(strID );


		return "true";
	}

	private String postLuaException( HashMap<String,Object> mapParam )
	{
		final String strError=(String)mapParam.get("strError");
		final String strStack=(String)mapParam.get("strStack");

		// Posted with the fixed values 6 and "lua error" ahead of the message and stack, and with
		// no extra map.
		CrashReport.postException(  6,"lua error", strError, strStack, null);

		return "true";
	}

	private String test( HashMap<String,Object> mapParam )
	{
		Log.i( "nFucID", "----------- start -----------" );

		// The "nFuncID" key names the script function that receives par1 and par2 back.
		final String nFucID=(String)mapParam.get("nFuncID");

		final String strError=(String)mapParam.get("par1");
		final String strStack=(String)mapParam.get("par2");

		Log.i( "nFucID", "------------" + nFucID + "-----------" );


		// The Runnable captures only the final locals, so it builds its reply without reading
		// mapParam again.
		runOnGLThread( new Runnable() {
			@Override
			public void run() {

				HashMap<String, Object> tempMap = new HashMap<String,Object>();
				tempMap.put( "par1", strError );
				tempMap.put( "par2", strStack );
				CallNativeLuaFunc(nFucID, tempMap);
			}
		} );


		return "true";
	}

}
