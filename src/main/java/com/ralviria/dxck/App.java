/*
 * Application subclass that, when the process starts, stores itself in a static field, prepares
 * the database and saves the installed version name to preferences. It then keeps a list of open
 * activities that BaseActivity adds to on create and removes from on destroy. getInstance()
 * returns null until onCreate has run.
 */
package com.ralviria.dxck;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.util.DataBaseUtils;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化数据库、保存版本号，并管理打开的页面
 */
public class App extends Application {

    private static App instance;

    /**
     * Activities in the order they registered; remove(Object) drops one matching entry per call.
     */
    private List<Activity> activityList = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        getDatabasePath("dxck.db").getParentFile().mkdirs(); // initDb 不建 databases 目录
        DataBaseUtils.initDb(this);
        try {
            // If the lookup fails, the error is only logged and the preference keeps whatever
            // value it already had.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            SharedPreferenceUtils.saveData(this, AppKey.KEY_VERSION_NAME, versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e.toString());
        }
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭该类的页面
     */
    public void removeActivity(Class<? extends Activity> cls) {
        // The loop iterates a copy because it removes from activityList, and removing from the
        // live list would throw ConcurrentModificationException; the exact class comparison leaves
        // subclasses of cls open.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (activity.getClass() == cls) {
                activity.finish();
                activityList.remove(activity);
            }
        }
    }
}
