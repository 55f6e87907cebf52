/*
 * Reads device facts through a static activity reference. getIMEI returns the IMEI only when the
 * phone-state permission is held. getDeviceKind labels the device as an emulator or a phone using
 * only Build constants. Before init, getIMEI's call on the null activity throws inside its try, so
 * the method returns an empty string.
 */
package com.pririfen.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceUtil {
    private static Activity mActivity;

    public static void init(final Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns "" when READ_PHONE_STATE is not granted or the device has no IMEI.
     */
    public static String getIMEI() {
        String imei = null;
        try {
            // The permission check comes first, so the telephony service is only queried with the
            // grant; any exception is logged and leaves the result empty.
            if (mActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                // Android 8.0 (API 26) and later use getImei; older releases fall back to
                // getDeviceId.
                imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            }
        } catch (Exception e) {
            Log.d("yao_ji_tag", "getIMEI exception:" + e.getLocalizedMessage());
        }
        return imei == null ? "" : imei;
    }

    /**
     * "simulator" when the Build values are an emulator's, else "phone".
     */
    public static String getDeviceKind() {
        // One match is enough; for example, a Pixel build whose HARDWARE is ranchu returns
        // simulator.
        boolean simulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MODEL.startsWith("sdk_gphone")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
        return simulator ? "simulator" : "phone";
    }
}
