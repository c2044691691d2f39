/*
 * Shows a full-screen, focusable popup that lists a fixed set of alarm type names and marks one of
 * them as selected. The constructor builds one bean per string resource and marks the row whose
 * index equals selectedPosition. It then passes that same list object to the adapter, so later
 * edits to the beans appear after notifyDataSetChanged. When the adapter reports a row click, the
 * row index goes to the listener and the selection mark moves to that row.
 */
package com.ralviria.dxck.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.R;
import com.ralviria.dxck.adapter.SelectAlarmTypeAdapter;
import com.ralviria.dxck.bean.AlarmTypeBean;

import java.util.ArrayList;
import java.util.List;

public class SelectAlarmTypePopupWindow extends PopupWindow {

    private Context context;

    private RelativeLayout rlAlarmTypeAll;
    private TextView tvAlarmTypeAll;

    private ListView listView;
    private View headView;

    private List<AlarmTypeBean> alarmTypeBeanList = new ArrayList<>();

    /**
     * Display order of the rows. The index of each entry is the position sent to and received from
     * the listener, so reordering this array changes what every position means.
     */
    private int[] alarmTypeIdArr = new int[]{R.string.alarm_center_all_alarm,
            R.string.alarm_unidirectional_invasion,
            R.string.alarm_bidirectional_invasion,
            R.string.alarm_enter_restricted_area,
            R.string.alarm_leave_restricted_area,
            R.string.alarm_good_move,
            R.string.alarm_person_left,
            R.string.alarm_good_left,
            R.string.alarm_vehicle_identification};

    /**
     * Index of the row to mark when the popup opens. There are nine entries, so any value outside
     * 0 to 8 leaves every row unmarked.
     */
    private int selectedPosition = 0;

    public OnSelectListener onSelectListener;
    private SelectAlarmTypeAdapter selectAlarmTypeAdapter;

    public SelectAlarmTypePopupWindow(Activity context, OnSelectListener onSelectListener, int selectedPosition) {
        super(context);
        this.onSelectListener = onSelectListener;
        this.selectedPosition = selectedPosition;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View contentView = inflater.inflate(R.layout.popup_window_select_alarm_type, null);
        setContentView(contentView);
        //设置输入法弹出影响popup窗口布局（输入法不遮挡在popupwindow后面）
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置宽度,这里设置的是全屏宽度
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // 设置高度，这里设置的是全屏高度
        this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
        // 这里如果不设置，是获取不到PopupWindow里面的焦点的，以至于不会响应其点击事件
        this.setFocusable(true);
        // A colour-0 drawable is fully transparent, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        for (int i = 0; i < alarmTypeIdArr.length; i++) {
            AlarmTypeBean alarmTypeBean = new AlarmTypeBean();
            alarmTypeBean.setPosition(i);
            alarmTypeBean.setAlarmTypeName(context.getString(alarmTypeIdArr[i]));
            // Example: selectedPosition 2 marks only the third row, the bidirectional invasion
            // entry.
            if (i == selectedPosition) {
                alarmTypeBean.setSelect(true);
            } else {
                alarmTypeBean.setSelect(false);
            }
            alarmTypeBeanList.add(alarmTypeBean);
        }

        listView = (ListView) contentView.findViewById(R.id.alarm_type_list_view);
        selectAlarmTypeAdapter = new SelectAlarmTypeAdapter(context, alarmTypeBeanList);
        listView.setAdapter(selectAlarmTypeAdapter);

        // Click handling relies on the adapter's own callback rather than on ListView item clicks.
        selectAlarmTypeAdapter.setOnItemClickListener(new SelectAlarmTypeAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClick(int position) {
                // With a null listener the click does nothing at all, and the marks also stay
                // where they were.
                if (onSelectListener != null) {
                    onSelectListener.onSelectType(position);
                    // Every bean is cleared first and then only the clicked index is set, so the
                    // clicked row ends up as the only marked row. The set call puts the same
                    // object back into the list.
                    for (int i = 0; i < alarmTypeBeanList.size(); i++) {
                        AlarmTypeBean alarmTypeBean = alarmTypeBeanList.get(i);
                        alarmTypeBean.setSelect(false);
                        if (position == i) {
                            alarmTypeBean.setSelect(true);
                        }
                        alarmTypeBeanList.set(i, alarmTypeBean);
                    }
                    selectAlarmTypeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Example on API 24: an anchor at window y 200 with height 48 and yoff 0 places the popup at y
     * 248. Here x is xoff alone, measured from the window edge and not from the anchor.
     */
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
     * Receives the clicked row index, which is an index into alarmTypeIdArr.
     */
    public interface OnSelectListener {
        void onSelectType(int position);
    }
}
