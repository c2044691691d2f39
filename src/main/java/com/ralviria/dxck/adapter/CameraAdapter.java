/*
 * Binds a list of CameraBean to rows showing the camera name and a snapshot image, with separate
 * tap targets for the image and for a history area. DVR cameras get a fixed picture and the DVR
 * history area. Other cameras load a snapshot file path fetched from DataBaseUtils by camera id
 * and show the normal history area. Offline cameras are shown in grayscale through a color filter.
 * Taps report the row position to the item or history listener that was registered.
 */
package com.ralviria.dxck.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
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
import com.ralviria.dxck.bean.CameraBean;
import com.ralviria.dxck.util.DataBaseUtils;

import java.util.List;

public class CameraAdapter extends BaseAdapter {
    private Context context;
    private List<CameraBean> cameraBeanList;
    private OnItemClickListener onItemClickListener;
    private OnHistoryClickListener onHistoryClickListener;

    public CameraAdapter(Context context, List<CameraBean> cameraBeanList){
        this.context = context;
        this.cameraBeanList = cameraBeanList;
    }
    @Override
    public int getCount() {
        return cameraBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return cameraBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_item_video, null);
            // rlHistory and rlDvrHistory are toggled so that exactly one of them is visible for
            // any bound row.
            viewHolder.rlHistory = (RelativeLayout)convertView.findViewById(R.id.rl_history);
            viewHolder.rlDvrHistory = (RelativeLayout)convertView.findViewById(R.id.rl_dvr_history);
            viewHolder.ivVideoCapture = (ImageView)convertView.findViewById(R.id.iv_video_capture);
            viewHolder.tvCameraName = (TextView)convertView.findViewById(R.id.tv_camera_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CameraBean cameraBean = cameraBeanList.get(position);
        viewHolder.tvCameraName.setText(cameraBean.getCameraName());
        if (cameraBean.isDVR()) {
            viewHolder.rlDvrHistory.setVisibility(View.VISIBLE);
            viewHolder.rlHistory.setVisibility(View.GONE);
            // For DVR rows no Glide load is started; a load still pending from the row's earlier
            // use is cancelled so that it cannot overwrite this picture.
            Glide.clear(viewHolder.ivVideoCapture);
            viewHolder.ivVideoCapture.setImageResource(R.mipmap.bg_dvr_default);
        } else {
            viewHolder.rlDvrHistory.setVisibility(View.GONE);
            viewHolder.rlHistory.setVisibility(View.VISIBLE);
            // The database lookup runs on every bind; if the returned path cannot be loaded, Glide
            // shows the default camera icon.
            String printScreenFilePath = DataBaseUtils.queryFilePathByDeviceId(cameraBean.getCameraID());
            Glide.with(context)
                    .load(printScreenFilePath)
                    .asBitmap()//强制Glide返回一个Bitmap对象
                    .placeholder(R.mipmap.icon_camera_default)
                    .error(R.mipmap.icon_camera_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(viewHolder.ivVideoCapture);
        }
        // The filter is applied after the image request is set up and stays on the ImageView
        // across Glide loads, so the online branch must clear it on recycled rows.
        if(cameraBean.isOnlineFlag()) {
            viewHolder.ivVideoCapture.clearColorFilter();
        } else {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 maps every color to its gray level, which renders the snapshot in black
            // and white.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            viewHolder.ivVideoCapture.setColorFilter(filter);
        }
        // Only rlHistory is wired to onHistoryClickListener; the listener captures this bind's
        // position.
        viewHolder.rlHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onHistoryClickListener != null){
                    onHistoryClickListener.setOnHistoryClick(position);
                }
            }
        });
        // Tapping the snapshot image itself is the item click, reported with this bind's position.
        viewHolder.ivVideoCapture.setOnClickListener(new View.OnClickListener() {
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
     * One listener per kind; setting null makes that tap target do nothing.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnHistoryClickListener(final OnHistoryClickListener onHistoryClickListener){
        this.onHistoryClickListener = onHistoryClickListener;
    }

    public interface OnItemClickListener{
        void setOnItemClick(int position);
    }

    public interface OnHistoryClickListener{
        void setOnHistoryClick(int position);
    }

    static class ViewHolder{
        RelativeLayout rlHistory;
        RelativeLayout rlDvrHistory;
        ImageView ivVideoCapture;
        TextView tvCameraName;
    }

}
