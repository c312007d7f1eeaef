/*
 * Device helpers for the game: clipboard access, battery percentage, and Wi-Fi or cellular signal
 * strength reported to Lua as bars from 0 to 4. init must run first, because the methods reach the
 * system through the stored activity. startGetNetState picks a monitor by the current network
 * type: a Timer that polls Wi-Fi RSSI, or a PhoneStateListener for cellular signal. Each monitor
 * posts its level to the GL thread through NativeLuaBridge.WifiStateChange and stops itself when
 * the network type no longer matches. The battery receiver posts percentages through
 * NativeLuaBridge.BatteryChange. All state is static and shared, and flags guard the start and
 * close methods.
 */
package org.cocos2dx.extension;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lua.AWActivity;
import org.cocos2dx.lua.NativeLuaBridge;

public class deviceEX {

	private static final int netStateEventID = -4994;
	private static final int wifiStateEventID = -4995;

	/**
	 * Set by init; the other methods dereference it, so calling them before init throws
	 * NullPointerException.
	 */
	private static Cocos2dxActivity s_instance;
	public static String tempStr = "";

	private static IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	public static BroadcastReceiver batteryLevelRcvr = null;
	private static Intent intent = null;
	/**
	 * Last computed battery percentage; it is 100 until the first broadcast arrives, or when the
	 * broadcast's extras are missing.
	 */
	private static int batteryLevel = 100;

	public static int Powerscale = 0;
	public static void init(Cocos2dxActivity activity){
		deviceEX.s_instance = activity;
	}

