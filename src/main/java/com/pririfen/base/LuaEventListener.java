/*
 * Handles one named script event and returns the reply text for it.
 */
package com.pririfen.base;

/**
 * Registered with LuaFunction.addLuaEventListener; the reply is handed back to the script by
 * LuaFunction.dispatchLuaEvent.
 */
public interface LuaEventListener {
    String OnLuaEvent(String event, String msg);
}
