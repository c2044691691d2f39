/*
 * Lets a user set a new password by requesting an SMS code for an account and then submitting the
 * account, new password and code to a web service. onCreate binds the views, fills the account
 * field from the value saved under KEY_ACCOUNT, and then wires three click listeners. The code
 * button checks the account, disables itself, starts a 60-second countdown and sends the code
 * request. The reset button runs the input checks and, when they pass, sends the reset request.
 * Both requests read the shared string fields, which the check methods fill just before, and a
 * successful reset returns to the login screen.
 */
package com.ralviria.dxck.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.SimpleArrayMap;
import android.text.Editable;
import android.text.Selection;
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
 * The entered values are kept in fields so the check methods and the request builders share them
 * without passing arguments.
 */
public class ResetPasswordActivity extends BaseActivity {
    // RelativeLayout 返回
    private RelativeLayout rlBack;

    // EditText 账号、新密码、确认密码、验证码
    private EditText etAccount, etNewPassword, etNewPasswordAgain, etVerificationCode;
    // Button 获取验证码、重置密码
    private Button btnGetVerificationCode, btnReset;

    // String 账号、新密码、确认密码、验证码
    private String accountStr, newPasswordStr, newPasswordAgainStr, verificationCodeStr;

    // 获取验证码的定时器
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        // Integer division drops the fraction, so 42,700 ms remaining shows as "42s"; ticks arrive
        // about once per second while the button stays disabled.
        @Override
        public void onTick(long millisUntilFinished) {
            btnGetVerificationCode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        }

