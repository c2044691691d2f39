/*
 * Checks password reset from the login screen and password change from the profile, including the
 * verification-code button countdown, the form's own checks and the server's answers. submit()
 * fills the fields, clicks, and waits for a new toast by counting toasts, so the same message
 * twice in a row still counts. requestCode() takes the sent code from the server rather than from
 * a phone. Each flow ends on the login screen, and a login with the new password proves the server
 * stored it.
 */
package com.ralviria.dxck;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.ralviria.dxck.ui.activity.IndexActivity;
import com.ralviria.dxck.ui.activity.LoginActivity;
import com.ralviria.dxck.ui.activity.ModifyPasswordActivity;
import com.ralviria.dxck.ui.activity.ResetPasswordActivity;
import com.ralviria.dxck.util.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 重置密码（登录页“忘记密码”）与修改密码（个人信息页）。重置用 weak 账号，修改用 demo 账号，互不影响。
 */
public class PasswordTest extends AppTestBase {

    /**
     * Source of string resources and preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** 填入输入框（按给出的顺序），点按钮，返回由此弹出的提示 */
    private String submit(Activity activity, int buttonId, int[] fieldIds, String... values) {
        // values pair with fieldIds by index, so there must be at least as many values as fields.
        for (int i = 0; i < fieldIds.length; i++) {
            ((EditText) activity.findViewById(fieldIds[i])).setText(values[i]);
        }
        // Counts toasts instead of comparing text, so any new toast ends the wait, even one equal
        // to the last.
        int before = ShadowToast.shownToastCount();
        activity.findViewById(buttonId).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > before);
        return latestToast();
    }

    /** 点获取验证码：按钮立即不可用，等短信验证码发出 */
    private String requestCode(Activity activity, String account, String mobile) {
        Button btnCode = (Button) activity.findViewById(R.id.btn_get_verification_code);
        btnCode.performClick();
        // The button is disabled on the click itself, before the server answers.
        assertFalse(btnCode.isEnabled());
        idleUntil(() -> ("验证码已经发送到号码为" + mobile + "的手机上，请您查收！").equals(latestToast()));
        // The server must have recorded a six-digit code for this account.
        assertTrue(server.lastCode(account).matches("\\d{6}"));
        return server.lastCode(account);
    }

    /**
     * The order matches the values submit() receives: account, new password, confirmation, code.
     */
    private static final int[] RESET_FIELDS = {R.id.et_account, R.id.et_new_password, R.id.et_new_password_again,
            R.id.et_verification_code};

    @Test
    public void resetPasswordThenLogInWithIt() {
        SharedPreferenceUtils.saveData(app, "key_first_use", false);
        LoginActivity login = launch(LoginActivity.class);
        // The forget-password entry opens the reset screen.
        login.findViewById(R.id.rl_forget_password).performClick();
        ResetPasswordActivity reset = (ResetPasswordActivity) next(login);
        ((EditText) reset.findViewById(R.id.et_account)).setText("weak");

        // The confirmation toast names the mobile number the server holds for weak.
        String code = requestCode(reset, "weak", "13900139001");
        Button btnCode = (Button) reset.findViewById(R.id.btn_get_verification_code);
        // The countdown starts at 60 seconds.
        assertEquals("60s", btnCode.getText().toString());
        // idleFor advances the looper's clock and runs the delayed ticks without waiting in real
        // time; 60 minus 30 leaves "30s".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30s", btnCode.getText().toString());
        assertFalse(btnCode.isEnabled());
        // 31 more seconds passes the 60-second mark, so the button is enabled again with its
        // original label.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(btnCode.isEnabled());
        assertEquals(app.getString(R.string.reset_get_verification_code), btnCode.getText().toString());

        assertEquals(app.getString(R.string.reset_password_success_toast),
                submit(reset, R.id.btn_reset, RESET_FIELDS, "weak", "Reset1234", "Reset1234", code));
        assertTrue(reset.isFinishing());
        assertTrue(next(reset) instanceof LoginActivity);
        // The default is true, so this passes only if the app stored false.
        assertFalse((boolean) SharedPreferenceUtils.getData(app, "key_auto_login", true));

        assertTrue(login("weak", "Reset1234") instanceof IndexActivity);
    }

    @Test
    public void resetInputRules() {
        ResetPasswordActivity reset = launch(ResetPasswordActivity.class);
        assertEquals(app.getString(R.string.reset_input_user_name),
                submit(reset, R.id.btn_get_verification_code, new int[]{R.id.et_account}, ""));
        // A failed check before sending leaves the button usable and starts no countdown.
        assertTrue(reset.findViewById(R.id.btn_get_verification_code).isEnabled());

        // 账号、新密码、确认密码、验证码 -> 提示
        Object[][] cases = {
                {"", "Abcd1234", "Abcd1234", "123456", R.string.reset_input_user_name_toast},
                {"weak", "", "Abcd1234", "123456", R.string.reset_input_new_password_toast},
                {"weak", "Abcd 1234", "Abcd 1234", "123456", R.string.reset_password_special},
                {"weak", "Abc1234", "Abc1234", "123456", R.string.reset_password_length},
                {"weak", "abcdefgh", "abcdefgh", "123456", R.string.reset_password_text},
                {"weak", "Abcd1234", "", "123456", R.string.reset_input_new_password_again_toast},
                {"weak", "Abcd1234", "Abcd$123", "123456", R.string.reset_password_special},
                {"weak", "Abcd1234", "Abcd123", "123456", R.string.reset_password_length},
                {"weak", "Abcd1234", "12345678", "123456", R.string.reset_password_text},
                {"weak", "Abcd1234", "Abcd12345", "123456", R.string.reset_password_same},
                {"weak", "Abcd,.~!@#%*()?1", "Abcd,.~!@#%*()?1", "", R.string.reset_input_verification_code_toast},
                // 通过本地校验，由服务器判定：没有发过验证码
                {"weak", "Abcd,.~!@#%*()?1", "Abcd,.~!@#%*()?1", "123456", "验证码不正确！"},
                {"nobody", "Abcd1234", "Abcd1234", "123456", "用户名不存在！"},
        };
        // Every row runs on the same screen, in order. Each row breaks one rule that the rows
        // before it satisfy, so the table also fixes the order of the checks. For example,
        // "Abc1234" has 7 characters and gets the length message; "abcdefgh" has no digit and gets
        // the text message; a space or "$" gets the special-character message, while the
        // punctuation in the last rows passes.
        for (Object[] c : cases) {
            // An Integer is a string resource id; a String is the server's literal reply.
            String expected = c[4] instanceof Integer ? app.getString((Integer) c[4]) : (String) c[4];
            // The failure message lists the four inputs of the row.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3], expected, submit(reset, R.id.btn_reset,
                    RESET_FIELDS, (String) c[0], (String) c[1], (String) c[2], (String) c[3]));
        }
        // No failed row finished the screen or started another.
        assertFalse(reset.isFinishing());
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void modifyPasswordFromProfile() {
        IndexActivity index = (IndexActivity) login("demo", "Demo1234");
        index.findViewById(R.id.rl_profile).performClick();
        // The profile view appears on the main screen only after the click has been handled, so
        // its presence is waited for.
        idleUntil(() -> index.findViewById(R.id.rl_profile_password_modify) != null);
        index.findViewById(R.id.rl_profile_password_modify).performClick();
        ModifyPasswordActivity modify = (ModifyPasswordActivity) next(index);

        String code = requestCode(modify, "demo", "13800138000");
        int[] fields = {R.id.et_old_password, R.id.et_new_password, R.id.et_new_password_again,
                R.id.et_verification_code};
        // An empty old password is caught before the confirmation mismatch or any request.
        assertEquals(app.getString(R.string.modify_input_old_password_toast),
                submit(modify, R.id.btn_modify_password, fields, "", "Demo5678", "Demo5678", code));
        // New password and confirmation differ by one character and get the same-password message.
        assertEquals(app.getString(R.string.reset_password_same),
                submit(modify, R.id.btn_modify_password, fields, "Demo1234", "Demo5678", "Demo5679", code));
        assertEquals("原始密码不正确！",
                submit(modify, R.id.btn_modify_password, fields, "Wrong1234", "Demo5678", "Demo5678", code));
        // Prefixing "0" makes a seven-digit code the server did not send.
        assertEquals("验证码不正确！",
                submit(modify, R.id.btn_modify_password, fields, "Demo1234", "Demo5678", "Demo5678", "0" + code));
        assertFalse(modify.isFinishing());

        // A failed attempt leaves the sent code usable, so the right values still succeed.
        assertEquals(app.getString(R.string.modify_password_success_toast),
                submit(modify, R.id.btn_modify_password, fields, "Demo1234", "Demo5678", "Demo5678", code));
        assertTrue(modify.isFinishing());
        // A successful change finishes both the form and the main screen, leaving the login screen
        // as the only way on.
        assertTrue(index.isFinishing());
        assertTrue(next(modify) instanceof LoginActivity);
        // The default true makes this pass only if false was stored.
        assertFalse((boolean) SharedPreferenceUtils.getData(app, "key_auto_login", true));

        // Logging in with the new password proves the server stored the change.
        assertTrue(login("demo", "Demo5678") instanceof IndexActivity);
    }
}
