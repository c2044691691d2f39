/*
 * Date picker dialog laid out as a month grid. A Calendar kept at day 1 of the shown month drives
 * showMonth(), which rebuilds one flat list of weekday headers, blank cells and day numbers behind
 * a shared ArrayAdapter and records where day 1 sits. The previous and next buttons move the month
 * and rebuild the grid, and a tap on the grid turns its position back into a day number. onCreate
 * must bind the views before initData, which needs the grid, and before initListener, which
 * attaches to the buttons.
 */
package com.ralviria.dxck.widget.calendar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralviria.dxck.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 日历选择对话框：月份标题、上/下月按钮和日期网格。点击某天把 yyyy-MM-dd 交给监听器，
 * 由调用方关闭对话框。
 */
public class CalendarDialog extends Dialog {

    private Context context;
    private TextView tvLastMonth;
    private TextView tvNextMonth;
    private TextView tvMonthTitle;
    private GridView gridCalendar;

    private Calendar calendar = Calendar.getInstance();  // 当前显示的月份（1号）
    private List<String> cellList = new ArrayList<>();  // 星期标题 + 空格 + 日期
    private ArrayAdapter<String> adapter;
    private int firstDayPosition;   // 1号所在的格子

    private OnDateClickListener onDateClickListener;

    public CalendarDialog(Context context) {
        super(context, R.style.dialog_theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calendar);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        tvLastMonth  = (TextView) findViewById(R.id.tv_last_month);
        tvNextMonth  = (TextView) findViewById(R.id.tv_next_month);
        tvMonthTitle = (TextView) findViewById(R.id.tv_month_title);
        gridCalendar = (GridView) findViewById(R.id.grid_calendar);
    }

    private void initData() {
        // This must run before the first showMonth, so that DAY_OF_WEEK there gives the weekday of
        // the 1st and month steps never clamp the day as they would from the 31st.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The adapter wraps cellList itself, so showMonth changes that list in place and notifies
        // instead of creating a new adapter.
        adapter = new ArrayAdapter<>(context, R.layout.view_item_calendar_day, cellList);
        gridCalendar.setAdapter(adapter);
        showMonth();
    }

    private void initListener() {
        tvLastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month arithmetic rolls over the year; for example, January minus one month gives
                // December of the previous year.
                calendar.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        tvNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.MONTH, 1);
                showMonth();
            }
        });
        gridCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 星期标题和1号之前的空格不响应
                if (position < firstDayPosition || onDateClickListener == null) {
                    return;
                }
                // Example, assuming 7 weekday headers: a month whose 1st is a Wednesday adds 3
                // blanks, so firstDayPosition is 10, position 10 gives day 1 and position 24 gives
                // day 15.
                int day = position - firstDayPosition + 1;
                // Locale.US keeps ASCII digits whatever the device locale, and +1 is needed
                // because Calendar months are zero-based.
                onDateClickListener.onClick(String.format(Locale.US, "%04d-%02d-%02d",
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, day));
            }
        });
    }

    // 刷新月份标题和日期格子
    private void showMonth() {
        cellList.clear();
        Collections.addAll(cellList, context.getResources().getStringArray(R.array.calendar_week));
        // 第一行是周日到周六，1号前面补空格
        for (int i = Calendar.SUNDAY; i < calendar.get(Calendar.DAY_OF_WEEK); i++) {
            cellList.add("");
        }
        // Recorded before the days are appended, so it is the index of day 1, which the click
        // handler subtracts.
        firstDayPosition = cellList.size();
        // getActualMaximum gives 28 to 31 for the shown month, including 29 for February in a leap
        // year.
        for (int day = 1; day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            cellList.add(String.valueOf(day));
        }
        adapter.notifyDataSetChanged();
        // The title shows the year and the one-based month; for example, a zero-based MONTH of 2
        // appears as 3月.
        tvMonthTitle.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
    }

    /**
     * The listener may be set before or after show(); while it is null, taps on days do nothing.
     */
    public void setOnDateClickListener(OnDateClickListener onDateClickListener) {
        this.onDateClickListener = onDateClickListener;
    }

    public interface OnDateClickListener {
        void onClick(String date);
    }

}
