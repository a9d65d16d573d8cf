package jp.obririx.android.neteasesdk.eventdata;

/**
 * 浮窗关闭用Event管理
 *
 */
public class CloseEventData {
	/**
	 * デフォルトコンストラクタ
	 *
	 */
	public CloseEventData() {
		
	}

}
