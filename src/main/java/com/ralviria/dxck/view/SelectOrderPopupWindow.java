/*
 * Shows a full-screen, focusable popup that offers two sort orders and reports the user's choice
 * through OnSelectListener. The constructor inflates the layout and sizes the window, then looks
 * up the two rows and attaches click handlers, so initView must run before initListener. Each row
 * click passes 0 or 1 to the listener and swaps which label uses the theme color. showAsDropDown
 * is overridden to place the popup below its anchor by explicit coordinates on API 24.
 */
package com.ralviria.dxck.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.R;

public class SelectOrderPopupWindow extends PopupWindow {

    private int selectedPosition = 0;   // 默认按地址排序
    private Activity activity;
    public OnSelectListener onSelectListener;

    private RelativeLayout  rlOrderDefault; // 按归属地
    private TextView        tvOrderDefault; // 按归属地
    private RelativeLayout  rlOrderCameraName;  // 按名称
    private TextView        tvOrderCameraName;  // 按名称

    public SelectOrderPopupWindow(Activity activity ,OnSelectListener onSelectListener, int selectedPosition) {
        super(activity);

        this.activity = activity;
        this.onSelectListener = onSelectListener;
        this.selectedPosition = selectedPosition;

        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_select_order, null);
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Match-parent in both directions makes the popup cover the whole window instead of
        // wrapping its content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Fully transparent, so across the match-parent window only the inflated layout's own
        // drawing is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        initView(contentView);
        initListener();
    }

    private void initView(View contentView) {
        rlOrderDefault      = (RelativeLayout) contentView.findViewById(R.id.rl_order_default);
        tvOrderDefault      = (TextView) contentView.findViewById(R.id.tv_order_default);
        rlOrderCameraName   = (RelativeLayout) contentView.findViewById(R.id.rl_order_camera_name);
        tvOrderCameraName   = (TextView) contentView.findViewById(R.id.tv_order_camera_name);
    }

    private void initListener() {
        rlOrderDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback and the color swap are both skipped when no listener is set, so the
                // labels change color only when someone is listening.
                if (onSelectListener != null) {
                    onSelectListener.onSelectType(0);
                    tvOrderDefault.setTextColor(activity.getResources().getColor(R.color.theme_color));
                    tvOrderCameraName.setTextColor(activity.getResources().getColor(R.color.black));
                }
            }
        });

        rlOrderCameraName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSelectListener != null) {
                    // Type 1 is the name order; its label takes the theme color and the default
                    // label goes back to black, the reverse of the other row.
                    onSelectListener.onSelectType(1);
                    tvOrderDefault.setTextColor(activity.getResources().getColor(R.color.black));
                    tvOrderCameraName.setTextColor(activity.getResources().getColor(R.color.theme_color));
                }
            }
        });
    }

    public interface OnSelectListener {
        void onSelectType(int type);
    }

    /**
     * 解决7.0版本PopupWindow显示位置问题
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // On API 24 exactly, y is computed by hand as the anchor's top in its window plus its
        // height plus yoff, so the popup starts just below the anchor; for example, an anchor at
        // y=200 with height 48 and yoff 0 gives y=248. Other versions use the stock drop-down
        // placement.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, location[1] + anchor.getHeight() + yoff);
        } else {
            super.showAsDropDown(anchor, xoff, yoff);
        }
    }
}
