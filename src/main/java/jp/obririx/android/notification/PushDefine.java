/*
 * Holds the constant keys and codes the notification classes share, such as the intent extra names
 * for the notification id and message and the request code for the Play Services dialog.
 */
package jp.obririx.android.notification;

/**
 * 通知処理に使う定義クラス。
 *
 */
public class PushDefine {

    public static final String API_PROJECT_ID_DEV = "YOUR_API_PROJECT_ID_DEV";

    public static final String API_PROJECT_ID_PRD = "YOUR_API_PROJECT_ID_PRD";

    public static final String INTENT_EXTRA_KEY_LOCAL_NOTIFICATION_ID = "local_notification_id";

    public static final String INTENT_EXTRA_KEY_LOCAL_NOTIFICATION_MESSAGE = "local_notification_message";

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final String SHARED_PREFS_KEY_APP_VERSION = "appVersion";

    public static final String SHARED_PREFS_KEY_REG_ID = "registration_id";
}
