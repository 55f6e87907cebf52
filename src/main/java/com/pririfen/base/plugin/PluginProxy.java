/*
 * Static facade that holds the WeChat and QQ ids, share texts and host package name set once by
 * init, and turns string arguments into calls on a single HostPluginConnection. init must run
 * first, because every other method uses connection and throws NullPointerException before it is
 * set.
 */
package com.pririfen.base.plugin;

import android.app.Activity;
import android.util.Log;

public class PluginProxy {
	public static String hostPackageName;
	
	private static String wx_app_id;
	private static String wx_mch_id;
	private static String wx_api_key;
	private static String qq_app_id;
	private static String webpage_url;
	private static String shareTitle;
	private static String shareSummary;
	private static HostPluginConnection connection;
	
	public static void init(Activity context, int pluginServiceVersion, String wx_app_id, 
			String wx_mch_id, String wx_api_key, String qq_app_id, String webpage_url, 
			String shareTitle, String shareSummary, String hostPackageName) {
		// Only the first init takes effect; later calls are ignored, including any new ids and
		// texts they pass.
		if (connection == null) {
			connection = new HostPluginConnection(context, pluginServiceVersion);
			PluginProxy.wx_app_id = wx_app_id;
			PluginProxy.wx_mch_id = wx_mch_id;
			PluginProxy.wx_api_key = wx_api_key;
			PluginProxy.qq_app_id = qq_app_id;
			PluginProxy.webpage_url = webpage_url;
			PluginProxy.shareTitle = shareTitle;
			PluginProxy.shareSummary = shareSummary;
			PluginProxy.hostPackageName = hostPackageName;
		}
	}
	
	public static void setShareResultCallback(int callbackFunctionId) {
		connection.registerShareResultReceiver(callbackFunctionId);
	}
	
	public static void shareWebPageToWX(String img_path, String isTimeline) {
		connection.shareWebPageToWX(wx_app_id, img_path, webpage_url, shareTitle, 
				shareSummary, Boolean.parseBoolean(isTimeline), hostPackageName);
	}

	public static void shareImgToWX(String img_path, String isTimeline) {
		connection.shareImgToWX(wx_app_id, img_path, Boolean.parseBoolean(isTimeline), hostPackageName);
	}
	
	public static void shareWebPageToQQ(String img_path, String isQzone) {
		connection.shareWebPageToQQ(qq_app_id, shareTitle, webpage_url, shareSummary, img_path, 
				Boolean.parseBoolean(isQzone), hostPackageName);
	}
	
	public static void shareImgToQQ(String img_path, String isQzone) {
		boolean isQzoneBoolean = Boolean.parseBoolean(isQzone);
		// A Qzone image share is sent as a web page share using the stored title, URL and summary,
		// with img_path as its image; only the non-Qzone case sends a plain image.
		if (isQzoneBoolean) {
			connection.shareWebPageToQQ(qq_app_id, shareTitle, webpage_url, shareSummary, 
					img_path, isQzoneBoolean, hostPackageName);
		} else {
			connection.shareImgToQQ(qq_app_id, img_path, isQzoneBoolean, hostPackageName);
		}
	}

	public static void on_click_wx(final String productCode, String price, final String out_trade_no, 
										final String attach, final String body, String notify_url) {
		payByWX(body, attach, out_trade_no, price, notify_url);
		// Logged only after the request has been handed to the connection.
		Log.i("WXPayWrapper", price);
	}
	
	private static void payByWX(String body, String attach, String out_trade_no, String price, String notify_url) {
		// price must be a whole number and is multiplied by 100, so "6" becomes "600". Text such
		// as "6.5" makes parseInt throw NumberFormatException, and nothing is sent.
		connection.payByWX(wx_app_id, wx_mch_id, wx_api_key, notify_url, body, attach, 
				out_trade_no, String.valueOf(Integer.parseInt(price) * 100));
	}
}
