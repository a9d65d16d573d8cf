/*
 * Bridges in-app purchases between native callbacks and NEOnlineHelper.pay. pay() first releases
 * any pending native callback handles, then starts the SDK purchase with a new PayResultListener,
 * which records itself and its handles in static fields as the current purchase. SDK results go to
 * native methods only from the listener of the newest purchase and at most once, guarded by
 * mGetResult and mCurrentListener. CheckProduct and ForceCancelProduct let the caller settle a
 * pending purchase itself, as success or failure, with the stored handles.
 */
package jp.obririx.android.neteasesdk;

import android.app.Activity;

import com.netease.nusdk.helper.NEOnlineHelper;
import com.netease.nusdk.helper.NEOnlinePayResultListener;

import jp.obririx.android.neteasesdk.activityhelper.ActivityHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NeteaseStoreLib {

	
	/**
	 * Maps product ids to display names, and GetProductName scans it in order.
	 */
	public static String[][] ProductDescription = 
	{
			{"boltrend.power.tc.android.shopitem01",	"1个力量石"},
			{"boltrend.power.tc.android.shopitem02",		"6个力量石"},
			{"nesh_powersoccer_star003",		"13个力量石"},
			{"nesh_powersoccer_star004",		"30个力量石"},
			{"nesh_powersoccer_star005",		"48个力量石"},
			{"nesh_powersoccer_star006",		"74个力量石"},
			{"nesh_powersoccer_star007",		"150个力量石"},
			{"",		""},

	};
	
	
	public static String GetProductName(String sProcedureName)
	{
		for(int i=0;i<ProductDescription.length;i++)
		{
			if(ProductDescription[i][0].equals(sProcedureName))
				return ProductDescription[i][1];
		}
		// A null or unlisted id falls through to this; an empty string matches the last row and
		// returns an empty name.
		return "unkonwn";
	}
	
	private static String mCurrentProductId = "";
	/**
	 * Native handle for the pending purchase's result, where 0 means none; it is zeroed once a
	 * result is delivered.
	 */
	private static long mCurrentCallbackData = 0;
	private static long mCurrentCallbackForceCancelData = 0;
	private static PayResultListener mCurrentListener = null;
	
	public static void ForceCancelProduct()
	{
		// Reports failure to native with the force-cancel handle when one is pending, then clears
		// the product id and that handle in every case.
		if((mCurrentProductId != "") && (mCurrentCallbackForceCancelData != 0))
		{
			Logging.logInfo(TAG,"PayResult ForceCancel onFailed productId=" +mCurrentProductId + " remain="+mCurrentCallbackForceCancelData);
			onFailed("ForceCancel",mCurrentProductId,mCurrentCallbackForceCancelData);
			// Setting mGetResult makes later SDK callbacks for this purchase return without
			// notifying native.
			mGetResult = true;
		}
		mCurrentProductId = "";
		mCurrentCallbackForceCancelData = 0;
	}
	
	public static void CheckProduct()
	{
		// Reports success to native with the success handle and marks the purchase settled, but
		// keeps the product id so ForceCancelProduct can still release its own handle.
		if((mCurrentProductId != "") && (mCurrentCallbackData != 0))
		{
			Logging.logInfo(TAG,"PayResult ForceCancel onFailed productId=" +mCurrentProductId + " remain="+mCurrentCallbackData);
			onSuccess("CheckProduct",mCurrentProductId,mCurrentCallbackData);
			mGetResult = true;
		}
		mCurrentCallbackData = 0;
	}
	
		
	public static final String TAG = NeteaseStoreLib.class.getName();;

	private static class PayResultListener implements NEOnlinePayResultListener {

		private final String mProductId;
		private final long mCallbackData;
		private final float mCurrencyAmount;
		private String mOrderNo;
		
		public PayResultListener(String productId, long callbackData, float amount,long callbackForeCancelData) {
			mProductId = productId;
			mCallbackData = callbackData;
			mOrderNo = "";
			// unitPrice is in fen, as the comment in pay states, so 600 becomes 6.0.
			mCurrencyAmount = amount / 100.0f;
			
			// Creating a listener makes it the current purchase, so any earlier listener then
			// fails the mCurrentListener check and is ignored.
			mCurrentProductId = productId;
			mCurrentCallbackData = callbackData;
			mCurrentCallbackForceCancelData = callbackForeCancelData;
			mCurrentListener = this;
		}

		@Override
		public void onSuccess(String remain) {
			if(mGetResult || mCurrentListener != this) // 已经处理过，或已被新的支付取代
				return;
			Logging.logInfo(TAG,"PayResultListener onSuccess productId=" +mProductId + " remain="+remain);
			NeteaseStoreLib.onSuccess(remain, mProductId, mCallbackData);	
			mGetResult = true;
			// mGetSDKResult separates a result the SDK delivered from one forced by CheckProduct
			// or ForceCancelProduct.
			mGetSDKResult = true;
			// Zeroing the handle stops pay and CheckProduct from clearing or reusing it.
			mCurrentCallbackData = 0;
		}

		
		
		@Override
		public void onFailed(String remain) {
			if(mGetResult || mCurrentListener != this) // 已经处理过，或已被新的支付取代
				return;
			
			Logging.logInfo(TAG,"PayResultListener onFailed productId=" +mProductId + " remain="+remain);
			NeteaseStoreLib.onFailed(remain, mProductId, mCallbackData);
			mGetResult = true;
			mGetSDKResult = true;
			mCurrentCallbackData = 0;
		}
		
		@Override
		public void onOderNo(String orderNo)
		{
			Logging.logInfo(TAG,"PayResultListener onOderNo productId=" +mProductId + " orderNo="+orderNo);
			// Order numbers are forwarded without the once-only guard, so every report reaches
			// native.
			NeteaseStoreLib.onOderNo(orderNo, mProductId, mCallbackData);
			mOrderNo = orderNo;
		}	
		
		/**
		 * 付费成功时，提交付费成功信息
		 */
		public static void SubmitPaySuccessRequest(String sTransactionId,String sPaymentType,String sCurrencyType,float fCurrencyAmount)
		{
			Logging.logInfo(TAG,"SubmitPaySuccessRequest");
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
	}

	static boolean mGetResult = false;
	static boolean mGetSDKResult = false;
	
	public static void pay(int unitPrice, String unitID,String unitName, int count, String currency,String callbackInfo, String callbackUrl,
            long callbackData,long callbackForceCancelData) {

		Activity activity = ActivityHelper.getInstance().getActivity();
		
		// A new purchase replaces the old one, whose listener will be ignored from now on, so its
		// native handles are released here first.
		if(mCurrentCallbackData != 0)
		{
			// 已经有个支付正在进行中，清除其回调
			onClearCallBack(mCurrentCallbackData);
		}
		
		if(mCurrentCallbackForceCancelData != 0)
		{
			onClearCallBack(mCurrentCallbackForceCancelData);
		}
		/*
   	 * unitPrice  商品金额  单位为分
   	 * unitName  商品的名称
   	 * unitID  商品ID
   	 * currency  货币编码
   	 * count  商品数量
   	 * callbackInfo   同时作为商品标识传给支付结果监听器
   	 * 
   	 */
		
		Logging.logInfo(TAG,"Tolvan Pay unitPrice=" + unitPrice +", unitName="+unitName+", productId="+unitID+", currency="+currency + ", count=" + count + ", callbackInfo="+callbackInfo+", callbackUrl="+callbackUrl);								
		
		    // 调用SDK付费接口
    	NEOnlineHelper.pay(activity, unitPrice, unitName,
    			unitID, currency, count, callbackInfo, callbackUrl,
				new PayResultListener(callbackInfo, callbackData, unitPrice,callbackForceCancelData));
		
    	// Both flags are reset after the new listener has become current, so the new purchase can
    	// receive its result.
    	mGetResult = false;
    	mGetSDKResult = false;
	}

	private static native void onClearCallBack(long callbackData);
	private static native void onSuccess(String remain, String productId, long callbackData);
	private static native void onFailed(String remain, String productId, long callbackData);
	private static native void onOderNo(String orderNo, String productId,  long callbackData);

	
	/**
	 * True only after the SDK itself has reported a result for the latest purchase.
	 */
	public static boolean IsGetSDKPayResult()
	{
		return mGetSDKResult;
	}
	
}
