/*
 * Shows the alarm home screen: a header with today, month and all-time totals and per-type badge
 * shortcuts, above a pull-to-refresh list of recent alarms. onCreateView inflates the layout and
 * wires the header into the list, and initView starts the first load before initListener attaches
 * any listener. getHomeData then fills the header and alarmBeanList, which the adapter reads.
 * Tapping a row opens a preview dialog; if the alarm is unread, setAlarmDataReadFlag reports it to
 * the server and marks that bean read. Header areas open AlarmCenterActivity, with an alarm type
 * extra when the shortcut carries one.
 */
package com.ralviria.dxck.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.dxck.R;
import com.ralviria.dxck.adapter.HomeAlarmAdapter;
import com.ralviria.dxck.bean.AlarmBean;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.constant.Constants;
import com.ralviria.dxck.constant.RequestMethod;
import com.ralviria.dxck.ui.activity.AlarmCenterActivity;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.util.ToastUtils;
import com.ralviria.dxck.util.WebServiceUtil;
import com.ralviria.dxck.widget.dialog.DialogAlarmPreview;
import com.ralviria.dxck.widget.dialog.DialogLoading;
import com.ralviria.dxck.widget.risenumber.RiseNumberTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmFragment extends BaseFragment {

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private HomeAlarmAdapter homeAlarmAdapter;
	private RelativeLayout rlAlarmContentView;

	private DecimalFormat decimalFormat = new DecimalFormat("###,###");
	/**
	 * Filled in place by getHomeData, indexed by row position in the click listener, and the same
	 * instance handed to HomeAlarmAdapter.
	 */
	private List<AlarmBean> alarmBeanList = new ArrayList<>();
	
	private View view;
	
	/**
	 * Load modes for getHomeData: only the initial load shows the blocking loading dialog, while a
	 * pull-down refresh uses the list's own refresh indicator.
	 */
	private static final int GET_ALARM_LIST_INIT = 0;
	private static final int GET_ALARM_LIST_REFRESH = 1;


	/***************** 头部view *****************/
	private RelativeLayout rlAlarmToday;
	private RiseNumberTextView tvAlarmToday;
	private RelativeLayout rlAlarmMonth;
	private RiseNumberTextView tvAlarmMonth;
	private RelativeLayout rlAlarmAll;
	private RiseNumberTextView tvAlarmAll;
	private RelativeLayout rlUnidirectionalInvasion;
	private RelativeLayout rlUnidirectionalInvasionNum;
	private TextView tvUnidirectionalInvasionNum;
	private RelativeLayout rlBidirectionalInvasion;
	private RelativeLayout rlBidirectionalInvasionNum;
	private TextView tvBidirectionalInvasionNum;
	private RelativeLayout rlEnterRestrictedArea;
	private RelativeLayout rlEnterRestrictedAreaNum;
	private TextView tvEnterRestrictedAreaNum;
	private RelativeLayout rlLeaveRestrictedArea;
	private RelativeLayout rlLeaveRestrictedAreaNum;
	private TextView tvLeaveRestrictedAreaNum;
	private RelativeLayout rlGoodMove;
	private RelativeLayout rlGoodMoveNum;
	private TextView tvGoodMoveNum;
	private RelativeLayout rlPersonLeft;
	private RelativeLayout rlPersonLeftNum;
	private TextView tvPersonLeftNum;
	private RelativeLayout rlGoodLeft;
	private RelativeLayout rlGoodLeftNum;
	private TextView tvGoodLeftNum;
	private RelativeLayout rlVehicleIdentification;
	private TextView tvVehicleIdentificationNum;
	private RelativeLayout rlNewAlarmTitle;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_alarm_refresh, null);
		// initView must run first because it creates every view and the adapter that initListener
		// dereferences; swapping the calls would hit null fields.
		initView(view);
		initValue();
		initListener();
		return view;
	}

	private void initView(View view) {
		// A ListView header needs AbsListView.LayoutParams, and because the header is inflated
		// with a null root its XML layout params are not kept, so they are set here.
		AbsListView.LayoutParams layoutParamsAlarm = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		rlAlarmContentView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_alarm_head, null);
		rlAlarmContentView.setLayoutParams(layoutParamsAlarm);

		rlAlarmToday = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_alarm_today);
		tvAlarmToday = (RiseNumberTextView) rlAlarmContentView.findViewById(R.id.tv_today);
		rlAlarmMonth = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_alarm_month);
		tvAlarmMonth = (RiseNumberTextView) rlAlarmContentView.findViewById(R.id.tv_month);
		rlAlarmAll = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_alarm_all);
		tvAlarmAll = (RiseNumberTextView) rlAlarmContentView.findViewById(R.id.tv_all);
		rlUnidirectionalInvasion = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_unidirectional_invasion);
		rlUnidirectionalInvasionNum = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_unidirectional_invasion_number);
		tvUnidirectionalInvasionNum = (TextView) rlAlarmContentView.findViewById(R.id.tv_unidirectional_invasion_number);
		rlBidirectionalInvasion = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_bidirectional_invasion);
		rlBidirectionalInvasionNum = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_bidirectional_alarm_number);
		tvBidirectionalInvasionNum = (TextView) rlAlarmContentView.findViewById(R.id.tv_bidirectional_invasion_number);
		rlEnterRestrictedArea = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_enter_restricted_area);
		rlEnterRestrictedAreaNum = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_enter_restricted_area_number);
		tvEnterRestrictedAreaNum = (TextView) rlAlarmContentView.findViewById(R.id.tv_enter_restricted_area_number);
		rlLeaveRestrictedArea = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_leave_restricted_area);
		rlLeaveRestrictedAreaNum = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_leave_restricted_area_number);
		tvLeaveRestrictedAreaNum = (TextView) rlAlarmContentView.findViewById(R.id.tv_leave_restricted_area_number);
		rlGoodMove = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_good_move);
		rlGoodMoveNum = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_good_move_number);
		tvGoodMoveNum = (TextView) rlAlarmContentView.findViewById(R.id.tv_good_move_number);
		rlPersonLeft = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_person_left);
		rlPersonLeftNum = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_person_left_number);
		tvPersonLeftNum = (TextView) rlAlarmContentView.findViewById(R.id.tv_person_left_number);
		rlGoodLeft = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_good_left);
		rlGoodLeftNum = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_good_left_number);
		tvGoodLeftNum = (TextView) rlAlarmContentView.findViewById(R.id.tv_good_left_number);
		rlVehicleIdentification = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_vehicle_identification);
		tvVehicleIdentificationNum = (TextView) rlAlarmContentView.findViewById(R.id.tv_vehicle_identification_number);
		rlNewAlarmTitle = (RelativeLayout) rlAlarmContentView.findViewById(R.id.rl_new_alarm_title);

		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.alarm_list_view);
		listView = pullToRefreshListView.getRefreshableView();

		// Only pull-down is enabled, which is why onPullUpToRefresh is left empty; scrolling is
		// blocked while a refresh runs.
		pullToRefreshListView.setScrollingWhileRefreshingEnabled(false);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		homeAlarmAdapter = new HomeAlarmAdapter(getActivity(), alarmBeanList);
		pullToRefreshListView.setAdapter(homeAlarmAdapter);
		// The header sits ahead of the adapter rows in the ListView; row clicks come through the
		// adapter's own listener, whose position is used directly as an index into alarmBeanList.
		listView.addHeaderView(rlAlarmContentView);

		// 首次获取数据，显示进度条
		getHomeData(GET_ALARM_LIST_INIT);
	}

	private void initValue() {

	}

	/**
	 * Each type shortcut carries its alarm type as the view tag, read back by
	 * alarmTypeClickListener; the three total panels and the recent-alarms title share
	 * alarmClickListener and open the unfiltered alarm center.
	 */
	private void initListener() {
		rlAlarmToday.setOnClickListener(alarmClickListener);
		rlAlarmMonth.setOnClickListener(alarmClickListener);
		rlAlarmAll.setOnClickListener(alarmClickListener);
		rlUnidirectionalInvasion.setTag(Constants.ALARM_TYPE_UNIDIRECTIONAL_INVASION);
		rlUnidirectionalInvasion.setOnClickListener(alarmTypeClickListener);
		rlBidirectionalInvasion.setTag(Constants.ALARM_TYPE_BIDIRECTIONAL_INVASION);
		rlBidirectionalInvasion.setOnClickListener(alarmTypeClickListener);
		rlEnterRestrictedArea.setTag(Constants.ALARM_TYPE_ENTER_RESTRICTED_AREA);
		rlEnterRestrictedArea.setOnClickListener(alarmTypeClickListener);
		rlLeaveRestrictedArea.setTag(Constants.ALARM_TYPE_LEAVE_RESTRICTED_AREA);
		rlLeaveRestrictedArea.setOnClickListener(alarmTypeClickListener);
		rlGoodMove.setTag(Constants.ALARM_TYPE_GOOD_MOVE);
		rlGoodMove.setOnClickListener(alarmTypeClickListener);
		rlPersonLeft.setTag(Constants.ALARM_TYPE_PERSON_LEFT);
		rlPersonLeft.setOnClickListener(alarmTypeClickListener);
		rlGoodLeft.setTag(Constants.ALARM_TYPE_GOOD_LEFT);
		rlGoodLeft.setOnClickListener(alarmTypeClickListener);
		rlVehicleIdentification.setTag(Constants.ALARM_TYPE_VEHICLE_IDENTIFICATION);
		rlVehicleIdentification.setOnClickListener(alarmTypeClickListener);
		rlNewAlarmTitle.setOnClickListener(alarmClickListener);

		// Only the pull-down path reloads, and it uses refresh mode so no loading dialog appears
		// over the list.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getHomeData(GET_ALARM_LIST_REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		// A click always opens the preview; only an unread alarm triggers the server call, so
		// already-read rows send nothing.
		homeAlarmAdapter.setOnItemClickListener(new HomeAlarmAdapter.OnItemClickListener() {
			@Override
			public void setOnItemClick(int position) {
				AlarmBean alarmBean = alarmBeanList.get(position);
				showAlarmPreviewDialog(alarmBean);
				if (!alarmBean.isRead()) {
					setAlarmDataReadFlag(position);
				}
			}
		});
	}

	/**
	 * Field initializers run when the fragment is constructed, before onCreateView, so both
	 * listeners exist when initListener assigns them even though they are declared below it. This
	 * one starts AlarmCenterActivity with no type extra.
	 */
	private View.OnClickListener alarmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), AlarmCenterActivity.class);
			getActivity().startActivity(intent);
		}
	};

	private View.OnClickListener alarmTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast needs an Integer tag, which only the views tagged in initListener have.
			// Example: tapping the goods-left shortcut puts Constants.ALARM_TYPE_GOOD_LEFT under
			// KEY_ALARM_TYPE.
			int alarmType = (Integer) v.getTag();
			Intent intent = new Intent(getActivity(), AlarmCenterActivity.class);
			intent.putExtra(AppKey.KEY_ALARM_TYPE, alarmType);
			getActivity().startActivity(intent);
		}
	};

	/**
	 * Kept as a field so the cancel callback can dismiss it; each preview replaces it with a new
	 * dialog instance.
	 */
	private DialogAlarmPreview dialogAlarmPreview;

	private void showAlarmPreviewDialog(AlarmBean alarmBean) {
		dialogAlarmPreview = new DialogAlarmPreview(getActivity());
		dialogAlarmPreview.setOnCancelClickListener(new DialogAlarmPreview.OnCancelClickListener() {
			@Override
			public void onCancel() {
				dialogAlarmPreview.dismiss();
			}
		});
		// Not cancelable, so back presses and outside touches do not close it; only the dialog's
		// cancel callback dismisses it.
		dialogAlarmPreview.setCancelable(false);
		dialogAlarmPreview.show();
		dialogAlarmPreview.setAlarmInfo(alarmBean);
	}

	private DialogLoading dialogLoading;
	/**
	 * A new non-cancelable DialogLoading is created for each initial load and stays up until a
	 * request callback calls hideLoadingDialog.
	 */
	private void showLoadingDialog() {
		dialogLoading = new DialogLoading(getActivity());
		dialogLoading.setCancelable(false);
		dialogLoading.show();
	}

	private void hideLoadingDialog() {
		// The field is null until the first initial load, and hiding is also called from callbacks
		// of requests that never showed a dialog, such as a pull-down refresh.
		if (dialogLoading != null) {
			dialogLoading.dismiss();
		}
	}

	/**
	 * Loads the home summary for the saved account and session and rebuilds the header counts and
	 * the recent alarm list from the response. Both credentials default to an empty string, so the
	 * request always carries both keys.
	 */
	private void getHomeData(final int mode) {
		if (mode == GET_ALARM_LIST_INIT) {
			showLoadingDialog();
		}
		String account = SharedPreferenceUtils.getData(getActivity(), AppKey.KEY_ACCOUNT, "").toString();
		String loginSession = SharedPreferenceUtils.getData(getActivity(), AppKey.KEY_LOGIN_SESSION, "").toString();
		SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
		params.put("Account", account);
		params.put("LoginSession", loginSession);
		LogUtils.e(RequestMethod.METHOD_GET_HOME_DATA, "Account=" + account);
		WebServiceUtil.callWebService(RequestMethod.METHOD_GET_HOME_DATA, params, new WebServiceUtil.Response() {
			@Override
			public void onSuccess(JSONObject result) {
				// The list is cleared before the result code is checked, so on a non-zero code the
				// old rows are dropped; the adapter is told at once.
				alarmBeanList.clear();
				homeAlarmAdapter.notifyDataSetChanged();
				// Both indicators end on any parsed response, whichever mode started the request.
				hideLoadingDialog();
				pullToRefreshListView.onRefreshComplete();
				LogUtils.e(RequestMethod.METHOD_GET_HOME_DATA, String.valueOf(result));
				// The response path is Body.getHomeDataRes.Result, and the string "0" is the only
				// success code.
				JSONObject body = result.optJSONObject("Body");
				JSONObject getHomeDataRes = body.optJSONObject("getHomeDataRes");
				String resultCode = getHomeDataRes.optString("Result");
				if ("0".equals(resultCode)) {
					// 成功
					int todayAlarmNum = getHomeDataRes.optInt("DayAlarmTotalCount");
					int monthAlarmNum = getHomeDataRes.optInt("MonthAlarmTotalCount");
					int allAlarmNum = getHomeDataRes.optInt("AlarmTotalCount");
					// The per-type counts are shown as badges on the type shortcuts.
					String unidirectionalInvasion = getHomeDataRes.optString("OneWayInvasion");
					String bidirectionalInvasion = getHomeDataRes.optString("DoubleWayInvasion");
					String enterRestrictedArea = getHomeDataRes.optString("InPenaltyZone");
					String leaveRestrictedArea = getHomeDataRes.optString("OutPenaltyZone");
					String goodsMove = getHomeDataRes.optString("StolenGoods");
					String personLeft = getHomeDataRes.optString("PersonnelAggre");
					String goodsLeft = getHomeDataRes.optString("RetentionGoods");

					tvAlarmToday.withNumber(todayAlarmNum).start();
					tvAlarmMonth.withNumber(monthAlarmNum).start();
					tvAlarmAll.withNumber(allAlarmNum).start();
					numberDetail(rlUnidirectionalInvasionNum, tvUnidirectionalInvasionNum, unidirectionalInvasion);
					numberDetail(rlBidirectionalInvasionNum, tvBidirectionalInvasionNum, bidirectionalInvasion);
					numberDetail(rlEnterRestrictedAreaNum, tvEnterRestrictedAreaNum, enterRestrictedArea);
					numberDetail(rlLeaveRestrictedAreaNum, tvLeaveRestrictedAreaNum, leaveRestrictedArea);
					numberDetail(rlGoodMoveNum, tvGoodMoveNum, goodsMove);
					numberDetail(rlPersonLeftNum, tvPersonLeftNum, personLeft);
					numberDetail(rlGoodLeftNum, tvGoodLeftNum, goodsLeft);

					/*********************** 最新的报警信息 ***********************/
					// 如果多于一条
					try {
						// 如果只有一条报警信息，解析JSONException，抛出
						JSONArray alarmAll = getHomeDataRes.getJSONObject("RecentAlarmAll").getJSONArray("AlarmInfo");
						// AlarmInfo holds an array when there are several alarms and a bare object
						// when there is one; getJSONArray throws on the object form and control
						// passes to the catch. Example: an array of two entries adds two beans in
						// response order after the clear at the top of onSuccess.
						for (int i = 0; i < alarmAll.length(); i++) {
							JSONObject obj = alarmAll.optJSONObject(i);
							String alarmID = obj.optString("Id");
							String cameraID = obj.optString("DevId");
							String cameraName = obj.optString("DevName");
							String alarmType = obj.optString("Type");
							String alarmTime = obj.optString("AlarmTime");
							String alarmPicUrl = obj.optString("AlarmPicUrl");
							String alarmVideoUrl = obj.optString("AlarmVideoUrl");
							String repositoryName = obj.optString("WarehouseName");
							String groupName = obj.optString("GroupName");
							String isRead = obj.optString("ReadFlag");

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
							// Only the string "1" counts as read; a missing ReadFlag gives an
							// empty string, so the alarm is treated as unread.
							alarmBean.setRead("1".equals(isRead));
							alarmBeanList.add(alarmBean);
						}
						LogUtils.d("alarmBeanList", String.valueOf(alarmBeanList));
					} catch (JSONException e) {
						e.printStackTrace();
						// The retry maps the same fields as the loop; if RecentAlarmAll is absent
						// or AlarmInfo fits neither form, both lookups throw, the list stays
						// empty, and the adapter is still notified.
						try {
							// 只有一条报警信息
							JSONObject obj = getHomeDataRes.getJSONObject("RecentAlarmAll").getJSONObject("AlarmInfo");
							String alarmID = obj.optString("Id");
							String cameraID = obj.optString("DevId");
							String cameraName = obj.optString("DevName");
							String alarmType = obj.optString("Type");
							String alarmTime = obj.optString("AlarmTime");
							String alarmPicUrl = obj.optString("AlarmPicUrl");
							String alarmVideoUrl = obj.optString("AlarmVideoUrl");
							String repositoryName = obj.optString("WarehouseName");
							String groupName = obj.optString("GroupName");
							String isRead = obj.optString("ReadFlag");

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
							alarmBean.setRead("1".equals(isRead));
							alarmBeanList.add(alarmBean);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					/*********************** 最新的报警信息  End ***********************/
					homeAlarmAdapter.notifyDataSetChanged();
				} else {
					// The list was already cleared at the top of onSuccess, so on an error code no
					// recent alarms show while the header keeps its earlier numbers.
					ToastUtils.showRequestErrorToast(getActivity(), resultCode);
				}
			}

			@Override
			public void onError(Exception e) {
				// A network failure ends both indicators but leaves the list and header as they
				// were, unlike a non-zero result code, which has already emptied the list.
				hideLoadingDialog();
				pullToRefreshListView.onRefreshComplete();
				ToastUtils.showToast(getActivity(), R.string.app_network_error);
			}
		});
	}

	/**
	 * Turns a per-type count string into a badge; numberStr must be a decimal integer for
	 * Integer.parseInt. Zero or less hides the badge with INVISIBLE, which keeps its layout space,
	 * 1 to 99 shows the number, and larger values are capped. Example: "150" shows "99+", "7"
	 * shows "7", "0" hides it.
	 */
	private void numberDetail(RelativeLayout relativeLayout, TextView textView, String numberStr) {
		LogUtils.e("numberDetail");
		int number = Integer.parseInt(numberStr);
		if (number <= 0) {
			relativeLayout.setVisibility(View.INVISIBLE);
		} else {
			relativeLayout.setVisibility(View.VISIBLE);
			if (number > 99) {
				textView.setText("99+");
			} else {
				textView.setText(String.valueOf(number));
			}
		}
	}

	/**
	 * Marks one alarm read on the server and updates the local flag only after a success code. The
	 * bean is captured now and written back only at the row that still holds it after a refresh.
	 */
	private void setAlarmDataReadFlag(final int position) {
		final AlarmBean alarmBean = alarmBeanList.get(position);
		String account = SharedPreferenceUtils.getData(getActivity(), AppKey.KEY_ACCOUNT, "").toString();
		String loginSession = SharedPreferenceUtils.getData(getActivity(), AppKey.KEY_LOGIN_SESSION, "").toString();
		SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
		params.put("Account", account);
		params.put("LoginSession", loginSession);
		// Only AlarmId identifies the alarm to the server; position is used just to look up the
		// bean.
		params.put("AlarmId", alarmBean.getAlarmID());
		LogUtils.e(RequestMethod.METHOD_SET_ALARM_DATA_READ_FLAG, "Account=" + account + ", AlarmId=" + alarmBean.getAlarmID());
		WebServiceUtil.callWebService(RequestMethod.METHOD_SET_ALARM_DATA_READ_FLAG, params, new WebServiceUtil.Response() {
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				LogUtils.e(RequestMethod.METHOD_SET_ALARM_DATA_READ_FLAG, String.valueOf(result));
				JSONObject body = result.optJSONObject("Body");
				JSONObject setAlarmDataReadFlagRes = body.optJSONObject("setAlarmDataReadFlagRes");
				// Same envelope as the home request, Body.setAlarmDataReadFlagRes.Result, with "0"
				// for success.
				String resultCode = setAlarmDataReadFlagRes.optString("Result");
				if ("0".equals(resultCode)) {
					// 成功
					alarmBean.setRead(true);
					// The bean may no longer be in the list after a refresh; the notify redraws the row.
					int index = alarmBeanList.indexOf(alarmBean);
					// When a refresh has dropped the bean, indexOf gives -1 and only the detached
					// bean is flagged; the shown rows then take their state from the fresh
					// response's ReadFlag.
					if (index >= 0) {
						alarmBeanList.set(index, alarmBean);
					}
					homeAlarmAdapter.notifyDataSetChanged();
				} else {
					// On a failure code the bean stays unread, so the next tap on that row sends
					// the request again.
					ToastUtils.showRequestErrorToast(getActivity(), resultCode);
				}
			}

			@Override
			public void onError(Exception e) {
				// A network error only shows a toast and leaves the local flag unread.
				ToastUtils.showToast(getActivity(), R.string.app_network_error);
			}
		});
	}
}
