/*
 * A static wrapper around the NEOnlineHelper SDK. init() registers one login listener and forwards
 * the host activity's lifecycle events to the SDK. Login() or open() starts a login, and SDK
 * callbacks write their outcome into shared static fields that callers poll instead of receiving
 * callbacks. mLastLoginResult, mLogined and mSDKOpened act as a small state machine: a login
 * request sets mSDKOpened to block duplicate requests until a success, failure, switch or logout
 * callback clears it. Share results are polled the same way through mLastShareResult, and the
 * other methods send account, role, payment and event data to the SDK as key/value pairs through
 * setData or read values through getData.
 */
package jp.obririx.android.neteasesdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.boltrend.tool.NeshShareTool;
import com.boltrend.tool.share.PlatformType;
import com.boltrend.tool.share.ShareContent;
import com.boltrend.tool.share.ShareType;
import com.boltrend.tool.share.callback.BoltrendShareListener;
import com.boltrend.tool.utils.ResourceUtils;
import com.netease.nusdk.helper.NEOnlineHelper;
import com.netease.nusdk.helper.NEOnlineInitListener;
import com.netease.nusdk.helper.NEOnlineLoginListener;
import com.netease.nusdk.helper.NEOnlineUser;

import java.util.Calendar;
import java.util.TimeZone;

import jp.obririx.AndroidUtil;
import jp.obririx.android.neteasesdk.activityhelper.ActivityHelper;
import jp.obririx.android.neteasesdk.eventdata.LoginSuccessEventData;

import org.json.JSONException;
import org.json.JSONObject;

public class NeteaseSdkWrapper {
	private static final String TAG = NeteaseSdkWrapper.class.getSimpleName();
	/**
	 * Holds the token, channel ids and user name from the latest login or account switch for
	 * QueryLoginCachedInfo; onLogout does not clear it, so old values remain after logout.
	 */
	static LoginSuccessEventData mLoginSuccessEventData = new LoginSuccessEventData();
	static boolean mLogined = false;// 是否已经登陆
	/**
	 * Every GameShare call resets this to SHARE_INVALID, so a poller sees 0 until a share callback
	 * reports.
	 */
	static ShareResult mLastShareResult = ShareResult.SHARE_INVALID;
	public static int QueryShareResult()
	{
		// Returns the numeric id: 0 none yet, 1 success, 2 fail, 3 finish.
		return mLastShareResult.GetShareResult();
	}
	
