package jp.obririx.android.neteasesdk.eventdata;

/**
 * ログイン成功情報Event管理
 *
 */
public class LoginSuccessEventData {
	
	/** チャンネルID */
	public String channelId;
	/** チャンネルユーザID */
	public String channelUserId;
	/** チャンネルユーザ名 */
	public String userName;
	/** アクセストークン */
	public String accessToken;
	
	/**
	 * デフォルトコンストラクタ
	 *
	 */
	public LoginSuccessEventData() {
	}
}
