package jp.obririx.android.neteasesdk.eventdata;

/**
 * ユーザ同意拒否情報Event管理
 *
 */
public class UserRefuseProEventData {
	
	/**
	 * デフォルトコンストラクタ
	 *
	 */
	public UserRefuseProEventData() {
		
	}

}
