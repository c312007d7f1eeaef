/*
 * Connects the Adjust attribution SDK to the host module system. onCreate builds a production
 * config from the ADJUST_APP_TOKEN string resource, with verbose logging and this object as the
 * deeplink listener. It then starts the SDK and hands it the launching intent's data URI, and
 * onNewIntent, onResume and onPause keep forwarding intents and lifecycle changes after that.
 * callFunc maps string names to wrappers that read String values from the parameter map and call
 * the static Adjust API. Only getAdid sends data back, and it does so through CallCBEventListener
 * rather than through the return value. onCreate must run first, because it sets mActivity.
 */
package com.torvovio.adjust;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.torvovio.ModuleBase;
import com.ryg.chapter_2.generalmodule.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleAdjust extends ModuleBase implements OnDeeplinkResponseListener{

    /**
     * Set from getMainActivity in onCreate and null before that; onNewIntent reads it, so it
     * depends on onCreate having run.
     */
    public Activity mActivity=null;
    /**
     * Event name under which getAdid hands its reply to CallCBEventListener.
     */
    private final static String CBEvent =  "adjust";


    public ModuleAdjust() {
        super();
    }

    public void onCreate() {
            super.onCreate();
            mActivity = getMainActivity();
            AdjustConfig config;
            String app_token = mActivity.getString(R.string.ADJUST_APP_TOKEN);
            config = new AdjustConfig(mActivity, app_token, AdjustConfig.ENVIRONMENT_PRODUCTION);
            config.setLogLevel(LogLevel.VERBOSE);

            // The listener is set on the config before Adjust.onCreate receives that config, so
            // deeplink responses reach launchReceivedDeeplink.
            config.setOnDeeplinkResponseListener(this);
            Adjust.onCreate(config);
            // For a plain launch the intent carries no data, and null is passed on unchanged.
            Adjust.appWillOpenUrl(mActivity.getIntent().getData(), mActivity.getApplicationContext());
    }

    @Override
    public String callFunc(String strFuncName, HashMap<String,Object> mapParam){
            System.out.println("ModuleAdjust:callFunc() strFuncName:"+ strFuncName);

            // Names match exactly and are case-sensitive. Each known name returns "true" even when
            // its wrapper caught an exception, and an unknown name returns "-1".
            if (strFuncName.equals("addSessionCallbackParameter"))
            {
                this.addSessionCallbackParameter(mapParam);
                return "true";
            }
            else if (strFuncName.equals("removeSessionCallbackParameter"))
            {
                this.removeSessionCallbackParameter(mapParam);
                return "true";
            }
            else if (strFuncName.equals("resetSessionCallbackParameters"))
            {
                this.resetSessionCallbackParameters(mapParam);
                return "true";
            }
            else if (strFuncName.equals("getAdid"))
            {
                // The ADID itself goes out through the callback; the "true" returned here only
                // confirms the dispatch.
                this.getAdid();
                return "true";
            }
            else if (strFuncName.equals("event"))
            {
                this.event(mapParam);
                return "true";
            }
            else
            {
                System.out.println("ModuleAppsflyer:callFunc() didn't find the function:"+ strFuncName);
                return "-1";
            }
    }

    public void addSessionCallbackParameter(HashMap<String, Object> mapParam)
    {

        try{
                // Both values must be Strings. Any other type throws ClassCastException, which is
                // printed, and nothing is added. A missing key passes null to Adjust.
                final String key = (String)mapParam.get("key");
                final  String value = (String)mapParam.get("value");
                Adjust.addSessionCallbackParameter(key, value);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
    }




    public void removeSessionCallbackParameter(HashMap<String, Object> mapParam)
    {

        try{
            String key = (String)mapParam.get("key");
            Adjust.removeSessionCallbackParameter(key);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void resetSessionCallbackParameters(HashMap<String, Object> mapParam)
    {

        try{
            // Clears every session parameter at once; mapParam is not read.
            Adjust.resetSessionCallbackParameters();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void getAdid(  )
    {

        HashMap<String, Object> mapParam= new HashMap<String, Object>();
        // The "methon" entry tells the CBEvent listener which call this reply answers.
        mapParam.put("methon","getAdid");
        mapParam.put("adid",Adjust.getAdid());
        CallCBEventListener(CBEvent,mapParam);
    }

    public void event(HashMap<String, Object> mapParam)
    {

        try{
            String tokenID = (String)mapParam.get("eventToken");
            String strCurrency = (String)mapParam.get("currency");
            String orderID = (String)mapParam.get("orderId");
            String callbackId = (String)mapParam.get("callbackId");
            String callbackStr = (String)mapParam.get("callbackStr");
            AdjustEvent adjustEvent = new AdjustEvent(tokenID);
            // Revenue is read only when a currency is given. For example, currency "EUR" with
            // revenue "2.50" gives setRevenue(2.5, "EUR"). A currency without a revenue makes
            // parseDouble throw, and the outer catch then drops the whole event.
            if(strCurrency!=null) {
                String strRevenue = (String)mapParam.get("revenue");
                adjustEvent.setRevenue(Double.parseDouble(strRevenue), strCurrency);
            }
            if(orderID!=null)
                adjustEvent.setOrderId(orderID);
            if(callbackId!=null)
            {
                adjustEvent.setCallbackId(callbackId);
            }
            if(callbackStr!=null)
            {
                // callbackStr must be JSON object text such as {"level":"3"}. A number or boolean
                // value, for example 3, is passed on as its text, "3".
                JSONObject callbackParams = new JSONObject(callbackStr);
                Iterator<String> keys = callbackParams.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A value that fails getString is skipped on its own, and the remaining keys
                    // are still added.
                    try{
                        String value = callbackParams.getString(key);


                        System.out.println("callback Key = " + key + ", Value = " + value);

                        adjustEvent.addCallbackParameter(key,value);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }
            // Reached only if every step above succeeded; a bad cast, a bad number or malformed
            // JSON text skips tracking.
            Adjust.trackEvent(adjustEvent);
            System.out.println("Adjust event end");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean launchReceivedDeeplink(Uri deeplink) {
        // Returning true for every deeplink lets the SDK go on to open it.
        return true;
    }

    public void onNewIntent (Intent intent){
        // Forwards the data URIs of intents that arrive while the app is already running.
        Adjust.appWillOpenUrl(intent.getData(), mActivity.getApplicationContext());
    }

    @Override
    public void onResume() {
        // onResume and onPause forward the host's lifecycle calls straight to the SDK.
        Adjust.onResume();
    }
    @Override
    public void onPause() {
        Adjust.onPause();
    }
}
