/*
 * Builds the profile screen, which shows the stored account, links to password change, about and
 * logout, and animates online and total camera counts fetched from the server. onCreateView runs
 * setup in a fixed order: views are looked up first, then click listeners are attached, then the
 * terminal-list request is sent, because the listeners and the request callback both use the view
 * fields. The stored account and login session are read from shared preferences, and logout writes
 * the auto-login flag back there. The loading dialog field connects the request start with both of
 * its callbacks.
 */
package com.ralviria.dxck.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecloud.pulltozoomview.demo.PullToZoomScrollViewEx;
import com.ralviria.dxck.R;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.constant.RequestMethod;
import com.ralviria.dxck.ui.activity.AboutActivity;
import com.ralviria.dxck.ui.activity.LoginActivity;
import com.ralviria.dxck.ui.activity.ModifyPasswordActivity;
import com.ralviria.dxck.util.AppUtils;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.util.ToastUtils;
import com.ralviria.dxck.util.WebServiceUtil;
import com.ralviria.dxck.widget.dialog.DialogCommon;
import com.ralviria.dxck.widget.dialog.DialogLoading;
import com.ralviria.dxck.widget.risenumber.RiseNumberTextView;

import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {


    private View view;
    private PullToZoomScrollViewEx scrollView;
    private TextView tvTel;
    /**
     * Number views that animate up to the counts returned by the terminal-list request.
     */
    private RiseNumberTextView tvOnlineCount, tvTotalCount;
    private RelativeLayout rlHead, rlPasswordModify, rlAbout, rlLogout;
    /**
     * Raw count strings from the latest successful response; they are only read inside the success
     * callback.
     */
    private String onlineCount, totalCount;
    private DialogCommon dialogCommon;

    /**
     * Kept as a field so hideLoadingDialog can dismiss the same instance that showLoadingDialog
     * opened.
     */
    private DialogLoading dialogLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, null);
        initView(view);
        initValue();
        initListener();
        // The request is sent on every view creation, so the counts are refetched each time the
        // fragment's view is rebuilt.
        getCameraList();
        return view;
    }

    private void initView(View view) {
        scrollView = (PullToZoomScrollViewEx) view.findViewById(R.id.scroll_view);
        // The three parts are inflated without a parent and handed to the scroll view, which lays
        // them out as header, zoom area and scrolling content.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_profile_head, null, false);
        View zoomView = LayoutInflater.from(getActivity()).inflate(R.layout.view_profile_zoom, null, false);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.view_profile_content, null, false);
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);

        // Lookups go through getPullRootView because these rows live in the layouts given to the
        // scroll view.
        rlHead = (RelativeLayout) scrollView.getPullRootView().findViewById(R.id.head_layout_view);
        tvTel = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_tel);
        tvOnlineCount = (RiseNumberTextView) scrollView.getPullRootView().findViewById(R.id.tv_online_camera_number);
        tvTotalCount = (RiseNumberTextView) scrollView.getPullRootView().findViewById(R.id.tv_all_camera_number);
        rlPasswordModify = (RelativeLayout) scrollView.getPullRootView().findViewById(R.id.rl_profile_password_modify);
        rlAbout = (RelativeLayout) scrollView.getPullRootView().findViewById(R.id.rl_profile_about);
        rlLogout = (RelativeLayout) scrollView.getPullRootView().findViewById(R.id.rl_profile_logout);

        // An empty string is the default, so the phone text is blank when no account is stored.
        String account = SharedPreferenceUtils.getData(getActivity(), AppKey.KEY_ACCOUNT, "").toString();
        tvTel.setText(account);

    }

    private void initValue() {

    }

    private void initListener() {
        rlPasswordModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModifyPasswordActivity.class);
                startActivity(intent);
            }
        });

        rlAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });

        rlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackDialog();
            }
        });
    }

    /**
     * Confirming opens the login screen, finishes the current activity and stores false under the
     * auto-login key; cancelling only closes the dialog.
     */
    private void showBackDialog() {
        dialogCommon = new DialogCommon(getActivity());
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
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
                SharedPreferenceUtils.saveData(getActivity(), AppKey.KEY_AUTO_LOGIN, false);
            }
        });
        // Not cancelable, so the dialog closes only through its two buttons.
        dialogCommon.setCancelable(false);
        dialogCommon.show();
        dialogCommon.setDialogTip(getString(R.string.app_dialog_logout));
    }


    /**
     * Each call creates a new dialog and replaces the field, so only the most recent dialog can be
     * dismissed.
     */
    private void showLoadingDialog() {
        dialogLoading = new DialogLoading(getActivity());
        dialogLoading.setCancelable(false);
        dialogLoading.show();
    }

    private void hideLoadingDialog() {
        // The null check covers a hide that comes before any show.
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    private void getCameraList() {
        showLoadingDialog();
        String account = SharedPreferenceUtils.getData(getActivity(), AppKey.KEY_ACCOUNT, "").toString();
        String loginSession = SharedPreferenceUtils.getData(getActivity(), AppKey.KEY_LOGIN_SESSION, "").toString();
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", account);
        params.put("LoginSession", loginSession);
        // Only the summary counts are used, so the request asks for a single item on the first
        // page.
        params.put("PageSize", "1");
        params.put("CurrPage", "1");
        params.put("DevName", "");
        params.put("OrderFlag", "1");
        params.put("SortFlag", "desc");
        LogUtils.e(RequestMethod.METHOD_TERMINAL_LIST, params.toString());
        WebServiceUtil.callWebService(RequestMethod.METHOD_TERMINAL_LIST, params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                hideLoadingDialog();
                LogUtils.e(RequestMethod.METHOD_TERMINAL_LIST, String.valueOf(result));
                // The counts are read from Body, then terminalListRes, in the response JSON.
                JSONObject terminalListRes = result
                        .optJSONObject("Body")
                        .optJSONObject("terminalListRes");
                String resultCode = terminalListRes.optString("Result");
                // A Result of "0" means success; any other code is passed to the request-error
                // toast.
                if ("0".equals(resultCode)) {
                    onlineCount = terminalListRes.optString("OnlineCount");
                    totalCount = terminalListRes.optString("TotalCount");
                    // Both strings must be non-empty before parsing. For example, OnlineCount "3"
                    // and TotalCount "10" animate the total view to 10 and the online view to 3.
                    if (!AppUtils.isEmpty(onlineCount) && !AppUtils.isEmpty(totalCount)) {
                        tvTotalCount.withNumber(Integer.parseInt(totalCount), false).start();
                        tvOnlineCount.withNumber(Integer.parseInt(onlineCount), false).start();
                    }
                } else {
                    ToastUtils.showRequestErrorToast(getActivity(), resultCode);
                }
            }

            @Override
            public void onError(Exception e) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), R.string.app_network_error);
            }
        });
    }
}
