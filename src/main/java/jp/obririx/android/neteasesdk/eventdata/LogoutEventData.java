package jp.obririx.android.neteasesdk.eventdata;

/**
 * ログアウトEventデータ管理
 *
 */
public class LogoutEventData { 
		
	/**
	 * デフォルトコンストラクタ
	 */
	public LogoutEventData() {
		
	}

}
