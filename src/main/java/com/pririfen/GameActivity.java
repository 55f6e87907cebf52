/*
 * Last activity in the chain: after its parents' login and payment setup, it adds the phone-state
 * permission, initialises the channel SDK with an empty parameter, and unregisters the SDK
 * receiver when destroyed.
 */
package com.pririfen;

import android.Manifest;
import android.os.Bundle;

import com.cymerex.sdk.ThirdSdkUtil;

public class GameActivity extends PayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPermission(Manifest.permission.READ_PHONE_STATE);
        tryResetDeniedPermissionState();
        //渠道功能初始化
        ThirdSdkUtil.init(this, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThirdSdkUtil.onDestory(this);
    }
}
