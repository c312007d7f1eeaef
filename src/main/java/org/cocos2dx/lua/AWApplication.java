/*
 * Runs once per process, before any activity. The SDK is initialised before the module manager
 * receives the application.
 */
package org.cocos2dx.lua;

import android.app.Application;

import com.galdaro.SDKCenter;
import com.torvovio.GeneralModuleManager;

/**
 * Starts the publisher SDK and the general modules before any activity.
 */
public class AWApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKCenter.initApplication(this);
        GeneralModuleManager.getInstance().applicationOnCreate(this);
    }
}
