/*
 * Holds SDK-wide constants: the names of manifest meta-data entries that are read through
 * TOGameSDKUtils.getMetaValue, numeric account-type, binding and check codes, dialog tags and
 * dialog sizes. It also holds one mutable static IabHelper, which GPay overwrites each time it
 * starts billing setup.
 */
package com.draratec.togame.config;

import com.draratec.togame.utils.IabHelper;

public class TOGameSDKConfig {
	/**
	 * These are the keys of manifest meta-data entries, not their values. GPay reads SECRET_ID for
	 * request headers and GOOGLE_PLAY_SECRET for the billing public key.
	 */
	public static final String CHANNEL_ID = "com.draratec.togame.TOGameSDKChannel";
	public static final String FACEBOOK_APPID = "com.draratec.togame.TOGameSDKFacebook";
	public static final String GOOGLE_APPID = "com.draratec.togame.TOGameSDKGoogle";
	public static final String GAME_ID = "com.draratec.togame.TOGameSDKGameID";
	public static final String SECRET_ID = "com.draratec.togame.TOGAMESDKSecretID";
	public static final String HTTP_URL = "togamesdk_http_url";
	public static final String GOOGLE_PLAY_SECRET = "com.draratec.togame.TOGAMESDKGooglePlaySecret";
	public static final String GOOGLE_SERVER_CLIENT_ID = "com.draratec.togame.TOGameSDKGoogleServerClientID";

	// 账号类型
	public static final int ACCOUNT_TOP1 = 1;
	public static final int ACCOUNT_FB = 2;
	public static final int ACCOUNT_YAHOO = 3;
	public static final int ACCOUNT_GAMEBASE = 4;
	public static final int ACCOUNT_GAMER = 5;
	/**
	 * The codes are not contiguous (99 and 22 follow 5), so compare them by value rather than
	 * treating them as a range or an index.
	 */
	public static final int ACCOUNT_TOURIST = 99;
	public static final int ACCOUNT_GOOGLE = 22;

	public static final String SDK_VERSION = "1.8.1";

	/**
	 * GPay shows both its loading dialog and its payment-channel dialog under this fragment tag.
	 */
	public static final String DIALOG_TAG = "togamesdk_dialog_tag";
	public static final String DIALOG_TEST_TAG = "togamesdk_test_dialog_tag";

	public static final int GIFT_EMAIL = 10001;
	public static final int GIFT_PHONE = 10002;

	public static final int BIND = 1;
	public static final int NOT_BIND = 0;

	public static final int EMAIL_CHECKED = 11;
	public static final int PHONE_CHECKED = 12;
	public static final int ALL_CHECKED = 13;

	/** T1G_action loading view 宽*/
	public static final int LOADING_VIEW_WIDTH = 200;
	/** T1G_action loading view 高*/
	public static final int LOADING_VIEW_HEIGHT = 120;

	/** T1GB Dialog 宽*/
	public static final int VIEW_WIDTH = 365;
	/** T1GB Dialog 高*/
	public static final int VIEW_HEIGHT = 280;

	/**
	 * GPay assigns this at the end of initGooglePlay, before that helper's setup has finished, and
	 * each later GPay replaces it. It is left unchanged when the billing key meta-data is empty.
	 */
	public static IabHelper mHelper;
}
