/*
 * Adapts the activity's window to displays with a cutout and reports notch and screen-size facts
 * to callers. init stores the Activity in a static field that every other method reads, and on API
 * 28 or later it sets the window's cutout mode by reflection. getDeviceNotchType first reads a
 * cached value from PlayerPrefs, then probes manufacturer-specific APIs below API 28 or the window
 * insets' DisplayCutout from API 28. Per-side inset and screen-size lookups likewise prefer
 * positive PlayerPrefs values over live ones, so PlayerPrefs must be initialised before these
 * methods run.
 */
package com.pririfen.base.util;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 试图界面适配覆盖在全面屏 ( fullscreen ) 设备上
 * 
 * 内凹别型式屏 ( displaycutout )
 *
 */
public class DeviceAdapter {
	public static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;
	public static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;

	/**
	 * Null until init runs; then the notch probes return -1 and the window and screen lookups fail
	 * inside their try blocks, which log the failure.
	 */
	private static Activity activity;
	/**
	 * API level 28, the first level whose window attributes and insets carry display-cutout data.
	 */
	private static final int ANDROID_P = 28;
	public static void init(Activity activity) {
		DeviceAdapter.activity = activity;
		if ( android.os.Build.VERSION.SDK_INT >= ANDROID_P ) {
			// Applied only after the activity is stored, because setCutoutModeSdk28 reads the
			// static field.
			setCutoutMode( WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES );
		}
	}

	public static int get_android_sdk_int_version() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * @param cutout_mode (0: default, 1: shortEdge 短边可覆盖, 2: never不处理)
	 */
	public static void setCutoutMode(int cutout_mode) {
		if ( android.os.Build.VERSION.SDK_INT >= ANDROID_P ) {
			setCutoutModeSdk28( cutout_mode );
		}
	}

	protected static void setCutoutModeSdk28(int cutout_mode){
		// Repeated here because this method is protected and can be called without going through
		// setCutoutMode.
		if( android.os.Build.VERSION.SDK_INT < ANDROID_P ) {
			return;
		}
		try {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			if ( lp == null ) {
				Log.i("setCutoutModeSdk28", "lp==null");
				return ;
			}
			// getField throws NoSuchFieldException when the field is absent, and the catch below
			// logs it.
			Field layoutInDisplayCutoutModeField = lp.getClass().getField("layoutInDisplayCutoutMode");
			if ( layoutInDisplayCutoutModeField == null ) {
				Log.i("setCutoutModeSdk28", "layoutInDisplayCutoutModeField == null");
				return ;
			}
			layoutInDisplayCutoutModeField.setInt(lp, cutout_mode);
			// Changing the params object alone has no effect; setAttributes reapplies it to the
			// window.
			activity.getWindow().setAttributes(lp);
		} catch (Exception e) {
			Log.e("DeviceAdapter", e.toString());
			e.printStackTrace();
		}
	} // END of FUNC

	/**
	 * 获取区别型屏信息
	 */
	public static int getDeviceNotchType() {
		final String DEVICE_NOTCH_TYPE_KEY = "__device_notch_type__";
		// -100 marks "not cached"; any other stored value, even -1, is returned without probing.
		// Example: a stored 1 returns 1 at once.
		int notch_type = PlayerPrefs.getIntForKey( DEVICE_NOTCH_TYPE_KEY, -100 );
		if ( notch_type != -100 ) {
			return notch_type;
		}

		if ( android.os.Build.VERSION.SDK_INT < ANDROID_P ) {
			notch_type = getDeviceNotchTypeOld();
		} else {
			notch_type = getDeviceNotchTypeSdk28();
		}
		// An unknown result is turned into 0 when DeviceUtil reports the kind "simulator".
		if ( notch_type == -1 ) {
			// if simulater
			String kind = DeviceUtil.getDeviceKind();
			if ( kind.equals("simulator") ) {
				notch_type = 0;
			}
		}
		return notch_type;
	} // END of getDeviceNotchType

