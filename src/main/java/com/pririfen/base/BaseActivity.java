/*
 * Unity activity base that keeps itself in static fields so its static entry points can reach it,
 * and that runs runtime permission requests, third-party payment launches, process exit and an
 * embedded web view. For permissions, a subclass fills mRequestPermissions with addPermission, may
 * call tryResetDeniedPermissionState, then calls initPermission. requestPermission asks only for
 * permissions whose stored PlayerPrefs state is unknown and not yet held.
 * onRequestPermissionsResult stores each answer as an AppConstant state, and the success and
 * failure paths both end in onRequestPermissionFinished. The static payment, exit and web view
 * methods depend on onCreate having set mActivity and unityPlayer.
 */
package com.pririfen.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.pririfen.base.util.AppUtil;
import com.pririfen.base.util.Cocos2dxHelper;
import com.pririfen.base.util.DeviceAdapter;
import com.pririfen.base.util.DeviceUtil;
import com.pririfen.base.util.HttpUtil;
import com.pririfen.base.util.ParseParamString;
import com.pririfen.base.util.PlayerPrefs;
import com.pririfen.base.util.UnityWebView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends UnityPlayerActivity {
	private static final int PERMISSION_REQUEST_CODE = 100;

	public static final String YAO_JI_TAG = "yao_ji_tag";


	/**
	 * Set in onCreate and read by every static method here, so those methods need an activity that
	 * has been created.
	 */
	public static Activity mActivity;
	public static Context mContext;

	/**
	 * Rebuilt on each requestPermission call to hold the permissions being asked for in that
	 * round.
	 */
	private List<String> mPermissionDismissList = new ArrayList<String>();
	/**
	 * Filled by subclasses through addPermission; it stays empty below Android M because
	 * addPermission ignores calls there.
	 */
	protected List<String> mRequestPermissions = new ArrayList<String>();
	private static UnityPlayer unityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The static references are set before the helper inits so that code reached from them can
		// already use mActivity.
		mActivity = this;
		mContext = this;
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防止锁屏
		
		// PlayerPrefs must be initialised here before any permission method reads or writes states
		// through it.
		DeviceAdapter.init(this);
		DeviceUtil.init(this);
		AppUtil.init(this);
		PlayerPrefs.init(this);
		Cocos2dxHelper.init(this);
		HttpUtil.init(this);

		// Read after super.onCreate so the inherited player field has been set; initNativeWebview
		// and removeNativeWebview attach views to it.
		unityPlayer = mUnityPlayer;
		
	}

	protected void addPermission(String p) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mRequestPermissions.add(p);
		}
	}

	protected void clearPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mRequestPermissions.size() > 0) {
				mRequestPermissions.clear();
			}
		}
	}

	/**
	 * Static entry point with no delay, so requestPermission runs at once on the calling thread;
	 * it casts mActivity and therefore needs the current activity to be a BaseActivity.
	 */
	public static void tryInitPermission(){
		BaseActivity act = (BaseActivity)mActivity;
		act.initPermission(0);
	}
	/**
	 * 初始化权限 1秒延迟 子类只处理添申请的权限即可
	 */
	protected void initPermission() {
		initPermission(1000);
	}

	/**
	 * Uses the package's lastUpdateTime as an install tag so that ordinary denials are asked again
	 * after an update. It only visits mRequestPermissions, so it must run after the subclass has
	 * added its permissions. Example: with stored tag "1000" and lastUpdateTime 2000, a permission
	 * in state 2 has its key deleted, which makes it read back as unknown, and the tag becomes
	 * "2000". On an exception the tag is left unchanged.
	 */
	protected void tryResetDeniedPermissionState() {
		try {
			String applicationHistoryInstallTag = PlayerPrefs.getStringForKey("application_install_tag", "");
			PackageInfo packageInfo = getPackageManager().getPackageInfo(AppUtil.getHostPackageName(), 0);

			Log.d(BaseActivity.YAO_JI_TAG, "application_install_tag:" + applicationHistoryInstallTag);
			Log.d(BaseActivity.YAO_JI_TAG,"lastUpdateTime:" + Long.toString(packageInfo.lastUpdateTime));

			// No stored tag means nothing to compare against, so all saved states are left as they
			// are and the current lastUpdateTime is stored as the tag.
			if (applicationHistoryInstallTag.isEmpty()) {
				PlayerPrefs.setStringForKey("application_install_tag", Long.toString(packageInfo.lastUpdateTime));
				return;
			} 
			else 
			{
				// A changed lastUpdateTime resets every ordinary denial back to unknown so it is
				// asked again; forever-denied and granted entries are kept.
				if (!applicationHistoryInstallTag.equals(Long.toString(packageInfo.lastUpdateTime))) 
				{
					for (int i = 0; i < mRequestPermissions.size(); i++) 
					{
						int state = PlayerPrefs.getIntForKey(mRequestPermissions.get(i), AppConstant.PERMISSION_UNKNOWN);
						if (state == AppConstant.PERMISSION_NORMAL_DENIED) 
						{
							PlayerPrefs.deleteValueForKey(mRequestPermissions.get(i));
						}
					}
					PlayerPrefs.setStringForKey("application_install_tag", Long.toString(packageInfo.lastUpdateTime));
				} 
				else 
				{
					return;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 初始化权限
	 * @param delayTime
	 */
	protected void initPermission(long delayTime) {
		// Below Android M there are no runtime permissions, so the code goes straight to the
		// success path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (delayTime > 0) {
				// The Handler binds to the calling thread's Looper, so the delayed request runs on
				// that thread after delayTime milliseconds.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						requestPermission();
					}
				}, delayTime);
			} else {
				requestPermission();
			}
		}
		else {
			onRequestPermissionSucc();
		}
	}

	protected void requestPermission() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mPermissionDismissList.clear();
			// Example: with CAMERA unknown and not held, and STORAGE stored as 2, only CAMERA is
			// requested; if neither qualifies, no system prompt appears and success is reported at
			// once.
			for (int i = 0; i < mRequestPermissions.size(); i++) {
				int state = PlayerPrefs.getIntForKey(mRequestPermissions.get(i), AppConstant.PERMISSION_UNKNOWN);
				// Only permissions never answered (unknown) are checked, so ones denied earlier
				// are not asked for again here.
				if (state == AppConstant.PERMISSION_UNKNOWN) {
					// 从来没有请求过，准备请求
					if (mActivity.checkSelfPermission(mRequestPermissions.get(i)) != PackageManager.PERMISSION_GRANTED) {
						// 该权限没有拥有,说明此次未申请成功
						mPermissionDismissList.add(mRequestPermissions.get(i));
					}
				}
			}
			if (mPermissionDismissList.size() > 0) {
				// 有权限没有通过，需要申请
				String[] permissions = new String[mPermissionDismissList.size()];
				mPermissionDismissList.toArray(permissions);
				// The answer comes back in onRequestPermissionsResult under
				// PERMISSION_REQUEST_CODE.
				mActivity.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
			} else {
				// 说明权限都申请过，允许进行
				onRequestPermissionSucc();
			}
		} else {
			onRequestPermissionSucc();
		}
	}

	/**
	 * Results for other request codes are passed to super and otherwise ignored.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				break;
			default:
				return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean show_dialog = false;
			// An empty grantResults array leaves show_dialog false and so leads to the success
			// path.
			for (int i = 0; i < grantResults.length; i++) {
				switch (grantResults[i]) {
					case PackageManager.PERMISSION_GRANTED:
						// 用户已经同意该权限
						PlayerPrefs.setIntForKey(permissions[i],AppConstant.PERMISSION_GRANTED);
						break;
					case PackageManager.PERMISSION_DENIED:
						show_dialog = true;
						// 用户拒绝了该权限
						// After a denial, false here means the user chose not to be asked again,
						// so only the settings page can grant it.
						boolean shouldShowRequestPermissionRationale = mActivity.shouldShowRequestPermissionRationale(permissions[i]);
						if (shouldShowRequestPermissionRationale) {
							// 用户选择了拒绝，那么下次访问权限的时候，需要调用一次申请权限的方法，会弹出dialog建议用户授权，但是用户还是有权拒绝的。
							PlayerPrefs.setIntForKey(permissions[i], AppConstant.PERMISSION_NORMAL_DENIED);
						} else {
							// 如果用户选了拒绝并且勾选了 不再提示 权限这个时候，需要跳转到设置当中，打开权限。
							PlayerPrefs.setIntForKey(permissions[i], AppConstant.PERMISSION_FOREVER_DENIED);
						}
						break;
				}
			}
			// A single denial is enough to show the guide dialog and take the failure path.
			// Example: results [GRANTED, DENIED] with rationale true store 1 and 2 and call
			// onRequestPermissionFail.
			if (show_dialog) {
				showPermissionGuideDialog();
				onRequestPermissionFail();
			} else {
				onRequestPermissionSucc();
			}
		} else {
			onRequestPermissionSucc();
		}
	}

	/**
	 * 弹窗提示跳转设置权限
	 */
	protected void showPermissionGuideDialog() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setMessage("为获得最佳的游戏体验,请前往:"+ "设置->应用管理->权限管理，开启所需权限的使用许可");
		// The positive button opens the app's system settings page; the negative button only
		// closes the dialog.
		alert.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goToAppSetting();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		alert.create().show();
	}

	/**
	 * 跳转到应用安装系统设置界面，需要用户手动处理权限
	 */
	protected void goToAppSetting() {
		// Builds a package: URI from the host package name, which the application-details settings
		// screen needs to open for that app.
		Uri packageURI = Uri.parse("package:" + AppUtil.getHostPackageName());
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
		startActivity(intent);
	}

	/**
	 * 权限申请通过处理
	 */
	protected void onRequestPermissionSucc() {
		// Success and failure both lead to onRequestPermissionFinished; subclasses can override
		// either one to act differently.
		onRequestPermissionFinished();
	}

	/**
	 * 权限申请未通过处理
	 */
	protected void onRequestPermissionFail() {
		onRequestPermissionFinished();
	}

	/**
	 * 权限申请结束处理
	 */
	protected void onRequestPermissionFinished() {

		Log.i("cxx", "onRequestPermissionFinished");

		// Called only after the permission round ends, so it runs once the user has answered or
		// nothing needed asking.
		DeviceUtil.getIMEI();

	}	
	

