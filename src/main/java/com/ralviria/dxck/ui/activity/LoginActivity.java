/*
 * Runs the login screen. It opens GuideActivity when the first-use flag is set, fills the form
 * from saved credentials and logs in at once when the auto-login flag is stored. Both the button
 * and auto-login go through loginRequest, which reads and trims the fields through inputCheck and
 * then calls the user-login web service. On result "0" it stores the returned phone, account and
 * session along with the entered password. A password that fails the length or mix check then
 * opens a dialog leading to ModifyPasswordActivity; otherwise IndexActivity opens and auto-login
 * is turned on.
 */
package com.ralviria.dxck.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralviria.dxck.R;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.constant.Constants;
import com.ralviria.dxck.constant.RequestMethod;
import com.ralviria.dxck.util.AppUtils;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.util.ToastUtils;
import com.ralviria.dxck.util.WebServiceUtil;
import com.ralviria.dxck.widget.dialog.DialogCommon;
import com.ralviria.dxck.widget.dialog.DialogLoading;

import org.json.JSONObject;

/**
 * 用户登录页面
 */
public class LoginActivity extends BaseActivity {

    private EditText etAccount;      //用户账号输入框
    private EditText etPassword;     //用户密码输入框
    private Button btnLogin;         //登录按钮
    private RelativeLayout rlForgetPassword;    //忘记密码
    private ImageView ivPasswordVisible;

    /**
     * Trimmed copies of the inputs, set by inputCheck and then read by loginRequest and
     * btnPasswordCheck, so inputCheck has to run before either of those uses them.
     */
    private String accountStr;
    private String passwordStr;

    private boolean isPasswordVisible = false;  //密码是否可见

    private DialogCommon dialogCommon;
    private DialogLoading dialogLoading;

    private boolean isFirstUse = true;    //是否首次使用APP

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //引导页面展示
        isFirstUse = (boolean)SharedPreferenceUtils.getData(context,AppKey.KEY_FIRST_USE,true);

        // The flag defaults to true when nothing is stored, so with no saved value the guide
        // screen opens and this activity is finished.
        if (isFirstUse){
            Intent intent = new Intent(context, GuideActivity.class);
            startActivity(intent);
            finish();
        }

        initView();
        initListener();

        boolean isAutoLogin = (boolean) SharedPreferenceUtils.getData(context, AppKey.KEY_AUTO_LOGIN, false);

        // Auto-login uses whatever initView put in the fields. If no saved account and password
        // were filled in, inputCheck shows the empty-account toast and no request is sent.
        if (isAutoLogin) {
            loginRequest();
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        rlForgetPassword = (RelativeLayout) findViewById(R.id.rl_forget_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        etAccount = (EditText) findViewById(R.id.et_input_account);
        etPassword = (EditText) findViewById(R.id.et_input_password);
        ivPasswordVisible = (ImageView) findViewById(R.id.iv_password_visible);

        String account = SharedPreferenceUtils.getData(context, AppKey.KEY_ACCOUNT, "").toString();
        String password = SharedPreferenceUtils.getData(context, AppKey.KEY_PASSWORD, "").toString();

        // Both saved values must be non-empty for the form to be filled. With only one of them
        // stored, both fields stay empty.
        if (!AppUtils.isEmpty(account) && !AppUtils.isEmpty(password)) {
            etAccount.setText(account);
            etPassword.setText(password);
        }
        Editable etAccountEditable = etAccount.getText();
        // Puts the cursor after any prefilled text, so typing adds to the end.
        Selection.setSelection(etAccountEditable, etAccountEditable.length());
        Editable etPasswordEditable = etPassword.getText();
        Selection.setSelection(etPasswordEditable, etPasswordEditable.length());
    }


    /**
     * 初始化监听器
     */
    private void initListener() {

        ivPasswordVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between a visible-password input type and a masked one and swaps the
                // icon to match. The flag flips after the branch, so it describes the state just
                // applied.
                if (!isPasswordVisible) {
                    ivPasswordVisible.setBackgroundResource(R.mipmap.icon_password_visible);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    ivPasswordVisible.setBackgroundResource(R.mipmap.icon_password_invisible);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                isPasswordVisible = !isPasswordVisible;
                // Puts the cursor back at the end of the password after the input type changes.
                Editable etPasswordEditable = etPassword.getText();
                Selection.setSelection(etPasswordEditable, etPasswordEditable.length());
            }
        });


