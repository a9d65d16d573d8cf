package jp.obririx.android.neteasesdk.eventdata;

/**
 * 退室せずにゲームプレイ継続用情報Event管理
 *
 */
public class NoExitEventData {
	
	/**
	 * デフォルトコンストラクタ
	 *
	 */
	public NoExitEventData() {
		
	}

}
