/*
 * Builds update-check URLs by appending query parameters to serverUrl, with updateVersionType as
 * the platform value.
 */
package com.ralviria.dxck.util;

import android.content.Context;

import com.ralviria.dxck.constant.AppKey;

public class UpdateUtil {

    public static final String serverUrl="http://www.camhost.example:9000";
    public static final String updateVersionType="26";

    public static String getUpdateUrl(Context context) {
        // A missing preference gives "", which produces an empty versionNumber parameter;
        // versionName is appended as it is.
        String versionName = (String) SharedPreferenceUtils.getData(context, AppKey.KEY_VERSION_NAME,
                "");
        String url = serverUrl+"/jsp/version/checkUpdate.action?callback=?&versionNumber="+versionName+"&versionPlatform="+updateVersionType;
        return url;
    }

    public static String getNewApkUrl() {
        String url = serverUrl+"/jsp/version/getLatestVersionUrl.action?callback=?&versionPlatform="+updateVersionType;
        return url;
    }
}
