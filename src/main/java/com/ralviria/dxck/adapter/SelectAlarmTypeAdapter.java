/*
 * Shows AlarmTypeBean entries as rows of type names. Entries whose isSelect flag is set get the
 * theme color and the rest get black. Taps are only reported by position to the registered
 * OnItemClickListener. The adapter never changes selection flags itself, so whoever handles the
 * tap must update the beans and refresh the list for the color change to appear.
 */
package com.ralviria.dxck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.R;
import com.ralviria.dxck.bean.AlarmTypeBean;

import java.util.List;

public class SelectAlarmTypeAdapter extends BaseAdapter {

    private OnItemClickListener onItemClickListener;

    private Context context;

    private List<AlarmTypeBean> alarmTypeBeanList;

    public SelectAlarmTypeAdapter(Context context, List<AlarmTypeBean> alarmTypeBeanList){
        this.context = context;
        this.alarmTypeBeanList = alarmTypeBeanList;
    }

    @Override
    public int getCount() {
        return alarmTypeBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmTypeBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        SelectAlarmTypeAdapter.ViewHolder viewHolder ;
        // Without a recycled row, the layout is inflated and its views cached in a ViewHolder tag.
        // Otherwise the cached holder is reused, avoiding repeated findViewById calls.
        if (convertView == null) {
            viewHolder = new SelectAlarmTypeAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_popup_alarm_type,null);
            viewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            viewHolder.tvAlarmTypeName = (TextView) convertView.findViewById(R.id.tv_alarm_type);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectAlarmTypeAdapter.ViewHolder) convertView.getTag();
        }

        AlarmTypeBean alarmTypeBean = alarmTypeBeanList.get(position);
        viewHolder.tvAlarmTypeName.setText(alarmTypeBean.getAlarmTypeName());
        // The color is set in both branches because a recycled row may still carry the previous
        // item's color.
        if (alarmTypeBean.isSelect()){
            viewHolder.tvAlarmTypeName.setTextColor(context.getResources().getColor(R.color.theme_color));
        } else {
            viewHolder.tvAlarmTypeName.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Replaced on each bind so the reported position matches the item now shown. Taps are
        // ignored while no listener is set.
        viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.setOnItemClick(position);
                }
            }
        });

        return convertView;
    }

    public interface OnItemClickListener {
        void setOnItemClick(int position);
    }

    /**
     * Can be called at any time, since the field is read only when a tap happens, not when the row
     * is bound.
     */
    public void setOnItemClickListener (SelectAlarmTypeAdapter.OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    static class ViewHolder{
        RelativeLayout rlItem;
        TextView tvAlarmTypeName;
    }
}
