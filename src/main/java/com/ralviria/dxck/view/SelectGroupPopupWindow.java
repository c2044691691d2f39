/*
 * Shows a full-screen popup for browsing a tree of groups one level at a time. Each level is
 * fetched from the web service with the stored account and login session, then parsed into
 * TreeNodeBean rows. The row list is shared with the adapter. groupIDList works as a stack of the
 * groups the user has entered. Tapping a row that has subgroups pushes it and loads its children,
 * tapping the current-group header pops the stack and reloads, and tapping the select-all header
 * reports the top of the stack or a built all-devices group. Tapping a leaf row only reports it
 * and marks it.
 */
package com.ralviria.dxck.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.util.SimpleArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.R;
import com.ralviria.dxck.adapter.SelectGroupAdapter;
import com.ralviria.dxck.bean.GroupBean;
import com.ralviria.dxck.bean.TreeNodeBean;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.constant.RequestMethod;
import com.ralviria.dxck.util.AppUtils;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.util.ToastUtils;
import com.ralviria.dxck.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectGroupPopupWindow extends PopupWindow {

    private RelativeLayout rlGroupName;
    private TextView tvCurrentGroupName;

    private RelativeLayout rlSelectAll;
    private TextView tvSelectAll;

    private ListView listView;
    private View headView;

    /**
     * Rows of the level on screen. The adapter holds this same list object, so it is cleared and
     * refilled in place and never replaced.
     */
    private List<TreeNodeBean> treeNodeBeanList = new ArrayList<>();
    /**
     * Stack of entered groups. The last element is the deepest level, and an empty list means the
     * top level.
     */
    private List<GroupBean> groupIDList;
    /**
     * GroupId sent by the first query, and set again by the back tap. An empty value also leaves
     * the header non-clickable once a successful reply is parsed.
     */
    private String lastGroupID = "";
    private String lastGroupName = "所有设备";

    public OnSelectListener onSelectListener;
    private SelectGroupAdapter selectGroupAdapter;
    private Activity activity;
    private GroupBean rootGroupBean;

    public SelectGroupPopupWindow(Activity context, OnSelectListener onSelectListener) {
        super(context);
        this.activity = context;
        this.onSelectListener = onSelectListener;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View contentView = inflater.inflate(R.layout.popup_window_select_group, null);
        this.setContentView(contentView);
        //设置输入法弹出影响popup窗口布局（输入法不遮挡在popupwindow后面）
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置宽度,这里设置的是全屏宽度
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // 设置高度，这里设置的是全屏高度
        this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
        // 这里如果不设置，是获取不到PopupWindow里面的焦点的，以至于不会响应其点击事件
        this.setFocusable(true);
        // Together with the transparent background, this lets touches outside the content reach
        // the popup's outside-touch handling.
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);

        listView = (ListView) contentView.findViewById(R.id.group_list_view);

        //初始化头部控件
        headView = LayoutInflater.from(context).inflate(R.layout.view_group_head, null);
        rlGroupName = (RelativeLayout) headView.findViewById(R.id.rl_group_name);
        tvCurrentGroupName = (TextView) headView.findViewById(R.id.tv_current_group_name);
        rlSelectAll = (RelativeLayout) headView.findViewById(R.id.rl_select_all);
        tvSelectAll = (TextView) headView.findViewById(R.id.tv_select_all);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headView);

        //设置listview
        selectGroupAdapter = new SelectGroupAdapter(context, treeNodeBeanList);
        listView.setAdapter(selectGroupAdapter);

        //初始化核心逻辑
        groupIDList = new ArrayList<>();
        // groupIDList must exist before initListener, because all three handlers read it.
        initListener(context);

        LogUtils.e("groupIDList", String.valueOf(groupIDList));
        // The request finishes asynchronously, so the list is empty until onSuccess fills it.
        getTreeNode(context, lastGroupID, lastGroupName);
    }

    /**
     * On API 24 this uses the same placement as the other popups: y is the anchor's bottom plus
     * yoff, and x is xoff from the window edge.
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

    private void initListener(final Activity context) {

        rlSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the deepest entered group through onSelectGroup. At the top level it
                // reports an all-devices group with empty IDs and a sub count of 0 instead.
                if (groupIDList.size() >= 1) {
                    if (onSelectListener != null) {
                        onSelectListener.onSelectGroup(groupIDList.get(groupIDList.size() - 1));
                    }
                } else {
                    GroupBean groupBean = new GroupBean();
                    groupBean.setSubCount(0);
                    groupBean.setGroupName("所有设备");
                    groupBean.setGroupID("");
                    groupBean.setID("");
                    if (onSelectListener != null) {
                        onSelectListener.onSelectGroup(groupBean);
                    }
                }
            }
        });

        rlGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back step, which is ignored when the stack is empty. Example with stack [A, B]:
                // the header shows A's name, onSelect(A) fires, lastGroupID becomes B's GroupID,
                // the stack becomes [A], and that ID is fetched. With stack [A]: the header row is
                // hidden, the texts reset to all devices, and A's GroupID is fetched after the
                // pop.
                if (groupIDList.size() > 0) {
                    if (groupIDList.size() <= 1) {
                        rlGroupName.setVisibility(View.GONE);
                    }
                    // Read before the remove below, because the remove drops this entry.
                    lastGroupID = groupIDList.get(groupIDList.size() - 1).getGroupID();
                    if (groupIDList.size() >= 2) {
                        tvCurrentGroupName.setText(groupIDList.get(groupIDList.size() - 2).getGroupName());
                        tvSelectAll.setText("全部" + groupIDList.get(groupIDList.size() - 2).getGroupName());
                        if (onSelectListener != null) {
                            onSelectListener.onSelect(groupIDList.get(groupIDList.size() - 2));
                        }
                    } else {
                        tvCurrentGroupName.setText("所有设备");
                        tvSelectAll.setText("所有设备");
                    }
                    groupIDList.remove(groupIDList.size() - 1);
                    for (GroupBean groupBean : groupIDList) {
                        LogUtils.e("groupIDList", groupBean.toString());
                    }
                    getTreeNode(context, lastGroupID, lastGroupName);
                }
            }
        });

        selectGroupAdapter.setOnItemClickListener(new SelectGroupAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClick(int position) {
                // Any row tap shows the current-group header row, including a tap on a leaf.
                rlGroupName.setVisibility(View.VISIBLE);
                TreeNodeBean treeNodeBean = treeNodeBeanList.get(position);
                // A positive subCount means the node has subgroups. The node is pushed, reported
                // through onSelect, and its children are fetched by its node ID. Back steps, by
                // contrast, fetch by the popped entry's GroupID.
                if (treeNodeBean.getSubCount() > 0) {
                    GroupBean groupBean = new GroupBean();
                    groupBean.setID(treeNodeBean.getNodeID());
                    groupBean.setGroupID(treeNodeBean.getGroupID());
                    groupBean.setGroupName(treeNodeBean.getNodeName());
                    groupBean.setSubCount(treeNodeBean.getSubCount());
                    groupIDList.add(groupBean);
                    tvCurrentGroupName.setText(groupBean.getGroupName());
                    tvSelectAll.setText("全部" + groupBean.getGroupName());
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(groupBean);
                    }
                    for (GroupBean bean : groupIDList) {
                        LogUtils.e("groupIDList", bean.toString());
                    }
                    getTreeNode(context, treeNodeBean.getNodeID(), treeNodeBean.getNodeName());
                } else {
                    // Leaf node: it is reported but not pushed, so the level shown and the stack
                    // stay as they were.
                    GroupBean groupBean = new GroupBean();
                    groupBean.setID(treeNodeBean.getNodeID());
                    groupBean.setGroupID(treeNodeBean.getGroupID());
                    groupBean.setGroupName(treeNodeBean.getNodeName());
                    groupBean.setSubCount(treeNodeBean.getSubCount());
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(groupBean);
                        // Clears every row's mark and then sets the tapped one, leaving it as the
                        // only marked row. This runs only when a listener is set.
                        for (int i = 0; i < treeNodeBeanList.size(); i++) {
                            TreeNodeBean bean = treeNodeBeanList.get(i);
                            bean.setSelect(false);
                            if (position == i) {
                                bean.setSelect(true);
                            }
                            treeNodeBeanList.set(i, bean);
                        }
                        selectGroupAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Builds the query from the account and session in shared preferences, each defaulting to an
     * empty string, plus the given groupID. The reply replaces treeNodeBeanList and sets whether
     * the header is clickable.
     */
    private void getTreeNode(final Activity context, final String groupID, String groupName) {
        String account = SharedPreferenceUtils.getData(context, AppKey.KEY_ACCOUNT, "").toString();
        String sessionId = SharedPreferenceUtils.getData(context, AppKey.KEY_LOGIN_SESSION, "").toString();
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", account);
        params.put("LoginSession", sessionId);
        params.put("GroupId", groupID);
        LogUtils.e(RequestMethod.METHOD_QUERY_AREA_GROUP_AND_TERMINAL, "Account=" + account + ", GroupId=" + groupID);
        WebServiceUtil.callWebService(RequestMethod.METHOD_QUERY_AREA_GROUP_AND_TERMINAL, params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject obj) {
                // Cleared before the reply is checked. After a failed result code the list
                // therefore stays empty instead of still showing the previous level.
                treeNodeBeanList.clear();
                selectGroupAdapter.notifyDataSetChanged();
                LogUtils.e(RequestMethod.METHOD_QUERY_AREA_GROUP_AND_TERMINAL, String.valueOf(obj));
                // A reply without Body or the queryAreaGroupAndTerminalRes object counts as a
                // failed request.
                JSONObject body = obj.optJSONObject("Body");
                // Each level is null-checked, so a missing Body or response object yields an empty
                // retCode, which takes the error branch.
                JSONObject respObj = body == null ? null : body.optJSONObject("queryAreaGroupAndTerminalRes");
                String retCode = respObj == null ? "" : respObj.optString("Result");
                if ("0".equals(retCode)) {
                    try {
                        // getJSONArray throws JSONException when Device is a single object instead
                        // of an array, and that sends control to the catch below. If DeviceAll is
                        // missing, both attempts throw and the list stays empty.
                        JSONArray arrayObj = respObj.getJSONObject("DeviceAll").getJSONArray("Device");
                        for (int i = 0; i < arrayObj.length(); i++) {
                            JSONObject temp = arrayObj.optJSONObject(i);
                            String nodeID = temp.optString("Id");
                            String nodeName = temp.optString("Name");
                            String newGroupID = temp.optString("GroupId");
                            String nodeType = temp.optString("NodeType");
                            // optInt returns 0 when the field is missing, so such a node is
                            // handled as a leaf when tapped.
                            int subCount = temp.optInt("SubMasterGroupNum");
                            TreeNodeBean treeNodeBean = new TreeNodeBean();
                            treeNodeBean.setNodeID(nodeID);
                            treeNodeBean.setNodeName(nodeName);
                            treeNodeBean.setGroupID(newGroupID);
                            treeNodeBean.setNodeType(nodeType);
                            treeNodeBean.setSubCount(subCount);
                            treeNodeBeanList.add(treeNodeBean);
                        }
                        LogUtils.d("treeNodeBeanList", String.valueOf(treeNodeBeanList));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // "Device" 只有一个节点时返回的是对象而不是数组
                        try {
                            JSONObject temp = respObj.getJSONObject("DeviceAll").getJSONObject("Device");
                            String nodeID = temp.optString("Id");
                            String nodeName = temp.optString("Name");
                            String newGroupID = temp.optString("GroupId");
                            String nodeType = temp.optString("NodeType");
                            int subCount = temp.optInt("SubMasterGroupNum");
                            TreeNodeBean treeNodeBean = new TreeNodeBean();
                            treeNodeBean.setNodeID(nodeID);
                            treeNodeBean.setNodeName(nodeName);
                            treeNodeBean.setGroupID(newGroupID);
                            treeNodeBean.setNodeType(nodeType);
                            treeNodeBean.setSubCount(subCount);
                            treeNodeBeanList.add(treeNodeBean);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // The header is clickable only for a non-empty groupID, as judged by
                    // AppUtils.isEmpty.
                    if (AppUtils.isEmpty(groupID)) {
                        headView.setClickable(false);
                    } else {
                        headView.setClickable(true);
                    }
                    selectGroupAdapter.notifyDataSetChanged();
                } else {
                    // Any Result other than "0", including the empty string from a malformed
                    // reply, is shown as a request error toast.
                    ToastUtils.showRequestErrorToast(context, retCode);
                }
            }

            @Override
            public void onError(Exception ex) {
                // On a call failure the list was not cleared, so the previous level's rows stay on
                // screen.
                ToastUtils.showToast(context, R.string.app_network_error);
            }
        });
    }

    /**
     * onSelect fires on descending into a group, on stepping back to a parent, and on leaf taps.
     * onSelectGroup fires only from the select-all header.
     */
    public interface OnSelectListener {

        void onSelect(GroupBean groupBean);

        void onSelectGroup(GroupBean groupBean);
    }
}
