/*
 * Collects the server endpoints the SDK posts to, each built by appending a path to one of four
 * base addresses (pay, user, general and web content). It also holds the numeric result codes that
 * responses carry in their code field, and two prefixes of payment-result links. GPay, for
 * example, posts to the common-problem, submit-order and Google Play verification endpoints and
 * compares the response code with SUCCESS.
 */
package com.draratec.togame.config;

public class TOGameSDKURLConfig {

	/*****
	 * url
	 *****/
	public static final String URL_PAY_BASE = "https://pay-api.example/";
	/**
	 * Each base ends in a slash, so the paths below are appended without a leading one. All of
	 * these strings are compile-time constants that get inlined into callers, so a changed base
	 * reaches a caller only once that caller is recompiled.
	 */
	public static final String URL_USER_BASE = "https://user-api.example/";
	public static final String URL_OTHER_BASE = "https://api.example/";
	public static final String URL_MSG_BASE = "https://web.example/";
	/** 注册 */
	public static final String URL_USER_REGISTER = URL_USER_BASE + "user/register";
	public static final String URL_GETPWD_EMAIL = URL_USER_BASE + "user/getpwd_email";
	public static final String URL_LOGOUT = URL_USER_BASE + "user/logout";
	/**
	 * The phone code request is built on the general base, unlike the user-account endpoints
	 * around it.
	 */
	public static final String URL_PHONE_CODE = URL_OTHER_BASE + "tools/phone_code";
	public static final String URL_PHONE_VER_PWD = URL_USER_BASE + "user/phone_ver_pwd";
	public static final String URL_BIND_EMAIL = URL_USER_BASE + "user/bind_email";
	public static final String URL_PHONE_VER_BIND = URL_USER_BASE + "user/phone_ver_bind";
	public static final String URL_CHPWD_BY_PHONE = URL_USER_BASE + "user/chpwd_by_phone";
	public static final String URL_CHANGE_PWD = URL_USER_BASE + "user/change_pwd";
	/** 判断账号是否已存在 */
	public static final String URL_USER_STATE = URL_USER_BASE + "user/state";
	/** 第三方登录 */
	public static final String URL_THIRD_LOGIN = URL_USER_BASE + "user/third_login";
	/** 游戏登录 */
	public static final String URL_USER_LOGIN = URL_USER_BASE + "user/login";
	/** 用户账号绑定 */
	public static final String URL_USER_BIND = URL_USER_BASE + "user/bind";

	/** 速注册 */
	public static final String URL_FAST_REG = URL_USER_BASE + "user/fast_reg";
	/** 手机绑定 */
	public static final String URL_PHONE_BIND = URL_USER_BASE + "user/phone_bind";

	/** 生成订单 */
	public static final String URL_SUBMIT_ORDER = URL_PAY_BASE + "pay/submit_order";
	/** 点卡验证 */
	public static final String URL_PAY_ORDER = URL_PAY_BASE + "pay/order";
	/** google play 验证 */
	public static final String URL_PAY_GOOGLE_PLAY_VER = URL_PAY_BASE + "pay/googleplay_ver";
	/** 意见反馈 */
	public static final String URL_CUSTOMER_FEEDBACK = URL_OTHER_BASE + "game/customer_feedback";
	/** 客服顾客使用帮助接口 */
	public static final String URL_GAME_COMMON_PROBLEM = URL_OTHER_BASE + "game/customer_help";
	/** 充值客服满意度调查 */
	public static final String URL_PAY_CUSTOMER_SURVEY = URL_PAY_BASE + "pay/customer_survey";
	/** 标语接口 */
	public static final String URL_BANNER = URL_OTHER_BASE + "game/game_notice";
	/** 新手礼包 */
	public static final String URL_GAME_GIFT = URL_OTHER_BASE + "game/gift";
	/** 创建角色 */
	public static final String URL_GAME_CREATE_ROLE = URL_OTHER_BASE + "game/create_role";
	/** 登录游戏 */
	public static final String URL_GAME_IN = URL_OTHER_BASE + "game/game_in";
	/** 退出游戏 */
	public static final String URL_GAME_OUT = URL_OTHER_BASE + "game/game_out";

	/** 官网活动 */
	public static final String URL_ACTIVE_LISTS = URL_MSG_BASE + "active/lists";
	/** cms news */
	public static final String URL_CMS_NEWS = URL_MSG_BASE + "cms/news";
	/** 在线客服 */
	public static final String URL_CMS_CUSTOMER_CHAT = URL_MSG_BASE + "cms/customer_chat";
	/** 公告 */
	public static final String URL_CMS_MSGS = URL_MSG_BASE + "cms/msgs";
	/** cms qa */
	public static final String URL_CMS_QA = URL_MSG_BASE + "cms/qa";

	/** 充值异常联系官网 */
	public static final String URL_LINK_TOP1GAME = "http://www.game-portal.example/service/online/";
	/** 充值异常联系FacebookFANPAGE */
	public static final String URL_LINK_FACEBOOK = "https://www.facebook.com/example-fanpage/";

	/*****
	 * url
	 *****/

	/*****
	 * code
	 *****/
	public static final int SUCCESS = 1;
	/**
	 * Any value other than SUCCESS marks a failure. GPay compares only against SUCCESS and
	 * otherwise shows or reports the server's msg, so these specific codes matter only to callers
	 * that branch on the reason.
	 */
	public static final int ERROR_USER_NAME = 10;
	public static final int ERROR_PASSWORD = 11;
	public static final int ERROR_NO_USER = 12;
	public static final int ERROR_USER_HAS = 13;
	public static final int ERROR_PASSWORD_TOO_SIMPLE = 14;
	public static final int ERROR_NO_THIS_LOGIN_TYPE = 15;
	public static final int ERROR_AUTOGRAPH = 40;
	public static final int ERROR_TIMESTAMP = 41;
	public static final int ERROR_PARAMETER = 42;
	public static final int ERROR_X = 44;
	/**
	 * Values do not follow declaration order: this one is 100, while the order codes declared
	 * after it are 21 and 22. Check every existing value for a clash before adding a new code.
	 */
	public static final int ERROR_NOT_LOGIN = 100;
	/** T1G_action 订单不存在 */
	public static final int ERROR_ORDER_NON_EXISTENT = 21;
	/** T1G_action 订单已经添加过 */
	public static final int ERROR_ORDER_ADDED = 22;
	/*****
	 * code
	 *****/

	public static final String CONTAINS_ORDER_ID = "gameapp://payment/succeed?order_id=";
	/**
	 * Both prefixes end at '=', so in a matching link the text after the prefix is the order id or
	 * the failure message itself.
	 */
	public static final String CONTAINS_ORDER_FAIL = "gameapp://payment/fail?message=";

}
