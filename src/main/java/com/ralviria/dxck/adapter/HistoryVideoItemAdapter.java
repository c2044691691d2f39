/*
 * Binds HistoryVideoBean items to grid cells that show each recording's start time as hours,
 * minutes and seconds, and opens HistoryVideoPlayActivity with the tapped bean when a cell is
 * clicked. The list and Activity come from the constructor and are kept by reference. getView
 * reuses recycled cells through a ViewHolder stored in the view's tag.
 */
package com.ralviria.dxck.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.R;
import com.ralviria.dxck.bean.CameraBean;
import com.ralviria.dxck.bean.HistoryVideoBean;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.ui.activity.HistoryVideoPlayActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryVideoItemAdapter extends BaseAdapter {

    private List<HistoryVideoBean> historyVideoBeanList;

    private Activity context;

    /**
     * Output pattern for cell labels: getTime parses with the full date-time pattern below and
     * then re-formats with this one.
     */
    private SimpleDateFormat dateFormatHHmmss = new SimpleDateFormat("HH:mm:ss");

    private SimpleDateFormat dateFormatyyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private CameraBean cameraBean;

    public HistoryVideoItemAdapter(Activity context, List<HistoryVideoBean> historyVideoBeanList, CameraBean cameraBean){
        this.context = context;
        this.historyVideoBeanList = historyVideoBeanList;
        this.cameraBean = cameraBean;
    }

    @Override
    public int getCount() {
        return historyVideoBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return historyVideoBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain list positions, so an item's id changes when items before it are inserted
        // or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null convertView means no recycled cell is available, so the layout is inflated once
        // and its child views are cached in a ViewHolder set as the tag. A recycled cell reuses
        // that holder and skips the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_history_video_grid_item,null);
            viewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            viewHolder.captureImage = (ImageView) convertView.findViewById(R.id.iv_capture);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HistoryVideoBean historyVideoBean = historyVideoBeanList.get(position);
        viewHolder.tvTime.setText(getTime(historyVideoBean.getStartTime()));
        // The listener is replaced on every bind, so a recycled cell launches the item at its
        // current position. The bean is read from the list when the click happens, not when the
        // cell is bound.
        viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HistoryVideoPlayActivity.class);
                // The bean is passed as a Serializable extra, so HistoryVideoBean must implement
                // Serializable.
                intent.putExtra(AppKey.KEY_HISTORY_VIDEO, historyVideoBeanList.get(position));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Turns a yyyy-MM-dd HH:mm:ss string into HH:mm:ss, so an input ending in 08:05:30 yields
     * 08:05:30. On a ParseException the stack trace is printed and the empty initial value is
     * returned, leaving the cell's time blank.
     */
    private String getTime(String time){
        String newTime = "";
        try {
            Date date = dateFormatyyyyMMddHHmmss.parse(time);
            newTime = dateFormatHHmmss.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newTime;
    }

    static class ViewHolder{
        RelativeLayout rlItem;
        ImageView captureImage;
        TextView tvTime;
    }
}
