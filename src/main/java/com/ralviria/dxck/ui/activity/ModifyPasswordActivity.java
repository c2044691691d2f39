/*
 * Lets a logged-in user change the password by entering the old password, the new one twice and an
 * SMS code. Tapping the code button starts a sixty-second countdown on that button and requests a
 * code for the saved account. Submitting runs btnModifyCheck, which stops at the first failing
 * rule with one toast, and only then calls the modify service with the account and session saved
 * at login. On success the screen returns to LoginActivity, closes IndexActivity through App and
 * turns auto-login off.
 */
package com.ralviria.dxck.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.SimpleArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralviria.dxck.App;
import com.ralviria.dxck.R;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.constant.RequestMethod;
import com.ralviria.dxck.util.AppUtils;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.util.ToastUtils;
import com.ralviria.dxck.util.WebServiceUtil;

import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class ModifyPasswordActivity extends BaseActivity {

    private RelativeLayout rlBack;
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etNewPasswordAgain;
    private EditText etVerificationCode;

    private Button btnGetVerificationCode;  //获取验证码
    private Button btnSubmit;

    /**
     * These are filled from the form by btnModifyCheck and sent by modifyPassword, so the check
     * must run before the request.
     */
    private String oldPasswordStr = "";
    private String newPasswordStr;
    private String newPasswordAgainStr;
    private String verificationCodeStr;   //验证码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etNewPasswordAgain = (EditText) findViewById(R.id.et_new_password_again);
        etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        btnGetVerificationCode = (Button) findViewById(R.id.btn_get_verification_code);
        btnSubmit = (Button) findViewById(R.id.btn_modify_password);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyPasswordActivity.this.finish();
            }
        });

        btnGetVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the request and runs its full length whatever the
                // request returns.
                timer.start();
                getTelPassword();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnModifyCheck()) {
                    modifyPassword();
                }
            }
        });
    }

    /**
     * 获取验证码按钮的倒计时，每隔一秒更新按钮上的剩余秒数
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks come every 1000 ms over 60000 ms in all, and the seconds shown are truncated,
            // so 59500 ms left shows "59s". The timer is created with the activity but touches the
            // button only after a click starts it, and by then initView has set the button.
            btnGetVerificationCode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // This is the only place the button is enabled again, so after a failed request the
            // user still waits for the countdown to end.
            btnGetVerificationCode.setEnabled(true);  //恢复按钮可点击
            btnGetVerificationCode.setText(R.string.reset_get_verification_code);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops the remaining ticks and onFinish, so they do not update the button
        // after the screen is destroyed.
        timer.cancel();  //离开界面时停止倒计时
        super.onDestroy();
    }

    private void getTelPassword() {
        // Disabling the button here, together with timer.start in the listener, blocks repeated
        // requests while the countdown runs.
        btnGetVerificationCode.setEnabled(false);  //设置按钮为不可点击
        final String loginAccount = SharedPreferenceUtils.getData(context, AppKey.KEY_ACCOUNT, "").toString();

        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        // The saved login account is sent in the MobileTel field.
        params.put("MobileTel", loginAccount);
        params.put("Type", 2);
        LogUtils.e(RequestMethod.METHOD_GET_TEL_PASSWORD, String.valueOf(params));

        WebServiceUtil.callWebService(RequestMethod.METHOD_GET_TEL_PASSWORD, params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtils.d(RequestMethod.METHOD_GET_TEL_PASSWORD, String.valueOf(result));

                // The reply is read as Body.getTelPasswordRes. A Result of "0" means the code was
                // sent and TargetMobile is the number shown to the user, while any other code goes
                // to ToastUtils for a message.
                JSONObject getTelPasswordRes = result.optJSONObject("Body").optJSONObject("getTelPasswordRes");
                String resultCode = getTelPasswordRes.optString("Result");

                if ("0".equals(resultCode)) {
                    String targetMobile = getTelPasswordRes.optString("TargetMobile");
                    ToastUtils.showToast(context,
                            "验证码已经发送到号码为" + targetMobile + "的手机上，请您查收！");

                } else {
                    ToastUtils.showRequestErrorTelCode(context, resultCode);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(context, R.string.app_network_error);
            }
        });
    }


    /**
     * 修改原用户登录密码
     */
    private void modifyPassword() {

        // The account and session come from what LoginActivity saved after a successful login.
        String account = SharedPreferenceUtils.getData(context, AppKey.KEY_ACCOUNT, "").toString();
        String loginSession = SharedPreferenceUtils.getData(context, AppKey.KEY_LOGIN_SESSION, "").toString();
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", account);
        params.put("LoginSession", loginSession);
        params.put("OldPassword", oldPasswordStr);
        params.put("NewPassword", newPasswordStr);
        params.put("SmsKey", verificationCodeStr);
        // Only the account is logged, and the passwords and the code are left out.
        LogUtils.e(RequestMethod.METHOD_MODIFY_PASSWORD, "Account=" + account);

        WebServiceUtil.callWebService(RequestMethod.METHOD_MODIFY_PASSWORD, params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtils.d(RequestMethod.METHOD_MODIFY_PASSWORD, String.valueOf(result));

                JSONObject modifyPasswordRes = result.optJSONObject("Body").optJSONObject("modifyPasswordRes");

                String resultCode = modifyPasswordRes.optString("Result");


                // On "0" the login screen is opened and this screen finished before the main page
                // is closed.
                if ("0".equals(resultCode)) {
                    ToastUtils.showToast(context, R.string.modify_password_success_toast);
                    Intent intent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    //关闭主页面
                    App.getInstance().removeActivity(IndexActivity.class);

                    // With auto-login off, the login screen waits for the user. Otherwise it would
                    // fill the form with the saved password, which is still the old one, and send
                    // it automatically.
                    SharedPreferenceUtils.saveData(context, AppKey.KEY_AUTO_LOGIN, false);
                } else {
                    ToastUtils.showRequestErrorModifyPwd(ModifyPasswordActivity.this, resultCode);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(context, R.string.app_network_error);
            }
        });

    }


    /**
     * 修改密码按钮的校验方法
     *
     * @return
     */
    private boolean btnModifyCheck() {

        // Unlike the login form, these values are not trimmed, so spaces count as part of the
        // password.
        oldPasswordStr = etOldPassword.getText().toString();
        newPasswordStr = etNewPassword.getText().toString();
        newPasswordAgainStr = etNewPasswordAgain.getText().toString();
        verificationCodeStr = etVerificationCode.getText().toString();

        boolean flag = true;
        int strId = 0;
        // The rules run in a fixed order and the first failure picks the toast. The order is: old
        // password present; new password present, accepted by checkFalseChar and checkLength, and
        // not rejected by checkAllChar; the same four checks for the repeat; both entries equal; a
        // code entered. Example: an empty old password shows only the old-password toast, even
        // when every other field is wrong.
        if (AppUtils.isEmpty(oldPasswordStr)) {
            flag = false;
            strId = R.string.modify_input_old_password_toast;

        } else if (AppUtils.isEmpty(newPasswordStr)) {
            flag = false;
            strId = R.string.reset_input_new_password_toast;

        } else if (AppUtils.checkFalseChar(newPasswordStr)) {
            flag = false;
            strId = R.string.reset_password_special;

        } else if (!AppUtils.checkLength(newPasswordStr)) {
            flag = false;
            strId = R.string.reset_password_length;
        } else if (AppUtils.checkAllChar(newPasswordStr)) { //都属于同一种类型，不符合规则
            flag = false;
            strId = R.string.reset_password_text;
        } else if (AppUtils.isEmpty(newPasswordAgainStr)) {
            flag = false;
            strId = R.string.reset_input_new_password_again_toast;

        } else if (AppUtils.checkFalseChar(newPasswordAgainStr)) {
            flag = false;
            strId = R.string.reset_password_special;

        } else if (!AppUtils.checkLength(newPasswordAgainStr)) {
            flag = false;
            strId = R.string.reset_password_length;
        } else if (AppUtils.checkAllChar(newPasswordAgainStr)) { //都属于同一种类型，不符合规则
            flag = false;
            strId = R.string.reset_password_text;

        } else if (!newPasswordStr.equals(newPasswordAgainStr)) {
            flag = false;
            strId = R.string.reset_password_same;

        } else if (AppUtils.isEmpty(verificationCodeStr)) {
            flag = false;
            strId = R.string.reset_input_verification_code_toast;

        }
        // strId is non-zero whenever flag is false, since every failing branch sets both.
        if (!flag) {
            ToastUtils.showToast(context, strId);
        }
        return flag;
    }
}
