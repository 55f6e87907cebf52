package com.pririfen.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;
import com.pririfen.base.BaseActivity;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityWebView extends WebView {

    /**
     * Written by loadWebViewUrl and read by the client on each navigation; it only grows.
     */
    private List<String> mJSSchemeList = new ArrayList<>();
    @SuppressLint("SetJavaScriptEnabled")
    public UnityWebView(Context context) {
        super(context);

        setFocusable(true);
        setFocusableInTouchMode(true);

        getSettings().setSupportZoom(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptEnabled(true);
        // File URLs may neither read other files nor make cross-origin requests.
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);

        JS2AndroidUtil javascriptInterface = new JS2AndroidUtil();
        // Pages reach the bridge as window.yjby; only its @JavascriptInterface methods can be
        // called.
        addJavascriptInterface(javascriptInterface, "yjby");

        try {
            // Looked up by reflection; if the lookup or the call fails, this is only logged and
            // construction continues.
            Method m = this.getClass().getMethod("removeJavascriptInterface", new Class[]{String.class});
            m.invoke(this, "searchBoxJavaBridge_");
        } catch(Exception e) {
            Log.d("UnityWebView", "This API level do not support `removeJavascriptInterface`");
        }

        setWebViewClient(new UnityWebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                // A page calling window.close() is reported as the same exit as the bridge's
                // closeWindow.
                BaseActivity.onWebviewCallback("lua://web_game_exit");
            }
        });
    }
    /**
     * Expects JSON with "url" and "SchemeList". A missing key throws JSONException, which is
     * printed, and nothing loads. Schemes from every call accumulate and are never cleared.
     */
    public void loadWebViewUrl(String jsonOption){

        try {
            JSONObject object = new JSONObject(jsonOption);
            String url = object.getString("url");
            if(url==null){
                return;
            }
            JSONArray schemeList = object.getJSONArray("SchemeList");
            if(schemeList!=null) {
                for (int i = 0; i < schemeList.length(); ++i) {
                    String scheme = schemeList.getString(i);
                    mJSSchemeList.add(scheme);
                }
            }
            // Loaded after the schemes are added, so the first navigation is checked against them.
            loadUrl(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs r at once on the calling thread; a null r is ignored.
     */
    public void runOnGLThread(final Runnable r) {
        if(r!=null){
            r.run();
        }

    }

    private class JS2AndroidUtil {
        @JavascriptInterface
        public void openBrowser(final String url) {
            Log.d("UnityWebView", "JavascriptInterface yuwan.openBrowser() called");
            BaseActivity.onWebviewCallback("lua://openBrowser?url="+url);
        }

        @JavascriptInterface
        public void closeWindow() {
            Log.d("UnityWebView", "JavascriptInterface yuwan.closeWindow() called");
            BaseActivity.onWebviewCallback("lua://web_game_exit");
        }
    }

    class UnityWebViewClient extends WebViewClient {

        private Context mActivity;
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,final String urlString) {

            boolean isScheme=false;

                try
                {
                    // A URL without a scheme gives a null scheme, and equals then throws once the
                    // list is non-empty; the catch lets such URLs fall through to normal loading.
                    URI uri = URI.create(urlString);
                    if (uri != null) {
                        String scheme = uri.getScheme();
                        // Exact, case-sensitive match against every registered scheme.
                        for(int i=0;i<mJSSchemeList.size();i++){
                            if(scheme.equals(mJSSchemeList.get(i))){
                                isScheme = true;
                                break;
                            }
                        }
                        if (isScheme) {
                            // The callback is posted to the UI thread, and returning true stops
                            // the WebView from loading this URL.
                            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BaseActivity.onWebviewCallback(urlString);
                                }
                            });
                            return true;
                        }
                    }

                }
                catch (Exception e)
                {
                    // java.lang.IllegalArgumentException — thrown if the instance if it's not possible to parse the URI
                    // java.lang.NullPointerException - thrown if the instance is null or if the instance violates the multi-parameter constructor requirements

                    Log.d("UnityWebViewClient", "Failed to create URI from url");
                }

            // Only non-intercepted URLs reach this point, and history is cleared before each of
            // them loads.
            view.clearHistory();

            // A one-element array lets the Runnable set the result from inside the anonymous
            // class.
            final boolean[] result = new boolean[] { true };

            // Blocks until the UI-thread Runnable sets the result to false, letting the WebView
            // load the URL. If the wait is interrupted first, true is returned and the load is
            // cancelled.
            CountDownLatch latch = new CountDownLatch(1);

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    result[0] = false;

                    latch.countDown();
                }
            });

            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                Log.d("UnityWebViewClient", "'shouldOverrideUrlLoading' failed");
            }

            return result[0];
        }

        @Override
        public void onPageFinished(WebView view,final String url) {
            super.onPageFinished(view, url);

            // Completion is reported on the UI thread through the callback, with no URL.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.onWebviewCallback("lua://onPageFinished");
                }
            });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Only the fact of an error is reported; the code, description and failing URL are not
            // passed on.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {BaseActivity.onWebviewCallback("lua://onReceivedError");

                }
            });
        }

    }
}