	/**
	 * @return (1: notch, 0: no notch, -1: unknown or Exception)
	 */
	protected static int getDeviceNotchTypeOld() {
		if ( activity == null ) {
			return -1;
		}
		// Stays -1 for manufacturers not matched below, or when a probe throws into the outer
		// catch.
		int notch_type = -1; // 0: no notch, 1: notch
		String  manufacturer = android.os.Build.MANUFACTURER;
		ClassLoader classLoader = activity.getClassLoader();
		try{
			// Lowercased with Locale.ENGLISH so that case folding does not depend on the device
			// locale.
			switch (manufacturer.toLowerCase(Locale.ENGLISH)) {
				case "huawei":
					Class<?> huawei_HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
					Method huawei_get = huawei_HwNotchSizeUtil.getMethod("hasNotchInScreen");
					// A static method is invoked, so the class object passed as the receiver is
					// ignored.
					notch_type = (boolean)huawei_get.invoke(huawei_HwNotchSizeUtil) ? 1 : 0;
					break;
				case "xiaomi":
					// Use java reflection.
					Class<?> xiaomi_SystemProperties = classLoader.loadClass("android.os.SystemProperties");
					//参数类型
					Class<?>[] types = new Class<?>[] {String.class, Integer.TYPE};
					//参数
					Object[] params = new Object[] {"ro.miui.notch", 0};
					Method xiaomi_get = xiaomi_SystemProperties.getMethod("getInt", types);
					// The integer property is returned unchanged; if it is unset, getInt yields
					// the supplied default 0.
					notch_type = (int)xiaomi_get.invoke(xiaomi_SystemProperties, params);
					break;
				case "vivo":
					Class<?> vivo_FtFeature = classLoader.loadClass("android.util.FtFeature");
					Method vivo_get = vivo_FtFeature.getMethod("isFeatureSupport", int.class);
					// params
					notch_type = (boolean)vivo_get.invoke(vivo_FtFeature, NOTCH_IN_SCREEN_VIVO) ? 1 : 0;
					break;
				case "oppo":
					notch_type = activity.getPackageManager().hasSystemFeature(
							"com.oppo.feature.screen.heteromorphism") ? 1 : 0;
					break;
				case "samsung": // special
					try {
						Resources r = activity.getResources();
						// An id of 0 means the framework has no such string, so the spec stays
						// null and the result is 0.
						int id = r.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
						String mMainDisplayCutoutSpec = null;
						if (id > 0) {
							mMainDisplayCutoutSpec = r.getString(id);
						}
						// Any non-empty spec string counts as a notch.
						notch_type = mMainDisplayCutoutSpec != null && !TextUtils.isEmpty(mMainDisplayCutoutSpec) ? 1 : 0;
					} catch (Exception e2) {
						// This inner catch keeps the result at -1 and logs a warning instead of an
						// error.
						Log.w("getDeviceNotchTypeOld", "Can not update hasDisplayCutout. " + e2.toString());
					}
					break;
				default:
					break;
			} // END switch
		}catch (Exception e){
			Log.e("getDeviceNotchTypeOld", "getDeviceNotchType Exception!" + e.getLocalizedMessage());
		}
		return notch_type;
	} // END OF getDeviceNotchTypeOld