	/**
	 * 初始化
	 */
	public static void init() {
		
		// After an account switch, a later init call only turns the switch result into
		// RESULT_SDK_INIT_COMPLETE and returns, so the login and lifecycle listeners are not
		// registered a second time.
		if(mLastLoginResult==Result.RESULT_SDK_SWITCHACCOUNT_COMPLETE)
		{
			mLastLoginResult = Result.RESULT_SDK_INIT_COMPLETE;
			return;
		}
		
		// The activity is captured once here for the login listener and onCreate; the other
		// lifecycle callbacks fetch it from ActivityHelper again on each call.
		final ActivityHelper activityHelper = ActivityHelper.getInstance();
		final Activity activity = activityHelper.getActivity();
		
		Logging.logInfo(TAG,"NESDK Init");
		
		// 设置sdk登陆监听器
		NEOnlineHelper.setLoginListener(activity,loginLogoutListener);
		
		// NEOnlineHelper.onCreate, which reports init status to initListener, is called only from
		// this listener, so the init result depends on ActivityHelper dispatching onCreate after
		// this registration.
		activityHelper.addActivityLifeCycleListener(new ActivityHelper.ActivityLifeCycleListener() {

			@Override
			public void onCreate(Bundle savedInstanceState) {
				
				NEOnlineHelper.onCreate(activity, initListener);
			}

			@Override
			public void onNewIntent(Intent newIntent) {
			}

			@Override
			public void onDestroy() {
				NEOnlineHelper.onDestroy(ActivityHelper.getInstance()
						.getActivity());
			}

			@Override
			public void onResume() {
				NEOnlineHelper.onResume(ActivityHelper.getInstance()
						.getActivity());

			}

			@Override
			public void onPause() {
				NEOnlineHelper.onPause(ActivityHelper.getInstance()
						.getActivity());

			}

		});
		// onStart is ignored; onRestart and onStop are forwarded to the SDK.
		activityHelper
				.addActivityLifeCycleExtrasListener(new ActivityHelper.ActivityLifeCycleExtrasListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onRestart() {
						NEOnlineHelper.onRestart(ActivityHelper.getInstance()
								.getActivity());
					}

					@Override
					public void onStop() {
						NEOnlineHelper.onStop(ActivityHelper.getInstance()
								.getActivity());
					}
				});

	}

	public static boolean IsLogined(){
	return mLogined;
	}
	
	
	/**
	 * 显示用户中心
	 */
	public static void ShowUserCenter() {
		Logging.logInfo(TAG,"showUserCenter");
		// Opens the user center by sending the userCenter command with an empty payload.
		NEOnlineHelper.setData(ActivityHelper.getInstance().getActivity(),
				"userCenter", "");

	}
	/**
	 * 切换账号
	 */
	public static void SwitchAccount() {
		Logging.logInfo(TAG,"switchAccount");
		// The switch is requested as an SDK logout; its outcome comes back later through
		// loginLogoutListener, not from this call.
		NEOnlineHelper.logout(ActivityHelper.getInstance().getActivity(),"Logout");
	}

	public static void SetRoleData(String sRoleId, String sRoleName,
			String sRoleLevel, String sZoneId, String sZoneName)
			{
		Logging.logInfo(TAG,"setRoleData");
		NEOnlineHelper.setRoleData(ActivityHelper.getInstance().getActivity(),
				sRoleId, sRoleName, sRoleLevel, sZoneId, sZoneName);

	}
	public static void SubmitPaySuccessRequest(String sTransactionId,String sPaymentType,String sCurrencyType,float fCurrencyAmount)
	{
		Logging.logInfo(TAG,"SubmitPaySuccessRequest");
		// If building the JSON fails the exception is only printed and nothing is submitted.
		try {
			JSONObject info=new JSONObject();
				info.put("transactionId", sTransactionId);
				info.put("paymentType", sPaymentType);
				info.put("currencyType", sCurrencyType);
				info.put("currencyAmount", fCurrencyAmount);
				NEOnlineHelper.setData(ActivityHelper.getInstance()
						.getActivity(), "submitPayment", info.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交游戏帐号注册事件
	 * 
	 * @param sAccountID
	 *            游戏帐号ID
	 */
	public static void SetRegisterWithAccount(String sAccountID) {
		Logging.logInfo(TAG,"SetRegisterWithAccount");
		NEOnlineHelper.setData(ActivityHelper.getInstance().getActivity(),
				"submitReg", sAccountID);

	}

	/**
	 * 提交游戏帐号登录事件
	 * 
	 * @param sAccountID
	 *            游戏帐号ID
	 */
	public static void SetLoginWithAccount(String sAccountID) {
		Logging.logInfo(TAG,"SetLoginWithAccount");
		NEOnlineHelper.setData(ActivityHelper.getInstance().getActivity(),
				"submitlogin", sAccountID);

	}

	/**
	 * 获取系统时间
	 */
	public static String GetSystemTime() {
		Logging.logInfo(TAG,"GetSystemTime");
		Calendar cal = Calendar.getInstance();
		 // The fixed GMT+8 zone makes the result independent of the device's zone setting.
		 cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String sYear = Integer.toString(cal.get(Calendar.YEAR));
		String sMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
		String sDay = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		String sHour;
		// HOUR runs 0 to 11, so 12 is added in the afternoon to give a 0 to 23 hour; for example 3
		// PM gives 15.
		if (cal.get(Calendar.AM_PM) == Calendar.AM)
			sHour = Integer.toString(cal.get(Calendar.HOUR));
		else
			sHour = Integer.toString(cal.get(Calendar.HOUR) + 12);
		String sMinute = Integer.toString(cal.get(Calendar.MINUTE));
		String sSecond = Integer.toString(cal.get(Calendar.SECOND));

		// No field is zero-padded, so single-digit values stay one character long, and minute and
		// second are joined with a dash.
		String sTime = sYear + "-" + sMonth + "-" + sDay + " " + sHour + ":"
				+ sMinute + "-" + sSecond;
		return sTime;
	}
	
	/**
	 * Set by onLoginFailed when the SDK reports code "0", and stays true until
	 * ResetShareFromWechat clears it.
	 */
	public static boolean mShareBackFromWechat = false;
	
	public static boolean IsShareBackFromWechat()
	{
		
		Logging.logInfo(TAG,"IsShareBackFromWechat");
		return mShareBackFromWechat;
	}
	
	public static void ResetShareFromWechat()
	{
		Logging.logInfo(TAG,"ResetShareFromWechat");
		mShareBackFromWechat = false;
	}

	/**
	 * 打开SDK
	 * 
	 * @param silent
	 *            是否静默登陆，仅记录到日志
	 */
	
	public void open(boolean silent) {
		// Same guards as Login: when already logged in, this only republishes
		// RESULT_SDK_LOGIN_COMPLETE without calling the SDK.
		if(mLogined == true)
		{
			mLastLoginResult = Result.RESULT_SDK_LOGIN_COMPLETE;
			return;
		}
		
		// mSDKOpened blocks a second request while one is pending, and every login callback clears
		// it.
		if (mSDKOpened) {
			return;
		}
		mSDKOpened = true;

		Logging.logInfo(TAG,"Opening netease session");
		// silent is only logged; it does not change the login call.
		Logging.logInfo(TAG,"silent: " + silent);
		NEOnlineHelper.login(ActivityHelper.getInstance().getActivity(),"Login");
		
	}
	
	public void logout() {
		Logging.logInfo(TAG,"logout");
		NEOnlineHelper.logout(ActivityHelper.getInstance().getActivity(),"Logout");
	}
	
	public boolean isLogined() {
		return mLogined;
	}

	public String getCurrentAvatar() {
		Logging.logInfo(TAG,"getCurrentAvatar");
		// Returns whatever the SDK gives for userAvatar, with an empty string passed as the
		// default argument.
		String sAvatar=NEOnlineHelper.getData(ActivityHelper.getInstance()
				.getActivity(), "userAvatar", "");
		return sAvatar;
	}		

	public static void SubmitEvent(String currentEvent) {

		Logging.logInfo(TAG,"SubmitEvent");
		NEOnlineHelper.setData(ActivityHelper.getInstance()
				.getActivity(), "submitEvent", currentEvent);
		
	}				

	public static String getUserTicket() {
		Logging.logInfo(TAG,"getUserTicket");
		String sUserTicket=NEOnlineHelper.getData(ActivityHelper.getInstance()
				.getActivity(), "userTicket", "");
		return sUserTicket;
	}

	public static void ShowToast(final String message) {
		// The toast is built and shown on the UI thread, with the text set after creation instead
		// of through makeText.
		ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable() {
	        public void run() {
	            Toast toast = Toast.makeText(ActivityHelper.getInstance().getActivity(), null, Toast.LENGTH_LONG);
	            toast.setText(message);
	            toast.show();
	        }
	    });
	  
	}		
	
	/**
	 * One shared listener instance is passed to NEOnlineHelper.onCreate each time the activity is
	 * created.
	 */
	private static final NeteaseInitListener initListener = new NeteaseInitListener();
	
	/**
	 * QueryLoginResult exposes only these integer ids, so changing an id changes what pollers
	 * read.
	 */
	public static enum Result{
		RESULT_INVALID(0),
		RESULT_SDK_INIT_COMPLETE(1),
		RESULT_SDK_LOGIN_COMPLETE(2),
		RESULT_SDK_LOGOUT_COMPLETE(3),
		RESULT_SDK_SWITCHACCOUNT_COMPLETE(4),
		RESULT_ERROR(5),
		;
		
		  /**
		   * Get the result type id.
		   */
		  int GetResultTypeId() {
		    return id;
		  }

		  Result(int id) {
		    this.id = id;
		  }

		  private final int id;
	}
	
	public static enum ShareResult{
		SHARE_INVALID(0),
		SHARE_SUCCESS(1),
		SHARE_FAIL(2),
		SHARE_FINISH(3),
		;
		ShareResult(int id) {
		    this.id = id;
		  }
			  
		int GetShareResult(){
			return id;
		}
		
		private final int id;
	}
	
	public static void CloseSDKLoginUI()
	{
		// Clears only the logged-in flag; the SDK, mSDKOpened and mLastLoginResult are left as
		// they are.
		mLogined = false;
	}
	
	public static void Login()
	{	
		Logging.logInfo(TAG,"Start Login");
		// When already logged in, success is republished so a poller of QueryLoginResult reads 2
		// again.
		if(mLogined == true)
		{
			mLastLoginResult = Result.RESULT_SDK_LOGIN_COMPLETE;
			return;
		}
		
		if (mSDKOpened) 
		{
			return;
		}
		
		Logging.logInfo(TAG,"Start Login 1");
		mSDKOpened = true;
		
		NEOnlineHelper.login(ActivityHelper.getInstance().getActivity(),"Login");
	}
	
	public static void Logout()
	{
		NEOnlineHelper.logout(ActivityHelper.getInstance().getActivity(),"Logout");
	}
	
	/**
	 * Type codes: 0 token, 1 channel id, 2 channel user id, 3 user name; any other value returns
	 * an empty string.
	 */
	public static String QueryLoginCachedInfo(int nType)
	{
		String sRet = "";
		switch(nType)
		{
			case 0:
				sRet = mLoginSuccessEventData.accessToken;
				break;
			case 1:
				sRet = mLoginSuccessEventData.channelId;
				break;
			case 2:
				sRet = mLoginSuccessEventData.channelUserId;
				break;
			case 3:
				sRet = mLoginSuccessEventData.userName;
				break;
			default:
				sRet = "";
		}
		return sRet;
	}
	public static int QueryLoginResult()
	{
		return mLastLoginResult.GetResultTypeId();
	}
	/**
	 * Starts at RESULT_INVALID (0), and each init or login callback overwrites it, so only the
	 * latest outcome is kept.
	 */
	static Result mLastLoginResult = Result.RESULT_INVALID;
	/**
	 * True from a login request until a login callback arrives; while it is true, Login and open
	 * do nothing.
	 */
	public static boolean mSDKOpened = false;
	private static class NeteaseLoginLogoutListener implements NEOnlineLoginListener {

		// 登录成功回调
		@Override
		public void onLoginSuccess(NEOnlineUser returnUser, Object extra) {
			Logging.logInfo(TAG,"NE Login success");
			mLoginSuccessEventData.accessToken = returnUser.getToken();
			mLoginSuccessEventData.channelId = returnUser.getChannelId();
			mLoginSuccessEventData.channelUserId = returnUser.getChannelUserId();
			mLoginSuccessEventData.userName = returnUser.getUserName();
			
			Logging.logInfo(TAG,"ChannelID: " + returnUser.getChannelId());
			
			mLastLoginResult =Result.RESULT_SDK_LOGIN_COMPLETE;
			mLogined = true;
			// Clearing mSDKOpened lets a later Login reach the SDK again after a logout.
			mSDKOpened = false;
			
			// The floating view is hidden after a login success; onSwitchAccount does not send
			// this command.
			NEOnlineHelper.setData(ActivityHelper.getInstance()
					.getActivity(), "hideFloatView", "");
		}

		// 登录失败回调
		@Override
		public void onLoginFailed(String retCode, Object extra) {

			// User close, protocol refusal, init failure and sign error all clear mLogined, but
			// only sign error and unknown codes set RESULT_ERROR, so a user cancel leaves
			// mLastLoginResult at its previous value.
			if ("UserCloseUI".equals(retCode)) {
				Logging.logInfo(TAG,"onClose called");
				mLogined = false;
			} else if ("cancle_user_protocol".equals(retCode)) {
				Logging.logInfo(TAG,"user refuse protocol called");
				mLogined = false;
			} else if("init_fail".equals(retCode))
			{
				Logging.logInfo(TAG,"init fail called");
				NeteaseSdkWrapper.ShowToast("连接失败，请检查你的网络设置");
				mLogined = false;
			} else if("签名错误".equals(retCode))
			{
				Logging.logInfo(TAG,"sign error called");
				mLastLoginResult =Result.RESULT_ERROR;
				mLogined = false;
			}else if("0".equals(retCode)){
				
				// Code "0" marks a return from sharing instead of a login failure, so login state
				// is left unchanged.
				mShareBackFromWechat = true;
			} 
			else {
				Logging.logInfo(TAG,"NE Login failed");
				
				mLastLoginResult =Result.RESULT_ERROR;

			}
			Logging.logInfo(TAG,"Login Failed");
			// Every branch, code "0" included, reaches this line, so a new Login can be issued
			// afterwards.
			mSDKOpened = false;
		}

		@Override
		public void onSwitchAccount(NEOnlineUser returnUser, Object extra) {

			Logging.logInfo(TAG,"NE SwitchAccount success");
			mLoginSuccessEventData.accessToken = returnUser.getToken();
			mLoginSuccessEventData.channelId = returnUser.getChannelId();
			mLoginSuccessEventData.channelUserId = returnUser.getChannelUserId();
			mLoginSuccessEventData.userName = returnUser.getUserName();
			
			Logging.logInfo(TAG,"ChannelID: " + returnUser.getChannelId());
			
			// A switch publishes id 4, and the next init call turns it into 1.
			mLastLoginResult =Result.RESULT_SDK_SWITCHACCOUNT_COMPLETE;
			mLogined = true;
			mSDKOpened = false;
			
			
		}

		@Override
		public void onLogout(Object extra) {
			// 登出成功回调
			Logging.logInfo(TAG,"NE onLogout called");
			
			// Logout publishes id 3 and clears both flags, but the cached login data is kept.
			mLastLoginResult =Result.RESULT_SDK_LOGOUT_COMPLETE;
			mLogined = false;
			mSDKOpened = false;
			
			
		}

	}

	private static final NeteaseLoginLogoutListener loginLogoutListener = new NeteaseLoginLogoutListener();
	// 网易SDK初始回调监听器
	private static class NeteaseInitListener implements NEOnlineInitListener {

		/**
		 * 网易SDK初始运行status： success : 成功 fail : 失败
		 */
		@Override
		public void onResponse(String status, String data) {

			// Status is compared case-insensitively, and any value other than success or fail
			// leaves the result unchanged.
			if (status.equalsIgnoreCase("success")) {
				Logging.logInfo(TAG,"NE Initialization succeed");
				
				mLastLoginResult =Result.RESULT_SDK_INIT_COMPLETE;
			}

			if (status.equalsIgnoreCase("fail")) {
				Logging.logInfo(TAG,"NE Initialization failed");
				mLastLoginResult =Result.RESULT_ERROR;
			}

		}

	}
	
	public static void GameShare(String url)
	{
		// Resetting first keeps a poll made right after this call from reading the previous
		// share's outcome.
		mLastShareResult = ShareResult.SHARE_INVALID;
		
		Activity activity = ActivityHelper.getInstance().getActivity();
		ShareContent shareContent = new ShareContent();
		shareContent.setUrl(url);
		shareContent.setTitle("title");
		shareContent.setDescription("description");  
		shareContent.setThumbmail("imgPath");
		// The notify_icon drawable is looked up by name; if decoding returns null, the share goes
		// on without an image.
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(),ResourceUtils.getDrawableId(activity, "notify_icon"));
		if(bmp == null)
		{
			Logging.logInfo("Tolvan", "shareContent img is null.");
		}
		else
		{
			shareContent.setImg(bmp);
		}
		// Shares a webpage to Facebook, and each callback overwrites the last result, so an
		// onFinish that arrives after success or failure leaves SHARE_FINISH.
		NeshShareTool.getInstance(activity).shareToPlatform(shareContent, ShareType.SHARE_TYPE_WEBPAGE,PlatformType.PLATFORM_TYPE_FACEBOOK, new BoltrendShareListener() {
			@Override
			public void onShareSuccess() {
				Logging.logInfo("Tolvan", "onShareSuccess++++++++++");
				 mLastShareResult = ShareResult.SHARE_SUCCESS;
			}
			@Override
			public void onShareFail() {
				Logging.logInfo("Tolvan", "onShareFail++++++++++");
				mLastShareResult = ShareResult.SHARE_FAIL;	
			}
			@Override
			public void onFinish() {
				Logging.logInfo("Tolvan", "onShareFinish++++++++++");
				mLastShareResult = ShareResult.SHARE_FINISH;
			}
		});		
	}
	public static String GetSubChannelID()
	{
		// Reads the com.sub.channelid meta-data value of the current activity through AndroidUtil.
		String subChannelID = AndroidUtil.getMetaData(ActivityHelper.getInstance().getActivity(), "com.sub.channelid");
		Logging.logInfo("Tolvan", subChannelID);
		return subChannelID;
	}
}
