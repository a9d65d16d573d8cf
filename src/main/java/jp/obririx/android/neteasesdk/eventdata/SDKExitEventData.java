package jp.obririx.android.neteasesdk.eventdata;

/**
 * NetEase Exit(ゲーム退出)の情報Event管理
 *
 */
public class SDKExitEventData {
	
	/**
	 * 成否
	 */
	public boolean success;
	
	/**
	 * デフォルトコンストラクタ
	 *
	 */
	public SDKExitEventData() {
	}

}