///////////////////////下面是支付//////////////////////////////////////////////
	/**
	 * 解析Lua字符串以";"做分割，解析出来的元素以"="做分割，"="左侧的元素作为检索，"="右侧的元素作为返回值
	 *
	 * @param strData
	 * @return Hashtable
	 */
	private static Hashtable<String, String> parsePayParam(String strData) {
		// A null input returns null instead of an empty table.
		if (strData == null) {
			return null;
		}

		// Splits the string on ";" into key=value pairs, so input "paytype=wx;htmlStr=abc" gives
		// paytype→wx and htmlStr→abc.
		return ParseParamString.parse(strData, ";");
	}

	/**
	 * 解析Lua字符串，唤起支付
	 */
	public static void pluginPay(final String strParams) {
		Log.i("cxx", "sdkpay strParams=" + strParams);

		Map<String,String> map= parsePayParam(strParams);

		final String htmlStr = map.get("htmlStr");//qmf 支付参数

		final  String paytype = map.get("paytype");//wx,ali etc,支付渠道

		final  String PluginPackageName = map.get("PluginPackageName");//第三方支付插件包名
		final  String PluginActivity = map.get("PluginActivity");//第三方支付插件入口
		final  String fromActivity = map.get("fromActivity");//QMF主环境入口

		final String pluginVersion = map.get("pluginVersion");//插件版本号

		// The launch is posted to the UI thread because the caller may be on another thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
					toJumpPluginAppDoPay(paytype,htmlStr,PluginPackageName,PluginActivity,fromActivity);				
			}
		});
	}