	public static int getDeviceNotchTypeSdk28() {
		if ( activity == null  || android.os.Build.VERSION.SDK_INT < ANDROID_P ) {
			return -1;
		}
		// Each side lookup catches its own failures and returns -1, which counts as no inset in
		// the test below.
		int type = -1;
		try {
			// side=="left" || "right" || "top" || "bottom"
			int left = getDeviceNotchPixels("left");
			int right = getDeviceNotchPixels("right");
			int top = getDeviceNotchPixels("top");
			int bottom = getDeviceNotchPixels("bottom");
			// Insets of 5 px or less are ignored. Example: top=80 with the others 0 gives 1; all
			// four at -1 give 0.
			if( left > 5 || right > 5 || top > 5 || bottom > 5 ) {
				type = 1;
			} else {
				type = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * getDeviceNotchPixels("left"), getDeviceNotchPixels("right"), getDeviceNotchPixels("top"), getDeviceNotchPixels("bottom")
	 * @param side "left", "right", "top" or "bottom"
	 * @return safe inset in pixels, or -1 if unknown
	 */
	public static int getDeviceNotchPixels(String side) {
		// side must not be null, because this comparison sits outside the try. Cached values count
		// only when positive; 0 or a missing key falls through to the live lookup. An unmatched
		// side skips the cache and ends with -1.
		if ( side.equals("left") ) {
			int pixleft = PlayerPrefs.getIntForKey("__device_notch_pixel_left__", -1);
			if ( pixleft > 0 ) { return pixleft; }
		}
		else if( side.equals("right") ) {
			int pixright = PlayerPrefs.getIntForKey("__device_notch_pixel_right__", -1);
			if ( pixright > 0 ) { return pixright; }
		}
		else if( side.equals("top") ) {
			int pixtop = PlayerPrefs.getIntForKey("__device_notch_pixel_top__", -1);
			if ( pixtop > 0 ) { return pixtop; }
		}
		else if( side.equals("bottom") ) {
			int pixbottom = PlayerPrefs.getIntForKey("__device_notch_pixel_bottom__", -1);
			if ( pixbottom > 0 ) { return pixbottom; }
		}

		if ( activity == null  || android.os.Build.VERSION.SDK_INT < ANDROID_P ) {
			return -1;
		}
		int pixels = -1;
		try {
			View decorView = activity.getWindow().getDecorView();
			if( decorView == null ){
				return -1;
			}
			// The method is looked up by reflection; getRootWindowInsets returns null before the
			// decor view is attached.
			Method getRootWindowInsets = decorView.getClass().getMethod("getRootWindowInsets");
			if ( getRootWindowInsets == null ) {
				return -1;
			}
			WindowInsets insets = (WindowInsets)getRootWindowInsets.invoke(decorView);
			if ( insets == null ) {
				return -1;
			}
			Method getDisplayCutout = insets.getClass().getMethod("getDisplayCutout");
			// Null when the display has no cutout, which leaves pixels at -1.
			Object displayCutout = getDisplayCutout.invoke(insets);
			if ( displayCutout != null ) {
				Class<?> displayCutoutClass = displayCutout.getClass();
				if( "left".equals(side) ){
					Method getSafeInsetLeft = displayCutoutClass.getMethod("getSafeInsetLeft");
					pixels = (int)getSafeInsetLeft.invoke(displayCutout);
				}
				else if( "right".equals(side) ){
					Method getSafeInsetRight = displayCutoutClass.getMethod("getSafeInsetRight");
					pixels = (int)getSafeInsetRight.invoke(displayCutout);
				}
				else if( "top".equals(side) ){
					Method getSafeInsetTop = displayCutoutClass.getMethod("getSafeInsetTop");
					pixels = (int)getSafeInsetTop.invoke(displayCutout);
				}
				else if( "bottom".equals(side) ){
					Method getSafeInsetBottom = displayCutoutClass.getMethod("getSafeInsetBottom");
					pixels = (int)getSafeInsetBottom.invoke(displayCutout);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pixels;
	}

	public static int getScreenHeightPixels() {
		// A positive cached value overrides the live display metrics.
		int height_pixels = PlayerPrefs.getIntForKey("__screen_height_pixels__", -1);
		if ( height_pixels > 0 ) {
			return height_pixels;
		}

		try {
			return activity.getResources().getDisplayMetrics().heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when activity is null or the metrics lookup throws.
		return -1; 
	}

	public static int getScreenWidthPixels() {
		int width_pixels = PlayerPrefs.getIntForKey("__screen_width_pixels__", -1);
		if ( width_pixels > 0 ) {
			return width_pixels;
		}
		try {
			return activity.getResources().getDisplayMetrics().widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1; 
	}

}
