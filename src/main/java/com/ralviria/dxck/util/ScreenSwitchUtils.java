/*
 * Process-wide singleton that flips one activity between portrait and landscape. A screen calls
 * start(activity) to attach, toggleScreen() to request the opposite of what isPortrait() reports,
 * and stop() to detach. With no activity attached, toggleScreen does nothing and isPortrait falls
 * back to the application's configuration.
 */
package com.ralviria.dxck.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * 播放界面横竖屏切换：toggleScreen() 在竖屏和横屏之间切换当前Activity。
 */
public class ScreenSwitchUtils {

    private static ScreenSwitchUtils instance;
    private Context context;
    private Activity activity;  // start() 到 stop() 之间的界面

    private ScreenSwitchUtils(Context context) {
        // Only the application context is stored, so this field cannot keep a screen alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is used for the life of the process; later calls ignore their
     * argument and return the same instance.
     */
    public static ScreenSwitchUtils init(Context context) {
        if (instance == null) {
            instance = new ScreenSwitchUtils(context);
        }
        return instance;
    }

    public void start(Activity activity) {
        this.activity = activity;
    }

    public void stop() {
        activity = null;
    }

    public void toggleScreen() {
        if (activity != null) {
            activity.setRequestedOrientation(isPortrait()
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public boolean isPortrait() {
        // After a toggle the requested orientation answers at once, before the configuration
        // changes; until then the device may rotate freely, so the configuration answers.
        if (activity != null) {
            int requested = activity.getRequestedOrientation();
            if (requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) return true;
            if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) return false;
            // Any configuration value other than landscape, including undefined, counts as
            // portrait.
            return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        }
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

}
