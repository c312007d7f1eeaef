/*
 * Module code reports named events, posts work to the GL thread and calls Lua functions by id
 * through these three callbacks.
 */
package com.torvovio;

import java.util.HashMap;

/**
 * What GeneralModuleManager hands the modules' events and Lua calls to; NativeLuaBridge's
 * GeneralMouleEventListener implements it.
 */
public interface MoudleEvent {

	void EventListener(String strEventName, HashMap<String,Object> mapParam);

	void runOnGLThread(Runnable r);

	void CallNativeLuaFunc(String strFuncID, HashMap<String,Object> mapParam);
}
