/*
 * Base for ad managers: init stores the activity and context in static fields shared by every
 * subclass and instance, then calls the initAd hook. setCallback keeps one callback id for all of
 * them, and AD_EVENT names the event strings.
 */
package com.pririfen.base.ad;

import android.app.Activity;
import android.content.Context;

public abstract  class AdBaseManager {
    /**
     * Stays -1 until setCallback is called, and holds one value for every subclass.
     */
    protected static int m_luaCallbackFuncID = -1;
    protected static Activity mActivity;
    protected static Context mContext;

    public void init(Activity activity, Context context){
        mActivity = activity;
        mContext = context;
        // initAd runs only after both fields are set, so an override can already use mActivity and
        // mContext.
        initAd();
    }
    public void destory(){

    }

    protected  void initAd(){

    }

    public static boolean  isRewardVideoAdReady()
    {
        return true;
    }

    public static void playRewardVideoAd(String json_str)
    {

    }

    public static void setCallback(int cb)
    {
        m_luaCallbackFuncID = cb;
    }

    protected class  AD_EVENT {
        public static final String LOAD_SUCC = "load_succ";
        public static final String LOAD_FAIL = "load_fail";
        public static final String CLICK = "click";
        public static final String CLOSE = "close";
        public static final String REWARD = "reward";

        public static final String PLAY_SUCC = "play_succ";
        public static final String PLAY_ERROR = "play_error";
        public static final String PAUSE = "pause";
    };
}
