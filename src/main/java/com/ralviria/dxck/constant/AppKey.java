/*
 * Shared string keys under which values are saved and read back, as AboutActivity reads
 * KEY_VERSION_NAME through SharedPreferenceUtils.getData. Each key is a distinct string, so no two
 * values share a slot. Renaming a key's string means a value saved under the old string is no
 * longer found.
 */
package com.ralviria.dxck.constant;

public interface AppKey {

    public static final String KEY_IMSI = "key_imsi";//imsi
    public static final String KEY_DEVICE_ID = "key_device_id";//手机序列号
    public static final String KEY_PHONE_NUMBER = "key_phone_number";//手机号
    public static final String KEY_CAMERA = "key_camera";//客管设备
    public static final String KEY_FIRST_USE = "key_first_use";//更新后第一次进入主界面

    public static final String KEY_ALARM_TYPE = "key_alarm_type";
    /**
     * KEY_TOTAL_COUNT and KEY_ONLINE_COUNT are a pair: total marked points versus how many of
     * those are online.
     */
    public static final String KEY_TOTAL_COUNT = "key_total_count";//标注的监控点个数
    public static final String KEY_ONLINE_COUNT = "key_online_count";//标注的在线监控点个数
    public static final String KEY_CHANNEL_NO = "key_channel_no";//通道号
    public static final String KEY_HISTORY_VIDEO = "key_history_video";//历史视频数据

    /**
     * AboutActivity reads KEY_VERSION_NAME with "" as its default.
     */
    public static final String KEY_VERSION_CODE = "key_version_code";
    public static final String KEY_VERSION_NAME = "key_version_name";
    public static final String KEY_ACCOUNT = "key_account";//账户
    public static final String KEY_PASSWORD = "key_password";//密码
    public static final String KEY_ALIAS_LOGIN_NAME = "key_alias_login_name";//登录别名
    public static final String KEY_LOGIN_SESSION = "key_login_session";//登录会话
    public static final String KEY_AUTO_LOGIN = "key_auto_login";
}
