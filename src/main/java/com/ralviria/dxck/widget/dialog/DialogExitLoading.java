/*
 * Loading dialog that reuses DialogLoading's layout and replaces the tv_loading text with the exit
 * message. The text is set after super.onCreate because only then has the layout been inflated.
 */
package com.ralviria.dxck.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.ralviria.dxck.R;

/**
 * 退出播放时的等待对话框，播放器释放期间显示
 */
public class DialogExitLoading extends DialogLoading {

    public DialogExitLoading(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_loading)).setText(R.string.dialog_exit_loading);
    }

}
