/*
 * Binds camera channel rows of a DVR, each showing the channel's name and a snapshot image loaded
 * from a file path kept in DataBaseUtils. The lookup key is built from the camera id and the
 * channel number, so each channel gets its own snapshot record. Offline channels are grayed with a
 * color filter, and taps on the image or the history area report the row position to their
 * separately set listeners.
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

public class DvrCameraAdapter extends BaseAdapter {
    private Context context;
    private List<CameraBean> cameraBeanList;
    private OnItemClickListener onItemClickListener;
    private OnHistoryClickListener onHistoryClickListener;

    public DvrCameraAdapter(Context context, List<CameraBean> cameraBeanList){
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
                    R.layout.view_item_dvr_video, null);
            viewHolder.rlHistory = (RelativeLayout)convertView.findViewById(R.id.rl_history);
            viewHolder.ivVideoCapture = (ImageView)convertView.findViewById(R.id.iv_video_capture);
            viewHolder.tvCameraName = (TextView)convertView.findViewById(R.id.tv_camera_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CameraBean cameraBean = cameraBeanList.get(position);
        viewHolder.tvCameraName.setText(cameraBean.getCameraName());
        // The key joins getCameraID() and getChannelNo() with +, so each channel of one camera
        // looks up a different stored path.
        String printScreenFilePath = DataBaseUtils.queryFilePathByDeviceId(cameraBean.getCameraID() + cameraBean.getChannelNo());
        // The default camera icon is shown while loading and when the path is missing or fails to
        // load; the new request replaces any earlier one on the reused ImageView.
        Glide.with(context)
                .load(printScreenFilePath)
                .asBitmap()//强制Glide返回一个Bitmap对象
                .placeholder(R.mipmap.icon_camera_default)
                .error(R.mipmap.icon_camera_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(viewHolder.ivVideoCapture);
        // Online channels have any filter left from a recycled row cleared; offline ones get
        // saturation 0, which renders the image in grayscale.
        if(cameraBean.isOnlineFlag()) {
            viewHolder.ivVideoCapture.clearColorFilter();
        } else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            viewHolder.ivVideoCapture.setColorFilter(filter);
        }
        // Both listeners are recreated on each bind so they carry this row's final position.
        viewHolder.rlHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onHistoryClickListener != null){
                    onHistoryClickListener.setOnHistoryClick(position);
                }
            }
        });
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
        ImageView ivVideoCapture;
        TextView tvCameraName;
    }

}