        /**
         * 点击用户登录按钮
         */
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginRequest();
            }
        });

        /**
         * 跳转重置密码界面
         */
        rlForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ResetPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    private void showLoadingDialog() {
        // A new loading dialog is made for each request and kept in dialogLoading for
        // hideLoadingDialog. The user cannot cancel it, so only the success or error callback
        // closes it.
        dialogLoading = new DialogLoading(this);

        dialogLoading.setCancelable(false);
        dialogLoading.show();
    }

    private void hideLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    /**
     * 提示修改密码对话框
     */
    private void showPasswordDialog() {
        dialogCommon = new DialogCommon(this);
        dialogCommon.setOnCancelClickListener(new DialogCommon.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogCommon.dismiss();
            }
        });

        dialogCommon.setOnConfirmClickListener(new DialogCommon.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dialogCommon.dismiss();
                Intent intent = new Intent(context, ModifyPasswordActivity.class);
                startActivity(intent);
            }
        });
        dialogCommon.setCancelable(false);//设置按返回键和点击外部不可以取消
        dialogCommon.show();
        dialogCommon.setDialogTip(getString(R.string.login_toast_password_modify));

    }

    /**
     * 对登录接口的数据请求
     */
    private void loginRequest() {
        // When a field is empty nothing is sent and no loading dialog appears, because inputCheck
        // has already shown a toast.
        if (inputCheck()) {
            showLoadingDialog();

            final SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
            params.put("Account", accountStr);
            params.put("Password", passwordStr);
            params.put("ClientType", Constants.CLIENT_TYPE);
            LogUtils.e(RequestMethod.METHOD_USER_LOGIN, "Account=" + accountStr);

            WebServiceUtil.callWebService(RequestMethod.METHOD_USER_LOGIN, params, new WebServiceUtil.Response() {
                @Override
                public void onSuccess(JSONObject result) {

                    hideLoadingDialog();
                    LogUtils.e(RequestMethod.METHOD_USER_LOGIN, String.valueOf(result));

                    // The reply is read as Body.userLoginRes. A Result string of "0" means
                    // success, and any other code goes to ToastUtils to show a message.
                    JSONObject userLoginRes = result.optJSONObject("Body").optJSONObject("userLoginRes");
                    String resultCode = userLoginRes.optString("Result");


                    if ("0".equals(resultCode)) {
                        String telNumber = userLoginRes.optString("Mobile");
                        String loginAccount = userLoginRes.optString("Account");
                        String loginSession = userLoginRes.optString("LoginSession");
                        SharedPreferenceUtils.saveData(context,AppKey.KEY_PHONE_NUMBER,telNumber);
                        SharedPreferenceUtils.saveData(context, AppKey.KEY_ACCOUNT, loginAccount);
                        // The stored password is the trimmed input, not a value from the server,
                        // and initView reads it back to fill the form on the next start.
                        SharedPreferenceUtils.saveData(context, AppKey.KEY_PASSWORD, passwordStr);
                        SharedPreferenceUtils.saveData(context, AppKey.KEY_LOGIN_SESSION, loginSession);

                        // With a weak password the session is still saved, but IndexActivity is
                        // not opened and auto-login stays off, so the user is led to change the
                        // password first.
                        if (!btnPasswordCheck()) {  //判断密码是否符合复杂度要求
                            showPasswordDialog();
                        } else {
                            Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                            startActivity(intent);
                            finish();
                            // Auto-login is switched on only on this path, after a success with a
                            // password that passes both checks.
                            SharedPreferenceUtils.saveData(context, AppKey.KEY_AUTO_LOGIN, true);
                        }
                    } else {
                        ToastUtils.showRequestErrorLogin(context, resultCode);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // A failed call hides the dialog and shows a generic network error, and no
                    // saved data changes.
                    hideLoadingDialog();
                    ToastUtils.showToast(context, R.string.app_network_error);
                }
            });
        }
    }

    /**
     * 对用户输入的账户密码进行校验
     *
     * @return
     */
    private boolean inputCheck() {

        boolean flag = true;
        int strId = 0;
        // Both inputs are trimmed, so " abc " is checked and sent as "abc".
        accountStr = etAccount.getText().toString().trim();
        passwordStr = etPassword.getText().toString().trim();

        // The account is checked before the password, so with both empty only the account toast
        // appears. Every failing branch sets strId, so the toast never receives 0.
        if (AppUtils.isEmpty(accountStr)) {
            flag = false;
            strId = R.string.login_input_account_toast;
        } else if (AppUtils.isEmpty(passwordStr)) {
            flag = false;
            strId = R.string.login_input_password_toast;
        }

        if (!flag) {
            ToastUtils.showToast(context, strId);
        }
        return flag;
    }

    /**
     * 验证用户输入的密码是否符合长度和复杂度要求
     *
     * @return
     */
    private boolean btnPasswordCheck() {
        // Returns false when AppUtils.checkLength rejects passwordStr, or when it passes the
        // length test and checkAllChar returns true. The length test runs first.
        boolean flag = true;

        //判断用户的密码是否符合复杂度要求
        if (!AppUtils.checkLength(passwordStr)) { //密码长度不符合规则
            flag = false;

        } else {  //密码符合长度规则
            if (AppUtils.checkAllChar(passwordStr)) { //都属于同一种类型，不符合规则
                flag = false;
            }
        }

        return flag;
    }
}
