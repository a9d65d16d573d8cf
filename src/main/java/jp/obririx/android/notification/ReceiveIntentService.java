/*
 * Background service that, for each intent it receives on its worker thread, only passes the
 * intent's extras to LocalNotificationManager.log, which writes nothing while logging is off.
 */
package jp.obririx.android.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public class ReceiveIntentService extends IntentService {

    public ReceiveIntentService() {
        // スレッドの名前を指定
        super("ReceiveIntentService");
    }

    /**
     * startService()で送信されたインテントをワーカースレッドで受け取ります。
     *
     * @param intent startService()で送信された「仕事内容」
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //Extrasデータの判別処理
        Bundle extras = intent.getExtras();
        LocalNotificationManager.log("Extras: " + extras.toString());
    }
}
