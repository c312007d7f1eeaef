/*
 * Builds a new map of the three modules, each keyed by the same name it gets through
 * initModuleName, so the key callModuleFunc looks up matches the moduleName that fireEvent
 * reports.
 */
package com.torvovio;

import com.torvovio.adjust.ModuleAdjust;
import com.torvovio.bugly.ModuleBugly;
import com.torvovio.facebook.ModuleFacebook;

import java.util.HashMap;

public class ModuleConfig {

	public static HashMap<String, ModuleBase> newModules() {
		HashMap<String, ModuleBase>  moduleMap = new HashMap<String, ModuleBase>();
		moduleMap.put("bugly", new ModuleBugly().initModuleName("bugly"));
		moduleMap.put("facebook", new ModuleFacebook().initModuleName("facebook"));
		moduleMap.put("adjust", new ModuleAdjust().initModuleName("adjust"));
		return moduleMap;
	}
	 
}
