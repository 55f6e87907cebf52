/*
 * Bridges the game's script layer to UCGameSdk. init registers one shared event receiver and
 * starts the SDK, and later calls for login, pay, logout, exit and role data run on the activity's
 * UI thread. SDK events come back through the receiver, and login results become JSON strings
 * handed to LuaFunction.call with a callback id the script registered earlier. All state is static
 * and shared, so init must run before the other SDK calls, because they and the result handlers
 * use mActivity.
 */
package com.cymerex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.pririfen.base.LuaFunction;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSdkUtil {
    /**
     * Sent to the SDK as the game id at init and echoed back as the app_id string in each
     * successful login result.
     */
    public static int GAME_ID = 3089556;

    /**
     * Keeps its previous value when init gets an empty or null parameter, since TextUtils.isEmpty
     * is true for both; starts as empty.
     */
    public static String sdkParam = "";

    /**
     * Set only by init; the runnables, the exit handler and the SDK calls that take an activity
     * all use it, so it must be non-null before they run.
     */
    public static Activity mActivity;

    public static final String TAG = "ht_jiuyou";

    /**
     * -1 means no script callback has been registered yet; besides logout use, it is also invoked
     * with "switch_account" when the SDK raises an account switch request.
     */
    private static int mThirdLogoutCallback = -1;

    private static int mThirdSwitchAccountCallback = -1;

    /**
     * One id receives both the success and the failure JSON; each sdkLogin call replaces it, so a
     * result goes to the most recent requester.
     */
    private static int mThirdLoginCallback = -1;

    private static int mSdkRestoreCallback = -1;

    /**
     * True only after a success JSON has been delivered to the script; cleared by a failure result
     * or by the logout success event.
     */
    private static boolean isSdkLogined = false;

    public static boolean hasThirdExit() {
        return true;
    }

    /**
     * SDK事件统一回调接收器
     */
    private static SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        /**
         * SDK初始化成功事件回调
         */
        @Subscribe(event = 1)
        private void onInitSucc() {
            Log.i(TAG, "onInitSucc");
        }

        /**
         * SDK初始化失败事件回调
         */
        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Log.i(TAG, "onInitFailed");
        }

        /**
         * 登录成功回调
         */
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            Log.i(TAG, "onLoginSucc");
            // The event carries only the session id, so it is sent as both open_id and
            // access_token.
            handleLoginSucc(sid, sid);
        }

        /**
         * 登录失败回调
         */
        @Subscribe(event = 5)
        private void onLoginFailed(String desc) {
            Log.i(TAG, "onLoginFailed" + " desc=" + desc);
            handleLoginFail(desc);
        }

        /**
         * 登出成功回调事件
         */
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            Log.i(TAG, "onLogoutSucc");
            isSdkLogined = false;
        }

        /**
         * 登出失败回调事件
         */
        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Log.i(TAG, "onLogoutFailed");
        }

        /**
         * 监听账号切换回调事件
         */
        @Subscribe(event = 23)
        private void onAccountSwitchRequest(final String sid) {
            Log.i(TAG, "onAccountSwitchRequest");
            // Reuses the logout callback id with the argument "switch_account", so the script must
            // branch on that string; the sid itself is not forwarded.
            LuaFunction.call(mThirdLogoutCallback, "switch_account");
        }

        /**
         * 退出回调，结束进程并回到桌面
         */
        @Subscribe(event = 15)
        private void onExit(String desc) {
            Log.i(TAG, "onExit");
            // The home intent is started before killProcess, because nothing in this process runs
            // after that call.
            mActivity.finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
            Process.killProcess(Process.myPid());
        }

        /**
         * 退出取消回调
         */
        @Subscribe(event = 16)
        private void onExitCanceled(String desc) {
            Log.i(TAG, "onExitCanceled");
        }

        /**
         * 订单创建成功回调
         */
        @Subscribe(event = 7)
        private void onCreateOrderSucc(final OrderInfo orderInfo) {
            Log.i(TAG, "onCreateOrderSucc");
        }

        /**
         * 用户退出支付回调
         */
        @Subscribe(event = 8)
        private void onPayUserExit(final OrderInfo orderInfo) {
            Log.i(TAG, "onPayUserExit");
        }
    };

    //SDK初始化
    public static void init(final Activity activity, final String param) {
        mActivity = activity;
        if (!TextUtils.isEmpty(param))
            sdkParam = param;
        // Registered before initSdk so that the init success and failure events already have a
        // receiver.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(GAME_ID);
        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        SDKParams sdkParams = new SDKParams();
        //设置参数信息
        sdkParams.put("gameParams", gameParamInfo);
        sdkParams.put("game_had_request_permission", false);
        try {
            // Only a missing-activity error is caught here; it is printed and the game gets no
            // result from init.
            UCGameSdk.defaultSdk().initSdk(mActivity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    //游戏侧调起登录
    public static void sdkLogin(final String param, int callbackFuncID) {
        // Stored before the asynchronous login so that handleLoginSucc and handleLoginFail, which
        // read it later, answer this request.
        mThirdLoginCallback = callbackFuncID;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the SDK is not initialised or lacks an activity, the game gets a failed
                    // login.
                    UCGameSdk.defaultSdk().login(mActivity, null);
                } catch (AliNotInitException | AliLackActivityException e) {
                    handleLoginFail(e.toString());
                }
            }
        });
    }

    public static void sdkPay(final String params) {
        Log.i(TAG, "sdkPay");
        // Empty or null params end the request without any callback to the game.
        if (TextUtils.isEmpty(params)) {
            Log.i(TAG, "pay params = null");
            return;
        }
        try {
            // Expects third_sdk_openid and cp_goods_price at the top level and purchaseToken,
            // orderId and sdkNotifyUrl under pay_data.order; any missing key throws JSONException,
            // which is printed, and no payment starts.
            JSONObject paramObj = new JSONObject(params);
            String openID = paramObj.getString("third_sdk_openid");
            // Keeps the text after the last '|': "abc|42" gives "42"; with no '|', lastIndexOf
            // returns -1, so the whole openid is used.
            final String accountId = openID.substring(openID.lastIndexOf("|") + 1);
            JSONObject data = paramObj.getJSONObject("pay_data");
            JSONObject jsonData = data.getJSONObject("order");
            final String sign = jsonData.getString("purchaseToken");
            final String orderId = jsonData.getString("orderId");
            final String sdkNotifyUrl = jsonData.getString("sdkNotifyUrl");
            final String price = paramObj.getString("cp_goods_price");
            Log.i(TAG, "Pay");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Pay(accountId, orderId, price, sdkNotifyUrl, sign);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用支付接口，金额由分换算为元
     */
    public static void Pay(final String accountId, final String orderid, final String money, final String notifyUrl, final String sign) {
        // Dividing by 100 always gives a terminating decimal, so the exact divide does not throw;
        // setScale(2) then pads, e.g. "600" gives "6.00", "1" gives "0.01" and "12345" gives
        // "123.45".
        String price = new BigDecimal(money).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).toString();
        Log.i(TAG, "orderid  = " + orderid);
        Log.i(TAG, "sign  = " + sign);
        Log.i(TAG, "price  = " + price);
        Log.i(TAG, "notifyUrl  = " + notifyUrl);
        Log.i(TAG, "accountId  = " + accountId);
        try {
            Map<String, String> gameInfo = new HashMap<String, String>();
            // The order id goes out twice, as callbackInfo and as cpOrderId.
            gameInfo.put("callbackInfo", orderid);
            gameInfo.put("notifyUrl", notifyUrl);
            gameInfo.put("amount", price);
            gameInfo.put("cpOrderId", orderid);
            gameInfo.put("accountId", accountId);
            gameInfo.put("signType", "MD5");
            SDKParams sdkParams = new SDKParams();
            Map<String, Object> sdkGameInfo = new HashMap<String, Object>();
            sdkGameInfo.putAll(gameInfo);
            sdkParams.putAll(sdkGameInfo);
            // The purchaseToken from sdkPay is passed as the sign as given, alongside signType
            // MD5; nothing is hashed here.
            sdkParams.put("sign", sign);
            // Any exception from building the params or from pay is printed, and no result reaches
            // the game from this method.
            UCGameSdk.defaultSdk().pay(mActivity, sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //退出
    public static void thirdSdkExit() {
        // The outcome arrives later as the onExit or onExitCanceled event, not as a return value.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().exit(mActivity, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //退出登录
    public static void sdkLogout() {
        Log.i(TAG, "sdkLogout");
        // Only starts the logout; isSdkLogined is cleared later by the logout success event, not
        // here.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().logout(mActivity, null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //上传角色数据
    public static void processingSDKStatistics(final String params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(params);

                    String operation = jsonObject.getString("event_name");
                    // Only LOGIN and REGISTER are submitted; any other event_name is dropped
                    // without a log line.
                    if (operation.equals("LOGIN") || operation.equals("REGISTER")) {
                        String user_id = jsonObject.getString("player_id");
                        String nick_name = jsonObject.getString("nick_name");
                        Log.i(TAG, "processingSDKStatistics params=" + params);
                        SDKParams sdkParams = new SDKParams();
                        sdkParams.put("roleId", user_id);//角色ID
                        sdkParams.put("roleName", nick_name);//角色名称
                        // Level is fixed at 1, roleCTime reuses player_id, and both zone fields
                        // are the constant "default".
                        sdkParams.put("roleLevel", 1); //角色等级
                        sdkParams.put("roleCTime", user_id);//角色创建时间
                        sdkParams.put("zoneId", "default");
                        sdkParams.put("zoneName", "default");
                        UCGameSdk.defaultSdk().submitRoleData(mActivity, sdkParams);
                    }
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //注册登出回调
    public static void setThirdLogoutCallBack(final int callBackId) {
        // Stores the id that the account-switch event handler calls, as well as the logout id.
        mThirdLogoutCallback = callBackId;
    }

    //注册切换账号回调
    public static void setThirdSwitchAccountCallBack(final int callBackId) {
        mThirdSwitchAccountCallback = callBackId;
    }

    //注册恢复订单回调
    public static void setRestoreOrdersCallback(final int callBackId) {
        mSdkRestoreCallback = callBackId;
    }

    //是否已经登录
    public static boolean hasLogin() {
        // Reports only what the login handlers and the logout event last set; it does not query
        // the SDK.
        return isSdkLogined;
    }

    /**
     * Posts to the UI thread a JSON with event "succ", open_id, access_token and app_id "3089556";
     * the flag is set only after the script call returns, so an exception leaves it unchanged and
     * is only logged.
     */
    private static void handleLoginSucc(final String openId, final String accessToken) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("event", "succ");
                    json.put("open_id", openId);
                    json.put("access_token", accessToken);
                    json.put("app_id", GAME_ID + "");
                    LuaFunction.call(mThirdLoginCallback, json.toString());
                    isSdkLogined = true;
                } catch (Exception e) {
                    Log.d(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Sends event "fail" with msg, either the SDK's description or an exception's toString, to the
     * same login callback id used for success.
     */
    private static void handleLoginFail(final String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("event", "fail");
                    json.put("msg", msg);
                    LuaFunction.call(mThirdLoginCallback, json.toString());
                    isSdkLogined = false;
                } catch (Exception e) {
                    Log.d(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    //注销SDK事件接收器
    public static void onDestory(Activity mainActivity) {
        // Only unregisters the receiver; the activity argument is not used and mActivity keeps its
        // value.
        if (eventReceiver != null) {
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
        }
    }

}
