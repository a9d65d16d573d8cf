/*
 * Asks for read and write access to external storage through a step machine that the caller polls.
 * PermissionRequestCheck stores the Context, and each later PermissionRequestCheckNew call acts on
 * ShowDialogStep: it checks access, shows an explaining dialog, sends the request, waits for the
 * result, and then opens the app settings page if requests are blocked. Dialog buttons,
 * onRequestPermissionsResult and onActivityResult change the step outside the poll, so the
 * Activity must forward those callbacks here. A count of shown dialogs, stored in the PlayerPrefs
 * shared preferences under SLPermission, decides which dialog appears.
 */
package jp.obririx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionRequest
{
	/**
	 * The permissions are requested and checked together, and every one must be granted.
	 */
	private static String[] PermTable = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Set by onRequestPermissionsResult to true only when every returned result is granted; an
	 * empty result array leaves it true.
	 */
	private static boolean PermResult = false;
	/**
	 * One request code (10573) is used for both the permission request and the settings screen, so
	 * both results can be recognized.
	 */
	private static int PermRequestCode = 10000 + 573;
	
	// PermissionRequestCheckNew()でstatic参照が必要
	private static Context _staticContext = null;
    
	/**
	 * Poll state: 0 start, 1 dialog open, 2 ready to request, 3 waiting for the result, 4 result
	 * arrived, 5 waiting to return from settings.
	 */
	private static int ShowDialogStep = 0;
	/**
	 * The SLPermission value read when the dialog is shown: 0 or less, 1, or more selects one of
	 * three dialogs.
	 */
	private static int ShowDialogTimes = 0;

	//////////
	// Callback
	//////////
    public static void onRequestPermissionsResult (int requestCode, int[] grantResults ) {
    	
    	// Results with other request codes are left to other handlers.
    	if( requestCode != PermRequestCode ){
    		return;
    	}
    	
    	PermResult = true;
    	for(int i = 0; i < grantResults.length; i++)
    	{
    		if( grantResults[i] != PackageManager.PERMISSION_GRANTED ) { PermResult = false; break; }
    	}
    	
    	// Moves the poll to step 4 whether or not access was granted.
    	ShowDialogStep = 4;
    }
    
    public static boolean onActivityResult(int requestCode)
    {
    	if( requestCode != PermRequestCode ){
    		return false;
    	}
    	
    	// Back from the settings screen, so the poll restarts at step 0 and checks again; true
    	// tells the caller the result was handled here.
    	ShowDialogStep = 0;
    	return true;
    }
    
	public static boolean PermissionRequestCheck(Context context)
	{
		// Only stores the context for PermissionRequestCheckNew and returns true; until this is
		// called, the poll returns true at once.
		_staticContext = context;
		return true;
	}

    public static boolean PermissionRequestCheckNew()
    {
    	// Below API level M there are no runtime permission requests, so there is nothing to ask
    	// for.
    	if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )		return true;
    	if( _staticContext == null )			return true;
    	
		switch(ShowDialogStep)
		{
		case 0:	// 0：最初の状態
		{
			if( PermissionCheck(_staticContext) == true ){
				// パーミッションが通っているのでここでreturn trueで抜けておく。
				return true;
			}
		
			// If read is granted but not every permission is, the dialog is skipped and the
			// request follows, so read allowed and write denied goes to step 2.
			if( ContextCompat.checkSelfPermission(_staticContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED )
			{
				// パーミッション済みなので次のステップへ
				ShowDialogStep = 2;
			}
			else
			{
				// まだみたいなのでダイアログ表示
				ShowDialogTimes = GetPlayerPrefsInt(_staticContext, "SLPermission");
				ShowDialogStep = 1;
				// Step 1 is set before the dialog, so polls do nothing while it is open; a button
				// press moves the step on.
				ShowDialog(_staticContext);
			}
			break;
		}

		case 1:	// 1：ダイアログ表示
			break;

		case 2:	// パーミッションを要求
			// Step 3 then waits until onRequestPermissionsResult sets step 4.
			ActivityCompat.requestPermissions((Activity)_staticContext, PermTable, PermRequestCode);
			ShowDialogStep = 3;
			break;

		case 3:	// ガード、パーミッションのコールバック待ち
			break;

		case 4:	// パーミッションのコールバックが来たらここへ来る。
		{
			// Reset first, so unless settings are opened the next poll starts again at step 0.
			ShowDialogStep = 0;
			boolean showAppSetting = false;
			boolean ret;
	    	for(int i = 0; i < PermTable.length; i++)
	    	{
				ret = ActivityCompat.shouldShowRequestPermissionRationale((Activity)_staticContext, PermTable[i]);
				// A false result for any permission sets showAppSetting; together with a denied
				// result below, this is taken to mean the user has blocked further requests.
				if( ret == false){ showAppSetting = true; }
	    	}
			if( showAppSetting )
			{
				if( PermResult == false )
				{
					// 拒否にチェック。もう二度と表示しないよ的な
					ShowSettings(_staticContext);
					ShowDialogStep = 5;	// ガード
				}
			}
			break;
		}

		case 5:	// アプリ設定画面での戻り待ち
			break;
		}
		
		// Apart from the early exits above, true comes only from step 0 when every permission is
		// already held.
		return false;
    }
    
	public static boolean PermissionCheck(Context context)
	{
		int ret;
		boolean permission = true;
    	// Checks every entry without stopping early, so false means at least one permission is
    	// missing.
    	for(int i = 0; i < PermTable.length; i++)
    	{
    		ret = ContextCompat.checkSelfPermission(context, PermTable[i]);
    		if( ret != PackageManager.PERMISSION_GRANTED ) { permission = false; }
    	}
		
    	return permission;
	}
	
	
	public static void ShowDialog(final Context context)
	{
	    Resources res = context.getResources();
	    final String message1 = res.getString( res.getIdentifier("PermissionString1", "string", context.getPackageName()) );
	    final String message2 = res.getString( res.getIdentifier("PermissionString2", "string", context.getPackageName()) );
	    final String btnMessage1 = res.getString( res.getIdentifier("ButtonPermissionString1", "string", context.getPackageName()) );
	    final String btnMessage2 = res.getString( res.getIdentifier("ButtonPermissionString2", "string", context.getPackageName()) );
	    final String btnMessage3 = res.getString( res.getIdentifier("ButtonPermissionString3", "string", context.getPackageName()) );
		
		// First dialog: a title and one button; pressing it moves to the request step and stores
		// 1.
		if(ShowDialogTimes <= 0 )
		{
			((Activity) context).runOnUiThread(new Runnable(){
		        public void run() {
		        	
		        	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		        	alertBuilder.setTitle(message1);
					alertBuilder.setMessage(message2);
					alertBuilder.setCancelable(false);
					
					alertBuilder.setPositiveButton(btnMessage1, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
							ShowDialogStep = 2;
							SetPlayerPrefsInt(context, "SLPermission", 1);
					    }
					});
					
					// AlertDialogを生成して表示
					AlertDialog alertDialog = alertBuilder.create();
		            alertDialog.show();
		        }
			});
		}
		else if(ShowDialogTimes == 1 )
		{
			((Activity) context).runOnUiThread(new Runnable(){
		        // Second dialog: a message only; pressing the button moves to the request step and
		        // stores 2.
		        public void run() {
		        	
		        	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setMessage(message2);
					alertBuilder.setCancelable(false);
					
					alertBuilder.setPositiveButton(btnMessage1, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
							ShowDialogStep = 2;
							SetPlayerPrefsInt(context, "SLPermission", 2);
					    }
					});
					
					// AlertDialogを生成して表示
					AlertDialog alertDialog = alertBuilder.create();
		            alertDialog.show();
		        }
			});
		}
		else
		{
			((Activity) context).runOnUiThread(new Runnable(){
		        // From the third time on, the btnMessage3 button opens this app's settings page
		        // and btnMessage2 closes the dialog; both reset the step and the stored count to
		        // 0, so the next poll shows the first dialog again.
		        public void run() {
		        	
		        	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setMessage(message2);
					alertBuilder.setCancelable(false);
					
					alertBuilder.setPositiveButton(btnMessage3, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
							ShowDialogStep = 0;
							SetPlayerPrefsInt(context, "SLPermission", 0);
					    	
							Intent intent = new Intent();
							intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
							Uri uri = Uri.fromParts("package", context.getPackageName(), null); 
							intent.setData(uri);
							
							context.startActivity(intent);
					    }
					});
					
					alertBuilder.setNegativeButton(btnMessage2, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
							ShowDialogStep = 0;
							SetPlayerPrefsInt(context, "SLPermission", 0);
					    }
					});
					
					// AlertDialogを生成して表示
					AlertDialog alertDialog = alertBuilder.create();
		            alertDialog.show();
		        }
			});
		}
	}
	
	public static void ShowSettings(Context context)
	{
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		
		Uri uri = Uri.fromParts("package", context.getPackageName(), null); 
		intent.setData(uri);
		// The result returns through onActivityResult with PermRequestCode; if the app details
		// screen can't be found, the general settings screen is opened instead.
		try
		{
			((Activity) context).startActivityForResult(intent, PermRequestCode);
		}
		catch (ActivityNotFoundException exception) { 
			intent = new Intent();
			intent.setAction("android.settings.SETTINGS");
			((Activity) context).startActivityForResult(intent, PermRequestCode);
		}
	}
	
	public static void SetPlayerPrefsInt(Context context, final String key, final int value)
	{
		SharedPreferences prefs = context.getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
			
		editor.putInt(key, value);
		// commit writes synchronously, so the value is saved before this method returns.
		editor.commit();
	}
	
	public static int GetPlayerPrefsInt(Context context, final String key)
	{
		SharedPreferences prefs = context.getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE);
		// A missing key reads as 0, which selects the first dialog.
		return prefs.getInt(key, 0);
	}
	
}