////唤起第三方支付

	private static void  toJumpPluginAppDoPay(String paytype,final String payParam,final String PluginPackageName,final String PluginActivity,final String fromActivity ){
		
		// Only the "wx" pay type starts a plugin; any other value does nothing.
		if(paytype.equals("wx")){
			Log.d("cxx", "sdkPay1111");
			String event = "QMFWXPay";
			// The JSON string carries the event name, the raw pay parameters and the package and
			// entry activity to return to. The receiving plugin gets it through
			// AppUtil.startExternalActivity. If a put fails, the partly filled object is still
			// sent.
			JSONObject params = new JSONObject();
			try {
				params.put("lauchEvent", event);
				params.put("params", payParam);			
				params.put("fromPackageName", AppUtil.getNameOfPackage());	//QMF主环境的包名			
				params.put("fromActivityName", fromActivity);	//QMF主环境的入口		
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("cxx", "toJumpP===="+params.toString());
			//调起第三方支付			
			AppUtil.startExternalActivity(PluginPackageName,PluginActivity,params.toString());
		}
				
	}

//退出进程
	public static void NativeExit() {
		Log.i("cxx","NativeExit");

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				exitGameProcess(mActivity);
			}
		});

	}

	public static void exitGameProcess(Context context) {
		try {
			// The pids are collected before finishing the activity, while the process list can
			// still be queried through the context.
			List<Integer> pids = getGameProcessId(context);
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
			// Only processes whose name exactly equals the package name are killed, so processes
			// named with a ":suffix" are not matched; pid 0 is skipped.
			for (int pid : pids) {
				if (pid != 0) {
					android.os.Process.killProcess(pid);
				}
			}            
			// Any exception is swallowed, so a failure partway through ends the method without
			// exiting.
			System.exit(0);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns an empty list when the system reports no running processes.
	 */
	private static List<Integer> getGameProcessId(Context context) {
		List<Integer> pids = new ArrayList<Integer>();
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = getRunningAppProcessInfos(context);
		if (iterator != null) {
			String packName = context.getPackageName();
			while (iterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo next = iterator.next();
				if (next.processName.equals(packName)) {
					pids.add(next.pid);
				}
			}
		}
		return pids;
	}

	private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
		// Returns null for both a null and an empty list, and callers treat that as no processes.
		if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
			return runningAppProcesses.iterator();
		}
		return null;
	}

