/*
 * Persists the SDK's signed-in user fields, a device UUID, the daily banner flag, an area code, a
 * JSON account history and message status data in five private SharedPreferences files, one per
 * group of keys. Every method opens its file through the Context it is given and, when that
 * Context is null, does nothing or returns a fixed default. Writes go through commit, so the value
 * is on disk before the method returns. The static sp field is reassigned on each call before it
 * is read, so it only holds the file used last. saveMsgStatusTs and getMsgStatusTs read the uid
 * from the user file, so they depend on saveUserInfo or updateUid having run first.
 */
package com.draratec.togame.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.ArrayList;

public class TOGameSDKSharedPreferences {
    /**
     * Name of the file holding the current user's fields; the keys below are the entries inside
     * that file, and clearUserData wipes only this file.
     */
    private static final String TOGAMESDK_SP_USER_NAME = "to_game_sdk_user_sp_name";
    private static final String UID = "togamesdk_uid";
    private static final String USERNAME = "togamesdk_username";
    private static final String REG_TYPE = "togamesdk_reg_type";
    private static final String GROUP_ID = "togamesdk_group_id";
    private static final String SESSION = "togamesdk_session";
    private static final String USER_STATE = "togamesdk_user_state";
    private static final String TIME = "togamesdk_time";
    private static final String SIGN = "togamesdk_sign";
    private static SharedPreferences sp;

    /**
     * Opens the user file; the device, other, account-history and message groups open their own
     * files directly instead of going through this helper.
     */
    private static SharedPreferences getSp(Context context) {
        sp = context.getSharedPreferences(TOGAMESDK_SP_USER_NAME, Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * 保存用户信息
     */
    public static void saveUserInfo(Context context, TOGameUserBean userBean) {
        // Writes all eight fields through one editor so they land in a single commit; userBean
        // must not be null, since its getters are called without a check.
        if (context == null) {
            return;
        }
        sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(UID, userBean.getUid());
        editor.putString(USERNAME, userBean.getUsername());
        editor.putInt(REG_TYPE, userBean.getReg_type());
        editor.putInt(GROUP_ID, userBean.getGroup_id());
        editor.putString(SESSION, userBean.getSession());
        editor.putInt(USER_STATE, userBean.getUser_state());
        editor.putLong(TIME, userBean.getTime());
        editor.putString(SIGN, userBean.getSign());
        // commit blocks until the write finishes; its boolean result is ignored.
        editor.commit();
    }

    /**
     * 获取用户信息
     */
    public static TOGameUserBean getUserInfo(Context context) {
        if (context == null) {
            return null;
        }
        sp = getSp(context);
        // The fresh bean supplies the default for every key, so a missing key leaves that field at
        // whatever the bean's constructor set.
        TOGameUserBean userBean = new TOGameUserBean();
        String uid = sp.getString(UID, userBean.getUid());
        // An empty or absent uid means no user is stored, so null is returned rather than a
        // half-filled bean, and the other keys are not read.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        userBean.setUid(uid);
        userBean.setUsername(sp.getString(USERNAME, userBean.getUsername()));
        userBean.setReg_type(sp.getInt(REG_TYPE, userBean.getReg_type()));
        userBean.setGroup_id(sp.getInt(GROUP_ID, userBean.getGroup_id()));
        userBean.setSession(sp.getString(SESSION, userBean.getSession()));
        userBean.setUser_state(sp.getInt(USER_STATE, userBean.getUser_state()));
        userBean.setTime(sp.getLong(TIME, userBean.getTime()));
        userBean.setSign(sp.getString(SIGN, userBean.getSign()));
        return userBean;
    }

    /**
     * 获取uid
     */
    public static String getUid(Context context) {
        if (context == null) {
            return null;
        }
        sp = getSp(context);
        // Null when no uid has been saved or after clearUserData.
        return sp.getString(UID, null);
    }

    /**
     * 更新uid
     */
    public static void updateUid(Context context, String uid) {
        if (context == null) {
            return;
        }
        sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(UID, uid);
        editor.commit();
    }

    /**
     * 获取username
     */
    public static String getUsername(Context context) {
        if (context == null) {
            return null;
        }
        sp = getSp(context);
        return sp.getString(USERNAME, null);
    }

    /**
     * 更新username
     */
    public static void updateUsername(Context context, String username) {
        if (context == null) {
            return;
        }
        sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USERNAME, username);
        editor.commit();
    }

    /**
     * 获取user_state
     */
    public static int getUserState(Context context) {
        if (context == null) {
            return 0;
        }
        sp = getSp(context);
        // 0 comes back both for a null Context and for a state never saved, so callers cannot tell
        // the two apart.
        return sp.getInt(USER_STATE, 0);
    }

    /**
     * 更新user_state
     */
    public static void updateUserState(Context context, int state) {
        if (context == null) {
            return;
        }
        sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(USER_STATE, state);
        editor.commit();
    }

    /**
     * 获取reg_type
     */
    public static int getRegType(Context context) {
        if (context == null) {
            return -1;
        }
        sp = getSp(context);
        // -1 marks a missing value here and in getGroupId, unlike the 0 default used by
        // getUserState and getTime.
        return sp.getInt(REG_TYPE, -1);
    }

    /**
     * 更新reg_type
     */
    public static void updateRegType(Context context, int type) {
        if (context == null) {
            return;
        }
        sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(REG_TYPE, type);
        editor.commit();
    }

    /**
     * 获取group_id
     */
    public static int getGroupId(Context context) {
        if (context == null) {
            return -1;
        }
        sp = getSp(context);
        return sp.getInt(GROUP_ID, -1);
    }

    /**
     * 更新group_id
     */
    public static void updateGroupId(Context context, int groupId) {
        if (context == null) {
            return;
        }
        sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(GROUP_ID, groupId);
        editor.commit();
    }

    /**
     * 获取session
     */
    public static String getSession(Context context) {
        if (context == null) {
            return null;
        }
        sp = getSp(context);
        return sp.getString(SESSION, null);
    }

    /**
     * 更新session
     */
    public static void updateSession(Context context, String session) {
        if (context == null) {
            return;
        }
        sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SESSION, session);
        editor.commit();
    }

