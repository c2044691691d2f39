/*
 * Fixed settings for the mobile web service (endpoint, namespace, client and product type codes),
 * integer codes for the alarm categories, and the local screenshot folder. Every field here except
 * PATH_PRINT_SCREEN is a compile-time constant, so it is inlined into callers.
 */
package com.ralviria.dxck.constant;

import android.os.Environment;

public interface Constants {
    //webService
    public static final String WEB_SERVICE_URL = "http://service.example:8888/telecomck/cxf/MobileService";
    /**
     * Namespace string kept apart from the endpoint URL above.
     */
    public static final String SPACE_NAME = "http://www.vendor.example/ns1MobileServices/";
    public static final String CLIENT_TYPE = "1";//客户端类型：1：手机平台
    public static final String PRODUCT_TYPE = "1";//产品类型

    //报警上传的数据类型
    public static final int ALARM_TYPE_ALL = 0;
    /**
     * Codes run from 1 to 8 after ALARM_TYPE_ALL at 0; each value is distinct.
     */
    public static final int ALARM_TYPE_UNIDIRECTIONAL_INVASION = 1;  //单向绊线入侵
    public static final int ALARM_TYPE_BIDIRECTIONAL_INVASION = 2;   //双向绊线入侵
    public static final int ALARM_TYPE_ENTER_RESTRICTED_AREA = 3;     //进入区域
    public static final int ALARM_TYPE_LEAVE_RESTRICTED_AREA = 4;     //离开区域
    public static final int ALARM_TYPE_GOOD_MOVE = 5;                 //物体移动
    public static final int ALARM_TYPE_PERSON_LEFT = 6;                    //人员滞留
    public static final int ALARM_TYPE_GOOD_LEFT = 7;                     //物品遗留
    public static final int ALARM_TYPE_VEHICLE_IDENTIFICATION = 8;        //车辆识别

    /**
     * Computed once, at runtime when the interface is first initialized, from the external storage
     * root plus "/dxck/printscreen".
     */
    public static final String PATH_PRINT_SCREEN = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/dxck/printscreen";//截图地址
}
