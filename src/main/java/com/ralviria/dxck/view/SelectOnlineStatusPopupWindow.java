/*
 * Shows a full-screen popup with three fixed rows for all, online and offline, each with a count
 * label. Tapping a row sends its index to the listener and colours that row's label with the theme
 * colour and the other two black. Callers fill in the counts through the three setters. These work
 * only because the constructor has already found the views in initView.
 */
package com.ralviria.dxck.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.R;

public class SelectOnlineStatusPopupWindow extends PopupWindow {

    private RelativeLayout rlStatusAll;
    private TextView tvStatusAll;
    private TextView tvStatusAllCount;
    private RelativeLayout rlStatusOnline;
    private TextView tvStatusOnline;
    private TextView tvStatusOnlineCount;
    private RelativeLayout rlStatusOffline;
    private TextView tvStatusOffline;
    private TextView tvStatusOfflineCount;

    private int selectedPosition = 0;

    private Activity activity;
    public OnSelectListener onSelectListener;

    public SelectOnlineStatusPopupWindow(Activity context, OnSelectListener onSelectListener, int selectedPosition) {
        super(context);
        this.activity = context;
        this.onSelectListener = onSelectListener;
        this.selectedPosition = selectedPosition;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View contentView = inflater.inflate(R.layout.popup_window_select_status, null);
        setContentView(contentView);
        //设置输入法弹出影响popup窗口布局（输入法不遮挡在popupwindow后面）
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置宽度,这里设置的是全屏宽度
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // 设置高度，这里设置的是全屏高度
        this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
        // 这里如果不设置，是获取不到PopupWindow里面的焦点的，以至于不会响应其点击事件
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);

        // initView has to run before initListener, because the listeners are attached to the views
        // it looks up. The count setters depend on it too.
        initView(contentView);

        initListener();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        //Android 7.0 (API 24) 上改用 showAtLocation 定位到锚点下方
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            this.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff , location[1] + anchor.getHeight() + yoff);
        }else{
            super.showAsDropDown(anchor, xoff, yoff);
        }
    }

    /**
     * findViewById returns null for an ID that is not in popup_window_select_status, and a later
     * listener or setter call on that field would then throw.
     */
    private void initView(View contentView) {
        rlStatusAll = (RelativeLayout) contentView.findViewById(R.id.rl_status_all);
        tvStatusAll = (TextView) contentView.findViewById(R.id.tv_status_all);
        tvStatusAllCount = (TextView) contentView.findViewById(R.id.tv_status_all_count);
        rlStatusOnline = (RelativeLayout) contentView.findViewById(R.id.rl_status_online);
        tvStatusOnline = (TextView) contentView.findViewById(R.id.tv_status_online);
        tvStatusOnlineCount = (TextView) contentView.findViewById(R.id.tv_status_online_count);
        rlStatusOffline = (RelativeLayout) contentView.findViewById(R.id.rl_status_offline);
        tvStatusOffline = (TextView) contentView.findViewById(R.id.tv_status_offline);
        tvStatusOfflineCount = (TextView) contentView.findViewById(R.id.tv_status_offline_count);
    }

    private void initListener() {
        // Row indexes are fixed: all is 0, online is 1 and offline is 2. The caller decides what
        // to filter with each one.
        rlStatusAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the tap is ignored, and the highlight does not change
                // either.
                if (onSelectListener != null) {
                    onSelectListener.onSelectType(0);
                    // Each handler sets all three labels, so after any tap only the tapped label
                    // has the theme colour.
                    tvStatusAll.setTextColor(activity.getResources().getColor(R.color.theme_color));
                    tvStatusOnline.setTextColor(activity.getResources().getColor(R.color.black));
                    tvStatusOffline.setTextColor(activity.getResources().getColor(R.color.black));
                }
            }
        });
        // Same pattern as the all row, reporting index 1.
        rlStatusOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectListener != null) {
                    onSelectListener.onSelectType(1);
                    tvStatusAll.setTextColor(activity.getResources().getColor(R.color.black));
                    tvStatusOnline.setTextColor(activity.getResources().getColor(R.color.theme_color));
                    tvStatusOffline.setTextColor(activity.getResources().getColor(R.color.black));
                }
            }
        });
        // Same pattern again, reporting index 2.
        rlStatusOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectListener != null) {
                    onSelectListener.onSelectType(2);
                    tvStatusAll.setTextColor(activity.getResources().getColor(R.color.black));
                    tvStatusOnline.setTextColor(activity.getResources().getColor(R.color.black));
                    tvStatusOffline.setTextColor(activity.getResources().getColor(R.color.theme_color));
                }
            }
        });
    }

    /**
     * Shows the number as decimal text, so setAllCount(12) displays "12". It can be called before
     * or after the popup is shown, because the views exist from the constructor onward.
     */
    public void setAllCount(int total) {
        tvStatusAllCount.setText(String.valueOf(total));
    }

    /**
     * Writes only the online count label and does not check it against the other two counts.
     */
    public void setOnlineCount(int online) {
        tvStatusOnlineCount.setText(String.valueOf(online));
    }

    /**
     * Writes only the offline count label, and like the others it accepts any int, including
     * negatives.
     */
    public void setOfflineCount(int offline) {
        tvStatusOfflineCount.setText(String.valueOf(offline));
    }

    /**
     * Receives 0, 1 or 2 for the all, online and offline rows.
     */
    public interface OnSelectListener {
        void onSelectType(int position);
    }
}