    /**
     * 获取time
     */
    public static long getTime(Context context) {
        if (context == null) {
            return 0;
        }
        sp = getSp(context);
        return sp.getLong(TIME, 0);
    }

    /**
     * 更新time
     */
    public static void updateTime(Context context, long time) {
        if (context == null) {
            return;
        }
        sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(TIME, time);
        editor.commit();
    }

    /**
     * 获取sign
     */
    public static String getSign(Context context) {
        if (context == null) {
            return null;
        }
        sp = getSp(context);
        return sp.getString(SIGN, null);
    }

    /**
     * 更新sign
     */
    public static void updateSign(Context context, String sign) {
        if (context == null) {
            return;
        }
        sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SIGN, sign);
        editor.commit();
    }

    public static void clearUserData(Context context) {
        if (context == null) {
            return;
        }
        sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        // Clears only the user file; the device UUID, daily flag, area code, account history and
        // message data survive it.
        editor.clear();
        editor.commit();
    }

    private static final String ACTIVE = "togamesdk_device_active_show";
    private static final String UUID = "togamesdk_device_uuid";
    private static final String TOGAMESDK_SP_DEVICE_INFO = "to_game_sdk_device_info";

    public static String getUUID(Context context) {
        if (context == null) {
            return null;
        }
        // Generates the UUID on first use and stores it in the device file, so later calls return
        // the same value; clearUserData does not touch this file.
        sp = context.getSharedPreferences(TOGAMESDK_SP_DEVICE_INFO, Context.MODE_PRIVATE);
        String uuid = sp.getString(UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = TOGameSDKUtils.getDeviceUUID(context);
            // If getDeviceUUID yields an empty value, the empty check above fails again on the
            // next call and generation is retried.
            sp.edit().putString(UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * 判断今天是否有显示
     */
    public static boolean showToday(Context context) {
        if (context == null) {
            // With no Context the banner is treated as not yet shown today.
            return true;
        }
        sp = context.getSharedPreferences(TOGAMESDK_SP_DEVICE_INFO, Context.MODE_PRIVATE);
        long today = sp.getLong(ACTIVE, 0);
        // 0 is the marker updateShowToday writes when the box is unchecked; any other stored value
        // is the millisecond stamp passed to isToday, and the result is true unless isToday
        // accepts it.
        return today == 0 || !TOGameSDKUtils.isToday(today);
    }

    /**
     * 更新今天显示的时间
     */
    public static void updateShowToday(Context context, long today) {
        if (context == null) {
            return;
        }
        sp = context.getSharedPreferences(TOGAMESDK_SP_DEVICE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(ACTIVE, today);
        editor.commit();
    }

    private static final String TOGAMESDK_SP_OTHER_INFO = "to_game_sdk_other_info";
    private static final String AREA_CODE = "togamesdk_area_code";

    /**
     * 获取区域编码
     */
    public static String getAreaCode(Context context) {
        if (context == null) {
            return null;
        }
        sp = context.getSharedPreferences(TOGAMESDK_SP_OTHER_INFO, Context.MODE_PRIVATE);
        return sp.getString(AREA_CODE, null);
    }

    /**
     * 更新区域编码
     */
    public static void updateAreaCode(Context context, String code) {
        if (context == null) {
            return;
        }
        sp = context.getSharedPreferences(TOGAMESDK_SP_OTHER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(AREA_CODE, code);
        editor.commit();
    }

    private static final String TOGAMESDK_ACCOUNT_HISTORY = "to_game_sdk_account_history";
    private static final String ACCOUNT_HISTORY = "togamesdk_account_history";

    /**
     * 获取账号历史
     */
    public static ArrayList<TOGameUserBean> getAccountHistory(Context context) {
        // Returns null, not an empty list, both for a null Context and when no history is stored.
        if (context == null) {
            return null;
        }
        sp = context.getSharedPreferences(TOGAMESDK_ACCOUNT_HISTORY, Context.MODE_PRIVATE);
        String json = sp.getString(ACCOUNT_HISTORY, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The Type built by TOGameSDKRefUtils.type is what Gson uses to build the list elements
        // from the stored JSON.
        return new Gson().fromJson(json, TOGameSDKRefUtils.type(ArrayList.class, TOGameUserBean.class));
    }

    /**
     * 更新账号历史
     */
    public static void updateAccountHistory(Context context, ArrayList<TOGameUserBean> data) {
        if (data == null) {
            return;
        }
        if (context == null) {
            return;
        }
        // Duplicates are dropped before serializing, so the stored history holds each bean once,
        // in first-seen order.
        ArrayList t1gList = getArrayList(data);
        sp = context.getSharedPreferences(TOGAMESDK_ACCOUNT_HISTORY, Context.MODE_PRIVATE);
        sp.edit().putString(ACCOUNT_HISTORY, new Gson().toJson(t1gList)).commit();
    }

    /**
     * Keeps the first occurrence of each bean, using List.contains and so TOGameUserBean's equals;
     * for input [a, b, a] the result is [a, b]. data must not be null.
     */
    public static ArrayList getArrayList(ArrayList<TOGameUserBean> data) {
        ArrayList list = new ArrayList();
        for (TOGameUserBean userBean : data) {
            if (list.contains(userBean)) {
                continue;
            }
            list.add(userBean);
        }
        return list;
    }

    private static final String TOGAMESDK_SP_MSG = "TOGAMESDK_SP_MSG";
    private static final String TOGAMESDK_SP_MSG_STATUS = "togamesdk_sp_msg_status";
    private static final String TOGAMESDK_SP_MSG_STATUS_TS = "togamesdk_sp_msg_status_ts";

    /**
     * 消息开关状态
     */
    public static void saveMsgStatus(Context context, int status) {
        if (context == null) {
            return;
        }
        sp = context.getSharedPreferences(TOGAMESDK_SP_MSG, Context.MODE_PRIVATE);
        // The status and the per-user timestamps share the TOGAMESDK_SP_MSG file: the status uses
        // a fixed key, while each timestamp uses the uid itself as its key.
        sp.edit().putInt(TOGAMESDK_SP_MSG_STATUS, status).commit();
    }

    /**
     * 获取消息状态
     */
    public static int getMsgStatus(Context context) {
        if (context == null) {
            return 0;
        }
        sp = context.getSharedPreferences(TOGAMESDK_SP_MSG, Context.MODE_PRIVATE);
        return sp.getInt(TOGAMESDK_SP_MSG_STATUS, 0);
    }

    /**
     * 保存为某个用户最后一次获取状态的时间戳
     */
    public static void saveMsgStatusTs(Context context, long ts) {
        if (context == null) {
            return;
        }
        // The uid comes from the user file; with no signed-in user, the timestamp is not saved at
        // all.
        String uid = getUid(context);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        sp = context.getSharedPreferences(TOGAMESDK_SP_MSG, Context.MODE_PRIVATE);
        sp.edit().putLong(uid, ts).commit();
    }

    /**
     * 获取为某个用户最后一次获取状态的时间戳，本地时间
     */
    public static long getMsgStatusTs(Context context) {
        if (context == null) {
            // Every fallback here is the current time in seconds, so with no Context, no uid or no
            // stored value the result equals now; a stored value is returned as whatever
            // saveMsgStatusTs was given.
            return System.currentTimeMillis() / 1000;
        }
        String uid = getUid(context);
        if (TextUtils.isEmpty(uid)) {
            return System.currentTimeMillis() / 1000;
        }
        sp = context.getSharedPreferences(TOGAMESDK_SP_MSG, Context.MODE_PRIVATE);
        return sp.getLong(uid, System.currentTimeMillis() / 1000);
    }
}
