package com.ralviria.dxck.util;

import android.content.Context;

public class UpdateUtil {

    public static final String serverUrl="http://www.camhost.example:9000";
    public static final String updateVersionType="26";

    public static String getUpdateUrl(Context context) {
        String versionName = (String) SharedPreferenceUtils.getData(context, "key_version_name",
                "");
        String url = serverUrl+"/jsp/version/checkUpdate.action?callback=?&versionNumber="+versionName+"&versionPlatform="+updateVersionType;
        return url;
    }

    public static String getNewApkUrl() {
        String url = serverUrl+"/jsp/version/getLatestVersionUrl.action?callback=?&versionPlatform="+updateVersionType;
        return url;
    }
}
