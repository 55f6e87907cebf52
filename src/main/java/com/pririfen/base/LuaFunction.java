/*
 * Passes calls between Java and Lua scripts through Unity. Outgoing calls are JSON objects sent
 * with UnitySendMessage to "global_main_object": either a registered function id with optional
 * args, or a global function name with optional args. Incoming events reach dispatchLuaEvent,
 * which routes them to the listener registered for the event name and returns that listener's
 * string. The callback id and the listener map are static and shared by every caller.
 */
package com.pririfen.base;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONObject;

public class LuaFunction {
    /**
     * Values ≤ 0 mean no callback is registered, and call_lua_event then sends nothing.
     */
    private static int lua_event_callback = -1;
    private static HashMap<String, LuaEventListener> mLuaEventListeners = new HashMap<>();

    public static void set_lua_event_callback(int funcID) {
        lua_event_callback = funcID;
    }

    public static void call_lua_event(String data) {
        if (lua_event_callback <= 0) { return; }
        JSONObject obj = new JSONObject();
        try {
            obj.put("func_id", lua_event_callback);
            if (data != null) {
                obj.put("args", data);
            }
            UnityPlayer.UnitySendMessage("global_main_object", "JavaCallLuaFunction", obj.toString());
        } catch (final Exception e) {
            Log.d(BaseActivity.YAO_JI_TAG, "callLuaFucntion error:" + e.getLocalizedMessage());
        }
    }

    public static void call(int funcID) {
        call(funcID, null);
    }


    /**
     * Ids ≤ 0 are ignored, so the -1 defaults used by callers never reach Unity. Example: call(7,
     * "ok") sends {"func_id":7,"args":"ok"}.
     */
    public static void call(int funcID, Object data) {
        if (funcID <= 0) { return; }
        JSONObject obj = new JSONObject();
        try {
            obj.put("func_id", funcID);
            if (data != null) {
                obj.put("args", data);
            }
            UnityPlayer.UnitySendMessage("global_main_object", "JavaCallLuaFunction", obj.toString());
        } catch (final Exception e) {
            Log.d(BaseActivity.YAO_JI_TAG, "callLuaFucntion error:" + e.getLocalizedMessage());
        }
    }

    public static void callGlobal(String func_name) {
        callGlobal(func_name, null);
    }


    public static void callGlobal(String func_name, Object data) {
        // A null or empty name sends nothing.
        if( func_name == null || func_name.isEmpty()){ return;}
        JSONObject obj = new JSONObject();
        try {
            obj.put("func_name", func_name);
            if (data != null) {
                obj.put("args", data);
            }
            UnityPlayer.UnitySendMessage("global_main_object", "JavaCallLuaGlobalFunction", obj.toString());
        } catch (final Exception e) {
            Log.d(BaseActivity.YAO_JI_TAG, "JavaCallLuaGlobalFunction error:" + e.getLocalizedMessage());
        }
    }
    /**
     * 注册lua消息监听
     */
    public static void addLuaEventListener(String event, LuaEventListener listener) {
        // Each event name holds only one listener; registering again replaces the earlier one.
        mLuaEventListeners.put(event, listener);
    }

    /**
     * 移除lua消息监听
     * @param event
     */
    public static void removeLuaEventListener(String event) {
        mLuaEventListeners.remove(event);
    }

    /**
     * 分发事件（内部使用）
     */
    public static String dispatchLuaEvent(String message) {
        // "{}" is returned when the JSON is malformed, "event" or "msg" is missing, or no listener
        // is registered. Example: {"event":"pay","msg":"x"} returns what the "pay" listener
        // returns for it.
        String result = "{}";
        try {
            JSONObject jsonObject = new JSONObject(message);
            String event = jsonObject.getString("event");
            String msg = jsonObject.getString("msg");
            final LuaEventListener listener = mLuaEventListeners. get(event);
            if (listener != null) {
                result = listener.OnLuaEvent(event, msg);
            }
        } catch (Exception e) {
            Log.d(BaseActivity.YAO_JI_TAG, "dispatchLuaEvent exception:" + e.getLocalizedMessage());
        }
        return result;
    }

}
