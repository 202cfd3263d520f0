/*
 * Holds distinct integer request codes, numbered 10000 to 10008 with no gaps, for matching
 * activity results and permission replies to the request that made them.
 */
package org.cocos2dx.ext;

public class Constant {
	//请求码
	public static final int RC_REQUEST_FACEBOOK = 10000;
	public static final int RC_REQUEST_GOOGLEPLAY = 10001;
	public static final int INSTALL_APK_REQUESTCODE = 10002;
	public static final int GET_UNKNOWN_APP_SOURCES = 10003;
	public static final int PERMISSION_LOCATION_REQUEST_CODE = 10004;
	public static final int PERMISSION_LOCATION_SETTING_CODE = 10005;
	public static final int PERMISSION_PHONENUM_REQUEST_CODE = 10006;
	public static final int CHANNEL_REQUEST_LOGON = 10007;
	public static final int CHANNEL_PAY_RESULT = 10008;
}
