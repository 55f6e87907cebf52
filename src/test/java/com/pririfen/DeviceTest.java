/*
 * Checks device queries on the started game. getIMEI returns a value only while READ_PHONE_STATE
 * is granted, and getDeviceKind switches on Build values. DeviceAdapter reports the notch and
 * screen size, and a value stored under its PlayerPrefs key is preferred over the measured one.
 */
package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.pririfen.base.util.DeviceAdapter;
import com.pririfen.base.util.DeviceUtil;
import com.pririfen.base.util.PlayerPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class DeviceTest extends GameHost {

    @Test
    public void imeiNeedsReadPhoneState() {
        // The IMEI is set first, so only the permission changes between the two asserts.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("", DeviceUtil.getIMEI());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("861234567890123", DeviceUtil.getIMEI());
    }

    @Test
    public void deviceKindTellsAnEmulatorFromAPhone() {
        ShadowBuild.setFingerprint("google/redfin/redfin:13/TQ3A/1:user/release-keys");
        ShadowBuild.setModel("Pixel 5");
        ShadowBuild.setHardware("redfin");
        ShadowBuild.setProduct("redfin");
        assertEquals("phone", DeviceUtil.getDeviceKind());
        // Changing the hardware alone to ranchu is enough to flip the answer.
        ShadowBuild.setHardware("ranchu");
        assertEquals("simulator", DeviceUtil.getDeviceKind());
    }

    @Test
    public void adapterSetsCutoutModeAndPrefersCachedValues() {
        // After start, the window's cutout mode is already 1 (short edges).
        assertEquals(1, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // With nothing stored, the notch type is 0 and the top notch is -1. Storing 80 pixels for
        // top makes the type 1, until the type key itself is stored as 0.
        assertEquals(0, DeviceAdapter.getDeviceNotchType());
        assertEquals(-1, DeviceAdapter.getDeviceNotchPixels("top"));
        PlayerPrefs.setIntForKey("__device_notch_pixel_top__", 80);
        assertEquals(80, DeviceAdapter.getDeviceNotchPixels("top"));
        assertEquals(1, DeviceAdapter.getDeviceNotchType());
        PlayerPrefs.setIntForKey("__device_notch_type__", 0);
        assertEquals(0, DeviceAdapter.getDeviceNotchType());

        // The width is measured from display metrics until the width key is stored.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, DeviceAdapter.getScreenWidthPixels());
        PlayerPrefs.setIntForKey("__screen_width_pixels__", 2400);
        PlayerPrefs.setIntForKey("__screen_height_pixels__", 1080);
        assertEquals(2400, DeviceAdapter.getScreenWidthPixels());
        assertEquals(1080, DeviceAdapter.getScreenHeightPixels());
    }
}
