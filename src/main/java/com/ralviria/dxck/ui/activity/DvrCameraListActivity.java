/*
 * Turns one recorder device, received through the intent, into a list with one entry per channel,
 * and lets the user open live or history playback for a channel. Each channel entry copies the
 * device's ID, type and online flag and gets its own channel number. Tapping an online channel
 * asks the web service for a relay play URL and, on success, opens real-time playback with it.
 */
package com.ralviria.dxck.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.R;
import com.ralviria.dxck.adapter.DvrCameraAdapter;
import com.ralviria.dxck.bean.CameraBean;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.constant.RequestMethod;
import com.ralviria.dxck.util.AppUtils;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.util.ToastUtils;
import com.ralviria.dxck.util.WebServiceUtil;
import com.ralviria.dxck.widget.dialog.DialogLoading;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 硬盘录像机通道列表
 * 
 */
public class DvrCameraListActivity extends BaseActivity {

	/**
	 * Parent recorder passed in the intent; initValue reads it before any other setup step uses
	 * it.
	 */
	private CameraBean cameraBean;
	/**
	 * Backing list shared with the adapter, so entries added in initDvrCameraList appear after
	 * notifyDataSetChanged; a row's position equals its channel number.
	 */
	private List<CameraBean> cameraBeanList = new ArrayList<>();
	private DvrCameraAdapter dvrCameraAdapter;
	/**
	 * Recreated on each play URL request; hideLoadingDialog dismisses the most recent one.
	 */
	private DialogLoading dialogLoading;

