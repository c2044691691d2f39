/*
 * Dialog that announces an update and can then show download progress. The setters store the
 * title, content and log strings, and onCreate copies them into the views once, so they must be
 * set before the dialog is first shown. After that, updateProgress, setEnableConfirm and
 * setProgressVisible act on the views directly and need onCreate to have run. Button presses go
 * only to the registered listeners; the dialog does not dismiss itself.
 */
package com.ralviria.dxck.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.R;

import java.text.DecimalFormat;

public class UpdateDialog extends Dialog {

    private Context context;
    private Button btnCancel;
    private Button btnConfirm;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvContentLog;

    private UpdateDialog.OnConfirmClickListener onConfirmClickListener;
    private UpdateDialog.OnCancelClickListener onCancelClickListener;

    private String titleStr;    // 对话框标题
    private String contentStr;  // 对话框内容
    private String contentLogStr;   // 对话框更新日志

    // 更新进度
    private RelativeLayout rlUpdateProgress;
    private TextView tvCurrentSize;
    private TextView tvCurrentPercent;
    private ProgressBar progressBarUpdate;

    private DecimalFormat decimalFormat = new DecimalFormat("0.00");    //构造方法的字符格式这里如果小数不足2位，会以0补足

    public UpdateDialog(Context context) {
        super(context, R.style.dialog_theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_layout);
        // Touching outside does not close it, so it stays visible while the download runs.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        tvTitle      = (TextView) findViewById(R.id.tv_dialog_title);
        tvContent    = (TextView) findViewById(R.id.tv_dialog_content);
        tvContentLog = (TextView) findViewById(R.id.tv_dialog_content_log);

        // 进度条
        rlUpdateProgress    = (RelativeLayout) findViewById(R.id.rl_progress_update);
        progressBarUpdate   = (ProgressBar) findViewById(R.id.progressBar_update);
        tvCurrentPercent    = (TextView) findViewById(R.id.tv_current_percent);
        tvCurrentSize       = (TextView) findViewById(R.id.tv_current_size);

        btnCancel    = (Button) findViewById(R.id.btn_dialog_cancel);
        btnConfirm   = (Button) findViewById(R.id.btn_dialog_confirm);
    }

    /**
     * Runs once per creation; calling a setter afterwards changes only the field, not the text
     * already shown.
     */
    private void initData() {
        tvTitle.setText(titleStr);
        tvContent.setText(contentStr);
        tvContentLog.setText(contentLogStr);
    }

    private void initListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCancelClickListener != null) {
                    onCancelClickListener.onCancel();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onConfirmClickListener != null){
                    onConfirmClickListener.onConfirm();
                }
            }
        });
    }

    public void setOnCancelClickListener(UpdateDialog.OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    public void setOnConfirmClickListener(UpdateDialog.OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setContentLogStr(String contentLogStr) {
        this.contentLogStr = contentLogStr;
    }

    // 进度条开始更新
    public void updateProgress(int currentSize, int totalLength, int progress) {
        // Bytes become megabytes by dividing by 1024 twice; for example, currentSize 1572864 of
        // totalLength 3145728 gives "1.50MB/3.00MB" and 50%.
        float totalSizeM = totalLength / 1024f / 1024f;
        float currentSizeM = currentSize / 1024f / 1024f;
        // The int cast truncates toward zero, so 99.9 percent shows as 99%.
        int currentPercent = (int) (100 * currentSizeM / totalSizeM);
        tvCurrentSize.setText(decimalFormat.format(currentSizeM) + "MB/" + decimalFormat.format(totalSizeM) + "MB");
        tvCurrentPercent.setText(currentPercent + "%");
        // The bar takes the caller's progress value as it is, separate from the percent computed
        // from the sizes.
        progressBarUpdate.setProgress(progress);
    }

    // 设置确认按键可用
    public void setEnableConfirm(boolean flag) {
        btnConfirm.setEnabled(flag);
        // The same selector drawable is applied whether the flag is true or false.
        btnConfirm.setBackgroundResource(R.drawable.btn_login_selector);
    }

    // 设置进度条显示
    public void setProgressVisible(int visible){
        // Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
        // whole progress block.
        rlUpdateProgress.setVisibility(visible);
    }

    public interface OnConfirmClickListener {
        void onConfirm();
    }

    public interface OnCancelClickListener {
        void onCancel();
    }

}
