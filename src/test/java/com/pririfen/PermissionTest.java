/*
 * Checks BaseActivity's runtime permission flow for READ_PHONE_STATE. Each answer is stored in
 * PlayerPrefs under the permission name as granted, ordinary denial or forever denial. An ordinary
 * denial shows a guide dialog whose button opens this app's settings page. After an app update, a
 * restart resets an ordinary denial so it is asked again but keeps a forever denial.
 */
package com.pririfen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.pririfen.base.AppConstant;
import com.pririfen.base.BaseActivity;
import com.pririfen.base.util.PlayerPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PermissionTest extends GameHost {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    /**
     * Takes the pending request and discards the next started intent. It then sets whether a
     * rationale would show and feeds back a single result for the request.
     */
    private String[] askAndAnswer(int result, boolean rationale) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        nextStarted();
        // A denial with the rationale true is stored as an ordinary denial; with false, it is
        // stored as a forever denial.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, rationale);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
        return request.requestedPermissions;
    }

    @Test
    public void answersAreStoredAndADenialShowsTheGuideToSettings() {
        BaseActivity.tryInitPermission();
        assertArrayEquals(new String[]{PHONE}, askAndAnswer(PackageManager.PERMISSION_GRANTED, false));
        assertEquals(AppConstant.PERMISSION_GRANTED, PlayerPrefs.getIntForKey(PHONE, 0));
        // A grant shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Deleting the stored answer lets tryInitPermission ask again.
        PlayerPrefs.deleteValueForKey(PHONE);
        BaseActivity.tryInitPermission();
        askAndAnswer(PackageManager.PERMISSION_DENIED, true);
        assertEquals(AppConstant.PERMISSION_NORMAL_DENIED, PlayerPrefs.getIntForKey(PHONE, 0));
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        // The guide's positive button label is checked word for word; clicking it opens the app
        // details settings for this package.
        assertEquals("设置", guide.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.and.hlsgp.aligames"), settings.getData());

        PlayerPrefs.deleteValueForKey(PHONE);
        BaseActivity.tryInitPermission();
        askAndAnswer(PackageManager.PERMISSION_DENIED, false);
        assertEquals(AppConstant.PERMISSION_FOREVER_DENIED, PlayerPrefs.getIntForKey(PHONE, 0));
    }

    @Test
    public void afterAnUpdateAnOrdinaryDenialIsAskedAgainButNotAForeverDenial() {
        PlayerPrefs.setIntForKey(PHONE, AppConstant.PERMISSION_FOREVER_DENIED);
        // A changed lastUpdateTime makes the next start see an update; the forever denial survives
        // it and no request is made.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).lastUpdateTime = 5;
        activity = start().get();
        BaseActivity.tryInitPermission();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(AppConstant.PERMISSION_FOREVER_DENIED, PlayerPrefs.getIntForKey(PHONE, 0));

        // The update time is the same as at the last start, so the ordinary denial is kept and
        // nothing is asked.
        PlayerPrefs.setIntForKey(PHONE, AppConstant.PERMISSION_NORMAL_DENIED);
        activity = start().get();
        BaseActivity.tryInitPermission();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A new update time resets the ordinary denial to PERMISSION_UNKNOWN during start, so the
        // next tryInitPermission asks again.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).lastUpdateTime = 9;
        activity = start().get();
        assertEquals(AppConstant.PERMISSION_UNKNOWN, PlayerPrefs.getIntForKey(PHONE, 0));
        BaseActivity.tryInitPermission();
        assertArrayEquals(new String[]{PHONE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
