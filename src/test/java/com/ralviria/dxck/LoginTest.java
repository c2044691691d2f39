/*
 * Checks the launch and login flow against the server: the launcher and the guide, the login
 * form's own checks, the server's answer for each kind of account, the weak-password dialog,
 * auto-login on the next start, and what happens when the session is replaced, unknown, or the
 * server cannot be reached. Results are read from toasts, started-activity intents and the app's
 * shared preferences through pref(). Steps that send a request wait with idleUntil for the toast
 * or activity they should produce. Checks the form makes before sending anything are asserted
 * right after the click.
 */
package com.ralviria.dxck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.ralviria.dxck.ui.activity.GuideActivity;
import com.ralviria.dxck.ui.activity.IndexActivity;
import com.ralviria.dxck.ui.activity.LoginActivity;
import com.ralviria.dxck.ui.activity.ModifyPasswordActivity;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.util.WebServiceUtil;
import com.ralviria.dxck.widget.dialog.DialogCommon;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动、引导页、登录及请求出错时的处理
 */
public class LoginTest extends AppTestBase {

    /**
     * Shared by the helpers below for preferences and string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** 桌面图标的启动Intent（清单中的LAUNCHER） */
    private Intent launcher() {
        // Uses the manifest's launcher entry, so the test covers the screen the home icon opens.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private Object pref(String key, Object def) {
        // Returns def when the key was never stored; callers cast to the type they stored.
        return SharedPreferenceUtils.getData(app, key, def);
    }

