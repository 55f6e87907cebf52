/*
 * Tests PluginProxy, which hands the game's share and pay calls to a separately installed plugin
 * app through a bound service. The stub service prints each request bundle as one line with its
 * keys sorted, and the tests compare those lines. init supplies the ids, keys, texts and the
 * required plugin version. A missing plugin or one older than that version brings an install or
 * update prompt instead of a send. A package-added broadcast for the plugin lets binding happen
 * without calling init again.
 */
package com.pririfen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pririfen.base.plugin.PluginProxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PluginProxyTest extends GameHost {

    /**
     * PluginProxy keeps its connection in a static field, which would otherwise carry over into
     * later tests. Nulling it by reflection makes every test start unbound, whatever order the
     * tests run in.
     */
    @Before
    public void forgetConnection() throws Exception {
        java.lang.reflect.Field connection = PluginProxy.class.getDeclaredField("connection");
        connection.setAccessible(true);
        connection.set(null, null);
    }

    /**
     * The int is the plugin version the host requires. The other arguments become, in order:
     * app_id for WX, mch_id, api_key, app_id for QQ, webpageUrl/targetUrl, the two texts used as
     * title, description and summary, and host.
     */
    private void init(int version) {
        PluginProxy.init(activity, version, "wx1", "mch1", "key1", "qq1", "http://w", "Title", "Summary", "host.pkg");
    }

    @Test
    public void sharesAndPayReachTheBoundPlugin() {
        // The installed version 1 meets the required 1, and idle lets the bind finish before the
        // requests are made.
        installPlugin(1);
        init(1);
        idle();
        String out = capture(() -> {
            PluginProxy.shareWebPageToWX("/a.png", "true");
            PluginProxy.shareWebPageToWX("/a.png", "false");
            PluginProxy.shareImgToWX("/b.png", "false");
            PluginProxy.shareWebPageToQQ("/c.png", "true");
            PluginProxy.shareImgToQQ("/d.png", "true");
            PluginProxy.shareImgToQQ("/e.png", "false");
            PluginProxy.on_click_wx("p1", "6", "order1", "att", "gem", "http://notify");
        });
        // Only lines printed by the stub service are kept. The prefix and one space are cut off,
        // so each entry starts at its first sorted key.
        String[] lines = out.split("\n");
        List<String> requests = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("PluginService.sendRequest")) {
                requests.add(line.substring("PluginService.sendRequest ".length()));
            }
        }
        // The expected lines show the mapping. A WX web page share swaps title and description
        // with isTimeline. Request codes: 1 for a WX image, 2 for a WX page, 3 for a plain QQ
        // image. Code 4 covers a QQ page and also a Qzone image, which gains summary, title and
        // targetUrl. Code 5 is pay, where the amount "6" arrives as total_fee=600. out is the
        // failure message, so a mismatch shows all the output.
        assertArrayEquals(out, new String[]{
            "app_id=wx1 description=Title host=host.pkg img_path=/a.png isTimeline=true request=2 title=Summary webpageUrl=http://w",
            "app_id=wx1 description=Summary host=host.pkg img_path=/a.png isTimeline=false request=2 title=Title webpageUrl=http://w",
            "app_id=wx1 host=host.pkg img_path=/b.png isTimeline=false request=1",
            "app_id=qq1 host=host.pkg imageUrl=/c.png isQzone=true request=4 summary=Summary targetUrl=http://w title=Title",
            "app_id=qq1 host=host.pkg imageUrl=/d.png isQzone=true request=4 summary=Summary targetUrl=http://w title=Title",
            "app_id=qq1 host=host.pkg imageUrl=/e.png isQzone=false request=3",
            "api_key=key1 app_id=wx1 attach=att body=gem mch_id=mch1 notify_url=http://notify out_trade_no=order1 request=5 total_fee=600",
        }, requests.toArray());
    }

    @Test
    public void aRequestBeforeConnectingIsSentOnceConnected() {
        installPlugin(1);
        // init and the share run with no idle between them, so the share is issued before the bind
        // completes. settle must then let the pending request reach the service.
        String out = capture(() -> {
            init(1);
            PluginProxy.shareImgToWX("/b.png", "true");
            settle();
        });
        assertTrue(out, out.contains("PluginService.sendRequest app_id=wx1 host=host.pkg img_path=/b.png isTimeline=true request=1"));
    }

    @Test
    public void shareResultBroadcastReachesTheCallback() {
        installPlugin(1);
        init(1);
        // 21 is the function id the game registers. The type extra of a com.cxx.share broadcast
        // must come back as a JavaCallLuaFunction line with func_id 21 and args succ.
        PluginProxy.setShareResultCallback(21);
        String out = capture(() -> activity.sendBroadcast(new Intent("com.cxx.share").putExtra("type", "succ")));
        assertTrue(out, out.contains("JavaCallLuaFunction {\"func_id\":21,\"args\":\"succ\"}"));
    }

    /**
     * Rethrows the checked IOException as IllegalStateException, so callers such as the await
     * lambda need no try block.
     */
    private static Set<PosixFilePermission> permissions(File file) {
        try {
            return Files.getPosixFilePermissions(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void anOldPluginBringsTheInstallPromptThatCopiesAndInstalls() throws Exception {
        installPlugin(1);
        // The installed version 1 is below the required 2, so the share brings the update prompt
        // rather than a send.
        init(2);
        PluginProxy.shareImgToWX("/b.png", "true");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("为了更好地游戏体验，请更新游戏功能插件", shadowOf(dialog).getMessage().toString());
        // The target file is made beforehand with owner-only permissions. The later OTHERS_READ
        // check can then only pass if the click widened them.
        File copied = new File(activity.getFilesDir(), "CxxPlugin.apk");
        Files.write(copied.toPath(), new byte[0]);
        Files.setPosixFilePermissions(copied.toPath(), PosixFilePermissions.fromString("rw-------"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent install = nextStarted();
        // Others must gain read access to the copy, but not write access.
        assertTrue(await(() -> permissions(copied).contains(PosixFilePermission.OTHERS_READ)));
        assertFalse(permissions(copied).contains(PosixFilePermission.OTHERS_WRITE));
        assertEquals(Uri.parse("file://" + copied.getAbsolutePath()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream asset = activity.getAssets().open("CxxPlugin.apk")) {
            // The copy must equal the bundled CxxPlugin.apk asset byte for byte, so the empty file
            // made above must have been overwritten.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copied.toPath()));
        }
    }

    @Test
    public void aMissingPluginAsksToInstallAndIsBoundOnceAdded() {
        init(1);
        PluginProxy.shareImgToWX("/b.png", "true");
        idle();
        // With no plugin at all, the prompt asks to install rather than update.
        assertEquals("为了更好地游戏体验，请安装游戏功能插件",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        installPlugin(1);
        // init is not called again: the ACTION_PACKAGE_ADDED broadcast for the plugin package must
        // be enough to bind, so the next share reaches the service.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PLUGIN_PACKAGE)));
        idle();
        String out = capture(() -> PluginProxy.shareImgToWX("/b.png", "false"));
        assertTrue(out, out.contains("PluginService.sendRequest app_id=wx1 host=host.pkg img_path=/b.png isTimeline=false request=1"));
    }
}
