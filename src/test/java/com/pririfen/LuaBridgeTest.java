/*
 * Checks the bridge from Java to the game scripts. LuaFunction dispatches JSON events to a
 * listener registered by name. Its call methods and CSharpUtil's write UnitySendMessage lines,
 * whose target object, method and JSON payload are read back from captured standard output.
 */
package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pririfen.base.LuaFunction;
import com.pririfen.base.util.CSharpUtil;

import org.junit.Test;

public class LuaBridgeTest extends GameHost {

    @Test
    public void dispatchesLuaEventsToTheRegisteredListener() {
        LuaFunction.addLuaEventListener("share", (event, msg) -> event + ":" + msg);
        // The reply is the listener's return value. An unknown event, a missing event field or a
        // removed listener yields {}.
        assertEquals("share:hi", LuaFunction.dispatchLuaEvent("{\"event\":\"share\",\"msg\":\"hi\"}"));
        assertEquals("{}", LuaFunction.dispatchLuaEvent("{\"event\":\"other\",\"msg\":\"hi\"}"));
        assertEquals("{}", LuaFunction.dispatchLuaEvent("{\"msg\":\"hi\"}"));
        LuaFunction.removeLuaEventListener("share");
        assertEquals("{}", LuaFunction.dispatchLuaEvent("{\"event\":\"share\",\"msg\":\"hi\"}"));
    }

    @Test
    public void luaCallsReachGlobalMainObjectOnlyWithAnIdOrName() {
        String out = capture(() -> {
            // Only three of these produce output. Id 0, an empty function name, and the event call
            // after the callback is set to -1 send nothing.
            LuaFunction.call(5, "ok");
            LuaFunction.call(0, "dropped");
            LuaFunction.callGlobal("onPay", "done");
            LuaFunction.callGlobal("");
            LuaFunction.set_lua_event_callback(9);
            LuaFunction.call_lua_event("ev");
            LuaFunction.set_lua_event_callback(-1);
            LuaFunction.call_lua_event("dropped");
        });
        assertEquals("UnitySendMessage global_main_object JavaCallLuaFunction {\"func_id\":5,\"args\":\"ok\"}\n"
                + "UnitySendMessage global_main_object JavaCallLuaGlobalFunction {\"func_name\":\"onPay\",\"args\":\"done\"}\n"
                + "UnitySendMessage global_main_object JavaCallLuaFunction {\"func_id\":9,\"args\":\"ev\"}\n", out);
    }

    @Test
    public void csharpCallsNameClassMethodAndArguments() {
        String out = capture(() -> {
            // callLaunchStaticMethod targets the Launch object instead of global_main_object.
            // Arguments become arg0, arg1 in order, and a null array adds none.
            CSharpUtil.callLaunchStaticMethod("Boot", "Start", new Object[]{5, "x"});
            CSharpUtil.callStaticMethod("Shop", "Buy", null);
        });
        assertTrue(out, out.contains("UnitySendMessage Launch JavaCallCSharpStaticMethod "
                + "{\"class_name\":\"Boot\",\"func_name\":\"Start\",\"arg0\":5,\"arg1\":\"x\"}"));
        assertTrue(out, out.contains("UnitySendMessage global_main_object JavaCallCSharpStaticMethod "
                + "{\"class_name\":\"Shop\",\"func_name\":\"Buy\"}"));
    }
}
