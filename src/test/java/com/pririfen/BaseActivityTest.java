/*
 * Exercises BaseActivity's static entry points on the started game: plugin payment launches, H5
 * pay URLs, the native web view with its script bridge and URL-scheme reporting, and exit and
 * restart. Web view events are read back from captured standard output. Each one appears as a
 * UnitySendMessage line to global_main_object that carries the callback id set by
 * setWebviewCallback.
 */
package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.pririfen.base.BaseActivity;
import com.pririfen.base.util.AppUtil;
import com.pririfen.base.util.UnityWebView;

import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class BaseActivityTest extends GameHost {

    @Test
    public void pluginPayStartsThePluginActivityForWxOnly() throws Exception {
        // The argument is semicolon-separated key=value pairs. For wx, the plugin activity gets a
        // JSON launchParam whose lauchEvent is QMFWXPay, with htmlStr as params and this app's
        // package and fromActivity as its origin.
        BaseActivity.pluginPay("paytype=wx;htmlStr=<form/>;PluginPackageName=com.pay.plugin;"
                + "PluginActivity=com.pay.plugin.Pay;fromActivity=com.pririfen.GameActivity");
        // idle drains the main looper before the started intent is read.
        idle();
        Intent started = nextStarted();
        assertEquals("com.pay.plugin/.Pay", started.getComponent().flattenToShortString());
        JSONObject launch = new JSONObject(started.getStringExtra("launchParam"));
        assertEquals("QMFWXPay", launch.getString("lauchEvent"));
        assertEquals("<form/>", launch.getString("params"));
        assertEquals("com.and.hlsgp.aligames", launch.getString("fromPackageName"));
        assertEquals("com.pririfen.GameActivity", launch.getString("fromActivityName"));

        // A paytype other than wx starts nothing.
        BaseActivity.pluginPay("paytype=ali;htmlStr=x;PluginPackageName=com.pay.plugin;PluginActivity=com.pay.plugin.Pay");
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void h5PayOpensTheUrlOrFails() {
        // openH5PayUrlIntent returns succ after starting an ACTION_VIEW intent for the URL.
        assertEquals("succ", BaseActivity.openH5PayUrlIntent("https://pay.example/o1"));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://pay.example/o1"), view.getData());
        // checkActivities(true) makes starting an unresolvable intent throw, and the method then
        // answers fail.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("fail", BaseActivity.openH5PayUrlIntent("https://pay.example/o2"));
    }

    @Test
    public void webviewLoadsPagesAndReportsSchemesEventsAndTheJsBridge() throws Exception {
        // Cleared first so that this test's first init call creates the view.
        BaseActivity.unityWebView = null;
        BaseActivity.initNativeWebview(300, 200);
        // A second init call adds no second view; the player container still holds exactly one.
        BaseActivity.initNativeWebview(300, 200);
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        UnityWebView web = BaseActivity.unityWebView;
        assertEquals(1, player.getChildCount());
        assertSame(web, player.getChildAt(0));

        // Callback id 8 becomes the func_id of every message below.
        BaseActivity.setWebviewCallback(8);
        // The JSON gives the URL to load and the schemes that are passed to the script instead of
        // being loaded.
        BaseActivity.openPayUrlByWebview("{\"url\":\"https://pay.example/x\",\"SchemeList\":[\"weixin\",\"alipays\"]}");
        assertEquals("https://pay.example/x", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        Object bridge = shadowOf(web).getJavascriptInterface("yjby");
        Method openBrowser = bridge.getClass().getMethod("openBrowser", String.class);
        Method closeWindow = bridge.getClass().getMethod("closeWindow");
        // setAccessible lets reflection invoke the bridge methods whatever the access of the
        // bridge's class.
        openBrowser.setAccessible(true);
        closeWindow.setAccessible(true);
        List<Boolean> overridden = new ArrayList<>();
        String out = capture(() -> {
            overridden.add(client.shouldOverrideUrlLoading(web, "weixin://pay?id=1"));
            overridden.add(client.shouldOverrideUrlLoading(web, "https://pay.example/next"));
            client.onPageFinished(web, "https://pay.example/x");
            client.onReceivedError(web, -2, "offline", "https://pay.example/x");
            try {
                openBrowser.invoke(bridge, "https://help.example");
                closeWindow.invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // weixin is in the scheme list, so that URL is intercepted (true); the https URL loads
        // normally (false) and sends nothing.
        assertEquals(List.of(true, false), overridden);
        String sent = "UnitySendMessage global_main_object JavaCallLuaFunction {\"func_id\":8,\"args\":\"";
        assertEquals(sent + "weixin:\\/\\/pay?id=1\"}\n" + sent + "lua:\\/\\/onPageFinished\"}\n"
                + sent + "lua:\\/\\/onReceivedError\"}\n" + sent + "lua:\\/\\/openBrowser?url=https:\\/\\/help.example\"}\n"
                + sent + "lua:\\/\\/web_game_exit\"}\n", out);

        // removeNativeWebview detaches the view from the player and clears the static reference.
        BaseActivity.removeNativeWebview();
        assertEquals(0, player.getChildCount());
        assertNull(BaseActivity.unityWebView);
    }

    @Test
    public void nativeExitAndRestartFinishAndAskTheProcessToEnd() {
        List<Integer> exits = new ArrayList<>();
        // Each System.exit status is recorded and then blocked with an exception, so the test
        // process keeps running; the empty checkPermission refuses nothing else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit blocked");
            }
        });
        try {
            // restart starts GameActivity with CLEAR_TASK set and, with exit blocked, returns
            // false.
            assertFalse(AppUtil.restart());
            Intent restart = nextStarted();
            assertEquals(GameActivity.class.getName(), restart.getComponent().getClassName());
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            // idle runs NativeExit's posted work, which finishes the activity.
            BaseActivity.NativeExit();
            idle();
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        // Two exit requests, both with status 0: one from restart and one from NativeExit.
        assertEquals(List.of(0, 0), exits);
    }
}
