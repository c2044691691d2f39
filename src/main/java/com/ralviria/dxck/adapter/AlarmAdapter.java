/*
 * Turns a list of AlarmBean into list rows that show camera name, alarm type text, a clock time, a
 * type icon and a remotely loaded picture. The constructor resolves the type-name resources into
 * alarmTypeList. getView then matches each bean's type text against that list to pick an icon from
 * the parallel alarmTypeIconArr. Rows are recycled through a ViewHolder kept as the view tag, and
 * a tap on a row reports its position to an optional OnItemClickListener.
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

public class AlarmAdapter extends BaseAdapter {

    private Context context;
    private List<AlarmBean> alarmBeanList;
    /**
     * Resource ids of the alarm type names; entry i pairs with alarmTypeIconArr[i], so both arrays
     * must keep the same length and order.
     */
    private int[] alarmTypeIdArr = new int[]{
            R.string.alarm_center_all_alarm, R.string.alarm_unidirectional_invasion,
            R.string.alarm_bidirectional_invasion, R.string.alarm_enter_restricted_area,
            R.string.alarm_leave_restricted_area, R.string.alarm_good_move,
            R.string.alarm_person_left, R.string.alarm_good_left,
            R.string.alarm_vehicle_identification};
    /**
     * Localized text of alarmTypeIdArr, filled once in the constructor and compared by exact
     * string equality with AlarmBean.getAlarmType().
     */
    private List<String> alarmTypeList;
    /**
     * Icons parallel to alarmTypeIdArr; entries 0 and 1 hold the same drawable, so the index-0
     * fallback in setImageByTypeStr shows the icon of entry 1.
     */
    private int[] alarmTypeIconArr = new int[]{
            R.mipmap.icon_alarm_unidirectional_invasion, R.mipmap.icon_alarm_unidirectional_invasion,
            R.mipmap.icon_alarm_bidirectional_invasion, R.mipmap.icon_alarm_enter_restricted_area,
            R.mipmap.icon_alarm_leave_restricted_area, R.mipmap.icon_alarm_good_move,
            R.mipmap.icon_alarm_person_left, R.mipmap.icon_alarm_good_left,
            R.mipmap.icon_alarm_vehicle_identification};
    private OnItemClickListener onItemClickListener;
    /**
     * Both formats are shared by every getTime call; SimpleDateFormat keeps internal state, so
     * these instances are not meant for concurrent use.
     */
    private SimpleDateFormat dateFormatyyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormatHHmmss = new SimpleDateFormat("HH:mm:ss");

    /**
     * The bean list is kept by reference, so edits to it show up after notifyDataSetChanged; the
     * context is used right away for getString and later for inflation, colors and Glide.
     */
    public AlarmAdapter(Context context, List<AlarmBean> alarmBeanList){
        this.context = context;
        this.alarmBeanList = alarmBeanList;
        alarmTypeList = new ArrayList<>();
        for (int i = 0; i < alarmTypeIdArr.length; i++)
            alarmTypeList.add(context.getString(alarmTypeIdArr[i]));
    }
    @Override
    public int getCount() {
        return alarmBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an alarm when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate only when the list has no recycled row to hand back; a reused row already
        // carries its ViewHolder in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_item_alarm_list, null);
            viewHolder.rlItem = (RelativeLayout)convertView.findViewById(R.id.rl_item);
            viewHolder.ivAlarmType = (ImageView)convertView.findViewById(R.id.iv_alarm_type);
            viewHolder.tvCameraName = (TextView)convertView.findViewById(R.id.tv_camera_name);
            viewHolder.tvAlarmType = (TextView)convertView.findViewById(R.id.tv_alarm_type);
            viewHolder.tvAlarmTime = (TextView)convertView.findViewById(R.id.tv_alarm_time);
            viewHolder.ivAlarmImage = (ImageView)convertView.findViewById(R.id.iv_alarm_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every view below is set on each call because a recycled row still shows the previous
        // alarm's values.
        AlarmBean alarmBean = alarmBeanList.get(position);
        viewHolder.tvCameraName.setText(alarmBean.getCameraName());
        viewHolder.tvAlarmType.setText(alarmBean.getAlarmType());
        // getTime keeps only the clock part, so an input whose time portion is 08:15:30 displays
        // as 08:15:30; an unparsable value displays as an empty string.
        viewHolder.tvAlarmTime.setText(getTime(alarmBean.getAlarmTime()));
        setImageByTypeStr(viewHolder.ivAlarmType, alarmBean.getAlarmType());
        // Glide shows the default icon while loading and on failure, and caches the original
        // source data on disk; loading into the same ImageView replaces any request left from the
        // row's earlier use.
        Glide.with(context)
                .load(alarmBean.getAlarmPicUrl())
                .asBitmap()//强制Glide返回一个Bitmap对象
                .placeholder(R.mipmap.icon_alarm_default)
                .error(R.mipmap.icon_alarm_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(viewHolder.ivAlarmImage);
        // Unread alarms get the theme color on the camera name and black type text, read ones are
        // all gray; both branches set colors because recycled rows keep old colors.
        if(!alarmBean.isRead()) {
            viewHolder.tvCameraName.setTextColor(context.getResources().getColor(R.color.theme_color));
            viewHolder.tvAlarmType.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            viewHolder.tvCameraName.setTextColor(context.getResources().getColor(R.color.gray));
            viewHolder.tvAlarmType.setTextColor(context.getResources().getColor(R.color.gray));
        }
        // A new listener is attached on each bind so that it captures this row's final position
        // rather than the position the recycled view had before.
        viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.setOnItemClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Only one listener is held; passing null makes row taps do nothing.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void setOnItemClick(int position);
    }

    /**
     * 格式化时间
     */
    private String getTime(String dateStr) {
        // Returns an empty string when parsing throws ParseException, after printing the stack
        // trace.
        String timeStr = "";
        try {
            Date data = dateFormatyyyyMMddHHmmss.parse(dateStr);
            timeStr = dateFormatHHmmss.format(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    /**
     * 由告警类型字符串获取对应的图标资源
     */
    private void setImageByTypeStr(ImageView imageView, String typeString) {
        // Linear search where the first equal entry wins; with no match, index stays 0.
        int index = 0;
        for (int i = 0; i < alarmTypeList.size(); i++) {
            if (typeString.equals(alarmTypeList.get(i))) {
                index = i;
                break;
            }
        }
        // The icon is set as the view's background, not as its image source.
        imageView.setBackgroundResource(alarmTypeIconArr[index]);
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder{
        RelativeLayout rlItem;
        ImageView ivAlarmType;
        TextView tvCameraName;
        TextView tvAlarmType;
        TextView tvAlarmTime;
        ImageView ivAlarmImage;
    }
}
