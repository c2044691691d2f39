/*
 * Shows one day's alarms as a paged list that can be filtered by location group and alarm type,
 * loaded from a web service and marked read on demand. onCreate reads the starting alarm type from
 * the intent, builds the views and popups, wires the listeners, then runs the first query. Each
 * filter change (group popup, type popup, calendar date) updates a field and calls queryAlarmList
 * in INIT mode. Pull-down re-fetches page 1 and pull-up fetches the next page. alarmBeanList is
 * the one list shared with the adapter, so each change to it is followed by notifyDataSetChanged.
 * Tapping a row opens a preview and, for unread rows, sends a read-flag request.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.dxck.R;
import com.ralviria.dxck.adapter.AlarmAdapter;
import com.ralviria.dxck.bean.AlarmBean;
import com.ralviria.dxck.bean.GroupBean;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.constant.Constants;
import com.ralviria.dxck.constant.RequestMethod;
import com.ralviria.dxck.util.DensityUtils;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.util.ToastUtils;
import com.ralviria.dxck.util.WebServiceUtil;
import com.ralviria.dxck.view.SelectAlarmTypePopupWindow;
import com.ralviria.dxck.view.SelectGroupPopupWindow;
import com.ralviria.dxck.widget.calendar.CalendarDialog;
import com.ralviria.dxck.widget.dialog.DialogAlarmPreview;
import com.ralviria.dxck.widget.dialog.DialogLoading;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警中心Activity
 */
public class AlarmCenterActivity extends BaseActivity {

    /**
     * Query modes: INIT shows the loading dialog and restarts at page 1, REFRESH restarts at page
     * 1 without the dialog, and MORE keeps the page already advanced by the pull-up handler.
     */
    private static final int GET_ALARM_LIST_INIT = 0;
    private static final int GET_ALARM_LIST_REFRESH = 1;
    private static final int GET_ALARM_LIST_MORE = 2;

    // 报警类型
    private int alarmType = Constants.ALARM_TYPE_ALL;// 默认全部报警
    // 报警类型名称结果显示
    private int[] alarmTypeIdArr = {R.string.alarm_center_all_alarm, R.string.alarm_unidirectional_invasion,
            R.string.alarm_bidirectional_invasion, R.string.alarm_enter_restricted_area, R.string.alarm_leave_restricted_area
            , R.string.alarm_good_move, R.string.alarm_person_left, R.string.alarm_good_left, R.string.alarm_vehicle_identification};
    // 请求字符串结果
    private String[] alarmTypeIdStrArr = {"", "1-1", "1-2", "1-3", "1-4", "3", "2", "4", "5"};
    /**
     * alarmType is one index into both arrays above, which have matching order and length (9
     * entries). Index 0 sends an empty AlarmType string. initValue and the type popup recompute
     * this string whenever alarmType changes.
     */
    private String alarmTypeStr = alarmTypeIdStrArr[alarmType];

    // view
    private RelativeLayout rlBack;
    private RelativeLayout rlSelectRepository;
    private TextView tvSelectRepository;
    private ImageView ivSelectRepositoryArrow;

    private RelativeLayout rlSelectAlarmType;
    private TextView tvSelectAlarmType;
    private ImageView ivSelectAlarmTypeArrow;

    private RelativeLayout rlSelectDate;
    private TextView tvSelectDate;
    private ImageView ivSelectDateArrow;

    private LinearLayout llSelect;
    private PullToRefreshListView alarmListView;
    private ListView listView;
    /**
     * Inflated once in initView and reused as a list header that is attached only while a
     * successful query returned no rows.
     */
    RelativeLayout rlNoAlarm;
    private SelectGroupPopupWindow selectGroupPopupWindow;
    private boolean isSelectGroupPopupShow = false;// 选择库位的popwindow是否显示
    private SelectAlarmTypePopupWindow selectAlarmTypePopupWindow;
    private boolean isSelectAlarmTypePopupShow = false;// 选择报警类型的popwindow是否显示

