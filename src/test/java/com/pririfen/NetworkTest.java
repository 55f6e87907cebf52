/*
 * Runs a local HTTP server on a free loopback port for each test and checks HttpUtil.quick_request
 * and AppUtil.downloadApk against it. The server queues one line per request (method, path and
 * body) for the tests to poll. It answers every path with fixed APK bytes, except /missing.apk,
 * which gets a 404.
 */
package com.pririfen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.pririfen.base.util.AppUtil;
import com.pririfen.base.util.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NetworkTest extends GameHost {
    private static final byte[] APK = "apk bytes".getBytes(StandardCharsets.UTF_8);
    /**
     * The server's thread fills it and the test polls it with a timeout, so a blocking queue
     * carries the requests between them.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            boolean found = !exchange.getRequestURI().getPath().equals("/missing.apk");
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
            if (found) {
                exchange.getResponseBody().write(APK);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void quickRequestSendsPostsWithTheirFormAndGets() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("uid", "42");
        HttpUtil.quick_request("post", base + "/report", form);
        // The form is encoded as key=value pairs, each followed by &, e.g. uid=42&.
        assertEquals("POST /report uid=42&", received.poll(10, TimeUnit.SECONDS));

        // With a null value in the form, the next request the server records is the GET, so
        // /dropped does not come first.
        form.put("name", null);
        HttpUtil.quick_request("post", base + "/dropped", form);
        HttpUtil.quick_request("get", base + "/ping", null);
        assertEquals("GET /ping ", received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void downloadApkInstallsTheDownloadedFile() throws Exception {
        AppUtil.downloadApk(base + "/game.apk");
        // A progress dialog shows during the download; await idles until it is dismissed, and the
        // install intent then points at the saved file.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(await(() -> !progress.isShowing()));
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file holds exactly the bytes the server sent.
        assertArrayEquals(APK, Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void aFailedDownloadInstallsNothing() throws Exception {
        // A 404 still dismisses the dialog but starts no install.
        AppUtil.downloadApk(base + "/missing.apk");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(await(() -> !progress.isShowing()));
        assertNull(nextStarted());
    }
}
