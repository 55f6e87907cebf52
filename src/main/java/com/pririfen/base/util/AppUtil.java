/*
 * Static helpers built around one Activity stored by init, which most methods use, so init must
 * run before them. Identity values such as the package name, app name, channel, versions, game
 * name and package info come first from PlayerPrefs overrides. When those are empty, they come
 * from public static fields of com.pririfen.BuildConfig, which the static initializer loads by
 * reflection. The other helpers wrap system services and intents: screen size, vibration,
 * clipboard, launching other apps, restarting, installing, and an APK download that runs on a
 * worker thread while a progress dialog is shown.
 */
package com.pririfen.base.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.pririfen.base.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppUtil {

    /**
     * Set only by init; any method that reads services, resources or starts activities goes
     * through it, so a null here makes those calls fail.
     */
    protected static Activity mActivity;
    /**
     * Optional value from setPackageInfo; when non-null, getPackageInfo() serializes it instead of
     * asking PackageManager.
     */
    protected static PackageInfo packageInfo;

    public AppUtil() {
        super();
    }

    /**
     * Calling it again replaces the stored Activity, and later calls use the new one.
     */
    public static void init(final Activity activity) {
        mActivity = activity;
    }

    public static  void setPackageInfo(PackageInfo info)
    {
        packageInfo =  info;
    }

    public static String getNameOfPackage() {
        return getSelfPackageName();
    }

    /**
     * Package of the running Activity, which can differ from getSelfPackageName when a PlayerPrefs
     * or BuildConfig value names another package.
     */
    public static String getHostPackageName() {
        return mActivity.getPackageName();
    }

    public static  String getSelfPackageName() {
        // A non-empty stored value wins over the build constant; with neither, the result is the
        // empty string.
        String packageName = PlayerPrefs.getStringForKey("__package_name__", "");
        if( packageName.isEmpty() )
        {
            Object packageNameObj= getBuildConfigFieldValue( "APPLICATION_ID" );
            if( packageNameObj != null )
                packageName =  packageNameObj.toString();
        }
        return packageName;
    }



    public static String getAppName() {
        // Lookup order is the PlayerPrefs override, then a string resource named app_name resolved
        // in the self package, then this module's R.string.app_name; the result is never null.
        String appName = PlayerPrefs.getStringForKey("__app_name__", "");
        if (appName.isEmpty()) {
            try {
                Resources resource = mActivity.getResources();
                // getIdentifier returns 0 when no such resource exists, getString(0) then throws,
                // and the catch turns that into a log line and a fall-through to the next step.
                appName = resource.getString(resource.getIdentifier("app_name", "string", AppUtil.getSelfPackageName()));
            } catch (Exception e) {
                Log.e("yao_ji_tag", "get app name exception:" + e.getLocalizedMessage());
            }
        }

        // fall back to this module's own app_name resource
        if( appName == null || appName.isEmpty() )
        {
            try {
                appName = mActivity.getString(R.string.app_name);
            }
            catch (Exception e) {
                Log.e("yao_ji_tag", "get app name exception:" + e.getLocalizedMessage());
            }
        }
        if(appName == null)
            appName = "";
        return appName;
    }




    /**
     * Returns null when the BuildConfig class failed to load, the name is null, or the field is
     * absent or not public.
     */
    public static Object getBuildConfigFieldValue(String name)
    {
        Object result = null;
        if(BuildConfig == null || name == null )
            return result;
        try{
            Field valueField = BuildConfig.getField(name);
            // For a static field Field.get ignores its argument, so passing the Class object reads
            // the value.
            result = valueField.get(BuildConfig);
        }
        catch (Exception e)
        {
            Log.e("yao_ji_tag", "getBuildConfigFieldValue: fail " +  "fieldName=" + name  + " " +e.getMessage());
        }

        return result;
    }



    public static String getChannelName() {
        String channelName =  PlayerPrefs.getStringForKey("__channel_name__", "");
        if( channelName.isEmpty() ) {
            Object obj= getBuildConfigFieldValue("channelName");
            if (obj != null)
                channelName = obj.toString();
        }
        return channelName;
    }

    public static long getVersionCode() {
        // 1 doubles as the unset marker: a stored value of exactly 1 is treated like a missing one
        // and replaced by BuildConfig.VERSION_CODE, while a stored 57 is returned as is.
        long versionCode = PlayerPrefs.getLongForKey("__version_code__", 1);
        if( versionCode == 1 )
        {
            Object obj= getBuildConfigFieldValue( "VERSION_CODE" );
            if( obj != null  )
                versionCode = Long.parseLong(obj.toString());
        }
        return versionCode;
    }

    public static String getVersionName(){
        String versionName = PlayerPrefs.getStringForKey("__version_name__", "");
        if( versionName.isEmpty() )
        {
            Object obj= getBuildConfigFieldValue( "VERSION_NAME" );
            if( obj != null)
                versionName = obj.toString();
        }
        return versionName;
    }


    public static String getBinVersion() {
        String binVersion = PlayerPrefs.getStringForKey("__bin_version__", "");
        if( binVersion.isEmpty() )
        {
            Object obj= getBuildConfigFieldValue("binVersion");
            if( obj != null )
                binVersion = obj.toString();
        }
        return binVersion;
    }

    public static String getGameName() {
        String gameName = PlayerPrefs.getStringForKey("__game_name__", "");
        if( gameName.isEmpty() )
        {
            Object obj= getBuildConfigFieldValue("gameName");
            if( obj != null )
                gameName = obj.toString();
        }
        return gameName;
    }

    /**
     * Loaded once by the static initializer below; stays null if the class cannot be found, and
     * then every BuildConfig lookup returns null.
     */
    static Class<?> BuildConfig;
    private static void initBuildConfig()
    {
        try {
            BuildConfig = Class.forName("com.pririfen.BuildConfig");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    static {
        initBuildConfig();
    }

    /**
     * Returns 0 when the package is not installed.
     */
    public static int getPackageVersionCode(String packageName) {
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packageName, 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Uses the given context rather than the stored Activity, so it works before init.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * The int is widened to the long duration Vibrator.vibrate takes.
     */
    public static void vibrate(int millisecond) {
        Vibrator vib = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(millisecond);
    }


    /**
     * A null string is ignored; the clip is created with a null label.
     */
    public static void copyBoard(String str) {
        if (str == null) return;
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, str);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Builds a NEW_TASK intent naming the current Activity's own class in the host package; the
     * copy keeps ACTION_MAIN, CATEGORY_INFO and the package, and setClassName makes the component
     * explicit.
     */
    public static Intent getSelfLaunchIntent() {

            String selfPackageName = mActivity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_INFO);
            intent.setPackage(selfPackageName);
            Intent newIntent = new Intent(intent);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.setClassName(selfPackageName, mActivity.getClass().getName() );
            return newIntent;

    }

    /**
     * makeRestartActivityTask wraps the component in an intent that clears its task and starts it
     * as root; the process then exits, leaving the system to start the queued activity. false only
     * when building or starting the intent throws.
     */
    public static boolean restart()
    {
         try {

            Intent intent = Intent.makeRestartActivityTask( getSelfLaunchIntent().getComponent() );
            mActivity.startActivity(intent);
            System.exit(0);
             return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
         return  false;
    }


    /**
     * Null or empty identifiers return false without a lookup; otherwise installation is detected
     * by getPackageInfo not throwing.
     */
    public static boolean isInstalledApp(final String appIdentifier ) {
            if( appIdentifier == null || appIdentifier.isEmpty() )
            {
                return false;
            }
            try {
                PackageManager packageManager = mActivity.getPackageManager();
                packageManager.getPackageInfo(appIdentifier, 0);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }


    }


    /**
     * Hands the URL to whichever app handles ACTION_VIEW; false when startActivity throws, for
     * example when no app can handle the URI.
     */
    public static boolean openURL(String url)
    {
      try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          mActivity.startActivity(intent);
          return true;
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
      return false;
    }


    /**
     * 判断是否有外部存储设备sdcard
     *
     * @return true | false
     */
    public static boolean hasSDCard() {
        // Only MEDIA_MOUNTED counts; a read-only mount or a removed card gives false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * 获取根目录文件夹
     */
    public static String getSDCardPath()
    {
        // Null when storage is not mounted read-write, so callers need a null check before
        // building paths.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    /**
     * 获取SDCard剩余存储空间
     */
    public long getSDCardFreeSize(){
        StatFs mStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Block size times available blocks gives bytes, then two integer divisions give whole
        // megabytes, truncating: 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000
        // bytes, returned as 3906.
        long mFreeSpace = mStatFs.getBlockSizeLong() * mStatFs.getAvailableBlocksLong() / 1024 / 1024;
        return mFreeSpace;
    }

    /**
     * 获取SDCard总存储空间
     */
    public long getSDCardTotalSize() {
        StatFs mStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Same megabyte arithmetic as the free size, over the total block count.
        long mTotalSpace = mStatFs.getBlockSizeLong() * mStatFs.getBlockCountLong() / 1024 / 1024;
        return mTotalSpace;
    }

    public static void installApk( String apkPath )
    {

            File apkFile = new File(apkPath);
            // Makes the file readable by all users, with ownerOnly false, so the installer can
            // open it; a SecurityException is only logged and the install still proceeds.
            try {
                apkFile.setReadable(true, false);
            } catch (SecurityException e) {
                e.printStackTrace();
            }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK  );
        // The file URI with the APK MIME type routes the intent to the package installer, and
        // NEW_TASK lets it start as its own task.
        i.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        mActivity.startActivity(i);
    }

    public static String getPackageInfo() {
        // A stored JSON string is returned as is; otherwise one is built from a PackageInfo, with
        // "{}" on any failure.
        String info = PlayerPrefs.getStringForKey("__package_info__", "");
        if ( !info.isEmpty())
            return info;
        PackageManager localPackageManager = mActivity.getPackageManager();
        try {
            boolean is_package_version_changed = false;
            // packageChanged equal to "yes" selects the host package, and any other value or none
            // selects getSelfPackageName; in both branches an info set through setPackageInfo is
            // used first.
            Object changed_obj = getBuildConfigFieldValue("packageChanged");
            if(changed_obj !=null && !TextUtils.isEmpty(changed_obj.toString()))
            {
                is_package_version_changed = changed_obj.toString().equals("yes");
            }
            PackageInfo currentPackageInfo = packageInfo;
            if(is_package_version_changed)
            {
                if(  currentPackageInfo == null )
                    currentPackageInfo = localPackageManager.getPackageInfo(mActivity.getPackageName(), 0);
            }
            else
            {
                if(  currentPackageInfo == null )
                    currentPackageInfo = localPackageManager.getPackageInfo(AppUtil.getSelfPackageName(), 0);
            }

            // JSONObject.put drops a key whose value is null, so a package without sharedUserId
            // yields JSON with no sharedUserId key.
            JSONObject jsonObject = new JSONObject( );
            jsonObject.put("firstInstallTime", currentPackageInfo.firstInstallTime);
            jsonObject.put("lastUpdateTime", currentPackageInfo.lastUpdateTime);
            jsonObject.put("package_name", currentPackageInfo.packageName);
            jsonObject.put("version_code", currentPackageInfo.versionCode);
            jsonObject.put("version_name", currentPackageInfo.versionName);
            jsonObject.put("sharedUserId", currentPackageInfo.sharedUserId);
            JSONObject applicationInfo = new JSONObject( );


            applicationInfo.put("name", currentPackageInfo.applicationInfo.name);
            applicationInfo.put("dataDir", currentPackageInfo.applicationInfo.dataDir);
            applicationInfo.put("nativeLibraryDir", currentPackageInfo.applicationInfo.nativeLibraryDir);
            applicationInfo.put("targetSdkVersion", currentPackageInfo.applicationInfo.targetSdkVersion);
            applicationInfo.put("permission", currentPackageInfo.applicationInfo.permission);
            jsonObject.put("applicationInfo", applicationInfo);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("yao_ji_tag", "get package info exception:" + e.getLocalizedMessage());
        }
        return "{}";
    }

    /**
     * Starts the named activity with the JSON string in the launchParam extra; exceptions from
     * startActivity, such as a missing activity, propagate to the caller, and a normal return is
     * always true.
     */
    public static boolean startExternalActivity(String packageName, String activityName, String jsonStrParam) {
        Log.d("cxx", "startExternalActivity111");
        Intent intent = new Intent();
        Log.d("cxx", "startExternalActivity222");
        intent.setClassName(packageName, activityName);
        Log.d("cxx", "startExternalActivity3333");
        intent.putExtra("launchParam", jsonStrParam);
        Log.d("cxx", "startExternalActivity4444");
        mActivity.startActivity(intent);
        Log.d("cxx", "startExternalActivity5555");
        return true;
    }

    /**
     * Returns true as soon as the launch is posted to the UI thread, so true does not mean an
     * activity opened; false comes only from a null or empty package or an exception while
     * posting.
     */
    public static boolean startApp(final String packageName, final String activityName, final String launchJsonStr )
    {
        boolean result = false;
        try
        {
            if( packageName == null  || packageName.isEmpty() )
                return result;
            mActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Intent intent =null;
                    if(activityName !=null && !activityName.isEmpty() )
                    {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setComponent(new ComponentName(packageName, activityName  ));
                    }
                    else
                    {
                        //启动APP,默认启动Action_MAIN的AndroidMainifest.xml中的activity
                        intent =  mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
                    }
                    // no launchable activity for this package
                    if( intent == null )
                        return;
                    // The extra is added only for non-empty JSON, so receivers then see no
                    // launchParam at all rather than an empty one.
                    if( launchJsonStr != null && !launchJsonStr.isEmpty()  )
                        intent.putExtra("launchParam", launchJsonStr ); //launch传递json字符串参数
                    // Runs later on the UI thread, outside the outer try, so its outcome is not
                    // reflected in the returned result.
                    mActivity.startActivity(intent);
                }
            } );
            result = true;
        }
        catch (Exception e)
        {
            Log.d("yaojitag", e.getLocalizedMessage() );
        }
        return result;
    }

    /**
     * Maps each key of the host's "<host package>.v2.playerprefs" file to a type code: 0 for
     * Integer, 1 for Float, 2 for anything else. Entries score=5, volume=0.5f and name="a" give
     * {"score":0,"volume":1,"name":2}. An empty file gives "{}"; null only on an exception.
     */
    public static String getAllPlayerPrefsKeys()
    {
        String packageName = AppUtil.getHostPackageName();
        String sharePreferenceName = packageName + ".v2.playerprefs";
        SharedPreferences share = mActivity.getSharedPreferences( sharePreferenceName ,  Context.MODE_PRIVATE);

        Map<String,Integer> typedKeys = new HashMap<>();
        try
        {
            Map<String,?> map = share.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Object pData = entry.getValue();

                if (pData instanceof Integer) {
                    typedKeys.put(entry.getKey(), 0);
                }
                else if (pData instanceof Float) {
                    typedKeys.put(entry.getKey(), 1);
                } else {
                    typedKeys.put(entry.getKey(), 2);
                }
            }
            JSONObject jsonObject = new JSONObject( typedKeys );
            return jsonObject.toString();
        }
        catch (Exception e )
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Holds at most one dialog: showDialog replaces the reference, and canceledDialog dismisses
     * and clears it, so a second cancel does nothing.
     */
    private static ProgressDialog downloadDialog;

    private  static void showDialog()
    {
        downloadDialog = new ProgressDialog(mActivity);
        downloadDialog.setMessage("正在下载...");
        downloadDialog.setCancelable(false);
        downloadDialog.show();
    }
    private  static void canceledDialog()
    {
        if( downloadDialog != null )
        {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    /**
     * Downloads off the UI thread into the app's files, then installs on the UI thread. A failed
     * download only logs and installs nothing.
     */
    public static void downloadApk( final String apkDownloadURL )
    {
        // Posted before the worker thread starts, so the dialog is shown ahead of the dismissal
        // that the thread posts when it finishes.
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        } );
        new Thread( new Runnable() {
            @Override
            public void run() {
                String apkPath = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(apkDownloadURL).openConnection();
                    // The fixed name means each download overwrites the previous file in the app's
                    // private files directory.
                    File apkFile = new File(mActivity.getFilesDir(), "download.apk");
                    try (InputStream is = connection.getInputStream();
                         FileOutputStream fos = new FileOutputStream(apkFile)) {
                        // Copies in 4096-byte chunks until read returns -1; try-with-resources
                        // closes both streams, and finally disconnects even when the copy throws.
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = is.read(buf)) != -1) {
                            fos.write(buf, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // Set only after the whole copy succeeded; on any exception it stays null,
                    // which the UI step reads as failure.
                    apkPath = apkFile.getAbsolutePath();
                } catch (Exception e) {
                    Log.e("yao_ji_tag", "download apk exception:" + e.getLocalizedMessage());
                }
                // Copied to a final local so the anonymous Runnable can capture it.
                final String downloadedPath = apkPath;
                mActivity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        canceledDialog();
                        if( downloadedPath != null )
                            installApk( downloadedPath );
                    }
                } );
            }
        } ).start();
    }
}
