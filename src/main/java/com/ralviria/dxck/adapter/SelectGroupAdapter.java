/*
 * Shows TreeNodeBean entries as rows with the node name and its subCount value. Selected nodes are
 * colored with the theme color and the others black. Taps are forwarded as a position to the
 * registered OnItemClickListener. The adapter holds the caller's list by reference, so changes to
 * the nodes appear after the list is refreshed.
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
import com.ralviria.dxck.bean.TreeNodeBean;

import java.util.List;

public class SelectGroupAdapter extends BaseAdapter {

    private OnItemClickListener onItemClickListener;

    private Context context;

    private List<TreeNodeBean> treeNodeBeanList;

    public SelectGroupAdapter(Context context, List<TreeNodeBean> treeNodeBeanList){
        this.context = context;
        this.treeNodeBeanList = treeNodeBeanList;
    }

    @Override
    public int getCount() {
        return treeNodeBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return treeNodeBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder ;
        // A fresh row is inflated and its three text and layout views cached in a ViewHolder tag.
        // A recycled row takes the holder from its tag instead.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_popup_group,null);
            viewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            viewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            viewHolder.tvSubCount = (TextView) convertView.findViewById(R.id.tv_sub_count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TreeNodeBean treeNodeBean = treeNodeBeanList.get(position);
        viewHolder.tvGroupName.setText(treeNodeBean.getNodeName());
        // Both branches set a color because recycled rows keep whatever color the previous item
        // left.
        if (treeNodeBean.isSelect()){
            viewHolder.tvGroupName.setTextColor(context.getResources().getColor(R.color.theme_color));
        } else {
            viewHolder.tvGroupName.setTextColor(context.getResources().getColor(R.color.black));
        }
        // String.valueOf turns the count into text, because a bare int passed to setText would be
        // read as a string resource id.
        viewHolder.tvSubCount.setText(String.valueOf(treeNodeBean.getSubCount()));

        // Rebound on each call so a recycled row reports its current position. Nothing happens on
        // tap until a listener is registered.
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

    public void setOnItemClickListener (OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    static class ViewHolder{
        RelativeLayout rlItem;
        TextView tvGroupName;
        TextView tvSubCount;
    }
}
