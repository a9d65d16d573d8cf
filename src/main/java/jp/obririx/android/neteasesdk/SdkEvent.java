/*
 * Wraps one SDK callback payload in a tagged envelope. Each static create overload picks the
 * EventType matching its argument's class and stores that type's numeric id in type. It then fills
 * only the one payload field for that class, leaving the other eight null. Consumers read type
 * first to learn which field holds the data.
 */
package jp.obririx.android.neteasesdk;

import jp.obririx.android.neteasesdk.eventdata.CloseEventData;
import jp.obririx.android.neteasesdk.eventdata.InitEventData;
import jp.obririx.android.neteasesdk.eventdata.LoginFailedEventData;
import jp.obririx.android.neteasesdk.eventdata.LoginSuccessEventData;
import jp.obririx.android.neteasesdk.eventdata.LogoutEventData;
import jp.obririx.android.neteasesdk.eventdata.NoExitEventData;
import jp.obririx.android.neteasesdk.eventdata.SDKExitEventData;
import jp.obririx.android.neteasesdk.eventdata.SignErrorEventData;
import jp.obririx.android.neteasesdk.eventdata.UserRefuseProEventData;

public class SdkEvent{
	/**
	 * Holds the EventType id (1 to 9), not the enum itself; for example, wrapping a
	 * LoginFailedEventData yields 3.
	 */
	public int type;
	public InitEventData initEventData;
	public LoginSuccessEventData loginSuccessEventData;
	public LoginFailedEventData loginFailedEventData;
	public LogoutEventData logoutEventData;
	public CloseEventData closeEventData;
	public UserRefuseProEventData userRPEventData;
	public NoExitEventData noexitEventData;
	public SDKExitEventData sdkexitEventData;
	public SignErrorEventData signErrorEventData;

	/**
	 * Ids are given explicitly rather than taken from ordinal(), so reordering the constants would
	 * not change the values stored in type.
	 */
	public enum EventType {
		INIT_EVENT(1),
		LOGIN_EVENT_SUCCESS(2),
		LOGIN_EVENT_FAILED(3),
		LOGOUT_EVENT(4),
		CLOSE_EVENT(5),
		SDK_EXIT_EVENT(6),
		NO_EXIT_EVENT(7),
		USER_REFUSE_PRO_EVENT(8),
		SIGN_ERROR_EVENT(9);

		private final int id;
		EventType (int id){
			this.id = id;
		}
		/**
		 * Package-private, so only code in this package can read the id from an EventType.
		 */
		int GetEventTypeId(){
			return id;
		}
	}

	/**
	 * The argument is stored as given, so a null argument still yields an event with type 1 and
	 * every payload field null.
	 */
	public static SdkEvent create(InitEventData event){
		SdkEvent se = new SdkEvent(EventType.INIT_EVENT);
		se.initEventData = event;
		return se;
	}
	
	public static SdkEvent create(LoginSuccessEventData event){
		SdkEvent se = new SdkEvent(EventType.LOGIN_EVENT_SUCCESS);
		se.loginSuccessEventData = event;
		return se;
	}

	public static SdkEvent create(LoginFailedEventData event){
		SdkEvent se = new SdkEvent(EventType.LOGIN_EVENT_FAILED);
		se.loginFailedEventData = event;
		return se;
	}
	
	public static SdkEvent create(LogoutEventData event){
		SdkEvent se = new SdkEvent(EventType.LOGOUT_EVENT);
		se.logoutEventData = event;
		return se;
	}

	public static SdkEvent create(CloseEventData event){
		SdkEvent se = new SdkEvent(EventType.CLOSE_EVENT);
		se.closeEventData = event;
		return se;
	}

	public static SdkEvent create(UserRefuseProEventData event){
		SdkEvent se = new SdkEvent(EventType.USER_REFUSE_PRO_EVENT);
		se.userRPEventData = event;
		return se;
	}

	public static SdkEvent create(NoExitEventData event){
		SdkEvent se = new SdkEvent(EventType.NO_EXIT_EVENT);
		se.noexitEventData = event;
		return se;
	}

	public static SdkEvent create(SDKExitEventData event){
		SdkEvent se = new SdkEvent(EventType.SDK_EXIT_EVENT);
		se.sdkexitEventData = event;
		return se;
	}

	public static SdkEvent create(SignErrorEventData event){
		SdkEvent se = new SdkEvent(EventType.SIGN_ERROR_EVENT);
		se.signErrorEventData = event;
		return se;
	}
	
	/**
	 * Private, so instances come only from the create overloads, which keeps type in step with the
	 * filled field.
	 */
	private SdkEvent(EventType type){
		this.type = type.GetEventTypeId();
	}
}
