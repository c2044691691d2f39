/*
 * Names of the web-service requests, one String constant per call, with the purpose of each in its
 * trailing comment. They are compile-time constants, so classes that use them hold a copy of the
 * value. Changing one therefore means recompiling those classes as well.
 */
package com.ralviria.dxck.constant;

public interface RequestMethod {

    public static final String METHOD_USER_LOGIN = "userLoginReq";//登录
    public static final String METHOD_MODIFY_PASSWORD = "modifyPasswordReq";//修改密码
    public static final String METHOD_GET_TEL_PASSWORD = "getTelPasswordReq";//获取注册密码
    public static final String METHOD_RESET_PASSWORD = "resetPasswordReq";//重置密码
    public static final String METHOD_QUERY_ALARM_LIST = "queryAlarmListReq";//获取报警列表
    /**
     * The returned data covers both the area groups and the terminals.
     */
    public static final String METHOD_QUERY_AREA_GROUP_AND_TERMINAL = "queryAreaGroupAndTerminalReq";//地理分组和终端信息
    public static final String METHOD_QUERY_HISTORY_VIDEO_LIST = "queryHistoryVideoListReq";//获取端点历史视频的标签
    public static final String METHOD_GET_HOME_DATA = "getHomeDataReq";//获取主页数据
    public static final String METHOD_TERMINAL_LIST = "terminalListReq";//终端列表
    public static final String METHOD_GET_PLAY_URL = "getPlayUrlReq";//根据终端ID获取视频播放地址
    public static final String METHOD_SET_ALARM_DATA_READ_FLAG = "setAlarmDataReadFlagReq";//报警数据 已读标记



}