    /** 已看过引导页时打开登录页，填入账号密码 */
    private LoginActivity loginScreen(String account, String password) {
        SharedPreferenceUtils.saveData(app, "key_first_use", false);
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_input_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_input_password)).setText(password);
        return login;
    }

    /** 点登录，等待提示 */
    private void clickLoginExpectToast(Activity login, String toast) {
        login.findViewById(R.id.btn_login).performClick();
        // Waits for this exact text, so another toast makes it time out. Each call below expects a
        // different text from the one before, so a leftover toast cannot satisfy it.
        idleUntil(() -> toast.equals(latestToast()));
    }

    /** 该页面最后启动的页面类名（不创建：自动登录会立刻离开登录页） */
    private static String started(Activity activity) {
        // Pops the intent; throws if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsGuideThenLogin() {
        // With no preferences stored, the launcher chain ends on the guide.
        Activity guide = AppStart.follow(launcher());
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages.
        pager.setCurrentItem(2);
        settle();
        guide.findViewById(R.id.btn_start).performClick();
        assertTrue(guide.isFinishing());
        // Finishing the guide is what clears the first-use flag, which the later start depends on.
        assertFalse((boolean) pref("key_first_use", true));
        assertTrue(next(guide) instanceof LoginActivity);

        // The flag stored above now sends the launcher straight to the login screen.
        assertTrue(AppStart.follow(launcher()) instanceof LoginActivity);
    }

    @Test
    public void loginInputChecksAndServerErrors() {
        LoginActivity login = loginScreen("", "");
        EditText etAccount = (EditText) login.findViewById(R.id.et_input_account);
        EditText etPassword = (EditText) login.findViewById(R.id.et_input_password);
        // The account is checked before the password, and both checks happen without a request, so
        // the toast is there right after the click.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.login_input_account_toast), latestToast());
        etAccount.setText("demo");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.login_input_password_toast), latestToast());

        // The account is still demo here, so only the password is wrong.
        etPassword.setText("Wrong1234");
        clickLoginExpectToast(login, "密码错误！");
        etAccount.setText("nobody");
        clickLoginExpectToast(login, "用户名不存在！");
        etAccount.setText("guest");
        etPassword.setText("Guest1234");
        clickLoginExpectToast(login, "该账号尚未开通登录权限！");
        etAccount.setText("locked");
        etPassword.setText("Locked1234");
        clickLoginExpectToast(login, "检测到您的账号在多个终端登录，存在被盗风险，系统已为您冻结，如需帮助请致电：4000000000！");
        // No failed login started a screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The auto-login flag stays unset, since default false is read back.
        assertFalse((boolean) pref("key_auto_login", false));

        // 密码可见切换
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // The password field starts hidden, and each click on the eye toggles it.
        assertEquals(hidden, etPassword.getInputType());
        login.findViewById(R.id.iv_password_visible).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, etPassword.getInputType());
        login.findViewById(R.id.iv_password_visible).performClick();
        assertEquals(hidden, etPassword.getInputType());
    }

    @Test
    public void weakPasswordAsksToModify() {
        LoginActivity login = loginScreen("weak", "12345678");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for this dialog class specifically, so another earlier dialog does not end the
        // wait.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogCommon);
        DialogCommon dialog = (DialogCommon) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.login_toast_password_modify),
                ((TextView) dialog.findViewById(R.id.tv_dialog_tip)).getText().toString());
        // Nothing is started until the dialog is confirmed; peek keeps the intent queue untouched.
        assertNull(shadowOf(login).peekNextStartedActivity());

        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(next(login) instanceof ModifyPasswordActivity);
        // A weak-password login does not turn on auto-login.
        assertFalse((boolean) pref("key_auto_login", false));
    }

    @Test
    public void strongPasswordOpensMainAndNextStartLogsInByItself() {
        assertTrue(login("demo", "Demo1234") instanceof IndexActivity);
        String session = (String) pref("key_login_session", "");
        // A successful login stores a 32-character session.
        assertEquals(32, session.length());
        assertTrue((boolean) pref("key_auto_login", false));

        // start() rather than follow(), so the intent started by auto-login stays queued for the
        // checks below instead of being popped.
        Activity shown = AppStart.start(launcher());
        assertTrue(shown instanceof LoginActivity);
        idleUntil(() -> shadowOf(shown).peekNextStartedActivity() != null);
        assertTrue(shown.isFinishing());
        assertTrue(next(shown) instanceof IndexActivity);
        // Auto-login replaced the stored session with a new one.
        assertNotEquals(session, pref("key_login_session", ""));
    }

    @Test
    public void staleOrUnknownSessionReturnsToLogin() {
        IndexActivity index = (IndexActivity) login("demo", "Demo1234");
        // 另一台手机用同一账号登录，本机的会话被替换
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", "demo");
        params.put("Password", "Demo1234");
        params.put("ClientType", "1");
        // A one-element array holds the reply, since the callback cannot assign a local variable.
        String[] other = new String[1];
        WebServiceUtil.callWebService("userLoginReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                // The result sits at Body, then userLoginRes, then Result; "0" means the login
                // succeeded.
                other[0] = result.optJSONObject("Body").optJSONObject("userLoginRes").optString("Result");
            }

            @Override
            public void onError(Exception e) {
            }
        });
        // An error leaves the slot null, so the wait times out.
        idleUntil(() -> other[0] != null);
        assertEquals("0", other[0]);

        // Opening the profile sends a request with the old session, which the server now rejects.
        index.findViewById(R.id.rl_profile).performClick();
        idleUntil(index::isFinishing);
        assertEquals("您的账户已在其他手机或平板上登录，请重新登录！", latestToast());
        assertEquals(LoginActivity.class.getName(), started(index));

        expireSession();
        // A fresh main screen built directly; its own startup requests are enough to meet the
        // unknown session.
        IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
        idleUntil(again::isFinishing);
        assertEquals("登录已经过期，请重新登录！", latestToast());
        assertEquals(LoginActivity.class.getName(), started(again));
    }

    @Test
    public void noServerShowsNetworkError() throws Exception {
        // Set before the click so the login request is refused.
        offline();
        LoginActivity login = loginScreen("demo", "Demo1234");
        clickLoginExpectToast(login, app.getString(R.string.app_network_error));
        // A network error neither starts nor finishes anything.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
