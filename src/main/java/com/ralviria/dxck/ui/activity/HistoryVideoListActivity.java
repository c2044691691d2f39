/*
 * Lists one camera's recorded videos for a single selected day, fetched page by page from a web
 * service and grouped into rows by start hour. The day starts as today. It changes through the
 * previous and next buttons or a calendar dialog, and each change reloads page 1 behind a blocking
 * loading dialog, as the first load does. Pull-down also reloads page 1, while pull-up asks for
 * the next page and appends its records to one flat list. Each reply that reaches onSuccess clears
 * the hour grouping shared with the adapter and regroups it from that flat list. A network error
 * leaves the rows already shown in place.
 */
package com.ralviria.dxck.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.dxck.R;
import com.ralviria.dxck.adapter.HistoryVideoAdapter;
import com.ralviria.dxck.bean.CameraBean;
import com.ralviria.dxck.bean.HistoryVideoBean;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.constant.RequestMethod;
import com.ralviria.dxck.util.DensityUtils;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.util.ToastUtils;
import com.ralviria.dxck.util.WebServiceUtil;
import com.ralviria.dxck.widget.calendar.CalendarDialog;
import com.ralviria.dxck.widget.dialog.DialogLoading;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史视频列表
 */
public class HistoryVideoListActivity extends BaseActivity {
    private PullToRefreshListView pullToRefreshListView;
    private HistoryVideoAdapter historyVideoAdapter;

    /**
     * 1-based number of the last page requested. After a failure it is reset to the number of
     * pages the kept records fill, so it can become 0 when no records are kept.
     */
    private int currentPage = 1;
    /**
     * Sent as PageSize and also used to recompute currentPage after a failed request.
     */
    private int pageSize = 50;

    private RelativeLayout rlBack;

    private RelativeLayout rlCalendar;
    private TextView tvDateSelect;
    private TextView tvLastDay;
    private TextView tvNextDay;
    private ImageView ivCalendarArrow;
    private CalendarDialog calendarDialog;
    /**
     * The selected day as yyyy-MM-dd. setCurrentDate parses it and the request appends times to
     * it, so any value stored here must keep that format.
     */
    private String currentDateStr;

    private DialogLoading dialogLoading;

    private CameraBean cameraBean;

    /**
     * Flat list of every record received for the day across loaded pages, in reply order.
     * LOAD_MORE appends to it; INIT and REFRESH clear it first.
     */
    private List<HistoryVideoBean> historyVideoBeanList = new ArrayList<>();
    /**
     * Hour to records of that hour. With keyList (hours in display order) and expandList (one flag
     * per group at the same index, starting false), it is handed to the adapter in initView and
     * afterwards only cleared and refilled in place, never reassigned.
     */
    private Map<Integer, List<HistoryVideoBean>> allHistoryVideoMap = new HashMap<>();
    private List<Integer> keyList = new ArrayList<>();
    private List<Boolean> expandList = new ArrayList<>();

    /**
     * Empty-state view, attached as a list header only while the day has no records.
     */
    RelativeLayout rlNoHistoryVideo;
    /**
     * Tracks whether rlNoHistoryVideo is attached, so the header is added and removed at most once
     * per state change.
     */
    private boolean hasAddHeadView = false;

    private ListView listView;

    /**
     * Parses each record's StartTime in getHour; the second format is for day strings only.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormatyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Number of hour rows shown before a pull-up, read by timeDetail to restore the scroll
     * position.
     */
    private int bottomIndex = 0;

