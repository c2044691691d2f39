/*
 * Robolectric tests that drive the profile tab, the about page and the main screen's back key
 * through real view clicks, then check the text, dialogs, clipboard, preferences and started
 * intents that result. Each test starts either from login, which yields the IndexActivity, or from
 * launch of AboutActivity alone. answerDialog is shared by the logout and exit checks: it reads
 * the newest DialogCommon, checks its tip and answers it. Each confirmation is first cancelled and
 * then accepted, so one test proves both outcomes.
 */
package com.ralviria.dxck;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralviria.dxck.ui.activity.AboutActivity;
import com.ralviria.dxck.ui.activity.IndexActivity;
import com.ralviria.dxck.ui.activity.LoginActivity;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.widget.dialog.DialogCommon;
import com.ralviria.dxck.widget.dialog.DialogLoading;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 个人信息页、关于页、主页面返回键退出
 */
public class ProfileTest extends AppTestBase {

    /**
     * Application context used to read string resources and to reach the clipboard, the package
     * manager and shared preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** 最新弹出的确认对话框：核对提示，点取消或确定 */
    private static void answerDialog(String tip, boolean confirm) {
        // ShadowDialog tracks the most recently shown dialog, so this cast throws
        // ClassCastException if another dialog, such as a loading dialog, was shown after the
        // confirmation.
        DialogCommon dialog = (DialogCommon) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(tip, ((TextView) dialog.findViewById(R.id.tv_dialog_tip)).getText().toString());
        dialog.findViewById(confirm ? R.id.btn_dialog_confirm : R.id.btn_dialog_cancel).performClick();
        // Both buttons must dismiss the dialog; a dialog left showing would fail here rather than
        // in the next step.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void profileShowsAccountAndCameraCountsAndLogsOut() {
        // The cast holds only because logging in with these credentials lands on IndexActivity.
        IndexActivity index = (IndexActivity) login("demo", "Demo1234");
        index.findViewById(R.id.rl_profile).performClick();
        // 加载框消失：摄像机数量已返回
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogLoading
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("demo", text(index, R.id.tv_tel));
        // The counts animate up to their final values, so they are read only after the main
        // looper's clock is advanced two seconds; reading sooner could see an intermediate number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // 数字增长动画结束
        assertEquals("12", text(index, R.id.tv_all_camera_number));
        assertEquals("9", text(index, R.id.tv_online_camera_number));

        index.findViewById(R.id.rl_profile_about).performClick();
        assertTrue(next(index) instanceof AboutActivity);

        // First try is cancelled, so the activity must keep running. The second try is confirmed,
        // so it must finish, clear auto-login and open the login screen.
        index.findViewById(R.id.rl_profile_logout).performClick();
        answerDialog(app.getString(R.string.app_dialog_logout), false);
        assertFalse(index.isFinishing());
        index.findViewById(R.id.rl_profile_logout).performClick();
        answerDialog(app.getString(R.string.app_dialog_logout), true);
        assertTrue(index.isFinishing());
        // The default passed in is true, so the check fails unless logout actually stored false
        // under this key.
        assertFalse((boolean) SharedPreferenceUtils.getData(app, "key_auto_login", true));
        assertTrue(next(index) instanceof LoginActivity);
    }

    @Test
    public void aboutShowsVersionCopiesAndDials() {
        // Launched directly without logging in, so the page must not depend on session data.
        AboutActivity about = launch(AboutActivity.class);
        assertEquals("版本号：1.0.1", text(about, R.id.tv_version));

        // One clipboard serves both copy rows, so the second click must overwrite the text left by
        // the first.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        about.findViewById(R.id.rl_website).performClick();
        assertEquals("www.example.com", clipboard.getText().toString());
        assertEquals(app.getString(R.string.about_copy_content_success), latestToast());
        about.findViewById(R.id.rl_service_qq).performClick();
        assertEquals("800000000", clipboard.getText().toString());

        // 没有拨号程序时不拨；有则打开拨号盘，号码去掉“-”
        about.findViewById(R.id.rl_service_tel).performClick();
        // Robolectric's package manager resolves no dial activity by default, so the first click
        // must start nothing.
        assertNull(shadowOf(about).getNextStartedActivity());
        // The registered intent carries the number the page is expected to dial, so the second
        // click is expected to start exactly this ACTION_DIAL intent.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Dial";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        about.findViewById(R.id.rl_service_tel).performClick();
        // getNextStartedActivity returns the pending intent and removes it from the shadow's
        // queue.
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:4000000000", started.getDataString());
    }

    @Test
    public void backKeyOnMainAsksBeforeExit() {
        IndexActivity index = (IndexActivity) login("demo", "Demo1234");
        // Only ACTION_DOWN is sent, so the exit prompt must appear on key down.
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answerDialog(app.getString(R.string.app_dialog_exit), false);
        assertFalse(index.isFinishing());
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answerDialog(app.getString(R.string.app_dialog_exit), true);
        assertTrue(index.isFinishing());
    }
}