	private RelativeLayout rlBack;
	private TextView tvDvrName;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dvr_camera_list);
		// Order matters: initView reads cameraBean set by initValue, and initListener and
		// initDvrCameraList use the adapter that initView creates.
		initValue();
		initView();
		initListener();
		initDvrCameraList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the channel rows when returning from another screen; the adapter already exists
		// because onCreate has run.
		dvrCameraAdapter.notifyDataSetChanged();
	}

	private void initValue() {
		cameraBean = (CameraBean) getIntent().getSerializableExtra(AppKey.KEY_CAMERA);
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		tvDvrName = (TextView) findViewById(R.id.tv_dvr_name);
		listView = (ListView) findViewById(R.id.camera_list_view);

		tvDvrName.setText(cameraBean.getCameraName());
		dvrCameraAdapter = new DvrCameraAdapter(context, cameraBeanList);
		listView.setAdapter(dvrCameraAdapter);
	}

	private void initListener() {
		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dvrCameraAdapter.setOnItemClickListener(new DvrCameraAdapter.OnItemClickListener() {
			@Override
			public void setOnItemClick(int position) {
				CameraBean cameraBean = cameraBeanList.get(position);
				// Channels copy the recorder's online flag, so a device's channels are either all
				// playable or none are.
				if (!cameraBean.isOnlineFlag()) {
					ToastUtils.showToast(context, "摄像机不在线！");
				} else {
					getDvrPlayUrl(cameraBean);
				}
			}
		});

		dvrCameraAdapter.setOnHistoryClickListener(new DvrCameraAdapter.OnHistoryClickListener() {
			@Override
			public void setOnHistoryClick(int position) {
				CameraBean cameraBean = cameraBeanList.get(position);
				// Unlike live play, history opens without checking the online flag.
				Intent intent = new Intent(context, HistoryVideoListActivity.class);
				intent.putExtra(AppKey.KEY_CAMERA, cameraBean);
				startActivity(intent);
			}
		});
	}

	private void initDvrCameraList() {
		String[] channelNames;
		/** 没有返回通道名称，自己生成 */
		if (AppUtils.isEmpty(cameraBean.getChannelNames())) {
			// For example, a channel count of 3 gives names ending in 0, 1 and 2, matching the
			// channel numbers set below.
			channelNames = new String[cameraBean.getChannelNum()];
			for (int i = 0; i < cameraBean.getChannelNum(); i++) {
				channelNames[i] = "通道" + i;
			}
		} else {
			// Otherwise the names arrive as one string split on the delimiter pattern, and name i
			// is used for channel i.
			channelNames = cameraBean.getChannelNames().split("\\|JSHX\\|");
		}

		// Each entry keeps the recorder's ID and type plus its own channel number, which
		// getDvrPlayUrl sends as ChannelNo; setDVR marks it as a recorder channel.
		for (int i = 0; i < cameraBean.getChannelNum(); i++) {
			CameraBean dvrCameraBean = new CameraBean();
			dvrCameraBean.setCameraID(cameraBean.getCameraID());
			dvrCameraBean.setCameraName(channelNames[i]);
			dvrCameraBean.setChannelNo(i);
			dvrCameraBean.setDeviceType(cameraBean.getDeviceType());
			dvrCameraBean.setOnlineFlag(cameraBean.isOnlineFlag());
			dvrCameraBean.setDVR(true);
			cameraBeanList.add(dvrCameraBean);
		}
		dvrCameraAdapter.notifyDataSetChanged();
	}

	private void showLoadingDialog() {
		dialogLoading = new DialogLoading(DvrCameraListActivity.this);
		// Not cancelable, so the user cannot dismiss it while the request runs; only the response
		// callbacks close it.
		dialogLoading.setCancelable(false);
		dialogLoading.show();
	}

	private void hideLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.dismiss();
		}
	}

	/** 获取播放地址 */
	private void getDvrPlayUrl(final CameraBean cameraBean) {
		showLoadingDialog();
		// 从本地获取数据
		String account = SharedPreferenceUtils.getData(context, AppKey.KEY_ACCOUNT, "").toString();
		String loginSession = SharedPreferenceUtils.getData(context, AppKey.KEY_LOGIN_SESSION, "").toString();

		SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
		params.put("Account", account);// 登录ID
		params.put("LoginSession", loginSession);// 会话ID
		params.put("DevId", cameraBean.getCameraID());// 设备ID
		params.put("DevType", cameraBean.getDeviceType());// 设备类型
		params.put("ChannelNo", cameraBean.getChannelNo());// 通道号

		LogUtils.e(RequestMethod.METHOD_GET_PLAY_URL, "DevId=" + cameraBean.getCameraID() + " ChannelNo=" + cameraBean.getChannelNo());
		WebServiceUtil.callWebService(RequestMethod.METHOD_GET_PLAY_URL, params, new WebServiceUtil.Response() {
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				LogUtils.e(RequestMethod.METHOD_GET_PLAY_URL, String.valueOf(result));
				// The outcome is nested under Body and then getPlayUrlRes; a Result of "0" means
				// success, and any other code goes to the request error toast.
				JSONObject getPlayUrlRes = result.optJSONObject("Body").optJSONObject("getPlayUrlRes");
				String resultCode = getPlayUrlRes.optString("Result");
				if ("0".equals(resultCode)) {
					hideLoadingDialog();
					String playUrl = getPlayUrlRes.optString("RelayPlayUrl");
					// On success, an empty relay URL opens nothing and shows no message.
					if (!AppUtils.isEmpty(playUrl)) {
						// The URL is stored on the channel bean itself, which is then passed to
						// the playback screen.
						cameraBean.setPlayUrl(playUrl);
						Intent intent = new Intent(DvrCameraListActivity.this, RealTimePlayActivity.class);
						intent.putExtra(AppKey.KEY_CAMERA, cameraBean);
						startActivity(intent);
					}
				} else {
					ToastUtils.showRequestErrorToast(DvrCameraListActivity.this, resultCode);
				}
			}

			@Override
			public void onError(Exception e) {
				// Transport failures close the dialog and show a generic network error instead of
				// a result code.
				hideLoadingDialog();
				ToastUtils.showToast(DvrCameraListActivity.this, R.string.app_network_error);
			}
		});
	}

}
