/*
 * Sets up several analytics, crash-reporting and protection libraries, then passes game events and
 * the player id on to them. onCreate keeps the activity in a static field and starts HTProtect,
 * Firebase Analytics, the Facebook AppEventsLogger, AppsFlyer with a listener that only logs
 * attribution data, and Bugly crash reporting. SDKAnalytics turns an integer into an
 * ANALYTICS_TYPE and, for some types, logs a matching event to Firebase, Facebook and AppsFlyer.
 * SetUserSDKData hands one id to all five libraries, and MakeForceCrash logs the permissions the
 * app requests. All state is static, so onCreate must run before any other method, since until
 * then these fields are null.
 */
package jp.obririx.android.neteasesdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netease.htprotect.HTProtect;
import com.tencent.bugly.crashreport.CrashReport;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAny {

    /**
     * Static fields read by every other method; they stay null until onCreate assigns them, and a
     * later onCreate call replaces them.
     */
    private static Activity mActivity = null;
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static AppEventsLogger mFBEventLogger;

    public static void onCreate(Activity activity){

        mActivity = activity;

        HTProtect.init(mActivity,"YOUR_HTPROTECT_APP_ID");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        mFBEventLogger =AppEventsLogger.newLogger(mActivity);
        // Each callback only passes every attribution key and value, or the error message, to
        // Logging.logInfo; none of them changes any state here.
        AppsFlyerConversionListener conversionDataListener =new AppsFlyerConversionListener() {
            /* Returns the attribution data. */
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Logging.logInfo("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Logging.logInfo("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Logging.logInfo("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logging.logInfo("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        // init registers the key and the listener before start begins tracking, so attribution
        // results reach the listener from the first session.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY",conversionDataListener,activity);
        AppsFlyerLib.getInstance().start(activity);

        // The third argument is Bugly's debug flag, set to true here.
        CrashReport.initCrashReport(activity, "YOUR_BUGLY_APP_ID", true);
    }

    /**
     * Only PURCHASED reads the string parameters: param1 content id, param2 currency code, param3
     * revenue as decimal text, param4 order id; the other types use them only in this log line.
     */
    public static void SDKAnalytics(int type,String param1,String param2,String param3,String param4){
        Logging.logInfo("LOG_TAG","SDKAnalytics type = "+type+", param1 = "+param1 +", param2 = "+param2+", param3 = "+param3+", param4 = "+param4);
        // type is used as a position in values(): the ids 0 to 10 match declaration order, so 4
        // selects PURCHASED. A value outside 0 to 10 throws ArrayIndexOutOfBoundsException, and
        // reordering the constants would change which event a given integer selects.
        ANALYTICS_TYPE _type = ANALYTICS_TYPE.values()[type];
        if (_type == ANALYTICS_TYPE.LOGIN) {

        }
        else if(_type == ANALYTICS_TYPE.SIGN_UP) {

        }
        else if(_type == ANALYTICS_TYPE.TUTORIAL_BEGIN) {
            
        }
        else if(_type == ANALYTICS_TYPE.TUTORIAL_COMPLETE) {
            mFirebaseAnalytics.logEvent("tutorial_complete", new Bundle());
            mFBEventLogger.logEvent("fb_mobile_tutorial_completion", new Bundle());
            Map<String,Object> eventValues = new HashMap<>();
            AppsFlyerLib.getInstance().logEvent(mActivity,"af_tutorial_completion",eventValues);
        }
        else if(_type == ANALYTICS_TYPE.PURCHASED) {
            // The purchase goes to Facebook as a purchase with amount and currency, and to
            // AppsFlyer as af_purchase with the four values; Firebase receives nothing for this
            // type.
            Bundle params = new Bundle();
            params.putString("fb_content_id", param1);
            params.putString("fb_order_id",param4);
            // new BigDecimal throws NumberFormatException unless param3 is decimal text such as
            // "4.99", and Currency.getInstance throws IllegalArgumentException unless param2 is an
            // ISO 4217 code such as "JPY"; either failure stops the method before any event is
            // sent.
            BigDecimal BigDvalue = new BigDecimal(param3);
            mFBEventLogger.logPurchase(BigDvalue, Currency.getInstance(param2),params);

            Map<String,Object> eventValues = new HashMap<>();
            eventValues.put("af_content_id",param1);
            eventValues.put("af_currency",param2);
            // AppsFlyer gets revenue as the caller's original string, not the parsed BigDecimal.
            eventValues.put("af_revenue",param3);
            eventValues.put("af_order_id",param4);

            AppsFlyerLib.getInstance().logEvent(mActivity,"af_purchase",eventValues);

        }
        else if(_type == ANALYTICS_TYPE.FIRST_SUCCESS_COMPLETE) {
            mFirebaseAnalytics.logEvent("fir_first_success_complete", new Bundle());
            mFBEventLogger.logEvent("fb_mobile_level_achieved", new Bundle());
            Map<String,Object> eventValues = new HashMap<>();
            AppsFlyerLib.getInstance().logEvent(mActivity,"af_first_success_complete",eventValues);

        }
        else if(_type == ANALYTICS_TYPE.FIRST_MATCH_COMPLETE) {

        }
        else if(_type == ANALYTICS_TYPE.FIRST_RARE_GACHA) {
            Bundle params =new Bundle();
            mFirebaseAnalytics.logEvent("fir_first_rare_gacha", params);
            mFBEventLogger.logEvent("fb_mobile_achievement_unlocked", params);
            Map<String,Object> eventValues = new HashMap<>();
            AppsFlyerLib.getInstance().logEvent(mActivity,"af_first_rare_gacha",eventValues);

        }
        else if(_type == ANALYTICS_TYPE.FIRST_PURCHASE) {
        }
        else if(_type == ANALYTICS_TYPE.PURCHASED_BEFORE) {
            Bundle params =new Bundle();
            mFirebaseAnalytics.logEvent("fir_purchased_before", params);
            Bundle params1 =new Bundle();

            mFBEventLogger.logEvent("Contact", params1);
            Map<String,Object> eventValues = new HashMap<>();
            AppsFlyerLib.getInstance().logEvent(mActivity,"af_purchased_before",eventValues);

        }
        else if(_type == ANALYTICS_TYPE.ENTER_PLAYER_NAME) {
            Bundle params =new Bundle();
            mFirebaseAnalytics.logEvent("fir_enter_user_name",params);
            // Facebook gets the same Contact event name as for PURCHASED_BEFORE, so on Facebook
            // the two types share one event name; Firebase and AppsFlyer get separate names.
            mFBEventLogger.logEvent("Contact", params);
            Map<String,Object> eventValues = new HashMap<>();
            AppsFlyerLib.getInstance().logEvent(mActivity,"af_enter_user_name",eventValues);

        }
    }

    /**
     * Sets openID as the Firebase user id, as Bugly user data under key "openID", as HTProtect
     * role info with the other four fields empty, and as the Facebook and AppsFlyer user id; it
     * reads mFirebaseAnalytics and mActivity, so onCreate must come first.
     */
    public static void SetUserSDKData(String openID)
    {
        mFirebaseAnalytics.setUserId(openID);
        CrashReport.putUserData(mActivity, "openID", openID);
        HTProtect.setRoleInfo(mActivity,openID,"","","","");
        AppEventsLogger.setUserID(openID);
        AppsFlyerLib.getInstance().setCustomerUserId(openID);

    }

    /**
     * Reads this package's info with GET_PERMISSIONS, logs how many permissions it requests and
     * then each name; the NameNotFoundException from getPackageInfo is passed to the caller.
     */
    public static void MakeForceCrash() throws PackageManager.NameNotFoundException {
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo pack = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
        String[] permissionStrings = pack.requestedPermissions;
        Logging.logInfo("LOG_TAG", "*********** all permissions\n");
        Logging.logInfo("LOG_TAG", "Permission Count = " + permissionStrings.length);
        for (int i = 0; i < permissionStrings.length; i++) {
            Logging.logInfo("LOG_TAG", permissionStrings[i]);
        }
        Logging.logInfo("LOG_TAG", "*********** all permissions end\n");
    }
    /**
     * Event kinds for SDKAnalytics; each id equals the constant's position, and SDKAnalytics
     * relies on this when it indexes values() with the incoming integer.
     */
    public enum ANALYTICS_TYPE
    {
        LOGIN(0),
        SIGN_UP(1),
        TUTORIAL_BEGIN(2),
        TUTORIAL_COMPLETE(3),
        PURCHASED(4),
        FIRST_SUCCESS_COMPLETE(5),
        FIRST_MATCH_COMPLETE(6),
        FIRST_RARE_GACHA(7),
        FIRST_PURCHASE(8),
        PURCHASED_BEFORE(9),
        ENTER_PLAYER_NAME(10);
        private final int id;
        ANALYTICS_TYPE(int type) {
            this.id = type;
        }
        /**
         * Package-private accessor for the explicit id; SDKAnalytics picks constants by position
         * and does not read this.
         */
        int GetAnalyticsTypeId(){
            return this.id;
        }
    }
}
