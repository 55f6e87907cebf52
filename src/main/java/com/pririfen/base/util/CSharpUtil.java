/*
 * Packs a class name, a method name and positional arguments into one JSON string and sends it
 * through UnitySendMessage to the JavaCallCSharpStaticMethod handler of a named game object. The
 * two methods differ only in the object addressed: Launch or global_main_object. A failing put is
 * caught and logged, and then nothing is sent.
 */
package com.pririfen.base.util;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class CSharpUtil {

    public CSharpUtil() {
        super();
    }

    public static void callLaunchStaticMethod(String scriptName,
                                              String methodName, Object[] args) {
        JSONObject json = new JSONObject();
        try {
            json.put("class_name", scriptName);
            json.put("func_name", methodName);
            // Args {"a", 3} add "arg0":"a" and "arg1":3; a null array adds no arg keys, and a null
            // element is dropped by put, leaving a gap in the numbering.
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    json.put("arg" + i, args[i]);
                }
            }
            UnityPlayer.UnitySendMessage("Launch", "JavaCallCSharpStaticMethod",
                    json.toString());
        } catch (Exception e) {
            Log.d("yao_ji_tag", "callLaunchStaticMethod exception:" + e.getLocalizedMessage());
        }
    }

    public static void callStaticMethod(String scriptName,
                                        String methodName, Object[] args) {
        JSONObject json = new JSONObject();
        try {
            json.put("class_name", scriptName);
            json.put("func_name", methodName);
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    json.put("arg" + i, args[i]);
                }
            }
            UnityPlayer.UnitySendMessage("global_main_object", "JavaCallCSharpStaticMethod",
                    json.toString());
        } catch (Exception e) {
            Log.d("yao_ji_tag", "callStaticMethod exception:" + e.getLocalizedMessage());
        }
    }

}