    // 自定义日历对话框
    private CalendarDialog calendarDialog;
    /**
     * Held as yyyy-MM-dd. It supplies the day bounds of every query, and its last five characters
     * are shown on the date button.
     */
    private String currentDateStr;// 默认当前日期

    // 加载对话框
    private DialogLoading dialogLoading;

    // 预览对话框
    private DialogAlarmPreview dialogAlarmPreview;

    /**
     * Rows per request, sent as PageSize. It is also the divisor used to rebuild currentPage from
     * the row count after a failed request.
     */
    private int pageSize = 20;
    /**
     * 1-based page number sent as CurrPage.
     */
    private int currentPage = 1;

    // 查询条件
    private String startTimeStr = "";
    private String endTimeStr = "";
    private String groupID = "";// 库位ID，默认查询所有

    private AlarmAdapter alarmAdapter;
    /**
     * Tracks whether rlNoAlarm is attached, so the header is added or removed at most once per
     * state change.
     */
    private boolean hasAddHeadView = false;
    private List<AlarmBean> alarmBeanList = new ArrayList<>();

    private SimpleDateFormat dateFormatyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateFormatMMdd = new SimpleDateFormat("MM-dd");

    /**
     * initValue must run before initView because initView reads alarmType and currentDateStr.
     * initView must run before initListener because the listeners attach to views and the adapter
     * it creates. The first query comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_center);

        initValue();
        initView();
        initListener();
        queryAlarmList(GET_ALARM_LIST_INIT);
    }

    private void initValue() {
        // Falls back to the "all alarms" type when the extra is absent. The value must stay within
        // 0..8 because it indexes both type arrays.
        alarmType = getIntent().getIntExtra(AppKey.KEY_ALARM_TYPE, Constants.ALARM_TYPE_ALL);
        alarmTypeStr = alarmTypeIdStrArr[alarmType];
        // Defaults the query day to today on the device clock.
        currentDateStr = dateFormatyyyyMMdd.format(Calendar.getInstance().getTime());
    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);

        rlSelectRepository = (RelativeLayout) findViewById(R.id.rl_select_repository);
        tvSelectRepository = (TextView) findViewById(R.id.tv_select_repository);
        ivSelectRepositoryArrow = (ImageView) findViewById(R.id.iv_select_repository);

        rlSelectAlarmType = (RelativeLayout) findViewById(R.id.rl_select_alarm_type);
        tvSelectAlarmType = (TextView) findViewById(R.id.tv_select_alarm_type);
        ivSelectAlarmTypeArrow = (ImageView) findViewById(R.id.iv_select_alarm_type);

        rlSelectDate = (RelativeLayout) findViewById(R.id.rl_select_date);
        tvSelectDate = (TextView) findViewById(R.id.tv_select_date);
        ivSelectDateArrow = (ImageView) findViewById(R.id.iv_select_date);

        tvSelectAlarmType.setText(alarmTypeIdArr[alarmType]);
        // Formatting today as yyyy-MM-dd and passing it through getMMdd shows only the month and
        // day on the button.
        tvSelectDate.setText(getMMdd(currentDateStr));

        llSelect = (LinearLayout) findViewById(R.id.ll_select);

        alarmListView = (PullToRefreshListView) findViewById(R.id.alarm_list_view);
        // Header views and header removal go through the inner ListView, not the pull-to-refresh
        // wrapper.
        listView = alarmListView.getRefreshableView();

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // Inflating with a null parent drops the root layout params from the XML, so
        // list-compatible params are set explicitly before the view is used as a header.
        rlNoAlarm = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_no_alarm, null);
        rlNoAlarm.setLayoutParams(layoutParams);

        // Blocks scrolling while a refresh is running. Mode BOTH allows pull-down refresh and
        // pull-up paging.
        alarmListView.setScrollingWhileRefreshingEnabled(false);
        alarmListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The adapter holds the same list instance that the query callbacks clear and fill.
        alarmAdapter = new AlarmAdapter(context, alarmBeanList);
        alarmListView.setAdapter(alarmAdapter);

        // 选择组popupWindow
        selectGroupPopupWindow = new SelectGroupPopupWindow(this, new SelectGroupPopupWindow.OnSelectListener() {
            @Override
            public void onSelect(GroupBean groupBean) {
                // Groups that still have sub-items are ignored here, and the popup stays open.
                // Only a leaf selection changes the filter and re-queries.
                if (groupBean.getSubCount() == 0) {// 是具体库位
                    tvSelectRepository.setText(groupBean.getGroupName());
                    selectGroupPopupWindow.dismiss();
                    // groupID must be set before the query because queryAlarmList reads the field
                    // to build the GroupId parameter.
                    AlarmCenterActivity.this.groupID = groupBean.getID();
                    queryAlarmList(GET_ALARM_LIST_INIT);
                }
            }

            @Override
            public void onSelectGroup(GroupBean groupBean) {
                // Unlike onSelect, this accepts the group without checking its sub-item count and
                // filters by its ID directly.
                AlarmCenterActivity.this.groupID = groupBean.getID();
                tvSelectRepository.setText(groupBean.getGroupName());
                selectGroupPopupWindow.dismiss();
                queryAlarmList(GET_ALARM_LIST_INIT);
            }
        });

        selectGroupPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isSelectGroupPopupShow = false;
                // Runs however the popup closes, including outside touches and the explicit
                // dismiss calls, so the arrow always returns to the down state.
                ivSelectRepositoryArrow.setBackgroundResource(R.mipmap.icon_select_arrow_down);
            }
        });

        // 选择报警类型popupWindow
        selectAlarmTypePopupWindow = new SelectAlarmTypePopupWindow(this, new SelectAlarmTypePopupWindow.OnSelectListener() {
            @Override
            public void onSelectType(int position) {
                // position indexes both type arrays. alarmType is updated before alarmTypeStr is
                // recomputed from it, and both are set before the query reads alarmTypeStr.
                tvSelectAlarmType.setText(alarmTypeIdArr[position]);
                selectAlarmTypePopupWindow.dismiss();
                alarmType = position;
                alarmTypeStr = alarmTypeIdStrArr[alarmType];
                queryAlarmList(GET_ALARM_LIST_INIT);
            }
        }, alarmType);

        selectAlarmTypePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isSelectAlarmTypePopupShow = false;
                ivSelectAlarmTypeArrow.setBackgroundResource(R.mipmap.icon_select_arrow_down);
            }
        });

    }

    private void initListener() {
        rlBack.setOnClickListener(new View.OnClickListener() {// 点击返回上一页
            @Override
            public void onClick(View v) {
                AlarmCenterActivity.this.finish();
            }
        });

        // OnRefreshListener2 gives separate callbacks for pulling from the top and from the
        // bottom.
        alarmListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {// 下拉刷新.上拉加载
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                queryAlarmList(GET_ALARM_LIST_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page advances before the request is sent. On any failure the callbacks
                // rebuild currentPage from the rows actually shown.
                currentPage++;
                queryAlarmList(GET_ALARM_LIST_MORE);
            }
        });

        rlSelectRepository.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelectGroupPopupShow) {
                    // Both popups drop down below the filter bar. Their dismiss listeners restore
                    // the arrow icons.
                    selectGroupPopupWindow.showAsDropDown(llSelect, 0, 0);
                    ivSelectRepositoryArrow.setBackgroundResource(R.mipmap.icon_select_arrow_up);
                } else {
                    selectGroupPopupWindow.dismiss();
                }
            }
        });

        rlSelectAlarmType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelectAlarmTypePopupShow) {
                    selectAlarmTypePopupWindow.showAsDropDown(llSelect, 0, 0);
                    ivSelectAlarmTypeArrow.setBackgroundResource(R.mipmap.icon_select_arrow_up);
                } else {
                    selectAlarmTypePopupWindow.dismiss();
                }
            }
        });

        rlSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarDialog();
            }
        });

        alarmAdapter.setOnItemClickListener(new AlarmAdapter.OnItemClickListener() {// 预览报警图片
            @Override
            public void setOnItemClick(int position) {
                // The position from the adapter is used directly as an index into alarmBeanList.
                AlarmBean alarmBean = alarmBeanList.get(position);
                showAlarmPreviewDialog(alarmBean);

                // The preview always opens, but a read-flag request is sent only for unread rows.
                // If that request fails, the row stays unread and the next tap tries again.
                if (!alarmBean.isRead()) {
                    setAlarmDataReadFlag(position);
                }
            }
        });
    }

    /**
     * 显示加载对话框
     */
    private void showLoadingDialog() {
        // A new dialog is created on every call and replaces the stored reference, so
        // hideLoadingDialog dismisses only the most recent one.
        dialogLoading = new DialogLoading(this);
        dialogLoading.setCancelable(false);
        dialogLoading.show();
    }

