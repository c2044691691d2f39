/*
 * Shows short messages through one shared Toast and suppresses the same text repeated within 2
 * seconds. It also maps server error codes, passed as strings, to user messages for login,
 * session, SMS-code and password requests. For some codes it finishes the current activity and
 * opens LoginActivity.
 */
package com.ralviria.dxck.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.ui.activity.LoginActivity;

public class ToastUtils {
    /**
     * Created on the first call with that call's context and reused afterwards. Later calls only
     * replace its text, and the first context stays held in this static field.
     */
    protected static Toast toast = null;

    private static String oldMsg;
    private static long oneTime = 0;
    private static long twoTime = 0;

    /**
     * 弹出Toast消息
     *
     * @param msg
     */
    public static void showToast(Context context, String msg) {
        // The first call does not set oldMsg, so a second call with the same text counts as new.
        // Trace for "A": at t=0 it shows. At t=1500 oldMsg is null, so it shows again and oldMsg
        // becomes "A". At t=2500 the gap is 1000, so nothing shows. At t=5000 the gap is 2500, so
        // it shows.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
            twoTime = System.currentTimeMillis();  //末尾记为本次显示时间
        } else {
            twoTime = System.currentTimeMillis();
            if (msg.equals(oldMsg)) {
                if (twoTime - oneTime > 2000) {  //短Toast显示约2秒
                    toast.show();
                }
            } else {
                oldMsg = msg;
                toast.setText(msg);
                toast.show();
            }
        }
        // This updates on every call, even when suppressed, so the 2-second gap is measured from
        // the previous call and not from the previous display.
        oneTime = twoTime;
    }

    /**
     * 弹出Toast消息
     *
     * @param msgId
     */
    public static void showToast(Context context, int msgId) {
        // The id is resolved through the context; an unknown id throws
        // Resources.NotFoundException.
        showToast(context, context.getString(msgId));
    }


    /**
     * Codes "2" and "11" end the session: the activity is finished and LoginActivity is started
     * with AppKey.KEY_AUTO_LOGIN set to true. Any other code, including null, shows a generic
     * network-error message.
     */
    public static void showRequestErrorToast(Activity activity, String errorString) {
        LogUtils.d(errorString);
        if ("2".equals(errorString)) {
            ToastUtils.showToast(activity, "登录已经过期，请重新登录！");
            activity.finish();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra(AppKey.KEY_AUTO_LOGIN, true);
            activity.startActivity(intent);
        } else if ("11".equals(errorString)) {
            ToastUtils.showToast(activity, "您的账户已在其他手机或平板上登录，请重新登录！");
            activity.finish();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra(AppKey.KEY_AUTO_LOGIN, true);
            activity.startActivity(intent);
        } else {
            ToastUtils.showToast(activity, "网络异常！");
        }
    }

    public static void showRequestErrorLogin(Context context, String errorString) {
        LogUtils.d(errorString);
        if ("1".equals(errorString)) {
            ToastUtils.showToast(context, "用户名不存在！");
        } else if ("2".equals(errorString)) {
            ToastUtils.showToast(context, "密码错误！");
        } else if ("3".equals(errorString)) {
            ToastUtils.showToast(context, "该账号尚未开通登录权限！");
        } else if ("4".equals(errorString)) {
            ToastUtils.showToast(context, "检测到您的账号在多个终端登录，存在被盗风险，系统已为您冻结，如需帮助请致电：4000000000！");
        } else {
            ToastUtils.showToast(context, "网络异常！");
        }
    }

    /**
     * Any code other than "2", including null, shows the user-does-not-exist message.
     */
    public static void showRequestErrorTelCode(Context context, String errorString) {
        LogUtils.d(errorString);
        if ("2".equals(errorString)) {
            ToastUtils.showToast(context, "短信发送失败！");
        } else {
            ToastUtils.showToast(context, "用户名不存在！");
        }
    }

    /**
     * Codes "2" and "11" restart login like showRequestErrorToast but add no AppKey.KEY_AUTO_LOGIN
     * extra.
     */
    public static void showRequestErrorModifyPwd(Activity activity,
                                                 String errorString) {
        LogUtils.d(errorString);
        if ("1".equals(errorString)) {
            ToastUtils.showToast(activity, "用户名不存在！");
        } else if ("3".equals(errorString)) {
            ToastUtils.showToast(activity, "原始密码不正确！");
        } else if ("4".equals(errorString)) {
            ToastUtils.showToast(activity, "验证码不正确！");
        } else if ("2".equals(errorString)) {
            ToastUtils.showToast(activity, "登录已经过期，请重新登录！");
            activity.finish();
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        } else if ("11".equals(errorString)) {
            ToastUtils.showToast(activity, "您的账户已在其他手机或平板上登录，请重新登录！");
            activity.finish();
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        } else {
            ToastUtils.showToast(activity, "网络异常！");
        }
    }

    /**
     * Codes "2" and "4" show the same wrong-code message. Code "11" only shows a message and does
     * not finish the activity or navigate.
     */
    public static void showRequestErrorResetPwd(Context context, String errorString) {
        LogUtils.d(errorString);
        if ("1".equals(errorString)) {
            ToastUtils.showToast(context, "用户名不存在！");
        } else if ("2".equals(errorString)) {
            ToastUtils.showToast(context, "验证码不正确！");
        } else if ("3".equals(errorString)) {
            ToastUtils.showToast(context, "原始密码不正确！");
        } else if ("4".equals(errorString)) {
            ToastUtils.showToast(context, "验证码不正确！");
        } else if ("11".equals(errorString)) {
            ToastUtils.showToast(context, "您的账户已在其他手机或平板上登录，请重新登录！");
        } else {
            ToastUtils.showToast(context, "网络异常！");
        }
    }
}
