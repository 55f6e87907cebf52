/*
 * Shared setup for the tests and the launcher. Before each test it creates, starts and resumes
 * GameActivity and drains the main looper. It also offers helpers to install the plugin package
 * and its PluginService, wait for work posted from other threads, capture standard output and take
 * the next started intent. idle runs work queued on the main looper, so callers idle after any
 * call whose effect is posted.
 */
package com.pririfen;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cxx.com.yybrnn.PluginService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part, shared by the start and the tests: the plugin app on the device, the game
 * activity launched, the main looper run. Tests extend it to begin with the game started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    /**
     * The package the plugin is installed under, and the package the service intent for binding is
     * limited to.
     */
    public static final String PLUGIN_PACKAGE = "cxx.com.yybrnn";

    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @Before
    public void startGame() {
        controller = start();
        activity = controller.get();
    }

    /**
     * Registers a package with the given version code. It also routes bindService for the
     * com.cxx.plugin.service action in that package to a new PluginService instance.
     */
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
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        // create, start, resume follows a real launch; idle then runs anything posted during it.
        controller.create().start().resume();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, then again after other threads (timers, network) have had a moment. */
    public static void settle() {
        idle();
        try {
            // The fixed 200 ms gives background threads time to post their work before the second
            // idle.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads post. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds with a 20 ms sleep, about five seconds plus idle time, before giving
        // up and returning false.
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** What the runnable prints to standard output, the Unity player's and the stand-ins' lines. */
    public static String capture(Runnable runnable) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer at once.
        System.setOut(new PrintStream(bytes, true));
        try {
            runnable.run();
            // Idling inside the try lets posted work print while output is still redirected.
            idle();
        } finally {
            // Restored in finally, even when the runnable throws.
            System.setOut(out);
        }
        // Decoded with the platform default charset.
        return bytes.toString();
    }

    protected Intent nextStarted() {
        // Each call removes one queued intent; returns null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
