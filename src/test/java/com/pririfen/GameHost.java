package com.pririfen;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cxx.com.yybrnn.PluginService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, shared by the start and the tests: the plugin app on the device, the game
 * activity launched, the main looper run.
 */
public class GameHost {
    public static final String PLUGIN_PACKAGE = "cxx.com.yybrnn";

    public static void installPlugin(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = PLUGIN_PACKAGE;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Intent service = new Intent("com.cxx.plugin.service").setPackage(PLUGIN_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                service, new ComponentName(PLUGIN_PACKAGE, PluginService.class.getName()), new PluginService());
    }

    public static ActivityController<GameActivity> start() {
        ShadowLog.stream = System.out;
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        controller.create().start().resume();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the runnable prints to standard output, the Unity player's and the stand-ins' lines. */
    public static String capture(Runnable runnable) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            runnable.run();
            idle();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }
}
