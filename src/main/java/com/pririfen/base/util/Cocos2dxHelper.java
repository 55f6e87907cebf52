/*
 * Keeps the activity passed to init in a static field.
 */
package com.pririfen.base.util;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity mActivity;

    public static void init(final Activity activity) {
        mActivity = activity;
    }
}
