/*
 * Lists history recordings grouped by integer key, one row per entry of keyList, with the label
 * being the key followed by 点. Each group's beans from allHistoryVideoMap fill one or two nested
 * HXGridViews backed by new HistoryVideoItemAdapter instances. Groups larger than MAX_COUNT show
 * their first four items in the top grid and the rest in a bottom grid. The bottom grid is visible
 * only while expandList holds true for that row. Tapping the expand area flips that flag and
 * rebinds every row.
 */
package com.ralviria.dxck.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.R;
import com.ralviria.dxck.bean.CameraBean;
import com.ralviria.dxck.bean.HistoryVideoBean;
import com.ralviria.dxck.view.HXGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryVideoAdapter extends BaseAdapter {
    private Activity context;
    /**
     * Groups of recordings by key; every key in keyList must map to a non-null list, since getView
     * calls size() on it.
     */
    private Map<Integer, List<HistoryVideoBean>> allHistoryVideoMap;
    /**
     * Defines row order; expandList is indexed by the same positions, so both lists must stay the
     * same length.
     */
    private List<Integer> keyList;
    private List<Boolean> expandList;
    private CameraBean cameraBean;
    /**
     * Static and not final, so the value is shared by all instances of this adapter.
     */
    private static int MAX_COUNT = 4;

    public HistoryVideoAdapter(Activity context, Map<Integer, List<HistoryVideoBean>> allHistoryVideoMap,
                               List<Integer> keyList, List<Boolean> expandList, CameraBean cameraBean) {
        this.context = context;
        this.allHistoryVideoMap = allHistoryVideoMap;
        this.keyList = keyList;
        this.expandList = expandList;
        this.cameraBean = cameraBean;
    }

    @Override
    public int getCount() {
        return keyList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole group list for the row, not a single HistoryVideoBean.
        return allHistoryVideoMap.get(keyList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_item_history, null);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.topGridView = (HXGridView) convertView.findViewById(R.id.grid_top);
            viewHolder.bottomGridView = (HXGridView) convertView.findViewById(R.id.grid_bottom);
            viewHolder.rlExpand = (RelativeLayout) convertView.findViewById(R.id.rl_expand);
            viewHolder.btnExpand = (ImageButton) convertView.findViewById(R.id.btn_expand);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A key of 9 displays as "9点".
        viewHolder.tvTime.setText(String.valueOf(keyList.get(position)) + "点");
        final List<HistoryVideoBean> allList = allHistoryVideoMap.get(keyList.get(position));
        List<HistoryVideoBean> topList = new ArrayList<>();
        List<HistoryVideoBean> bottomList = new ArrayList<>();
        // With 6 beans, the top grid gets indices 0 to 3 and the bottom grid gets 4 and 5; with 4
        // or fewer, everything goes to the top grid and the expand area is hidden.
        if (allList.size() > MAX_COUNT) {
            // The arrow image and the bottom grid's visibility both follow this row's expandList
            // flag.
            if (!expandList.get(position)) {
                viewHolder.btnExpand.setBackgroundResource(R.mipmap.icon_item_arrow_down);
                viewHolder.bottomGridView.setVisibility(View.GONE);
            } else {
                viewHolder.btnExpand.setBackgroundResource(R.mipmap.icon_item_arrow_up);
                viewHolder.bottomGridView.setVisibility(View.VISIBLE);
            }
            viewHolder.topGridView.setVisibility(View.VISIBLE);
            viewHolder.rlExpand.setVisibility(View.VISIBLE);
            for (int i = 0; i < MAX_COUNT; i++) {
                topList.add(allList.get(i));
            }
            for (int i = MAX_COUNT; i < allList.size(); i++) {
                bottomList.add(allList.get(i));
            }
            // Fresh adapters are made on every bind, so a recycled row's grids always show the
            // current group.
            HistoryVideoItemAdapter topAdapter = new HistoryVideoItemAdapter(context, topList, cameraBean);
            viewHolder.topGridView.setAdapter(topAdapter);
            HistoryVideoItemAdapter bottomAdapter = new HistoryVideoItemAdapter(context, bottomList, cameraBean);
            viewHolder.bottomGridView.setAdapter(bottomAdapter);
        } else {
            viewHolder.topGridView.setVisibility(View.VISIBLE);
            viewHolder.bottomGridView.setVisibility(View.GONE);
            // INVISIBLE keeps the expand area's layout space, unlike GONE, while hiding it and
            // blocking its clicks.
            viewHolder.rlExpand.setVisibility(View.INVISIBLE);
            // The top grid's adapter receives the group's list object itself, not a copy.
            topList = allList;
            HistoryVideoItemAdapter topAdapter = new HistoryVideoItemAdapter(context, topList, cameraBean);
            viewHolder.topGridView.setAdapter(topAdapter);
        }
        // Toggles this row's expanded flag, then notifyDataSetChanged rebinds all rows so the
        // arrow and bottom grid reflect the new state.
        viewHolder.rlExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expandList.get(position)) {
                    expandList.set(position, true);
                } else {
                    expandList.set(position, false);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tvTime;
        HXGridView topGridView;
        HXGridView bottomGridView;
        RelativeLayout rlExpand;
        ImageButton btnExpand;

    }

}
