/*
 * RecyclerView adapter that shows a list of CityBean names. A selected city marks its row as
 * selected and uses white text, and other cities use a gray text color. Each ViewHolder installs
 * its click listener once and reports the position saved at its last bind to the single
 * OnItemClickListener set through setOnItemListener.
 */
package com.ralviria.dxck.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.R;
import com.ralviria.dxck.bean.CityBean;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {

    /**
     * Kept by reference; selection flags live on the beans, so changing them requires a notify
     * call to redraw.
     */
    List<CityBean> cityBeanList;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public CityAdapter(Context context, List<CityBean> cityBeanList) {
        this.cityBeanList = cityBeanList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the item take layout params from
        // the RecyclerView, which attaches it itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_item_city, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Saved so onClick can report it; it only changes on a rebind, so an item moved without
        // rebinding reports its old position.
        holder.position = position;
        holder.setIsRecyclable(true);
        CityBean cityBean = cityBeanList.get(position);
        final String cityName = cityBean.getCityName();
        final boolean select = cityBean.isSelect();
        // Sets the selected state on rlItem so its state-dependent drawables reflect the bean.
        holder.rlItem.setSelected(select);
        holder.tvCityName.setText(cityName);

        // Both branches set a color because a reused holder keeps the last city's color.
        if (select) {
            holder.tvCityName.setTextColor(Color.WHITE);
        } else {
            holder.tvCityName.setTextColor(Color.parseColor("#FF676767"));
        }
    }

    @Override
    public int getItemCount() {
        return cityBeanList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rlItemView;
        RelativeLayout rlItem;
        TextView tvCityName;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            rlItemView = (RelativeLayout) itemView.findViewById(R.id.rl_item_view);
            rlItem = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            tvCityName = (TextView) itemView.findViewById(R.id.tv_city_name);
            // Attached once per holder rather than per bind, which is why onClick depends on the
            // stored position field.
            rlItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.setOnItemClick(position);
            }
        }
    }

    public void setOnItemListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void setOnItemClick(int position);
    }

}