	public static void setClipBoard(final String strName){
		// Empty or whitespace-only text is ignored; a null argument throws here.
		if(strName.trim().equals("")){
			return;
		}

		// The clipboard write and the Toast run on the UI thread, so this method can be called
		// from any thread.
		s_instance.runOnUiThread(new Runnable() {
			public void run() {
				// Nothing happens unless the API level is above Honeycomb: no copy and no toast.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) s_instance.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("label", strName);
					clipboard.setPrimaryClip(clip);
					Toast.makeText(s_instance, "Successfully copied", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static String getClipBoard(){
		// Returns the first clip item's text. It returns an empty string whenever a step throws,
		// so a missing clipboard service, no primary clip, an empty clip or an item without text
		// all end in the catch.
		try{
			// Gives the calling thread, such as the GL thread, a Looper in case the clipboard
			// service needs one to create a Handler.
			if(Looper.myLooper() == null){
				Looper.prepare();
			}
			ClipboardManager clipboardManager = (ClipboardManager) s_instance.getSystemService(Context.CLIPBOARD_SERVICE);
			if(null == clipboardManager){
				Log.i("cp","clipboardManager==null");
				tempStr = "";
			}

			ClipData clipboarddata = clipboardManager.getPrimaryClip();
			/// 读取剪贴板的内容
			if(clipboarddata.getItemAt(0)!=null){
				System.out.println("getClipBoard getItemAt:" );
				tempStr = clipboarddata.getItemAt(0).getText().toString();
			}

			System.out.println("getClipBoard getClipBoardgetClipBoard11112:" + tempStr);

			if(tempStr!=null){
				return tempStr;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 关闭wifi信号检测 .
	 */
	private static boolean isStartTime = false;
	/**
	 * Cancelling a Timer or TimerTask is final, so both are dropped and startGetWifiState builds
	 * new ones on the next start. It is synchronized with startGetWifiState, so a start and a
	 * close cannot interleave.
	 */
	public static synchronized void closeGetWiFiState(){

		if(isStartTime) {
			if(timer != null) {
				timer.cancel();
				timer = null;
			}

			// 定时器销毁
			if(task!= null) {
				task.cancel();
				task = null;
			}
			isStartTime = false;
		}
	}
	/**
	 * wifi
	 */

	private static String netType = null;
	/**
	 * Type codes passed as the second argument of WifiStateChange: 1 for Wi-Fi, 2 for mobile.
	 */
	private static int nWifi = 1;
	private static int nMob = 2;

	/**
	 * During a cellular callback this holds the raw dBm first, then the 0 to 4 bar count that is
	 * reported.
	 */
	private static int singnalLevel = 0;
	private static WifiManager wifiManager = null;
	private static WifiInfo wifiInfo = null;
	private static int wifiLevel = 4;
	private static TimerTask task = null;
	private static Timer timer = null;
	public static synchronized void startGetWifiState(final int seconds){

		if(wifiManager == null){
			wifiManager = (WifiManager) s_instance.getApplicationContext()
					.getSystemService(
							Context.WIFI_SERVICE);
		}

		if(timer == null){
			// 定时器
			timer = new Timer();
		}

		if(task == null){
			// wifi检测任务
			task = new TimerTask() {
				@Override
				public void run() {
					if (wifiManager != null) {
						wifiInfo = wifiManager.getConnectionInfo();
						int rssi = wifiInfo.getRssi();
						Log.e("sdk", "LEVEL: " + rssi);
						// RSSI buckets: -60 gives 4, -75 gives 3, -85 gives 2 and -95 gives 1; a
						// value below -100 or above 0 gives 0.
						if (rssi <= 0 && rssi >= -70) {
							wifiLevel = 4;
						} else if (rssi < -70 && rssi >= -80) {
							wifiLevel = 3;
						} else if (rssi < -80 && rssi >= -90) {
							wifiLevel = 2;
						} else if (rssi < -90 && rssi >= -100) {
							wifiLevel = 1;
						} else {
							wifiLevel = 0;
						}

						String type = GetNetworkType();
						// The identity comparison matches because GetNetworkType returns the
						// literal "WIFI". Once the device leaves Wi-Fi, the poll cancels itself
						// from inside its own task and posts nothing.
						if(type != "WIFI"){
							closeGetWiFiState();
							return;
						}

						// The Lua bridge call is queued onto the GL thread instead of running on
						// the Timer thread.
						Cocos2dxGLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
						glView.queueEvent(new Runnable() {
							@Override
							public void run() {
								NativeLuaBridge.WifiStateChange(wifiLevel,nWifi);
							}
						});
					}
				}
			};
		}

		// Scheduling happens once per start; later calls do nothing until closeGetWiFiState clears
		// isStartTime.
		if((!isStartTime) && (timer != null) && (task != null)) {
			// The period is seconds * 1000 ms and the first run is immediate, so 5 gives a poll
			// every 5000 ms. With 0 nothing is scheduled, yet isStartTime is still set, so polling
			// stays off until closed. A negative value makes schedule throw
			// IllegalArgumentException.
			if (seconds != 0) {
				// 开始检测任务
				timer.schedule(task, 0, seconds * 1000);
			}

			isStartTime = true;
		}
	}

    /**
     * Unregisters only when registered, and drops the receiver, so startBatteryState creates and
     * registers a new one.
     */
    public static void closeGetBattery(){
        if(batteryLevelRcvr!= null && isRegister) {
            s_instance.unregisterReceiver(batteryLevelRcvr);
            batteryLevelRcvr = null;
            isRegister = false;
        }
    }

	/**
	 * 电池
	 */


	private static boolean isRegister = false;
	public static int Powerlevel;

	/**
	 * Battery changes are a sticky broadcast, so registering delivers the current level at once
	 * and onReceive posts it to Lua right away.
	 */
	public static void startBatteryState(){
        if(batteryLevelRcvr == null){
            batteryLevelRcvr = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    if (level >= 0 && scale > 0) {
                        // Integer division gives a percentage, so level 3 of scale 5 gives 60; a
                        // missing level or scale gives 100.
                        batteryLevel = (level * 100) / scale;
                    } else {
                        batteryLevel = 100;
                    }

                    Cocos2dxGLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
                    glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            NativeLuaBridge.BatteryChange(deviceEX.batteryLevel);
                        }
                    });
                }
            };
        }

        // isRegister keeps repeated starts from registering the same receiver twice.
        if((!isRegister)&&(batteryLevelRcvr!= null)){
            s_instance.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
            isRegister = true;
        }
	}

	private static TelephonyManager tm= null;
	private static PhoneStateListener mylistener = null;
	/**
	 * A PhoneStateListener binds to the Looper of the thread that creates it, which is why
	 * startGetNetState calls this on the UI thread. Each signal-strength change then recomputes
	 * and posts the bar count.
	 */
	public static void getCurrentNetDBM(Context context) {

		if(tm == null){
			tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}

		if(mylistener == null){
			mylistener = new PhoneStateListener() {
				@Override
				public void onSignalStrengthsChanged(SignalStrength signalStrength) {
					super.onSignalStrengthsChanged(signalStrength);
					String signalInfo = signalStrength.toString();
					String[] params = signalInfo.split(" ");
					// checkSelfPermission returns true when the permission is missing; the level
					// is then set to 0, a request is queued and no event is posted.
					if (requestPermissionsQueue.checkSelfPermission(s_instance, Manifest.permission.READ_PHONE_STATE)) {
						singnalLevel = 0;
						requestPermissionsQueue.requestPermissions(s_instance, new String[]{Manifest.permission.READ_PHONE_STATE},AWActivity.REQUEST_READ_PHONE_STATE);
						return;
					} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {// 4g
						singnalLevel = getDbm(signalStrength);
					} else if(tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0 || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A ||
							tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_B || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA ||
							tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EHRPD ||
							tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA ||
							tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP) {
						// For these 3G types the SIM operator code picks the dBm source: the three
						// listed codes use the EVDO reading and others use getDbm. A null operator
						// leaves singnalLevel at its value from the previous callback.
						String ope = tm.getSimOperator();
						if (ope != null) {
							if (ope.equals("46003") || ope.equals("46005") || ope.equals("46011")) {
								// 中国电信
								singnalLevel = signalStrength.getEvdoDbm();
							} else {
								// 中国移动、中国联通 and every other operator
								singnalLevel = getDbm(signalStrength);
							}
						}
					} else {
						// Converts the GSM signal from ASU to dBm; ASU 5 gives 5 * 2 - 113 = -103.
						singnalLevel = signalStrength.getGsmSignalStrength() * 2 - 113;
					}

					// dBm buckets: -90 gives 4, -100 gives 3, -108 gives 2, -115 gives 1 and -125
					// gives 0.
					if (singnalLevel >= -97) {
						singnalLevel = 4;
					} else if (singnalLevel < -97 && singnalLevel >= -105) {
						singnalLevel = 3;
					} else if (singnalLevel < -105 && singnalLevel >= -110) {
						singnalLevel = 2;
					} else if (singnalLevel < -110 && singnalLevel >= -120) {
						singnalLevel = 1;
					} else {
						singnalLevel = 0;
					}

					String type = GetNetworkType();
					// On Wi-Fi, or with no network, the cellular listener unregisters itself and
					// posts nothing.
					if(type == "WIFI" || type == ""){
						closeNetStateListener();
						return;
					}

					Cocos2dxGLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
					glView.queueEvent(new Runnable() {
						@Override
						public void run() {
							NativeLuaBridge.WifiStateChange(singnalLevel,nMob);
						}
					});
				}

				@Override
				public void onServiceStateChanged(ServiceState serviceState) {
					super.onServiceStateChanged(serviceState);
				}
			};
		}

		if(tm != null && mylistener != null){
			tm.listen(mylistener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}

	}

	/**
	 * The dBm of the network in use. getDbm is looked up by reflection. A failure gives 0, which
	 * passes the >= -97 test and reports 4 bars.
	 */
	private static int getDbm(SignalStrength signalStrength) {
		try {
			Method method = signalStrength.getClass().getMethod("getDbm");

			return (int) method
					.invoke(signalStrength);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Stops callbacks with LISTEN_NONE on the UI thread but keeps tm and mylistener, so
	 * getCurrentNetDBM can register the same listener again.
	 */
	public static void closeNetStateListener(){
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mylistener != null && tm != null){
					tm.listen(mylistener, PhoneStateListener.LISTEN_NONE);
				}
			}
		});

	}

	/**
	 * 获取当前网络类型
	 *
	 * @return "WIFI"、"2G"、"3G"、"4G" 或子类型名称；没有网络时为空串
	 */
	public static String GetNetworkType() {
		ConnectivityManager connMgr = (ConnectivityManager) s_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		String strNetworkType = "";

		// Only a connected active network counts; otherwise the result stays empty, which callers
		// treat as no network.
		if (info != null && info.isConnected()) {

			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "WIFI";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				String _strSubTypeName = info.getSubtypeName();

				switch (info.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						strNetworkType = "2G";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						strNetworkType = "3G";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						strNetworkType = "4G";
						break;
					default:
						// Other subtypes are matched by these names, ignoring case. Any other name
						// is returned as is, so callers can see values beyond the four listed.
						if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") || _strSubTypeName.equalsIgnoreCase("WCDMA") || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
							strNetworkType = "3G";
						} else {
							strNetworkType = _strSubTypeName;
						}

						break;
				}
			}
		}

		return strNetworkType;
	}


	/**
	 * Picks the monitor from the network type at the moment of the call; with no network nothing
	 * starts.
	 */
	public static void startGetNetState(final int seconds){
		netType = GetNetworkType();
		if(netType == "WIFI"){
			startGetWifiState(seconds);
		} else if(netType != "") {
			deviceEX.s_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getCurrentNetDBM(s_instance);
				}
			});
		}
	}

	/**
	 * Stops the monitor that matches the current network type, not the one chosen at start.
	 */
	public static void closeGetNetState(){
		netType = GetNetworkType();
		if(netType == "WIFI"){
			closeGetWiFiState();
		} else if(netType != "") {
			closeNetStateListener();
		}
	}
}
