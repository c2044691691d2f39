/*
 * Shows a paged, filterable list of cameras fetched from a web service, and opens live play, a
 * channel list or history for a tapped camera. The area, online-status and sort controls each
 * change one filter field and then call getCameraListByGroupID in INIT mode. INIT mode resets to
 * page one, shows a blocking loading dialog and replaces the list when the reply arrives.
 * Pull-down refresh does the same without the dialog, and pull-up appends the next page. Both web
 * calls read the account and login session from shared preferences and look for a Result code of
 * "0" inside Body. The list, adapter, page counter and status counts are shared by the listeners
 * and the response callbacks.
 */
package com.ralviria.dxck.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralviria.dxck.adapter.CameraAdapter;
import com.ralviria.dxck.bean.CameraBean;
import com.ralviria.dxck.bean.GroupBean;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.constant.RequestMethod;
import com.ralviria.dxck.ui.activity.DvrCameraListActivity;
import com.ralviria.dxck.ui.activity.HistoryVideoListActivity;
import com.ralviria.dxck.ui.activity.RealTimePlayActivity;
import com.ralviria.dxck.util.AppUtils;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.util.ToastUtils;
import com.ralviria.dxck.util.WebServiceUtil;
import com.ralviria.dxck.view.SelectGroupPopupWindow;
import com.ralviria.dxck.view.SelectOnlineStatusPopupWindow;
import com.ralviria.dxck.widget.dialog.DialogLoading;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends BaseFragment {

    private View view;//根布局
    private LinearLayout llSelect;
    private RelativeLayout rlSelectArea;
    private TextView tvSelectArea;
    private ImageView ivSelectAreaArrow;//选择区域箭头

    private RelativeLayout rlSelectStatus;
    private TextView tvSelectStatus;
    private ImageView ivSelectStatusArrow;
    private RelativeLayout rlSelectOrder;
    private ImageView ivSelectOrderArrowUp;
    private ImageView ivSelectOrderArrowDown;
    /**
     * Indexed by the status popup's row, 0 to 2, which onSelectType also maps to the OnlineFlag
     * values "", "Y" and "N".
     */
    private String[] videoStatusArr = {"全部", "在线", "不在线"};

    private PullToRefreshListView cameraListView;
    private SelectGroupPopupWindow selectGroupPopupWindow;
    private SelectOnlineStatusPopupWindow selectOnlineStatusPopupWindow;

    private DialogLoading dialogLoading;

    /**
     * These flags record whether each popup is open, so a second tap on its header dismisses it.
     * The dismiss listeners clear them, so any dismissal resets them, not just the header tap.
     */
    private boolean isSelectGroupPopupShow = false;
    private boolean isSelectOnlineStatusPopupShow = false;
    /**
     * Set while rlNoVideo is attached as a list header, which keeps it from being added twice.
     */
    private boolean hasAddHeadView = false;//是否添加无视频提示头部
    /**
     * This same list is passed to CameraAdapter. Response callbacks clear it and append to it
     * before notifying the adapter, and the click listeners read items from it by position.
     */
    private List<CameraBean> cameraBeanList = new ArrayList<>();
    private CameraAdapter cameraAdapter;
    private ListView listView;
    RelativeLayout rlNoVideo;

    /**
     * Rows per page. Together with the 1-based currentPage it fills the PageSize and CurrPage
     * request fields.
     */
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * INIT and REFRESH both reset to page one and replace the list, but only INIT shows the
     * loading dialog. MORE keeps the page the pull-up handler set and appends.
     */
    private final static int GET_CAMERA_LIST_INIT = 0;//获取数据-初始化
    private final static int GET_CAMERA_LIST_REFRESH = 1;//获取数据-刷新
    private final static int GET_CAMERA_LIST_MORE = 2;//获取数据-更多

    /**
     * Sent unchanged as OrderFlag. Only SortFlag varies, following isOrderDesc.
     */
    private String orderFlag = "1";//排序字段
    private String currentGroupID = "";//当前选中区域，空为总部
    /**
     * The default "Y" must agree with statusSelectPosition 1, because the status popup is created
     * with that position as its initial row.
     */
    private String currentStatus = "Y";//当前选中状态-默认为在线状态
    private int statusSelectPosition = 1;//记录选中状态位置

    private boolean isOrderDesc = true;//排序方式，是否是倒序

    /**
     * Filled from the latest successful list reply and pushed into the status popup each time it
     * opens. Until the first reply they stay 0.
     */
    private int totalCount = 0;
    private int onlineCount = 0;
    private int offlineCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video, null);
        initValue();
        // initView must run before initListener and the first fetch, because both use the adapter,
        // list view and popups it creates.
        initView(view);
        initListener();
        // The first load uses INIT mode, so a loading dialog covers it.
        getCameraListByGroupID(GET_CAMERA_LIST_INIT);
        return view;
    }

    //返回此页面时刷新列表显示
    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from the current list without refetching. cameraAdapter is already set here
        // because onCreateView runs before onResume.
        cameraAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        //筛选区域
        llSelect = (LinearLayout) view.findViewById(R.id.ll_select);
        rlSelectArea = (RelativeLayout) view.findViewById(R.id.rl_select_area);
        tvSelectArea = (TextView) view.findViewById(R.id.tv_select_area);
        ivSelectAreaArrow = (ImageView) view.findViewById(R.id.iv_select_area);

        //筛选状态
        rlSelectStatus = (RelativeLayout) view.findViewById(R.id.rl_select_status);
        tvSelectStatus = (TextView) view.findViewById(R.id.tv_select_status);
        ivSelectStatusArrow = (ImageView) view.findViewById(R.id.iv_select_status);

        //筛选排序
        rlSelectOrder = (RelativeLayout) view.findViewById(R.id.rl_select_order);
        ivSelectOrderArrowUp = (ImageView) view.findViewById(R.id.iv_select_order_up);
        ivSelectOrderArrowDown = (ImageView) view.findViewById(R.id.iv_select_order_down);


        //摄像机列表
        cameraListView = (PullToRefreshListView) view.findViewById(R.id.camera_list_view);
        // The no-video header goes on this inner ListView, while the adapter and the pull modes
        // are set on the PullToRefreshListView wrapper.
        listView = cameraListView.getRefreshableView();
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // Inflated once and reused. It becomes a list header only when a successful reply leaves
        // the list empty.
        rlNoVideo = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_no_video
                , null);
        // Inflated without a parent, so it is given the AbsListView.LayoutParams a ListView child
        // uses, at full width and wrapped height.
        rlNoVideo.setLayoutParams(layoutParams);
        cameraListView.setScrollingWhileRefreshingEnabled(false);//刷新期间禁止滚动内容视图
        cameraListView.setMode(PullToRefreshBase.Mode.BOTH);//刷新模式为上下刷新
        cameraAdapter = new CameraAdapter(getActivity(), cameraBeanList);
        cameraListView.setAdapter(cameraAdapter);

        selectGroupPopupWindow = new SelectGroupPopupWindow(getActivity(), new SelectGroupPopupWindow.OnSelectListener() {
            @Override//选择区域时
            public void onSelect(GroupBean groupBean) {
                // Only areas with no sub-areas act here. Picking an area that has sub-areas leaves
                // the popup open and the filter unchanged.
                if (groupBean.getSubCount() == 0) {//当选中对象无子，即不含子区域时，重置页码，获取所选区域的数据
                    selectGroupPopupWindow.dismiss();
                    tvSelectArea.setText(groupBean.getGroupName());
                    currentGroupID = groupBean.getID();
                    getCameraListByGroupID(GET_CAMERA_LIST_INIT);
                    LogUtils.e("getCameraListByGroupID", groupBean.getGroupName());
                }
            }

            @Override//点击时
            public void onSelectGroup(GroupBean groupBean) {
                // Unlike onSelect, this applies the area whatever its sub-area count, then reloads
                // from page one.
                tvSelectArea.setText(groupBean.getGroupName());
                selectGroupPopupWindow.dismiss();
                currentGroupID = groupBean.getID();
                getCameraListByGroupID(GET_CAMERA_LIST_INIT);
                LogUtils.e("getCameraListByGroupID", groupBean.getGroupName());
            }
        });

        //区域选择窗口关闭时，更改箭头状态
        selectGroupPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the flag here, rather than in the click handler, keeps it correct
                // however the popup was closed.
                isSelectGroupPopupShow = false;
                ivSelectAreaArrow.setBackgroundResource(R.mipmap.icon_select_arrow_down);
            }
        });

        // statusSelectPosition is passed as the initial selection, so the popup starts on the row
        // that the default currentStatus stands for.
        selectOnlineStatusPopupWindow = new SelectOnlineStatusPopupWindow(getActivity(), new SelectOnlineStatusPopupWindow.OnSelectListener() {
            @Override
            public void onSelectType(int type) {
                // type is the popup row and also indexes videoStatusArr. For example, type 2 shows
                // the third label and sends OnlineFlag "N".
                statusSelectPosition = type;
                tvSelectStatus.setText(videoStatusArr[type]);//设置选择类型
                selectOnlineStatusPopupWindow.dismiss();

                if (statusSelectPosition == 0) {//全部
                    currentStatus = "";
                } else if (statusSelectPosition == 1) {//在线
                    currentStatus = "Y";
                } else {//不在线
                    // Any position other than 0 or 1 is treated as offline.
                    currentStatus = "N";
                }

                getCameraListByGroupID(GET_CAMERA_LIST_INIT);
            }
        }, statusSelectPosition);
        //状态选择窗口关闭时，更改箭头状态
        selectOnlineStatusPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isSelectOnlineStatusPopupShow = false;
                ivSelectStatusArrow.setBackgroundResource(R.mipmap.icon_select_arrow_down);
            }
        });

    }

    private void initValue() {
    }

    private void initListener() {
        //onPullDownToRefresh-刷新，onPullUpToRefresh-加载更多
        cameraListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新，重置页数
                currentPage = 1;
                // REFRESH keeps the current rows on screen until the reply arrives, then clears
                // them and loads page one.
                getCameraListByGroupID(GET_CAMERA_LIST_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number goes up before the request; a failed request sets it back to the
                // pages shown.
                currentPage++;
                // Appends the page just raised. After an empty successful reply the mode becomes
                // PULL_FROM_START, which turns pull-up off until rows come back.
                getCameraListByGroupID(GET_CAMERA_LIST_MORE);
            }
        });

        rlSelectArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //控制区域下拉箭头显示以及下拉框显示与隐藏
                if (!isSelectGroupPopupShow) {
                    // Anchored under the whole filter bar rather than the area header, so both
                    // popups open at the same place.
                    selectGroupPopupWindow.showAsDropDown(llSelect, 0, 0);
                    isSelectGroupPopupShow = true;
                    ivSelectAreaArrow.setBackgroundResource(R.mipmap.icon_select_arrow_up);
                } else {
                    selectGroupPopupWindow.dismiss();
                }
            }
        });

        rlSelectStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //控制状态下拉箭头显示以及下拉框显示与隐藏
                if (!isSelectOnlineStatusPopupShow) {
                    selectOnlineStatusPopupWindow.showAsDropDown(llSelect, 0, 0);
                    isSelectOnlineStatusPopupShow = true;
                    ivSelectStatusArrow.setBackgroundResource(R.mipmap.icon_select_arrow_up);
                    // Counts are pushed after showing, taken from the last successful list reply.
                    selectOnlineStatusPopupWindow.setAllCount(totalCount);
                    selectOnlineStatusPopupWindow.setOnlineCount(onlineCount);
                    selectOnlineStatusPopupWindow.setOfflineCount(offlineCount);
                } else {
                    selectOnlineStatusPopupWindow.dismiss();
                }
            }
        });

        rlSelectOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //排序只有正序和倒序两种，根据当前排序方式切换排序小图标的显示状态
                if (isOrderDesc) {
                    ivSelectOrderArrowUp.setBackgroundResource(R.mipmap.icon_select_arrow_up_focus);
                    ivSelectOrderArrowDown.setBackgroundResource(R.mipmap.icon_select_arrow_down);
                } else {
                    ivSelectOrderArrowUp.setBackgroundResource(R.mipmap.icon_select_arrow_up);
                    ivSelectOrderArrowDown.setBackgroundResource(R.mipmap.icon_select_arrow_down_focus);
                }

                isOrderDesc = !isOrderDesc;//转换排序方式
                // A sort change reloads from page one with the loading dialog.
                getCameraListByGroupID(GET_CAMERA_LIST_INIT);
            }
        });

        cameraAdapter.setOnItemClickListener(new CameraAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClick(int position) {
                // Reads the tapped camera from the shared list by the position CameraAdapter
                // reports.
                CameraBean cameraBean = cameraBeanList.get(position);
                //判断当前摄像机是否是DVR
                if (cameraBean.isDVR()) {
                    //如果是DVR则跳转至其所属摄像机列表界面
                    Intent intent = new Intent(getActivity(), DvrCameraListActivity.class);
                    // isDVR is set from ChannelNum > 1 during parsing, so any multi-channel device
                    // goes to the channel list instead of live play.
                    intent.putExtra(AppKey.KEY_CAMERA, cameraBean);
                    startActivity(intent);
                } else {
                    //如果不是DVR则判断在线状态
                    if (!cameraBean.isOnlineFlag()) {//若当前摄像机处于离线状态，弹吐丝提示
                        // Offline single-channel cameras stop here without a request. Only online
                        // ones reach getPlayUrl.
                        ToastUtils.showToast(getContext(), "摄像机不在线！");
                        return;
                    }

                    getPlayUrl(cameraBean);
                }
            }
        });

        cameraAdapter.setOnHistoryClickListener(new CameraAdapter.OnHistoryClickListener() {
            @Override
            public void setOnHistoryClick(int position) {
                //跳转到历史视频列表
                CameraBean cameraBean = cameraBeanList.get(position);
                Intent intent = new Intent(getActivity(), HistoryVideoListActivity.class);
                intent.putExtra(AppKey.KEY_CAMERA, cameraBean);
                startActivity(intent);
            }
        });
    }

    private void showLoadingDialog() {
        // Each call creates a new dialog and keeps only that one in dialogLoading, which is the
        // one hideLoadingDialog dismisses. Because it cannot be cancelled, every path that shows
        // it has to reach a hide call.
        dialogLoading = new DialogLoading(getActivity());
        dialogLoading.setCancelable(false);
        dialogLoading.show();
    }

    private void hideLoadingDialog() {
        // Null before the first show, so hiding before any request does nothing.
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    private void getCameraListByGroupID(final int mode) {
        if (mode == GET_CAMERA_LIST_INIT) {//getCameraListByGroupID调用位置除了onCreateView外，也可能是用户修改筛选信息时调用
            showLoadingDialog();
        }
        // MORE keeps the page the pull-up handler already raised.
        if(mode == GET_CAMERA_LIST_INIT || mode == GET_CAMERA_LIST_REFRESH){
            currentPage =1;
        }

        // Read on every call, so the stored session at request time is used. A missing key falls
        // back to the "" default.
        String account = SharedPreferenceUtils.getData(getActivity(),AppKey.KEY_ACCOUNT,"").toString();
        String loginSession = SharedPreferenceUtils.getData(getActivity(),AppKey.KEY_LOGIN_SESSION,"").toString();

        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", account);
        params.put("LoginSession", loginSession);
        params.put("PageSize", String.valueOf(pageSize));
        // For example, the third pull-up after a fresh load sends CurrPage 4 with PageSize 20.
        params.put("CurrPage", String.valueOf(currentPage));
        params.put("DevName", "");//摄像机名称
        params.put("OrderFlag", orderFlag);//"1"
        params.put("SortFlag", isOrderDesc ? "desc" : "asc");//排序标识
        params.put("OnlineFlag", currentStatus);
        params.put("GroupId", currentGroupID);

        //日志中不输出登录会话
        SimpleArrayMap<String, Object> logParams = new SimpleArrayMap<>(params);
        logParams.remove("LoginSession");
        LogUtils.e(RequestMethod.METHOD_TERMINAL_LIST, logParams.toString());
        WebServiceUtil.callWebService(RequestMethod.METHOD_TERMINAL_LIST, params, new WebServiceUtil.Response() {//摄像机列表获取
            @Override
            public void onSuccess(JSONObject result) {
                // The list is cleared only when a reply arrives, so old rows stay visible during a
                // refresh. MORE keeps them and appends.
                if(mode == GET_CAMERA_LIST_INIT || mode == GET_CAMERA_LIST_REFRESH){
                    cameraBeanList.clear();
                    cameraAdapter.notifyDataSetChanged();
                }
                // Both indicators close before parsing, so they close even when the Result code is
                // a failure.
                hideLoadingDialog();
                cameraListView.onRefreshComplete();
                LogUtils.e(RequestMethod.METHOD_TERMINAL_LIST, String.valueOf(result));
                JSONObject body = result.optJSONObject("Body");
                JSONObject terminalListRes = body.optJSONObject("terminalListRes");//获取返回集合对象
                String resultCode = terminalListRes.optString("Result");//解析返回是否成功标识
                // "0" is the only success code. Any other code goes to the shared error toast and
                // leaves the list as cleared above.
                if ("0".equals(resultCode)) {//如果返回成功编号
                    // Stored for the status popup. optInt gives 0 for a missing count.
                    totalCount = terminalListRes.optInt("TotalCount");
                    onlineCount = terminalListRes.optInt("OnlineCount");
                    offlineCount = terminalListRes.optInt("OfflineCount");
                    try {//1.当返回多个摄像机时
                        // getJSONObject and getJSONArray throw JSONException when the key is
                        // missing or holds another type. They are the only calls in this block
                        // that throw it, so any throw happens before the loop adds rows.
                        JSONObject terminalAll = terminalListRes.getJSONObject("TerminalAll");
                        JSONArray terminal = terminalAll.getJSONArray("Terminal");
                        for (int i = 0; i < terminal.length(); i++) {//解析子元素 "Terminal":{}
                            String cameraID;
                            String cameraName;
                            String onlineFlag;
                            String deviceType;
                            int channelNum;
                            String channelNames = "";
                            JSONObject obj = terminal.optJSONObject(i);
                            cameraID = obj.optString("DevId");
                            cameraName = obj.optString("DevName");
                            onlineFlag = obj.optString("OnlineFlag");
                            deviceType = obj.optString("Type");
                            channelNum = obj.optInt("ChannelNum");
                            // ChannelNames is read only for multi-channel devices. Single-channel
                            // ones keep the empty string.
                            if (channelNum > 1) {
                                channelNames = obj.optString("ChannelNames");
                            }
                            CameraBean cameraBean = new CameraBean();
                            cameraBean.setCameraID(cameraID);
                            cameraBean.setCameraName(cameraName);
                            cameraBean.setDeviceType(deviceType);
                            cameraBean.setChannelNum(channelNum);
                            cameraBean.setChannelNames(channelNames);
                            // Only the exact string "Y" counts as online. Any other or missing
                            // value is offline.
                            cameraBean.setOnlineFlag("Y".equals(onlineFlag));
                            // A device counts as a DVR exactly when it has more than one channel:
                            // ChannelNum 4 gives true, while 1 or a missing value (0) gives false.
                            cameraBean.setDVR(channelNum > 1);
                            cameraBeanList.add(cameraBean);
                        }
                        LogUtils.d("cameraItemBeanList", String.valueOf(cameraBeanList));
                    } catch (JSONException e) {
                        e.printStackTrace();//2.当后台仅返回一条摄像机时，Terminal不是JSONArray而是JSONObject
                        try {
                            // Reached when Terminal is a single object rather than an array. If
                            // TerminalAll itself is missing, this throws again and nothing is
                            // added.
                            JSONObject terminalAll = terminalListRes.getJSONObject("TerminalAll");
                            JSONObject obj = terminalAll.getJSONObject("Terminal");
                            String cameraID;
                            String cameraName;
                            String onlineFlag;
                            String deviceType;
                            int channelNum;
                            String channelNames = "";
                            cameraID = obj.optString("DevId");
                            cameraName = obj.optString("DevName");
                            onlineFlag = obj.optString("OnlineFlag");
                            deviceType = obj.optString("Type");
                            channelNum = obj.optInt("ChannelNum");
                            if (channelNum > 1) {
                                channelNames = obj.optString("ChannelNames");
                            }
                            //将JSON解析的字段封装并添加到数据集合中
                            CameraBean cameraBean = new CameraBean();
                            cameraBean.setCameraID(cameraID);
                            cameraBean.setCameraName(cameraName);
                            cameraBean.setDeviceType(deviceType);
                            cameraBean.setChannelNum(channelNum);
                            cameraBean.setChannelNames(channelNames);
                            cameraBean.setOnlineFlag("Y".equals(onlineFlag));
                            cameraBean.setDVR(channelNum > 1);
                            cameraBeanList.add(cameraBean);
                        } catch (JSONException e1) {
                            // With no readable Terminal the list stays as it was. After INIT or
                            // REFRESH that means empty, which leads to the no-video header below.
                            e1.printStackTrace();
                        }
                    }

                    // Decided on the whole list, not just this page. A MORE reply with no rows
                    // therefore keeps the existing rows and adds no header.
                    if (cameraBeanList.size() > 0) {//当数组中有数据时
                        if (hasAddHeadView) {//如果存在头部，则执行删除头部
                            listView.removeHeaderView(rlNoVideo);
                            hasAddHeadView = false;
                            cameraListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    } else {//当数组中没有数据时
                        if (!hasAddHeadView) {//如果不存在头部，则执行添加头部，只添加一次
                            listView.addHeaderView(rlNoVideo);
                            hasAddHeadView = true;
                            // While the header is shown only pull-down stays enabled, so an empty
                            // list cannot page further. Removing the header restores both
                            // directions.
                            cameraListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }

                    cameraAdapter.notifyDataSetChanged();

                } else {//如果返回失败编号
                    // Sets the page to the number of full or partial pages held. For example, 45
                    // rows give (45+19)/20 = 3 and 40 rows give 2. A list cleared above gives 0,
                    // so the next pull-up asks for page 1.
                    currentPage = (cameraBeanList.size() + pageSize - 1) / pageSize;//页码退回到已显示的页数
                    ToastUtils.showRequestErrorToast(getActivity(), resultCode);//不成功统一处理
                }
            }

            @Override
            public void onError(Exception e) {
                hideLoadingDialog();
                cameraListView.onRefreshComplete();
                // A network error does not clear the list, so this rollback counts the rows still
                // shown.
                currentPage = (cameraBeanList.size() + pageSize - 1) / pageSize;//页码退回到已显示的页数
                ToastUtils.showToast(getActivity(), R.string.app_network_error);
            }
        });
    }

    //获取摄像机播放地址，成功后跳转实时播放界面
    private void getPlayUrl(final CameraBean cameraBean) {
        // Shown for every play request. Both callbacks hide it.
        showLoadingDialog();

        String account = SharedPreferenceUtils.getData(getActivity(),AppKey.KEY_ACCOUNT,"").toString();
        String loginSession = SharedPreferenceUtils.getData(getActivity(),AppKey.KEY_LOGIN_SESSION,"").toString();
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", account);
        params.put("LoginSession", loginSession);
        // DevId and DevType come from the parsed list row.
        params.put("DevId", cameraBean.getCameraID());
        params.put("DevType", cameraBean.getDeviceType());//摄像机型号

        //日志中不输出登录会话
        SimpleArrayMap<String, Object> logParams = new SimpleArrayMap<>(params);
        logParams.remove("LoginSession");
        LogUtils.e(RequestMethod.METHOD_GET_PLAY_URL, logParams.toString());
        WebServiceUtil.callWebService(RequestMethod.METHOD_GET_PLAY_URL, params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                hideLoadingDialog();
                LogUtils.e(RequestMethod.METHOD_GET_PLAY_URL, String.valueOf(result));
                JSONObject body = result.optJSONObject("Body");
                JSONObject getPlayUrlRes = body.optJSONObject("getPlayUrlRes");
                String resultCode = getPlayUrlRes.optString("Result");
                if ("0".equals(resultCode)) {
                    //如果成功
                    hideLoadingDialog();
                    String playUrl = getPlayUrlRes.optString("RelayPlayUrl");
                    // With an empty RelayPlayUrl the success reply only closes the dialog, with no
                    // navigation and no toast.
                    if (!AppUtils.isEmpty(playUrl)) {
                        // Stores the URL on the bean passed in, which for an item tap is the
                        // object held in cameraBeanList, before it goes into the intent.
                        cameraBean.setPlayUrl(playUrl);//将获取的当前播放地址封装在cameraBean中
                        //跳转播放界面
                        Intent intent = new Intent(getActivity(), RealTimePlayActivity.class);
                        intent.putExtra(AppKey.KEY_CAMERA, cameraBean);
                        getActivity().startActivity(intent);
                    }

                } else {
                    // Any Result other than "0" goes to the shared error toast, with the code
                    // passed along.
                    ToastUtils.showRequestErrorToast(getActivity(), resultCode);
                }
            }

            @Override
            public void onError(Exception e) {
                hideLoadingDialog();
                // Network failures show a fixed message and leave the camera list untouched.
                ToastUtils.showToast(getActivity(), R.string.app_network_error);
            }
        });
    }
}
