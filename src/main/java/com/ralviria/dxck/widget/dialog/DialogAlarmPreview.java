/*
 * Dialog that shows one alarm record: its picture, loaded with Glide, and five text fields taken
 * from an AlarmBean. Views are looked up in onCreate, which runs when the dialog is first shown,
 * so setAlarmInfo has to be called after that point or its view fields are still null. The close
 * icon does not dismiss the dialog itself; it only forwards to the cancel listener.
 */
package com.ralviria.dxck.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralviria.dxck.R;
import com.ralviria.dxck.bean.AlarmBean;

/**
 * 警报图片预览dialog
 */

public class DialogAlarmPreview extends Dialog {

    private Context context;
    private ImageView btnCancel;

    private ImageView ivAlarmImage;
    private TextView tvRepositoryName;
    private TextView tvCameraName;
    private TextView tvArea;
    private TextView tvAlarmType;
    private TextView tvAlarmTime;

    private DialogAlarmPreview.OnCancelClickListener onCancelClickListener;

    public DialogAlarmPreview(Context context) {
        super(context, R.style.dialog_theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alarm_preview);
        // Tapping outside the content dismisses the dialog directly, without calling
        // onCancelClickListener.
        setCanceledOnTouchOutside(true);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ivAlarmImage     = (ImageView) findViewById(R.id.iv_alarm_image);
        tvRepositoryName = (TextView) findViewById(R.id.tv_alarm_repository_name);
        tvCameraName     = (TextView) findViewById(R.id.tv_alarm_camera_name);
        tvArea           = (TextView) findViewById(R.id.tv_alarm_area);
        tvAlarmType      = (TextView) findViewById(R.id.tv_alarm_type);
        tvAlarmTime      = (TextView) findViewById(R.id.tv_alarm_time);
        btnCancel        = (ImageView) findViewById(R.id.iv_exit);
    }

    private void initData() {

    }

    private void initListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, tapping the close icon does nothing.
                if(onCancelClickListener != null)
                    onCancelClickListener.onCancel();
            }
        });
    }

    public void setAlarmInfo(AlarmBean alarmBean) {
        // Each getter's value goes straight into setText, so a null string shows as empty text.
        tvRepositoryName.setText(alarmBean.getRepositoryName());
        tvCameraName.setText(alarmBean.getCameraName());
        tvArea.setText(alarmBean.getGroupName());
        tvAlarmType.setText(alarmBean.getAlarmType());
        tvAlarmTime.setText(alarmBean.getAlarmTime());
        // The same default icon appears while loading and when the load fails; SOURCE caches the
        // original downloaded data on disk, not the resized result.
        Glide.with(context).load(alarmBean.getAlarmPicUrl()).asBitmap()
                .placeholder(R.mipmap.icon_alarm_default)
                .error(R.mipmap.icon_alarm_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(ivAlarmImage);
    }

    /**
     * May be set before or after showing, because the click handler reads the field on every
     * click.
     */
    public void setOnCancelClickListener(DialogAlarmPreview.OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    public interface OnConfirmClickListener {
        void onConfirm();
    }

    public interface OnCancelClickListener {
        void onCancel();
    }

}