    /**
     * Request modes for getHistoryVideoList.
     */
    private static final int GET_HISTORY_VIDEO_LIST_INIT = 0;
    private static final int GET_HISTORY_VIDEO_LIST_REFRESH = 1;
    private static final int GET_HISTORY_VIDEO_LIST_LOAD_MORE = 2;
    /**
     * Step directions for setCurrentDate.
     */
    private static final int LAST_DAY = 3;
    private static final int NEXT_DAY = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_video_list);

        // initValue must run first: initView shows currentDateStr, passes cameraBean to the
        // adapter and starts the first request, which reads both.
        initValue();
        initView();
        initListener();
    }

    private void initValue() {
        // getHistoryVideoList reads this object's camera ID and channel, so the activity must be
        // started with this extra.
        cameraBean = (CameraBean) getIntent().getSerializableExtra(AppKey.KEY_CAMERA);
        currentDateStr = dateFormatyyyyMMdd.format(Calendar.getInstance().getTime());
    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlCalendar = (RelativeLayout) findViewById(R.id.rl_calendar);
        tvDateSelect = (TextView) findViewById(R.id.tv_date_select);
        ivCalendarArrow = (ImageView) findViewById(R.id.iv_calendar_arrow);
        tvLastDay = (TextView) findViewById(R.id.tv_last_day);
        tvNextDay = (TextView) findViewById(R.id.tv_next_day);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.history_video_list);
        listView = pullToRefreshListView.getRefreshableView();

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so the list layout params are set on the next line by hand.
        rlNoHistoryVideo = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_no_history_video, null);
        rlNoHistoryVideo.setLayoutParams(layoutParams);

        tvDateSelect.setText(currentDateStr);

        // BOTH enables pull-down refresh and pull-up load-more, and list scrolling is locked while
        // either runs.
        pullToRefreshListView.setScrollingWhileRefreshingEnabled(false);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        historyVideoAdapter = new HistoryVideoAdapter(this, allHistoryVideoMap, keyList, expandList, cameraBean);
        pullToRefreshListView.setAdapter(historyVideoAdapter);

        // First load of today's page 1, with the loading dialog.
        getHistoryVideoList(GET_HISTORY_VIDEO_LIST_INIT);
    }

    private void initListener() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getHistoryVideoList(GET_HISTORY_VIDEO_LIST_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Records the number of hour rows shown before the next page arrives, so
                // timeDetail can scroll back near where the user was.
                bottomIndex = keyList.size();
                getHistoryVideoList(GET_HISTORY_VIDEO_LIST_LOAD_MORE);
            }
        });

        rlCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarDialog();
                ivCalendarArrow.setBackgroundResource(R.mipmap.icon_calendar_arrow_up);
            }
        });

        tvLastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentDate(LAST_DAY);
            }
        });

        tvNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentDate(NEXT_DAY);
            }
        });
    }

    private void setCurrentDate(int mode) {
        Date date;

        try {
            // If the stored day fails to parse, the day stays unchanged and nothing is reloaded.
            date = dateFormatyyyyMMdd.parse(currentDateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Any mode other than LAST_DAY steps forward. Calendar.add rolls over month and year
            // ends, so the first day of a month minus one gives the last day of the previous
            // month.
            if (mode == LAST_DAY) {
                calendar.add(Calendar.DATE,-1);
            } else {
                calendar.add(Calendar.DATE,1);
            }

            currentDateStr = dateFormatyyyyMMdd.format(calendar.getTime());

            tvDateSelect.setText(currentDateStr);
            // A new day always restarts at page 1 with the loading dialog.
            getHistoryVideoList(GET_HISTORY_VIDEO_LIST_INIT);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void showLoadingDialog() {
        // A new dialog is created on every call, and hideLoadingDialog dismisses only the latest
        // one. It cannot be cancelled, so the back key does not close it during a load.
        dialogLoading = new DialogLoading(this);
        dialogLoading.setCancelable(false);
        dialogLoading.show();
    }
    private void hideLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    private void showCalendarDialog() {
        // One calendar dialog is created and reused; its placement and listeners are set again on
        // every show.
        if (calendarDialog == null) {
            calendarDialog = new CalendarDialog(this);
        }
        calendarDialog.setCanceledOnTouchOutside(true);

        // Anchored to the top-right corner, 90 dp below the top, converted to pixels for the
        // window.
        setDialogAttributes(calendarDialog, true, 0, DensityUtils.dp2px(context, 90.0F));
        calendarDialog.show();

        calendarDialog.setOnDateClickListener(new CalendarDialog.OnDateClickListener() {
            @Override
            public void onClick(String date) {
                LogUtils.e("showCalendarDialog", date);
                // The arrow turns back down here, and also in the cancel listener when the dialog
                // is closed by an outside touch or the back key.
                ivCalendarArrow.setBackgroundResource(R.mipmap.icon_calendar_arrow_down);

                // The dialog's string is stored as is. setCurrentDate and the request's time range
                // both depend on it being in yyyy-MM-dd form.
                currentDateStr = date;
                tvDateSelect.setText(currentDateStr);
                calendarDialog.dismiss();
                getHistoryVideoList(GET_HISTORY_VIDEO_LIST_INIT);
            }
        });
        calendarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ivCalendarArrow.setBackgroundResource(R.mipmap.icon_calendar_arrow_down);
            }
        });
    }

    /**
     * 设置dialog的显示位置
     *
     * @param dlg
     * @param right 是否靠右
     * @param xpos  x偏移量(单位：px)
     * @param ypos  y偏移量(单位：px)
     */
    private void setDialogAttributes(Dialog dlg, boolean right, int xpos, int ypos) {
        // Any exception while configuring the window is swallowed, so the dialog still shows with
        // its default placement.
        try {
            Window win = dlg.getWindow();
            WindowManager.LayoutParams wl = win.getAttributes();
            win.setWindowAnimations(R.style.dialogCalendarWindowAnim);
            win.setBackgroundDrawableResource(R.color.transparent);
            if (right) {
                wl.gravity = Gravity.TOP | Gravity.RIGHT;
            } else {
                wl.gravity = Gravity.TOP | Gravity.LEFT;
            }
            // With Android window gravity, x and y are offsets from the gravity corner, so with
            // RIGHT the x value is measured inward from the right edge.
            wl.x = xpos;
            wl.y = ypos;

            wl.alpha = 1.0f;
            win.setAttributes(wl);
        } catch (Exception ex) {
            //do nothing
        }
    }

    /**
     * 获取历史视频列表
     */
    private void getHistoryVideoList(final int mode) {
        // Only INIT blocks the screen; REFRESH and LOAD_MORE rely on the pull indicator instead.
        if(mode == GET_HISTORY_VIDEO_LIST_INIT){
            showLoadingDialog();
        }
        // INIT and REFRESH restart at page 1. LOAD_MORE increments currentPage before the request,
        // and a failed request sets it back to the pages shown.
        if(mode == GET_HISTORY_VIDEO_LIST_INIT || mode == GET_HISTORY_VIDEO_LIST_REFRESH){
            currentPage = 1;
        } else if (mode == GET_HISTORY_VIDEO_LIST_LOAD_MORE) {
            currentPage++;
        }
        // Both values fall back to an empty string when nothing is stored.
        String account = SharedPreferenceUtils.getData(context, AppKey.KEY_ACCOUNT, "").toString();
        String loginSession = SharedPreferenceUtils.getData(context, AppKey.KEY_LOGIN_SESSION, "").toString();

        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", account);
        params.put("LoginSession", loginSession);
        params.put("DevId", cameraBean.getCameraID());
        params.put("CurrPage", currentPage);
        params.put("PageSize", pageSize);
        // The request covers the whole selected day, from midnight to the day's last second.
        params.put("StartTime", currentDateStr + " 00:00:00");
        params.put("EndTime", currentDateStr + " 23:59:59");
        params.put("GroupId", "");
        params.put("ChannelNo", cameraBean.getChannelNo());

        // 日志中不输出登录会话
        SimpleArrayMap<String, Object> logParams = new SimpleArrayMap<>(params);
        logParams.remove("LoginSession");
        LogUtils.e(RequestMethod.METHOD_QUERY_HISTORY_VIDEO_LIST, logParams.toString());

        WebServiceUtil.callWebService(RequestMethod.METHOD_QUERY_HISTORY_VIDEO_LIST, params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                // INIT and REFRESH drop every record. LOAD_MORE keeps the flat list and drops only
                // the grouping, because timeDetail regroups the whole list and only adds entries,
                // so stale groups would otherwise be repeated.
                if(mode == GET_HISTORY_VIDEO_LIST_INIT || mode == GET_HISTORY_VIDEO_LIST_REFRESH){
                    historyVideoBeanList.clear();
                    allHistoryVideoMap.clear();
                    keyList.clear();
                    expandList.clear();
                } else if (mode == GET_HISTORY_VIDEO_LIST_LOAD_MORE) {
                    allHistoryVideoMap.clear();
                    keyList.clear();
                    expandList.clear();
                }

                // Runs for every mode before parsing; onRefreshComplete ends any pull indicator.
                hideLoadingDialog();
                pullToRefreshListView.onRefreshComplete();

                LogUtils.e(RequestMethod.METHOD_QUERY_HISTORY_VIDEO_LIST, String.valueOf(result));
                // A reply without Body or queryHistoryVideoListRes counts as a failed request.
                JSONObject body = result.optJSONObject("Body");
                JSONObject queryHistoryVideoListRes = body == null ? null : body.optJSONObject("queryHistoryVideoListRes");
                String resultCode = queryHistoryVideoListRes == null ? "" : queryHistoryVideoListRes.optString("Result");

                // Both result codes count as success. If VideoInfoAll is absent, both reads below
                // throw and no record is added.
                if ("0".equals(resultCode) || "204".equals(resultCode)){
                    try {
                        // VideoInfo may arrive as an array or as a single object. For a single
                        // object, getJSONArray throws and the catch block reads it as one record.
                        JSONArray historyVideoList = queryHistoryVideoListRes.getJSONObject("VideoInfoAll").getJSONArray("VideoInfo");
                        for (int i = 0; i < historyVideoList.length(); i++) {
                            JSONObject obj = historyVideoList.optJSONObject(i);
                            String startTime = obj.optString("StartTime");
                            String fileSize = obj.optString("Size");
                            String fileUrl = obj.optString("FileUrl");
                            HistoryVideoBean historyVideoBean = new HistoryVideoBean();
                            historyVideoBean.setStartTime(startTime);
                            historyVideoBean.setFileSize(fileSize);
                            historyVideoBean.setFileUrl(fileUrl);

                            historyVideoBeanList.add(historyVideoBean);
                        }

                        LogUtils.e("historyVideoBeanList", String.valueOf(historyVideoBeanList));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            JSONObject obj = queryHistoryVideoListRes.getJSONObject("VideoInfoAll").getJSONObject("VideoInfo");
                            String startTime = obj.optString("StartTime");
                            String fileSize = obj.optString("Size");
                            String fileUrl = obj.optString("FileUrl");
                            HistoryVideoBean historyVideoBean = new HistoryVideoBean();
                            historyVideoBean.setStartTime(startTime);
                            historyVideoBean.setFileSize(fileSize);
                            historyVideoBean.setFileUrl(fileUrl);

                            historyVideoBeanList.add(historyVideoBean);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        LogUtils.e("historyVideoBeanList", String.valueOf(historyVideoBeanList));
                    }
                    // The size counts all kept records, so a load-more page that brings nothing
                    // still shows the earlier pages and adds no empty-state header.
                    if (historyVideoBeanList.size() > 0) {
                        timeDetail(historyVideoBeanList, mode);
                        if (hasAddHeadView) {
                            listView.removeHeaderView(rlNoHistoryVideo);
                            hasAddHeadView = false;
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    } else { // 没数据展示历史视频，下拉刷新
                        // With no records, the empty-state header is shown once and pull-up is
                        // turned off, so the user can only refresh.
                        if (!hasAddHeadView) {
                            listView.addHeaderView(rlNoHistoryVideo);
                            hasAddHeadView = true;
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                } else {
                    // 失败时按保留的记录重建分组，页码退回到已显示的页数
                    timeDetail(historyVideoBeanList, mode);
                    // Ceiling division. For example, 75 kept records give (75 + 49) / 50 = 2, so
                    // the next load-more asks for page 3; 0 records give 0. A failed INIT or
                    // REFRESH has already cleared the list, so its rows become empty and the page
                    // becomes 0.
                    currentPage = (historyVideoBeanList.size() + pageSize - 1) / pageSize;
                    ToastUtils.showRequestErrorToast(HistoryVideoListActivity.this, resultCode);
                }
            }

            @Override
            public void onError(Exception e) {
                hideLoadingDialog();
                pullToRefreshListView.onRefreshComplete();
                // Nothing is cleared or regrouped here, so the shown rows stay. A failed load-more
                // from 50 records gives (50 + 49) / 50 = 1, undoing the increment.
                currentPage = (historyVideoBeanList.size() + pageSize - 1) / pageSize;//页码退回到已显示的页数
                ToastUtils.showToast(context, R.string.app_network_error);
            }
        });
    }

    /**
     * Walks the flat list in order and starts a new group whenever a record's hour differs from
     * the previous record's. For example, start times 10:05, 10:40 and 11:02 give keyList [10,
     * 11], map 10 → two records and 11 → one record, and expandList [false, false]. The caller
     * must clear the grouping first.
     */
    private void timeDetail(List<HistoryVideoBean> historyVideoBeanList, int mode) {
        // -1 保证第一条记录（包括0点的记录）一定新建分组
        int lastHour = -1;

        for (HistoryVideoBean historyVideoBean : historyVideoBeanList) {
            int currHour = getHour(historyVideoBean.getStartTime());

            if(currHour != lastHour){

                List<HistoryVideoBean> historyVideoList = new ArrayList<>();
                historyVideoList.add(historyVideoBean);

                allHistoryVideoMap.put(currHour,historyVideoList);
                keyList.add(currHour);
                expandList.add(false);
            } else {
                // Same hour as the previous record, so the group already exists from that record.
                List<HistoryVideoBean> historyVideoList = allHistoryVideoMap.get(currHour);
                historyVideoList.add(historyVideoBean);

                allHistoryVideoMap.put(currHour,historyVideoList);
            }

            lastHour = currHour;
        }

        // Tells the adapter the shared collections were refilled.
        historyVideoAdapter.notifyDataSetChanged();

        // For example, if 3 hour rows were shown before the pull-up, position 2 is selected, near
        // where the user left off.
        if (mode == GET_HISTORY_VIDEO_LIST_LOAD_MORE) {
            // bottomIndex holds the number of hour rows before this page arrived.
            pullToRefreshListView.getRefreshableView().setSelection(bottomIndex - 1);
        }
    }

    private int getHour(String dateStr){

        Date date;
        int hour = 0;

        try {
            // HOUR_OF_DAY runs from 0 to 23. A StartTime that does not parse returns 0, so such
            // records fall into the hour-0 group.
            date = dateFormat.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            hour = calendar.get(Calendar.HOUR_OF_DAY);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return hour;
    }
}
