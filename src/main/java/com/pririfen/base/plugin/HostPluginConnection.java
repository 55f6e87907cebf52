/*
 * Connects the host app to a separately installed plugin app through a bound AIDL service and
 * forwards share and payment requests to it as Bundles keyed by an integer "request" code. The
 * constructor checks whether the plugin is installed and new enough. If it is, it binds at once;
 * otherwise it listens for package installs, and any request shows a dialog offering to install
 * the plugin APK bundled in assets. Requests made while the service is unbound are chained into
 * one TimerTask, which onServiceConnected schedules, so they are sent in call order once the
 * binder arrives.
 */
package com.pririfen.base.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cxx.aidl.PluginInterface;
import com.pririfen.base.LuaFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HostPluginConnection {
	private static final int PLUGIN_SERVICE_STATE_UNAVAILABLE = 0;
	private static final int PLUGIN_SERVICE_STATE_OLD = 1;
	private static final int PLUGIN_SERVICE_STATE_LATEST = 2;
	private static final String PLUGIN_PACKAGE_NAME = "cxx.com.yybrnn";
	private static final String SERVICE_FILTER = "com.cxx.plugin.service";
	private static final String SHARE_ACTION = "com.cxx.share";
	private static final String PLUGIN_FILE_NAME = "CxxPlugin.apk";
	private static final String TAG = "HostPluginConnection";

	/**
	 * Only LATEST lets requests through. It is set by readPluginServiceState at construction and
	 * raised to LATEST by PluginStateReceiver.
	 */
	private int pluginServiceState = PLUGIN_SERVICE_STATE_UNAVAILABLE;

	private Activity context;
	private int pluginServiceVersion;
	private PluginInterface mService;
	private PluginServiceConnection connection = new PluginServiceConnection();
	private Timer timer = new Timer();
	/**
	 * Head of the pending-request chain. Each new pending request wraps the previous head, and
	 * onServiceConnected hands it to the timer once and then clears it.
	 */
	private TimerTask timerTask;
	/**
	 * Static, so the last id passed to registerShareResultReceiver is used by every registered
	 * receiver.
	 */
	private static int shareResultCallBackId = -1;
	

	public HostPluginConnection(Activity context, int pluginServiceVersion) {
		this.pluginServiceVersion = pluginServiceVersion;
		this.context = context;
		connectToPlugin();
	}

	private class PluginServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface turns the raw binder into the PluginInterface proxy that
			// sendRequestToPlugin calls.
			mService = PluginInterface.Stub.asInterface(service);
			Log.w(TAG, "onServiceConnected");
			// A TimerTask can be scheduled only once, so the field is cleared after the chain is
			// handed to the timer, and later requests start a fresh chain.
			if (timerTask != null) {
				// The chain runs on the Timer's own thread after an 18 ms delay, not inside this
				// callback.
				timer.schedule(timerTask, 18);
				timerTask = null;
			}
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With mService null, later requests go back to queuing and rebinding.
			mService = null;
			Log.w(TAG, "onServiceDisconnected");
		}
		
	}
	
	private void connectToPlugin() {
		pluginServiceState = readPluginServiceState();
		// OLD and UNAVAILABLE both wait for an install or update broadcast, and no bind is
		// attempted until one arrives.
		switch (pluginServiceState) {
		case PLUGIN_SERVICE_STATE_LATEST:
			startPluginService();
			break;
			
		case PLUGIN_SERVICE_STATE_OLD:
		case PLUGIN_SERVICE_STATE_UNAVAILABLE:
			registerPluginInstallReceiver();
			break;

		default:
			break;
		}
	}

	private void alertToInstallPlugin(final int state) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// UNAVAILABLE gets the message asking to install the plugin, and OLD gets the one
				// asking to update it.
				String msg = state == PLUGIN_SERVICE_STATE_UNAVAILABLE ? 
						"为了更好地游戏体验，请安装游戏功能插件"
						: "为了更好地游戏体验，请更新游戏功能插件";
				AlertDialog alertDialog = new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage(msg)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming copies the bundled APK and opens the system installer;
						// cancelling only closes the dialog.
						installPluginApk();
					}
				}).setNegativeButton("取消", null).create();
				alertDialog.show();
			}
		});
	}

	private void startPluginService() {
		// The action plus setPackage limits the bind to the plugin package. BIND_AUTO_CREATE
		// starts the service if needed, and the result arrives in PluginServiceConnection.
		Intent intent = new Intent(SERVICE_FILTER);
		intent.setPackage(PLUGIN_PACKAGE_NAME);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	//分享网页到微信
	public void shareWebPageToWX(final String wx_app_id, final String img_path, final String webpageUrl, 
			final String title, final String description, final boolean isTimeline, String hostPackageName) {
		Bundle data = new Bundle();
		// The "request" codes used in this class are 1 for an image to WeChat, 2 for a web page to
		// WeChat, 3 for an image to QQ, 4 for a web page to QQ and 5 for WeChat pay.
		data.putInt("request", 2);
		data.putString("app_id", wx_app_id);
		data.putBoolean("isTimeline", isTimeline);
		data.putString("img_path", img_path);
		data.putString("webpageUrl", webpageUrl);
		data.putString("host", hostPackageName);
		// For timeline shares the two texts are swapped, so description goes under "title" and
		// title goes under "description".
		if (!isTimeline) {
			data.putString("title", title);
			data.putString("description", description);
		} else {
			data.putString("title", description);
			data.putString("description", title);
		}
		sendRequestToPlugin(data);
	}
	
	//分享图片到微信
	public void shareImgToWX(final String wx_app_id, final String img_path, 
			final boolean isTimeline, String hostPackageName) {
		Bundle data = new Bundle();
		data.putInt("request", 1);
		data.putString("app_id", wx_app_id);
		data.putBoolean("isTimeline", isTimeline);
		data.putString("img_path", img_path);
		data.putString("host", hostPackageName);
		sendRequestToPlugin(data);
	}
	
	//分享网页到QQ
	public void shareWebPageToQQ(String qq_app_id, String title, String targetUrl, 
			String summary, String img_path, boolean isQzone, String hostPackageName) {
        Bundle data = new Bundle();
        data.putString("app_id", qq_app_id);
        data.putString("title", title);
        data.putString("targetUrl", targetUrl);
        data.putString("summary", summary);
        data.putString("imageUrl", img_path);
        data.putInt("request", 4);
        data.putBoolean("isQzone", isQzone);
        data.putString("host", hostPackageName);
        sendRequestToPlugin(data);
	}
	
	//执行分享图片到QQ的操作
	public void shareImgToQQ(String qq_app_id, String img_path, boolean isQzone, String hostPackageName) {
		Bundle data = new Bundle();
	    data.putString("app_id", qq_app_id);
	    data.putString("imageUrl", img_path);
	    data.putInt("request", 3);
	    data.putBoolean("isQzone", isQzone);
	    data.putString("host", hostPackageName);
	    sendRequestToPlugin(data);
	}

	//微信支付
	public void payByWX(String wx_app_id, String mch_id, String api_key,
			String notify_url, String body, String attach, String out_trade_no, String price) {
		Bundle data = new Bundle();
		data.putString("app_id", wx_app_id);
		data.putString("mch_id", mch_id);
		data.putString("api_key", api_key);
		data.putString("notify_url", notify_url);
		data.putString("body", body);
		data.putString("attach", attach);
		data.putString("out_trade_no", out_trade_no);
		// The price string is stored unchanged under "total_fee"; PluginProxy passes it already
		// multiplied by 100.
		data.putString("total_fee", price);
		data.putInt("request", 5);
		sendRequestToPlugin(data);
	}
	
	public void sendRequestToPlugin(final Bundle data) {
		// Any state other than LATEST shows the install/update dialog, and the request is dropped
		// rather than queued.
		if (pluginServiceState == PLUGIN_SERVICE_STATE_LATEST) {
			if (mService != null) {
				try {
					mService.sendRequest(data);
				} catch (RemoteException e) {
					// A RemoteException is only logged, so the request is neither retried nor
					// reported to the caller.
					e.printStackTrace();
				}
			} else {
				// Example: requests A then B arrive while unbound. B's task holds A's task as
				// earlier, so when it runs it sends A first and then B.
				final TimerTask earlier = timerTask;
				timerTask = new TimerTask() {

					@Override
					public void run() {
						if (earlier != null) {
							earlier.run();
						}
						// Going back through this method rather than calling mService directly
						// means a request is queued again if the service has dropped by then.
						sendRequestToPlugin(data);
					}
				}; 
				// Binds again for every queued request; onServiceConnected schedules whatever
				// chain is current when it fires.
				startPluginService();
			}
		} else {
			alertToInstallPlugin(pluginServiceState);
		}
	}

	private int readPluginServiceState() {
		try {
			PackageManager pm = context.getPackageManager();
			// Scans all installed packages for a case-insensitive match on the plugin package
			// name, and the first match decides the state.
			List<PackageInfo> apps = pm.getInstalledPackages(0);
			PackageInfo pluginInfo;
			for (int i = 0; i < apps.size(); i++) {
				pluginInfo = apps.get(i);
				if (pluginInfo.packageName.equalsIgnoreCase(PLUGIN_PACKAGE_NAME)) {
					// Example: with a required version of 5, an installed versionCode of 3 gives
					// OLD, while 5 or 6 gives LATEST.
					if (pluginInfo.versionCode < this.pluginServiceVersion) {
						return PLUGIN_SERVICE_STATE_OLD;
					} else {
						return PLUGIN_SERVICE_STATE_LATEST;
					}
				}
			}
		} catch (Exception e) {
			// Any failure while querying packages falls through to UNAVAILABLE, the same result as
			// not finding the plugin.
			e.printStackTrace();
		}
		return PLUGIN_SERVICE_STATE_UNAVAILABLE;
	}

	private boolean installPluginApk() {
		try {
			// file and the openFileOutput stream name the same file in the app's files directory,
			// so file's path points at the copied APK.
			File file = new File(context.getFilesDir(), PLUGIN_FILE_NAME);
			try (InputStream is = context.getAssets().open(PLUGIN_FILE_NAME);
					FileOutputStream fos = context.openFileOutput(PLUGIN_FILE_NAME, Context.MODE_PRIVATE)) {
				// Copies in 1 KB chunks, and try-with-resources closes both streams before chmod
				// and the install intent use the file.
				byte[] buf = new byte[1024];
				int n;

				while ((n = is.read(buf)) != -1) {
					fos.write(buf, 0, n);
				}
				fos.flush();
			}
			
			//修改文件访问权限
			chmod("644", file.getAbsolutePath());
			
			//安装应用程序
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK launches the installer activity in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
		            "application/vnd.android.package-archive");
		    context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			// Returns false on any copy or launch failure; the dialog's click handler ignores the
			// result.
			return false;
		}
		return true;
	}
	
	private void chmod(String permission, String path) {  
        try {  
            String command = "chmod " + permission + " " + path;  
            Runtime runtime = Runtime.getRuntime();  
            runtime.exec(command);  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
    }
	
	//注册一个广播接收者，用来判断插件程序是否已安装成功
	private void registerPluginInstallReceiver() {
		IntentFilter filter = new IntentFilter();
		// Package broadcasts carry a "package:" data URI, so the filter needs the package scheme
		// to match them.
		filter.addAction("android.intent.action.PACKAGE_ADDED"); 
		filter.addAction("android.intent.action.PACKAGE_REPLACED"); 
		filter.addDataScheme("package"); 
		PluginStateReceiver receiver = new PluginStateReceiver();
		context.registerReceiver(receiver, filter);
	}

	//注册一个广播接收者，用来接收分享是否成功
	public void registerShareResultReceiver(int callbackFunctionId) {
		// Each call registers another receiver, and all of them report through this single static
		// id.
		shareResultCallBackId = callbackFunctionId;
		IntentFilter filter = new IntentFilter();
		filter.addAction(SHARE_ACTION); 
		ShareResultReceiver receiver = new ShareResultReceiver();
		context.registerReceiver(receiver, filter);
	}
	
	private class ShareResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SHARE_ACTION)) {
				// The plugin's result string under "type" is passed as-is to LuaFunction.call
				// together with the stored id.
				String result = intent.getStringExtra("type");
				LuaFunction.call(shareResultCallBackId, result);
			}
		}
	}

	private class PluginStateReceiver extends BroadcastReceiver {
		/**
		 * Length of the "package:" prefix, so "package:a.b" yields "a.b".
		 */
		private static final int PACKAGE_NAME_START_INDEX = 8;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") 
					|| intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
				// data string is "package:<name>"
				String installedPackageName = intent.getDataString().substring(PACKAGE_NAME_START_INDEX);
				if (installedPackageName.equals(PLUGIN_PACKAGE_NAME)) {
					// Sets LATEST without re-reading the version code, then binds so that later
					// requests reach the service.
					pluginServiceState = PLUGIN_SERVICE_STATE_LATEST;
					startPluginService();
				}
			}
		}
		
	}
	
}
