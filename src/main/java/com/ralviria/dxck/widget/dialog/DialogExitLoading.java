package com.ralviria.dxck.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.ralviria.dxck.R;

/**
 * 退出播放时的等待对话框，播放器释放期间显示
 */
public class DialogExitLoading extends Dialog {

    public DialogExitLoading(Context context) {
        super(context, R.style.dialog_theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_loading);
    }

}
