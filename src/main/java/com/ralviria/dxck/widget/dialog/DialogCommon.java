/*
 * Two-button confirmation dialog. onCreate inflates the layout, looks up the tip text and both
 * buttons, and wires each button to its optional listener. The listeners are read at click time,
 * so they may be set before or after show().
 */
package com.ralviria.dxck.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralviria.dxck.R;

/**
 * 通用确认对话框。setDialogTip must be called after show(), once onCreate has made the views.
 */
public class DialogCommon extends Dialog {

    private Button btnCancel;
    private Button btnConfirm;
    private TextView tvDialogTip;

    private DialogCommon.OnConfirmClickListener onConfirmClickListener;
    private DialogCommon.OnCancelClickListener onCancelClickListener;

    public DialogCommon(Context context) {
        super(context, R.style.dialog_theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        initView();
        initListener();
    }

    private void initView() {
        tvDialogTip = (TextView) findViewById(R.id.tv_dialog_tip);
        btnCancel   = (Button) findViewById(R.id.btn_dialog_cancel);
        btnConfirm  = (Button) findViewById(R.id.btn_dialog_confirm);
    }

    private void initListener() {
        // The buttons only report to the listeners; the caller dismisses the dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, that button does nothing and the dialog stays open.
                if (onCancelClickListener != null) {
                    onCancelClickListener.onCancel();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onConfirm();
                }
            }
        });
    }

    // 设置提示内容
    public void setDialogTip(String tip) {
        // For a Dialog, the first show() is what runs onCreate, so until then this view field is
        // still null.
        tvDialogTip.setText(tip);
    }

    public void setOnCancelClickListener(DialogCommon.OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    public void setOnConfirmClickListener(DialogCommon.OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    /**
     * Two separate single-method interfaces let a caller react to just one of the buttons.
     */
    public interface OnConfirmClickListener {
        void onConfirm();
    }

    public interface OnCancelClickListener {
        void onCancel();
    }

}
