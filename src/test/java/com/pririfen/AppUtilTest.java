/*
 * Checks AppUtil against the game that GameHost starts. App identity values come from the build
 * settings until PlayerPrefs keys with double-underscore names replace them. Installed packages
 * are looked up by name, and PlayerPrefs keys are reported with a type code. Device actions
 * (clipboard, vibration, URL, app launch, APK install) must leave the expected system state or
 * started intents. nextStarted removes one started intent per call, so the asserts follow the
 * order of the calls.
 */
package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import com.pririfen.base.util.AppUtil;
import com.pririfen.base.util.PlayerPrefs;

import org.json.JSONObject;
import org.junit.Test;

public class AppUtilTest extends GameHost {

    @Test
    public void appInfoComesFromBuildConfigUnlessPlayerPrefsOverrideIt() throws Exception {
        assertEquals("com.and.hlsgp.aligames", AppUtil.getNameOfPackage());
        assertEquals("游戏", AppUtil.getAppName());
        assertEquals("aligames", AppUtil.getChannelName());
        assertEquals(24011602L, AppUtil.getVersionCode());
        assertEquals("2.1.2.0", AppUtil.getVersionName());
        assertEquals("2.1.2", AppUtil.getBinVersion());
        assertEquals("xxl", AppUtil.getGameName());
        JSONObject info = new JSONObject(AppUtil.getPackageInfo());
        assertEquals("com.and.hlsgp.aligames", info.getString("package_name"));
        assertEquals(24011602, info.getInt("version_code"));
        assertEquals("2.1.2.0", info.getString("version_name"));
        assertEquals(30, info.getJSONObject("applicationInfo").getInt("targetSdkVersion"));

        // Once these keys are set, every getter returns the stored value; getPackageInfo returns
        // the stored text as is instead of building JSON.
        PlayerPrefs.setStringForKey("__package_name__", "com.other");
        PlayerPrefs.setStringForKey("__app_name__", "Other");
        PlayerPrefs.setStringForKey("__channel_name__", "web");
        PlayerPrefs.setLongForKey("__version_code__", 7);
        PlayerPrefs.setStringForKey("__version_name__", "7.0");
        PlayerPrefs.setStringForKey("__bin_version__", "7");
        PlayerPrefs.setStringForKey("__game_name__", "g");
        PlayerPrefs.setStringForKey("__package_info__", "{\"cached\":1}");
        assertEquals("com.other", AppUtil.getNameOfPackage());
        assertEquals("Other", AppUtil.getAppName());
        assertEquals("web", AppUtil.getChannelName());
        assertEquals(7L, AppUtil.getVersionCode());
        assertEquals("7.0", AppUtil.getVersionName());
        assertEquals("7", AppUtil.getBinVersion());
        assertEquals("g", AppUtil.getGameName());
        assertEquals("{\"cached\":1}", AppUtil.getPackageInfo());
    }

    @Test
    public void installedPackagesAndPlayerPrefsKeyTypes() throws Exception {
        // Registers PLUGIN_PACKAGE with version code 3. An unknown package reports version 0, and
        // an empty name counts as not installed.
        installPlugin(3);
        assertEquals(3, AppUtil.getPackageVersionCode(PLUGIN_PACKAGE));
        assertEquals(0, AppUtil.getPackageVersionCode("com.missing"));
        assertTrue(AppUtil.isInstalledApp(PLUGIN_PACKAGE));
        assertFalse(AppUtil.isInstalledApp("com.missing"));
        assertFalse(AppUtil.isInstalledApp(""));

        PlayerPrefs.setIntForKey("i", 1);
        PlayerPrefs.setFloatForKey("f", 1f);
        PlayerPrefs.setBoolForKey("b", true);
        // Each key maps to a type code: int 0, float 1, boolean 2. application_install_tag is
        // already present as a boolean after the game starts.
        JSONObject types = new JSONObject(AppUtil.getAllPlayerPrefsKeys());
        assertEquals(0, types.getInt("i"));
        assertEquals(1, types.getInt("f"));
        assertEquals(2, types.getInt("b"));
        assertEquals(2, types.getInt("application_install_tag"));
    }

    @Test
    public void deviceActions() {
        // The text becomes the first item of the primary clip.
        AppUtil.copyBoard("invite-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The shadow vibrator records the duration in milliseconds that was passed to vibrate.
        AppUtil.vibrate(50);
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, AppUtil.getScreenWidth(activity));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, AppUtil.getScreenHeight(activity));

        // openURL reports true and starts an intent whose data is the given URI.
        assertTrue(AppUtil.openURL("https://example.org/news"));
        assertEquals(Uri.parse("https://example.org/news"), nextStarted().getData());

        // With a class name, startApp targets that component and passes the third argument as the
        // launchParam extra.
        assertTrue(AppUtil.startApp("com.other", "com.other.Main", "{\"room\":1}"));
        Intent app = nextStarted();
        assertEquals("com.other/.Main", app.getComponent().flattenToShortString());
        assertEquals("{\"room\":1}", app.getStringExtra("launchParam"));
        // For this app's own package with an empty class, the launch resolves to GameActivity, and
        // an empty parameter adds no launchParam extra.
        assertTrue(AppUtil.startApp(activity.getPackageName(), "", ""));
        Intent launch = nextStarted();
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
        assertFalse(launch.hasExtra("launchParam"));
        // An empty package returns false and starts nothing, so the queue of started intents stays
        // empty.
        assertFalse(AppUtil.startApp("", "x", ""));
        assertNull(nextStarted());

        assertTrue(AppUtil.startExternalActivity("com.pay", "com.pay.Entry", "{}"));
        Intent external = nextStarted();
        assertEquals("com.pay/.Entry", external.getComponent().flattenToShortString());
        assertEquals("{}", external.getStringExtra("launchParam"));

        // installApk wraps the path in a file URI and sets the Android package-archive MIME type.
        AppUtil.installApk("/data/update.apk");
        Intent install = nextStarted();
        assertEquals(Uri.parse("file:///data/update.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // getSelfLaunchIntent returns the intent without starting it; it targets GameActivity and
        // carries NEW_TASK as its only flag.
        Intent self = AppUtil.getSelfLaunchIntent();
        assertEquals(GameActivity.class.getName(), self.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, self.getFlags());
    }
}