    /**
     * 隐藏加载对话框
     */
    private void hideLoadingDialog() {
        // Also safe before any loading dialog has been shown, because it does nothing while the
        // field is null.
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    /**
     * 显示日历对话框
     */
    private void showCalendarDialog() {
        // The calendar dialog is created once and reused, keeping its state between openings. Its
        // listeners are set again on every show and replace the earlier ones.
        if (calendarDialog == null) {
            calendarDialog = new CalendarDialog(this);
        }

        calendarDialog.setCanceledOnTouchOutside(true);
        // Pins the dialog to the top-right corner, 90dp down from the top edge.
        setDialogAttributes(calendarDialog, true, 0, DensityUtils.dp2px(context, 90));
        calendarDialog.show();
        ivSelectDateArrow.setBackgroundResource(R.mipmap.icon_select_arrow_up);

        // Picking a date dismisses the dialog without cancelling it, so this path restores the
        // arrow itself instead of relying on the cancel listener.
        calendarDialog.setOnDateClickListener(new CalendarDialog.OnDateClickListener() {
            @Override
            public void onClick(String date) {
                LogUtils.e("showCalendarDialog", date);
                ivSelectDateArrow.setBackgroundResource(R.mipmap.icon_select_arrow_down);
                // Stored before the query because queryAlarmList builds StartTime and EndTime from
                // this field.
                currentDateStr = date;
                tvSelectDate.setText(getMMdd(currentDateStr));
                calendarDialog.dismiss();
                queryAlarmList(GET_ALARM_LIST_INIT);
            }
        });

        calendarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ivSelectDateArrow.setBackgroundResource(R.mipmap.icon_select_arrow_down);
            }
        });
    }

    /**
     * 设置弹出框布局样式
     *
     * @param dlg
     * @param right true：窗体显示在右边 false：窗体显示在左边
     */
    private void setDialogAttributes(Dialog dlg, boolean right, int xpos, int ypos) {
        // 对话框布局参数
        try {
            // 对话框窗口
            Window win = dlg.getWindow();
            // x and y below are offsets measured from the edges chosen by the gravity, so with
            // RIGHT|TOP, x moves the window left from the right edge.
            WindowManager.LayoutParams wl = win.getAttributes();

            // 设置窗体动画
            win.setWindowAnimations(R.style.dialogCalendarWindowAnim);
            // A transparent window background means only the dialog's own layout is drawn.
            win.setBackgroundDrawableResource(R.color.transparent); // 透明

            if (right) {
                wl.gravity = Gravity.RIGHT | Gravity.TOP;
            } else {
                wl.gravity = Gravity.LEFT | Gravity.TOP;
            }

            wl.x = xpos;
            wl.y = ypos; // 调整悬浮窗口离屏幕上方位置

            wl.alpha = 1.0f; // 透明度
            win.setAttributes(wl);

        } catch (Exception ex) {
        }
    }

    /**
     * 显示报警预览框
     *
     * @param alarmBean
     */
    private void showAlarmPreviewDialog(AlarmBean alarmBean) {
        dialogAlarmPreview = new DialogAlarmPreview(this);
        // Because the dialog is not cancelable, back presses do nothing, and this cancel click is
        // the only shown way to close it.
        dialogAlarmPreview.setOnCancelClickListener(new DialogAlarmPreview.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogAlarmPreview.dismiss();
            }
        });
        dialogAlarmPreview.setCancelable(false);
        dialogAlarmPreview.show();
        // The alarm is passed after show(). A Dialog subclass's onCreate runs during its first
        // show(), so keep this order.
        dialogAlarmPreview.setAlarmInfo(alarmBean);
    }

    /**
     * 获取报警列表
     *
     * @param mode 0初始化 1刷新 2加载更多
     */
    private void queryAlarmList(final int mode) {
        if (mode == GET_ALARM_LIST_INIT) {
            showLoadingDialog();
        }

        // REFRESH resets the page again here, so callers other than the pull-down handler also get
        // page 1.
        if (mode == GET_ALARM_LIST_INIT || mode == GET_ALARM_LIST_REFRESH) {
            currentPage = 1;
        }

        // Credentials are read fresh from preferences on each request. Missing entries are sent as
        // empty strings.
        String account = SharedPreferenceUtils.getData(context, AppKey.KEY_ACCOUNT, "").toString();
        String loginSession = SharedPreferenceUtils.getData(context, AppKey.KEY_LOGIN_SESSION, "").toString();

        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", account);
        params.put("LoginSession", loginSession);
        params.put("PageSize", String.valueOf(pageSize));
        params.put("CurrPage", String.valueOf(currentPage));
        params.put("AlarmType", alarmTypeStr);
        // The two time bounds cover the whole selected day, from its first to its last second.
        params.put("StartTime", currentDateStr + " 00:00:00");
        params.put("EndTime", currentDateStr + " 23:59:59");
        params.put("GroupId", groupID);
        LogUtils.e(RequestMethod.METHOD_QUERY_ALARM_LIST, params.toString());
        WebServiceUtil.callWebService(RequestMethod.METHOD_QUERY_ALARM_LIST, params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                if (mode == GET_ALARM_LIST_INIT || mode == GET_ALARM_LIST_REFRESH) {
                    // The list is cleared only after the response arrives, so the old rows stay
                    // visible during a refresh; a network error leaves the previous rows shown.
                    alarmBeanList.clear();
                    alarmAdapter.notifyDataSetChanged();
                }

                // The loading dialog and the pull indicator are stopped on every success, whatever
                // the result code.
                hideLoadingDialog();
                alarmListView.onRefreshComplete();
                LogUtils.e(RequestMethod.METHOD_QUERY_ALARM_LIST, String.valueOf(result));

                JSONObject body = result.optJSONObject("Body");
                JSONObject queryAlarmListRes = body.optJSONObject("queryAlarmListRes");
                String resultCode = queryAlarmListRes.optString("Result");
                // Rows are parsed only when Result is "0". Any other code goes to the error toast
                // branch.
                if ("0".equals(resultCode)) {
                    try {
                        // getJSONObject and getJSONArray throw JSONException when a key is missing
                        // or has another type. That exception routes single-object and empty
                        // responses to the catch below.
                        JSONArray alarmInfoAll = queryAlarmListRes.getJSONObject("AlarmlInfoAll").getJSONArray("AlarmInfo");
                        for (int i = 0; i < alarmInfoAll.length(); i++) {
                            JSONObject obj = alarmInfoAll.optJSONObject(i);
                            String alarmID = obj.optString("Id");
                            String cameraID = obj.optString("DevId");
                            String cameraName = obj.optString("DevName");
                            // These locals shadow the alarmType field. Inside this block,
                            // alarmType is the row's type string, not the filter index.
                            String alarmType = obj.optString("Type");
                            String alarmTime = obj.optString("AlarmTime");
                            String alarmPicUrl = obj.optString("AlarmPicUrl");
                            String alarmVideoUrl = obj.optString("AlarmVideoUrl");
                            String repositoryName = obj.optString("WarehouseName");
                            String groupName = obj.optString("GroupName");
                            String readFlag = obj.optString("ReadFlag");// 1已读

                            AlarmBean alarmBean = new AlarmBean();
                            alarmBean.setAlarmID(alarmID);
                            alarmBean.setCameraID(cameraID);
                            alarmBean.setCameraName(cameraName);
                            alarmBean.setAlarmType(alarmType);
                            alarmBean.setAlarmTime(alarmTime);
                            alarmBean.setAlarmPicUrl(alarmPicUrl);
                            alarmBean.setAlarmVideoUrl(alarmVideoUrl);
                            alarmBean.setRepositoryName(repositoryName);
                            alarmBean.setGroupName(groupName);
                            // Only the string "1" means read. Any other value, including a missing
                            // flag (optString gives ""), leaves the row unread.
                            alarmBean.setRead("1".equals(readFlag));

                            // Rows are appended, so MORE mode adds to the existing rows while INIT
                            // and REFRESH start from the list cleared above.
                            alarmBeanList.add(alarmBean);
                        }
                        LogUtils.d("alarmBeanList", String.valueOf(alarmBeanList));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 只有一条报警时AlarmInfo为对象而不是数组
                        try {
                            // If AlarmlInfoAll itself is absent, this also throws. No row is
                            // added, and an empty list then gets the no-alarm header.
                            JSONObject obj = queryAlarmListRes.getJSONObject("AlarmlInfoAll").getJSONObject("AlarmInfo");
                            String alarmID = obj.optString("Id");
                            String cameraID = obj.optString("DevId");
                            String cameraName = obj.optString("DevName");
                            String alarmType = obj.optString("Type");
                            String alarmTime = obj.optString("AlarmTime");
                            String alarmPicUrl = obj.optString("AlarmPicUrl");
                            String alarmVideoUrl = obj.optString("AlarmVideoUrl");
                            String repositoryName = obj.optString("WarehouseName");
                            String groupName = obj.optString("GroupName");
                            String readFlag = obj.optString("ReadFlag");// 1已读

                            AlarmBean alarmBean = new AlarmBean();
                            alarmBean.setAlarmID(alarmID);
                            alarmBean.setCameraID(cameraID);
                            alarmBean.setCameraName(cameraName);
                            alarmBean.setAlarmType(alarmType);
                            alarmBean.setAlarmTime(alarmTime);
                            alarmBean.setAlarmPicUrl(alarmPicUrl);
                            alarmBean.setAlarmVideoUrl(alarmVideoUrl);
                            alarmBean.setRepositoryName(repositoryName);
                            alarmBean.setGroupName(groupName);
                            alarmBean.setRead("1".equals(readFlag));

                            alarmBeanList.add(alarmBean);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    if (alarmBeanList.size() > 0) {// 有报警
                        // With rows present, the header is removed and pull-up paging is turned
                        // back on.
                        if (hasAddHeadView) {
                            listView.removeHeaderView(rlNoAlarm);
                            hasAddHeadView = false;
                            alarmListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    } else {// 没有报警
                        // With no rows, the header is shown and the mode is limited to pull-down,
                        // so the user can only retry, not page further.
                        if (!hasAddHeadView) {
                            listView.addHeaderView(rlNoAlarm);
                            hasAddHeadView = true;
                            alarmListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    // Runs after the loop and the header change so the adapter sees the final
                    // list.
                    alarmAdapter.notifyDataSetChanged();
                } else {
                    // A non-zero Result leaves the list as cleared above (init and refresh) and
                    // shows the error for that code; the page goes back to the rows shown.
                    currentPage = (alarmBeanList.size() + pageSize - 1) / pageSize;
                    // Shows the message chosen for the returned Result code.
                    ToastUtils.showRequestErrorToast(AlarmCenterActivity.this, resultCode);
                }
            }

            @Override
            public void onError(Exception e) {
                hideLoadingDialog();
                // Worked example with pageSize 20. Showing 45 rows gives (45 + 19) / 20 = 3, so
                // the next pull-up asks for page 4. Showing 0 rows gives 19 / 20 = 0, so the next
                // pull-up asks for page 1.
                alarmListView.onRefreshComplete();
                // 请求失败时页码退回到已显示的页数，下次加载更多不跳页也不重复
                currentPage = (alarmBeanList.size() + pageSize - 1) / pageSize;
                // A failed INIT or REFRESH request does not clear the list, unlike a non-zero
                // Result.
                ToastUtils.showToast(context, R.string.app_network_error);
            }
        });
    }

    /**
     * 设置某个报警的已读未读
     *
     * @param position
     */
    private void setAlarmDataReadFlag(final int position) {
        // The bean is captured now, so the success callback marks this object even if the list has
        // changed meanwhile; it is written back only at the row that still holds it.
        final AlarmBean alarmBean = alarmBeanList.get(position);
        String account = SharedPreferenceUtils.getData(context, AppKey.KEY_ACCOUNT, "").toString();
        String loginSession = SharedPreferenceUtils.getData(context, AppKey.KEY_LOGIN_SESSION, "").toString();
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", account);
        params.put("LoginSession", loginSession);
        // The alarm is identified only by its ID, together with the session credentials.
        params.put("AlarmId", alarmBean.getAlarmID());
        LogUtils.e(RequestMethod.METHOD_SET_ALARM_DATA_READ_FLAG, params.toString());
        WebServiceUtil.callWebService(RequestMethod.METHOD_SET_ALARM_DATA_READ_FLAG, params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                // No loading dialog is shown for this request, so this dismisses whichever dialog
                // queryAlarmList last created, if any.
                hideLoadingDialog();
                LogUtils.e(RequestMethod.METHOD_SET_ALARM_DATA_READ_FLAG, String.valueOf(result));
                JSONObject body = result.optJSONObject("Body");
                JSONObject setAlarmDataReadFlagRes = body.optJSONObject("setAlarmDataReadFlagRes");
                String resultCode = setAlarmDataReadFlagRes.optString("Result");

                // Only a zero Result changes local state. Otherwise the row keeps its unread flag
                // and an error toast is shown.
                if ("0".equals(resultCode)) {
                    alarmBean.setRead(true);
                    // indexOf compares with AlarmBean.equals, and a result of -1 (row no longer
                    // listed) skips the write-back.
                    int index = alarmBeanList.indexOf(alarmBean);
                    if (index >= 0) {
                        alarmBeanList.set(index, alarmBean);
                    }
                    // Redraws the list so the row shows its new read state.
                    alarmAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showRequestErrorToast(AlarmCenterActivity.this, resultCode);
                }
            }

            @Override
            public void onError(Exception e) {
                // The row keeps its unread flag, so the next tap sends the request again.
                ToastUtils.showToast(context, R.string.app_network_error);
            }
        });
    }

    /**
     * 获取月-日
     *
     * @param dateStr
     * @return
     */
    private String getMMdd(String dateStr) {
        // Requires at least five characters. A yyyy-MM-dd string loses its "yyyy-" prefix and
        // leaves "MM-dd".
        return dateStr.substring(5, dateStr.length());
    }

}
