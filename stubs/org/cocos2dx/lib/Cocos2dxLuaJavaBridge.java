/*
 * Stand-in for the cocos2d-x Lua VM's side of the Java bridge. There is no Lua here: each string
 * sent to a Lua function is printed with the function's handle, so a run shows what reached Lua.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("lua(" + luaFunctionId + ") <- " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        System.out.println("lua(" + luaFunctionId + ") released");
        return 0;
    }
}
