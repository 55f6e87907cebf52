/*
 * After the parent onCreate, loads two payment handler classes by name through reflection, so
 * neither has to be present when this compiles. Any failure, including an absent class or method,
 * is printed, and startup goes on.
 */
package com.pririfen;

import android.app.Activity;
import android.os.Bundle;

import com.pririfen.base.BaseActivity;

import java.lang.reflect.Method;

public class PayActivity extends LoginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initAliPaySdk();
        initWechatPaySdk();
    }


    /**
     * 初始化支付宝支付SDK
     */
    private void initAliPaySdk() {
        try {
            Class<?> clazz = Class.forName("org.alipay.AliPayHandler");
            Method method = clazz.getDeclaredMethod("initContext", Activity.class);
            // A null receiver means initContext is invoked as a static method; it receives
            // BaseActivity.mActivity rather than this.
            method.invoke(null, BaseActivity.mActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化微信支付SDK
     */
    private void initWechatPaySdk() {
        try {
            Class<?> clazz = Class.forName("org.wxpay.WXPayHandler");
            Method method = clazz.getDeclaredMethod("initContext", Activity.class);
            method.invoke(null, BaseActivity.mActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