        // This is the only place in the class that enables the code button again, so the button
        // stays locked until the full minute has run out.
        @Override
        public void onFinish() {
            btnGetVerificationCode.setEnabled(true);
            btnGetVerificationCode.setText(R.string.reset_get_verification_code);
        }
    };

    /**
     * Cancelling first stops later ticks from updating the button of a screen that is being
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();  //离开界面时停止倒计时
        super.onDestroy();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        initView();
        initListener();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);

        etAccount = (EditText) findViewById(R.id.et_account);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etNewPasswordAgain = (EditText) findViewById(R.id.et_new_password_again);
        etVerificationCode = (EditText) findViewById(R.id.et_verification_code);

        btnGetVerificationCode = (Button) findViewById(R.id.btn_get_verification_code);
        btnReset = (Button) findViewById(R.id.btn_reset);

        // The stored value defaults to an empty string, so the field is filled only when an
        // account was saved earlier.
        String loginAccount = SharedPreferenceUtils.getData(context, AppKey.KEY_ACCOUNT, "").toString();
        if (!AppUtils.isEmpty(loginAccount)) {
            etAccount.setText(loginAccount);
        }

        // 将光标移至最后
        Editable etAccountEditable = etAccount.getText();
        Selection.setSelection(etAccountEditable, etAccountEditable.length());
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnGetVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountStr = etAccount.getText().toString();
                // The button is disabled and the timer started before the request is sent, so a
                // failed or rejected request still locks the button for the whole minute.
                if (btnGetVerificationCodeCheck()) {
                    btnGetVerificationCode.setEnabled(false);
                    timer.start();
                    getVerificationCode();
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // resetPassword reads the fields that btnResetCheck has just filled, so the check
                // must run first.
                if (btnResetCheck()) {
                    resetPassword();
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        btnGetVerificationCode.setEnabled(false);
        // 封装参数
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        // The account text is sent under the MobileTel key, and Type is always passed as the fixed
        // value 2.
        params.put("MobileTel", accountStr);
        params.put("Type", 2);
        LogUtils.d(RequestMethod.METHOD_GET_TEL_PASSWORD, String.valueOf(params));

        //调用WebService
        WebServiceUtil.callWebService(RequestMethod.METHOD_GET_TEL_PASSWORD, params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtils.d(RequestMethod.METHOD_GET_TEL_PASSWORD, String.valueOf(result));
                // The reply is read from Body.getTelPasswordRes, and its Result string decides the
                // outcome.
                JSONObject getTelPasswordRes = result.optJSONObject("Body").
                        optJSONObject("getTelPasswordRes");
                String resultCode = getTelPasswordRes.optString("Result");
                // A Result of "0" counts as success, and the toast shows the TargetMobile value
                // taken from the reply. Any other code is passed to ToastUtils, which picks the
                // message.
                if ("0".equals(resultCode)) {
                    String targetMobile = getTelPasswordRes.optString("TargetMobile");
                    ToastUtils.showToast(context, "验证码已经发送到号码为" + targetMobile + "的手机上，请您查收！");
                } else {
                    ToastUtils.showRequestErrorTelCode(context, resultCode);
                }
            }

            @Override
            public void onError(Exception e) {
                // A network failure shows a generic toast only, and the code button stays disabled
                // until the countdown ends.
                ToastUtils.showToast(context, R.string.app_network_error);
            }
        });

    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        // 封装参数
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        // All three values come from the most recent btnResetCheck that passed. SmsKey carries the
        // code the user typed.
        params.put("Account", accountStr);
        params.put("NewPassword", newPasswordStr);
        params.put("SmsKey", verificationCodeStr);

        //调用WebService
        WebServiceUtil.callWebService(RequestMethod.METHOD_RESET_PASSWORD, params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtils.d(RequestMethod.METHOD_RESET_PASSWORD, String.valueOf(result));
                // The reply uses the same layout as the code request, but under resetPasswordRes,
                // and a Result of "0" means success.
                JSONObject resetPasswordRes = result.optJSONObject("Body").
                        optJSONObject("resetPasswordRes");
                String resultCode = resetPasswordRes.optString("Result");
                if ("0".equals(resultCode)) {
                    ToastUtils.showToast(context, R.string.reset_password_success_toast);
                    // On success the login screen is started and this screen is finished.
                    // IndexActivity is then removed through the App instance, and the saved
                    // auto-login flag is set to false.
                    Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    App.getInstance().removeActivity(IndexActivity.class);
                    SharedPreferenceUtils.saveData(context, AppKey.KEY_AUTO_LOGIN, false);
                } else {
                    ToastUtils.showRequestErrorResetPwd(context, resultCode);
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed reset request keeps all input, so the user can tap reset again without
                // typing everything again.
                ToastUtils.showToast(context, R.string.app_network_error);
            }
        });
    }

    /**
     * 检查重置密码输入合法性
     */
    private boolean btnResetCheck() {
        // All four fields are read again on every tap, so edits made after an earlier failed check
        // are picked up.
        accountStr = etAccount.getText().toString();
        newPasswordStr = etNewPassword.getText().toString();
        newPasswordAgainStr = etNewPasswordAgain.getText().toString();
        verificationCodeStr = etVerificationCode.getText().toString();

        boolean result = true;
        int strId = 0;

        // The checks run in a fixed order, and the first failure picks the one toast shown. For
        // example, a valid new password with an empty confirmation shows
        // reset_input_new_password_again_toast, and the code field is never checked.
        if (AppUtils.isEmpty(accountStr)) {
            result = false;
            strId = R.string.reset_input_user_name_toast;
        } else if (AppUtils.isEmpty(newPasswordStr)) {
            result = false;
            strId = R.string.reset_input_new_password_toast;
        } else if (AppUtils.checkFalseChar(newPasswordStr)) {
            result = false;
            strId = R.string.reset_password_special;
        } else if (!AppUtils.checkLength(newPasswordStr)) {
            result = false;
            strId = R.string.reset_password_length;
        } else if (AppUtils.checkAllChar(newPasswordStr)) {
            result = false;
            strId = R.string.reset_password_text;
        } else if (AppUtils.isEmpty(newPasswordAgainStr)) {
            result = false;
            strId = R.string.reset_input_new_password_again_toast;
        } else if (AppUtils.checkFalseChar(newPasswordAgainStr)) {
            result = false;
            strId = R.string.reset_password_special;
        } else if (!AppUtils.checkLength(newPasswordAgainStr)) {
            result = false;
            strId = R.string.reset_password_length;
        } else if (AppUtils.checkAllChar(newPasswordAgainStr)) {
            result = false;
            strId = R.string.reset_password_text;
        } else if (!newPasswordStr.equals(newPasswordAgainStr)) {
            result = false;
            strId = R.string.reset_password_same;
        } else if (AppUtils.isEmpty(verificationCodeStr)) {
            result = false;
            strId = R.string.reset_input_verification_code_toast;
        }

        // strId stays 0 only when every check passes, and in that case no toast is shown.
        if (!result) {
            ToastUtils.showToast(context, strId);
        }
        return result;
    }

    /**
     * 检查获取验证码输入合法性
     */
    private boolean btnGetVerificationCodeCheck() {
        accountStr = etAccount.getText().toString();

        boolean result = true;
        int strId = 0;

        // Only an empty account is rejected here, and the message is reset_input_user_name rather
        // than the _toast variant that btnResetCheck uses.
        if (AppUtils.isEmpty(accountStr)) {
            result = false;
            strId = R.string.reset_input_user_name;
        }

        if (!result) {
            ToastUtils.showToast(context, strId);
        }
        return result;
    }
}
