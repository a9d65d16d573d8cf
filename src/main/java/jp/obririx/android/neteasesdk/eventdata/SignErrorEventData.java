package jp.obririx.android.neteasesdk.eventdata;

/**
 * サインエラー用Event管理
 *
 */
public class SignErrorEventData {
	
	/**
	 * デフォルトコンストラクタ
	 *
	 */
	public SignErrorEventData() {
		
	}

}
