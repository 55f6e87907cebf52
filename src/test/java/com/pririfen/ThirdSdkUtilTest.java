/*
 * Tests ThirdSdkUtil, the game's bridge to the channel SDK, with the UCGameSdk stub in place of
 * the real SDK. Results go back to the game as JSON lines carrying func_id and args, and sentArgs
 * parses these. SDK events the game does not trigger itself, such as a failed login or an account
 * switch, are injected by calling the stub's private deliver. The tests also check how a pay
 * payload becomes SDK params, that only LOGIN and REGISTER submit role data, and that exit leaves
 * the app.
 */
package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.uc.gamesdk.UCGameSdk;

import com.cymerex.sdk.ThirdSdkUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;

public class ThirdSdkUtilTest extends GameHost {
    /**
     * The expected params show the mapping. acc7 from third_sdk_openid becomes accountId.
     * cp_goods_price 1999 becomes amount 19.99. orderId fills both callbackInfo and cpOrderId,
     * purchaseToken becomes sign, and sdkNotifyUrl becomes notifyUrl.
     */
    private static final String PAY = "{\"third_sdk_openid\":\"uc|9|acc7\",\"cp_goods_price\":\"1999\","
            + "\"pay_data\":{\"order\":{\"purchaseToken\":\"sig\",\"orderId\":\"o-1\",\"sdkNotifyUrl\":\"http://n\"}}}";

    /** An event as the channel SDK would deliver it on its own, e.g. a failed login. */
    private static void sdkEvent(int event, Object... args) {
        // deliver is private, so reflection reaches it. args goes in as a single Object[], so each
        // element becomes one handler argument. A reflective failure is rethrown unchecked, so the
        // test fails.
        try {
            Method deliver = UCGameSdk.class.getDeclaredMethod("deliver", int.class, Object[].class);
            deliver.setAccessible(true);
            deliver.invoke(UCGameSdk.defaultSdk(), event, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject sentArgs(String out) throws Exception {
        // Slices from the first { to the last }, so out must hold exactly one callback. The args
        // value is itself a JSON string and is parsed a second time.
        JSONObject sent = new JSONObject(out.substring(out.indexOf('{'), out.lastIndexOf('}') + 1));
        return new JSONObject(sent.getString("args"));
    }

    @Test
    public void loginCallsTheGameBackAndLogoutClearsIt() throws Exception {
        // The stub's login delivers a random UUID, so the test only requires open_id to be
        // non-empty and equal to access_token.
        JSONObject login = sentArgs(capture(() -> ThirdSdkUtil.sdkLogin("", 4)));
        assertEquals("succ", login.getString("event"));
        assertFalse(login.getString("open_id").isEmpty());
        assertEquals(login.getString("open_id"), login.getString("access_token"));
        assertEquals("3089556", login.getString("app_id"));
        assertTrue(ThirdSdkUtil.hasLogin());

        ThirdSdkUtil.sdkLogout();
        idle();
        // hasLogin is read after idle and must be false by then.
        assertFalse(ThirdSdkUtil.hasLogin());
    }

    @Test
    public void failedLoginAndAccountSwitchReachTheirCallbacks() throws Exception {
        ThirdSdkUtil.sdkLogin("", 4);
        idle();
        // Event 5 with a message acts as a failed login. The game gets event fail with that
        // message, and no session is kept.
        JSONObject failed = sentArgs(capture(() -> sdkEvent(5, "network down")));
        assertEquals("fail", failed.getString("event"));
        assertEquals("network down", failed.getString("msg"));
        assertFalse(ThirdSdkUtil.hasLogin());

        // Clearing the stub's initialised flag makes its login throw AliNotInitException. sdkLogin
        // must turn that into a fail callback instead of letting it out of capture.
        Field initialised = UCGameSdk.class.getDeclaredField("initialised");
        initialised.setAccessible(true);
        initialised.set(UCGameSdk.defaultSdk(), false);
        JSONObject notReady = sentArgs(capture(() -> ThirdSdkUtil.sdkLogin("", 4)));
        assertEquals("fail", notReady.getString("event"));

        ThirdSdkUtil.setThirdLogoutCallBack(6);
        // Event 23 acts as an account switch. It must reach the callback registered with id 6 as
        // args switch_account.
        String out = capture(() -> sdkEvent(23, "sid"));
        assertTrue(out, out.contains("{\"func_id\":6,\"args\":\"switch_account\"}"));
    }

    @Test
    public void payTurnsThePayloadIntoPayParamsAndStaysUnpaid() {
        String out = capture(() -> ThirdSdkUtil.sdkPay(PAY));
        assertTrue(out, out.contains("UCGameSdk.pay "));
        // The stub prints the params it receives, so each expected name=value pair is looked for
        // in the output.
        for (String param : new String[]{"accountId=acc7", "amount=19.99", "callbackInfo=o-1", "cpOrderId=o-1",
                "sign=sig", "notifyUrl=http://n", "signType=MD5"}) {
            assertTrue(out, out.contains(param));
        }
        // Without cp_goods_price, or with an empty payload, no pay call reaches the SDK.
        assertFalse(capture(() -> ThirdSdkUtil.sdkPay(PAY.replace("\"cp_goods_price\":\"1999\",", ""))).contains("UCGameSdk.pay"));
        assertFalse(capture(() -> ThirdSdkUtil.sdkPay("")).contains("UCGameSdk.pay"));
    }

    @Test
    public void onlyLoginAndRegisterSubmitRoleData() {
        // For LOGIN the role data reuses the player id as roleCTime, with roleLevel 1 and zoneId
        // default. REGISTER also submits, but LEVEL_UP does not.
        String login = capture(() -> ThirdSdkUtil.processingSDKStatistics(
                "{\"event_name\":\"LOGIN\",\"player_id\":\"p1\",\"nick_name\":\"Ann\"}"));
        assertTrue(login, login.contains("UCGameSdk.submitRoleData"));
        for (String param : new String[]{"roleId=p1", "roleName=Ann", "roleLevel=1", "roleCTime=p1", "zoneId=default"}) {
            assertTrue(login, login.contains(param));
        }
        assertTrue(capture(() -> ThirdSdkUtil.processingSDKStatistics(
                "{\"event_name\":\"REGISTER\",\"player_id\":\"p1\",\"nick_name\":\"Ann\"}")).contains("submitRoleData"));
        assertFalse(capture(() -> ThirdSdkUtil.processingSDKStatistics(
                "{\"event_name\":\"LEVEL_UP\",\"player_id\":\"p1\",\"nick_name\":\"Ann\"}")).contains("submitRoleData"));
    }

    @Test
    public void exitFinishesAndGoesHome() {
        ThirdSdkUtil.thirdSdkExit();
        // After idle the activity must be finishing, and the next started intent must be the home
        // screen's ACTION_MAIN with CATEGORY_HOME.
        idle();
        assertTrue(activity.isFinishing());
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