//直接用系统的浏览器进行支付

	public static String openH5PayUrlIntent(final String url)
	{
		Log.i("cxx","openH5PayUrlIntent");
		String ret ="";
		
		try {
				Intent web = new Intent();  

				Uri uri = Uri.parse(url);
				web.setData(uri);  

				web.setAction(Intent.ACTION_VIEW);  
				mActivity.startActivity(web);  
				ret="succ";
			} catch (Exception e) {					
				Log.i("cxx","openH5PayUrlIntent  fail");
				ret="fail";
		}

		return ret;
	}
	
///////////////webview////////////////////
	public static UnityWebView unityWebView;

	public static void openPayUrlByWebview(final String url)
	{
		Log.i("cxx", "openPayUrlByWebview");
		// Calls made before initNativeWebview are dropped silently.
		if (unityWebView != null)
		{			
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Checked again on the UI thread because removeNativeWebview may clear the
					// field before this runnable runs.
					if (unityWebView != null)
					{
						unityWebView.loadWebViewUrl(url);
					}
				}
			});
		}
	}

	/**
	 * Stays -1 until setWebviewCallback is called; LuaFunction.call ignores ids ≤ 0, so web view
	 * callbacks before then are dropped.
	 */
	private static int mWebViewCallback = -1;

	public static void setWebviewCallback(final int callBackId)
	{
		mWebViewCallback = callBackId;
	}
	
	public static void onWebviewCallback(String m){
		// Passes m as the args of a JSON message addressed to the registered function id.
		LuaFunction.call(mWebViewCallback, m);
	}

	public static void initNativeWebview(final int w, final int h)
	{
		Log.i("cxx", "initNativeWebview w= "+w +"  h="+h);

		// Does nothing if onCreate has not stored the player.
		if (unityPlayer != null)
		{
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					// The null check runs on the UI thread, so repeated calls add only one view; w
					// and h become its layout width and height.
					if (unityWebView == null){
					
						unityWebView = new UnityWebView(mActivity);

						unityPlayer.addView(unityWebView, w, h);
					}
				}
			});
		}
	}

	public static void removeNativeWebview()
	{
		if (unityPlayer != null && unityWebView != null)
		{
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run(){

					// The view is removed and the field cleared in the same UI-thread step, so a
					// later initNativeWebview can create a new one.
					unityPlayer.removeView(unityWebView);
					unityWebView = null;
					
				}
			});
		}
	}
	
}
