/*
 * Stand-in for the publisher's card SDK. It keeps the channel and game uid, gives common info with
 * a gaid made once per install, says location permission is needed while it isn't granted, opens
 * its web pages and shares through the system. Its check is a gate that this stand-in always
 * refuses. The pushes a real SDK receives (actions, share UI config, push clicks) come in through
 * onAction, onShareUIResUpdate and onPushClicked, which hand them to the registered listeners.
 */
package com.android.cardsdk.sdklib;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.cardsdk.sdklib.check.LControlListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK {
    private static Application sApplication = null;
    private static String sChannel = "";
    private static String sGameUid = "";
    private static String sShareUIResConfig = "";
    private static OnShareUIResUpdateListener sShareUIResUpdateListener = null;
    private static OnPushClickListener sPushClickListener = null;
    private static final List<ActionListener> sActionListeners = new ArrayList<ActionListener>();

    public static void init(Application application, String channel) {
        sApplication = application;
        sChannel = channel;
    }

    public static void getCommonInfo(CommonInfoResultListener listener) {
        SharedPreferences preferences = sApplication.getSharedPreferences("card_sdk", Application.MODE_PRIVATE);
        String gaid = preferences.getString("gaid", null);
        if (gaid == null) {
            gaid = UUID.randomUUID().toString();
            preferences.edit().putString("gaid", gaid).apply();
        }
        try {
            JSONObject info = new JSONObject();
            info.put("gaid", gaid);
            info.put("channel", sChannel);
            info.put("packageName", sApplication.getPackageName());
            info.put("gameUid", sGameUid);
            listener.getCommonInfoResult(info);
        } catch (JSONException e) {
            listener.getCommonInfoResult(null);
        }
    }

    public static String getShareUIResConfig() {
        return sShareUIResConfig;
    }

    public static void setOnShareUIResUpdateListener(OnShareUIResUpdateListener listener) {
        sShareUIResUpdateListener = listener;
    }

    public static void setOnPushClickListener(OnPushClickListener listener) {
        sPushClickListener = listener;
    }

    public static void addListener(ActionListener listener) {
        sActionListeners.add(listener);
    }

    public static boolean needLocationPermission() {
        return sApplication.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || sApplication.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    public static void getCheckResult(Activity activity, LControlListener listener) {
        listener.callback(false);
    }

    public static void startWebViewPage(String url, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sApplication.startActivity(intent);
    }

    public static void shareWithOption(String url, ShareOption option, ShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        if (option.packageName != null) {
            intent.setPackage(option.packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean started = intent.resolveActivity(sApplication.getPackageManager()) != null;
        if (started) {
            sApplication.startActivity(intent);
        }
        callback.onShareResult(started);
    }

    public static void setGameUid(String gameUid) {
        sGameUid = gameUid;
    }

    public static String getGameUid() {
        return sGameUid;
    }

    public static void onAction(String action) {
        for (ActionListener listener : new ArrayList<ActionListener>(sActionListeners)) {
            listener.onAction(action);
        }
    }

    public static void onShareUIResUpdate(String config) {
        sShareUIResConfig = config;
        if (sShareUIResUpdateListener != null) {
            sShareUIResUpdateListener.onResourceConfigUpdate(config);
        }
    }

    public static void onPushClicked(String deepLink) {
        if (sPushClickListener != null) {
            sPushClickListener.onPushClicked(deepLink);
        }
    }
}
