/*
 * Covers the battery, network signal and shake reporting that Lua starts and stops through call().
 * Inputs are fed through Robolectric: battery broadcasts, shadowed connectivity, Wi-Fi and
 * telephony services, and accelerometer events sent to the registered listeners. Each feature
 * reports into its own list, events(3), events(2) or events(10), whose entries carry fields such
 * as strLevel and nType. Each stop call must end further reports.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

/** Jobs 10 (battery), 11 (signal) and 14 (shake). */
@RunWith(RobolectricTestRunner.class)
public class SensorJobsTest extends LaunchedApp {

    /**
     * Sends a battery-changed broadcast with the given level and scale, then runs idle() so the
     * receiver's report is recorded.
     */
    private void battery(int level, int scale) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        idle();
    }

    @Test
    public void batteryLevelReachesLuaAsAPercentageUntilClosed() {
        // The level is reported as a percentage of the scale, so 45 of 50 gives "90". A reading of
        // -1 over -1 is reported as "100".
        call("startBatteryState", "{}");
        battery(45, 50);
        battery(-1, -1);
        assertEquals("90", events(3).get(0).get("strLevel").getAsString());
        assertEquals("100", events(3).get(1).get("strLevel").getAsString());
        // After closeGetBattery no further broadcast is reported, so the third one leaves two
        // entries.
        call("closeGetBattery", "{}");
        battery(10, 100);
        assertEquals(2, events(3).size());
    }

    /**
     * Makes Wi-Fi the active connected network and sets the RSSI that the Wi-Fi manager returns.
     */
    private void wifi(int rssi) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void wifiSignalIsPolledAsBarsWithTypeOne() throws Exception {
        // Pairs of RSSI and expected bars, covering every step from 4 bars down to 0.
        int[][] rssiToBars = {{-75, 3}, {-50, 4}, {-85, 2}, {-95, 1}, {-110, 0}};
        for (int[] pair : rssiToBars) {
            wifi(pair[0]);
            int before = events(2).size();
            // Polling starts with ctime 1, and waitFor holds until an entry appears beyond the
            // count taken before. Closing right after keeps reports for one RSSI out of the next
            // round.
            call("startGetNetState", "{\"ctime\":\"1\"}");
            waitFor(() -> events(2).size() > before);
            call("closeGetNetState", "{}");
            assertEquals(String.valueOf(pair[1]), events(2).get(before).get("strLevel").getAsString());
            assertEquals("1", events(2).get(before).get("nType").getAsString());
        }
    }

    @Test
    public void mobileSignalOfAnUnlistedOperatorIsReportedAsItsBarsWithTypeTwo() {
        // Mobile reporting needs READ_PHONE_STATE, and the active network is made a connected UMTS
        // mobile link.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        shadowOf(telephony).setSimOperator("310260");
        call("startGetNetState", "{\"ctime\":\"5\"}");
        // The strength is set after polling has started, and idle() lets it be reported. A WCDMA
        // RSSI of -100 gives 2 bars, reported with nType 2, where Wi-Fi uses 1.
        shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
                new CellSignalStrengthWcdma(-100, 99, -108, -10), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
                new CellSignalStrengthNr()));
        idle();
        call("closeGetNetState", "{}");
        assertEquals("2", events(2).get(events(2).size() - 1).get("strLevel").getAsString());
        assertEquals("2", events(2).get(events(2).size() - 1).get("nType").getAsString());
    }

    @Test
    public void shakeIsReportedWhenAWindowsAverageSpeedIsHighEnough() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the sensor manager before startListenShake so there is a
        // sensor for the listener to register on.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        call("startListenShake", "{\"nGap\":\"50\"}");
        // The still set moves at most 0.1 on any axis and must report nothing. The shaken set
        // jumps 8 on x, then 16 on x and 6 on y, and must report exactly one shake. Samples are 30
        // ms apart with real nanosecond timestamps, against an nGap of 50.
        float[][] still = {{0, 0, 9.8f}, {0.1f, 0, 9.8f}, {0.1f, 0.1f, 9.8f}};
        float[][] shaken = {{0, 0, 9.8f}, {8, 0, 9.8f}, {-8, 6, 9.8f}};
        for (float[][] moves : new float[][][]{still, shaken}) {
            for (float[] values : moves) {
                Thread.sleep(30);
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(values).setTimestamp(System.nanoTime()).build());
            }
            idle();
            // Counts are cumulative: the still set leaves 0 entries and the shaken set brings the
            // total to 1.
            assertEquals(moves == shaken ? 1 : 0, events(10).size());
        }
        // Stopping must unregister the listener, leaving none on the sensor manager.
        call("stopListenShake", "{}");
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
