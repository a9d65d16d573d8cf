package jp.obririx.android.neteasesdk.eventdata;

/**
 * ログイン失敗情報Event管理
 *
 */
public class LoginFailedEventData {
	
	/** 失敗の原因 */
	public String message;
	
	/**
	 * デフォルトコンストラクタ
	 *
	 */
	public LoginFailedEventData() {
	}

}
