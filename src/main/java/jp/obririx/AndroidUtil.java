/*
 * Static helpers over the Android platform: they read manifest metadata and the package version,
 * build storage and expansion-file paths, read files from assets, set or clear keep-screen-on,
 * copy text to the clipboard, and move, kill or restart the app. Most methods that touch the
 * screen or app lifecycle cast the given Context to Activity, so they need an Activity rather than
 * an application context. Restart takes two calls that share RebootFlag: PesReboot sets it and
 * finishes the Activity, and a later PesRebootCheck starts the same Activity class again and kills
 * the current process. Three native methods pass focus, pause and resume events to native code.
 */
package jp.obririx;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AndroidUtil
{
	/**
	 * Shared by PesReboot and PesRebootCheck; it is never set back to false, because the process
	 * is killed once the check acts on it.
	 */
	private static boolean RebootFlag = false;	// PesReboot()を呼び出すとtrueになる
	
	
	/************************************************************************/
	/* manifestからメタデータを取得する										*/
	/* @param context コンテキスト											*/
	/* @param name キー														*/
	/* @return ""									取得失敗				*/
	/************************************************************************/
	public static String getMetaData(Context context, String name){
		
        ApplicationInfo applicationInfo;
       
        try {
            // GET_META_DATA is required for applicationInfo.metaData to be filled in; without the
            // flag the bundle is not loaded.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A package that can't be found gives an empty string, which callers read as failure.
            return "";
        }
        
        // Concatenating with "" turns any stored value type into text, so an integer 3 becomes
        // "3"; a key that is absent becomes "null".
        String ret = ""+applicationInfo.metaData.get(name);
        return ret;
	}
	
	/************************************************************************/
	/* アプリケーションディレクトリ取得										*/
	/* 例：/data/data/<package name>/files/									*/
	/* @param context コンテキスト											*/
	/* @return アプリケーションディレクトリ									*/
	/************************************************************************/
	public static String getApplicationDirectory(Context context)
	{
		// Internal app storage, which needs no storage permission.
		String ret = context.getFilesDir().getPath();
		return ret;
	}
	
	/************************************************************************/
	/* キャッシュ用ディレクトリ取得											*/
	/* 例：/data/data/<package name>/cache/									*/
	/* @param context コンテキスト											*/
	/* @return キャッシュ用ディレクトリ										*/
	/************************************************************************/
	public static String getCacheDirectory(Context context)
	{
		String ret = context.getCacheDir().getPath();
		return ret;
	}

	/************************************************************************/
	/* 外部ストレージディレクトリ取得										*/
	/* 例：/storage/emulated/0/Android/data/<package name>/files/ 			*/
	/* @param context コンテキスト											*/
	/* @return 外部ストレージディレクトリ									*/
	/************************************************************************/
	public static String getExternalFilesDirectory(Context context)
	{
		// Null while external storage is unavailable; then "" is returned.
		File dir = context.getExternalFilesDir(null);
		String ret = (dir != null) ? dir.getPath() : "";
		return ret;
	}

	/************************************************************************/
	/* 共有ストレージディレクトリ取得										*/
	/* 例：/storage/emulated/0/												*/
	/* @param context コンテキスト											*/
	/* @return 共有ストレージディレクトリ									*/
	/************************************************************************/
	public static String getExternalStorageDirectory(Context context)
	{
		// The context is not used here; the result is the root of shared storage for the current
		// user.
		String ret = Environment.getExternalStorageDirectory().getPath();
		return ret;
	}

	/************************************************************************/
	/* デバッグ用ディレクトリ取得											*/
	/* 例：/storage/emulated/0/<package name>	 							*/
	/* @param context コンテキスト											*/
	/* @return 共有ストレージ上のアプリケーション毎フォルダ					*/
	/************************************************************************/
	public static String getDebugDirectory(Context context)
	{
		// Appends the package name to the shared storage root without a trailing slash, so root
		// /storage/emulated/0 and package a.b give /storage/emulated/0/a.b; the directory is not
		// created here.
		String ret = Environment.getExternalStorageDirectory().getPath()+"/"+context.getPackageName();
		return ret;
	}

	/************************************************************************/
	/* デバイスのｄｐｉ取得													*/
	/* @param context　コンテキスト											*/
	/* @return ｄｐｉ														*/
	/************************************************************************/
	public static float getDisplayDPI(Context context)
	{
	    WindowManager winMan = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics metrics = new DisplayMetrics();
	    winMan.getDefaultDisplay().getMetrics(metrics);
	    // Averages the horizontal and vertical physical density, so xdpi 400 and ydpi 420 give
	    // 410.
	    float ret = (metrics.xdpi + metrics.ydpi)/2.0f;
	    return ret;
	}

	/************************************************************************/
	/* OSバージョン取得														*/
	/* @return OSバージョン													*/
	/************************************************************************/
    public static int getOSVersion()
    {
    	// The API level of the running OS, not its release name.
    	return Build.VERSION.SDK_INT;
    }
    
    /************************************************************************/
    /* アプリケーションバージョン取得										*/
    /* @param context	コンテキスト 										*/
    /* @return アプリケーションバージョン									*/
    /************************************************************************/
    public static int getAppVersionCode(Context context)
    {
        PackageInfo packageInfo;
        
        try {
        	// Flags 0 are enough because only versionCode is read.
        	packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 means the package info could not be read.
            return 0;
        }
        
        // versionCodeの下2桁を除いた下6桁を取得する
        final int ret = (packageInfo.versionCode/100) % 1000000;
        // Worked example of the value above: versionCode 123456789 divided by 100 gives 1234567,
        // and modulo 1000000 keeps 234567.
        return ret;
    }

    /************************************************************************/
    /* 拡張ファイル(.obb)の保存先を取得										*/
    /* @return 拡張ファイルの保存先+ファイル名	/xxx/xxx.obb					*/
    /************************************************************************/
    public static String getMainExpansionFilePath(Context context)
    {
    	// Builds main.<VersionObb0 metadata>.<package>.obb under the OBB directory, so metadata 5
    	// and package a.b give <obb dir>/main.5.a.b.obb; concatenating the File inserts its path.
    	final String ret = context.getObbDir()+"/main."+getMetaData(context,"VersionObb0")+"."+context.getPackageName()+".obb";
    	return ret;
    }

    /************************************************************************/
    /* 拡張ファイル(.obb)の保存先を取得										*/
    /* @return 拡張ファイルの保存先+ファイル名	/xxx/xxx.obb					*/
    /************************************************************************/
    public static String getPatchExpansionFilePath(Context context)
    {
    	// Same layout as the main file, but with the patch prefix and the VersionObb1 metadata
    	// value.
    	final String ret = context.getObbDir()+"/patch."+getMetaData(context,"VersionObb1")+"."+context.getPackageName()+".obb";
    	return ret;
    }

	/************************************************************************/
	/* Assets内部のファイルの存在を確認する									*/
	/* @param context コンテキスト											*/
	/* @param fileName ファイル名											*/
	/* @return																*/
	/*		true	存在する													*/
	/*		false	存在しない												*/
	/************************************************************************/
	public static boolean isExistAssetFile(Context context,String fileName)
	{
		try
		{
	        AssetManager am = context.getResources().getAssets();
	        // Opening the file is the existence test: open throws IOException for a missing asset,
	        // and that maps to false.
	        InputStream is = am.open(fileName);
	        is.close();
		}
		catch(IOException e)
		{
			return false;
		}
        return true;
	}

	/************************************************************************/
	/* Assets内部のファイルサイズを取得する									*/
	/* @param context コンテキスト											*/
	/* @param fileName ファイル名											*/
	/* @return ファイルサイズ												*/
	/************************************************************************/
	public static int AssetFileSize(Context context,String fileName)
	{
		int ret = 0;
		try
		{
	        AssetManager am = context.getResources().getAssets();
	        InputStream is = am.open(fileName);
	        // available() is used as the size; if the file can't be opened, 0 is returned, so an
	        // empty asset and a missing one give the same result.
	        ret = is.available();
	        is.close();
		}
		catch(IOException e)
		{
			return 0;
		}
        return ret;
	}

	/************************************************************************/
	/* Assets内部のファイルを読み込む										*/
	/* @param context コンテキスト											*/
	/* @param fileName ファイル名											*/
	/* @return 読み込んだファイル											*/
	/************************************************************************/
	public static byte[] AssetFileRead(Context context,String fileName)
	{
		try
		{
	        AssetManager am = context.getResources().getAssets();

	        InputStream is = am.open(fileName);

	        // The buffer is sized by available() and filled by a single read call.
	        byte[] buf = new byte[is.available()];
	        is.read(buf);
	        is.close();

			return buf;
		}
		catch(IOException e)
		{
			// On failure a one-byte array holding 0 is returned rather than null, so this method
			// never returns null.
			byte[] buf = {0};
			return buf;
		}
	}

	/************************************************************************/
	/* 画面OFFなし															*/
	/************************************************************************/
	public static void KeepScreenON(final Context context)
	{
        ((Activity) context).runOnUiThread(new Runnable(){
            // Posted to the UI thread because window flags must be changed there; the flag stays
            // set until KeepScreenOFF clears it.
            public void run() {
        		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
	}

	/************************************************************************/
	/* 画面OFFあり															*/
	/************************************************************************/
	public static void KeepScreenOFF(final Context context)
	{
        ((Activity) context).runOnUiThread(new Runnable(){
            // Clears the flag set by KeepScreenON, also on the UI thread.
            public void run() {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }); 

	}

	/************************************************************************/
	/* アプリをバックグラウンドへ移動											*/
	/************************************************************************/
	public static void PesStop(Context context)
	{
		((Activity) context).moveTaskToBack(true); 
	}

	/************************************************************************/
	/* プロセスを終了														*/
	/************************************************************************/
	public static void PesExit(Context context)
	{
		// Kills the current process at once, without finishing the Activity first.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/************************************************************************/
	/* アプリを再起動														*/
	/* PesRebootCheckを動作させる為のフラグセット							*/
	/************************************************************************/
	public static void PesReboot(Context context)
	{
		RebootFlag = true;	// PesRebootCheck()で再起動をかける
        ((Activity) context).finish();
	}
	
	/************************************************************************/
	/* アプリを再起動														*/
	/* PesReboot()でセットされた再起動フラグがtrueならプロセスを再生成する	*/
	/************************************************************************/
	public static void PesRebootCheck(Context context)
	{
		// Does nothing unless PesReboot has run earlier in this process.
		if(RebootFlag == true)
		{
			Intent intent = new Intent();    
			// Targets the caller's own Activity class, so the same screen is started again.
			intent.setClass(context, ((Activity) context).getClass()); // intentで新プロセス起動    
			((Activity) context).startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());	// 現在のプロセスをキルする
		}
	}

	/************************************************************************/
	/* クリップボードに文字列をセット										*/
	/************************************************************************/
	public static boolean SetTextOnClipboard(final Context context,final String text)
	{
        ((Activity) context).runOnUiThread(new Runnable(){
            // Runs later on the UI thread; any exception is logged here and not passed back to the
            // caller.
            public void run() {
                try{
                    ClipData.Item item = new ClipData.Item(text);
                    String[] mimeType = new String[1];
                    mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
                    // A single plain-text item under the label text_data.
                    ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
                    ClipboardManager cm = (ClipboardManager)((Activity) context).getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(cd);
                } catch(Exception e){ Logger.e("PesApplication", "", e);}
            }
        }); 
		// Returns true once the task is posted, before the clipboard is set and even if setting it
		// later fails.
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// コールバックのキャッチ
	////////////////////////////////////////////////////////////////////////////////
	
	/* アクティビティの表示・非表示変更コールバック */
	public static native void OnWindowFocusChanged(boolean hasFocus);
	/**
	 * Implemented in native code; calling these before the library that registers them is loaded
	 * throws UnsatisfiedLinkError.
	 */
	public static native void OnPauseCallback();
	public static native void OnResumeCallback();
}
