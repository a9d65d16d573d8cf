package jp.obririx.android.neteasesdk.eventdata;

/**
 * 初期化結果Event管理
 * 
 */
public class InitEventData {
	
	/**
	 * 初期化の成否
	 */
	public boolean success;
	
	/** メッセージ */
	public String message;
	
	/**
	 * デフォルトコンストラクタ
	 * 
	 */
	public InitEventData() {
	}

}
