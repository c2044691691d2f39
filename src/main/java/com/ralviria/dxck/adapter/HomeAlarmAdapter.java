/*
 * Binds AlarmBean records to list rows. Each row shows the camera name, the alarm type as text and
 * icon, the alarm time to the minute, a thumbnail loaded by Glide, and a read or unread label. The
 * constructor resolves the alarm-type string resources once into alarmTypeList, and
 * setImageByTypeStr matches each bean's type text against that list to pick the icon at the same
 * index. Row taps are not acted on here but forwarded as a position to the listener set through
 * setOnItemClickListener.
 */
package com.ralviria.dxck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralviria.dxck.R;
import com.ralviria.dxck.bean.AlarmBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeAlarmAdapter extends BaseAdapter {

    /**
     * Order matters: each entry lines up by index with alarmTypeIconArr, and the resolved strings
     * are what each bean's alarm type text is compared against.
     */
    private int[] alarmTypeIdArr = {
            R.string.alarm_center_all_alarm,
            R.string.alarm_unidirectional_invasion,
            R.string.alarm_bidirectional_invasion,
            R.string.alarm_enter_restricted_area,
            R.string.alarm_leave_restricted_area,
            R.string.alarm_good_move,
            R.string.alarm_person_left,
            R.string.alarm_good_left,
            R.string.alarm_vehicle_identification,

    };

    /**
     * Read in parallel with alarmTypeIdArr by index, so both arrays must keep the same length and
     * order. Entry 0 pairs with the all-alarm string and is also used when no type text matches.
     */
    private int[] alarmTypeIconArr = {
            R.mipmap.icon_alarm_unidirectional_invasion_mini,
            R.mipmap.icon_alarm_unidirectional_invasion_mini,
            R.mipmap.icon_alarm_bidirectional_invasion_mini,
            R.mipmap.icon_alarm_enter_restricted_area_mini,
            R.mipmap.icon_alarm_leave_restricted_area_mini,
            R.mipmap.icon_alarm_good_move_mini,
            R.mipmap.icon_alarm_person_left_mini,
            R.mipmap.icon_alarm_good_left_mini,
            R.mipmap.icon_alarm_vehicle_identification_mini
    };

    private Context context;

    private List<AlarmBean> alarmBeanList;

    /**
     * Localized text for alarmTypeIdArr, filled in the constructor in the same order. Because the
     * strings come from the Context, matching depends on the locale's resources.
     */
    private List<String> alarmTypeList;

    private OnItemClickListener onItemClickListener;

    private SimpleDateFormat dateFormatyyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private SimpleDateFormat dateFormatyyyyMMddHHmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * The Context is needed right away to resolve every type string, so it must not be null here.
     */
    public HomeAlarmAdapter(Context context, List<AlarmBean> alarmBeanList){
        this.context = context;
        this.alarmBeanList = alarmBeanList;
        alarmTypeList = new ArrayList<>();
        for (int i = 0; i < alarmTypeIdArr.length; i++){
            alarmTypeList.add(context.getString(alarmTypeIdArr[i]));
        }
    }

    @Override
    public int getCount() {
        return alarmBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return alarmBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder ;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_home_alarm_list,null);
            viewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            viewHolder.ivAlarmIcon = (ImageView) convertView.findViewById(R.id.iv_alarm_icon);
            viewHolder.tvCameraName = (TextView) convertView.findViewById(R.id.tv_camera_name);
            viewHolder.ivAlarmType = (ImageView) convertView.findViewById(R.id.iv_alarm_type);
            viewHolder.tvAlarmType = (TextView) convertView.findViewById(R.id.tv_alarm_type);
            viewHolder.tvAlarmTime = (TextView) convertView.findViewById(R.id.tv_alarm_time);
            viewHolder.tvReadStatus = (TextView) convertView.findViewById(R.id.tv_read_status);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AlarmBean alarmBean = alarmBeanList.get(position);
        viewHolder.tvCameraName.setText(alarmBean.getCameraName());
        viewHolder.tvAlarmType.setText(alarmBean.getAlarmType());
        viewHolder.tvAlarmTime.setText(getTime(alarmBean.getAlarmTime()));

        setImageByTypeStr(viewHolder.ivAlarmType, alarmBean.getAlarmType());

        // The default alarm icon shows while loading and when the load fails.
        // DiskCacheStrategy.SOURCE keeps the downloaded original in the disk cache rather than the
        // resized result.
        Glide.with(context).load(alarmBean.getAlarmPicUrl()).asBitmap().placeholder(R.mipmap.icon_alarm_default)
                .error(R.mipmap.icon_alarm_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(viewHolder.ivAlarmIcon);

        // Both colors and the label are set in each branch because a recycled row still carries
        // the previous item's styling. Unread rows use the theme color and read rows use black.
        if (!alarmBean.isRead()){
            viewHolder.tvCameraName.setTextColor(context.getResources().getColor(R.color.theme_color));
            viewHolder.tvReadStatus.setTextColor(context.getResources().getColor(R.color.theme_color));
            viewHolder.tvReadStatus.setText("(未读)");
        } else {
            viewHolder.tvCameraName.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.tvReadStatus.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.tvReadStatus.setText("(已读)");
        }

        // Set again on every bind so a recycled row reports its current position. With no listener
        // registered, taps do nothing.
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

    /**
     * Linear search for the first alarmTypeList entry equal to the type text, whose index selects
     * the icon. Text matching no entry leaves index 0, so an unknown type shows the first icon.
     * For example, the text of alarm_bidirectional_invasion matches at index 2, which sets the
     * bidirectional invasion icon as the background.
     */
    private void setImageByTypeStr(ImageView imageView, String typeString){
        int index = 0;
        for (int i = 0; i < alarmTypeList.size(); i++){
            if (typeString.equals(alarmTypeList.get(i))){
                index = i;
                break;
            }
        }
        imageView.setBackgroundResource(alarmTypeIconArr[index]);
    }


    /**
     * Drops the seconds, so a value ending in 14:07:59 becomes the same date ending in 14:07.
     * Unparseable input prints the stack trace and returns an empty string.
     */
    private String getTime(String dateStr){
        String s = "";
        try {
            Date date = dateFormatyyyyMMddHHmmss.parse(dateStr);
            s = dateFormatyyyyMMddHHmm.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    static class ViewHolder{
        RelativeLayout rlItem;
        ImageView ivAlarmIcon;
        TextView tvCameraName;
        ImageView ivAlarmType;
        TextView tvAlarmType;
        TextView tvAlarmTime;
        TextView tvReadStatus;
    }
}
