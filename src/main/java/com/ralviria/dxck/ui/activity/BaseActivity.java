/*
 * Base class for the app's screens. On create it keeps itself as context and registers with App;
 * on destroy it unregisters before calling super, so subclasses must call through to keep App's
 * list accurate.
 */
package com.ralviria.dxck.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralviria.dxck.App;

/**
 * 所有页面的基类，向App登记打开的页面
 */
public class BaseActivity extends FragmentActivity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        App.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        App.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
