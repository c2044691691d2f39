/*
 * Runs the main screen, where a bottom tab bar switches one container between an alarm fragment, a
 * video fragment and a profile fragment. onCreate first takes back any fragments the
 * FragmentManager restored by tag, then shows the alarm tab, then wires the tab clicks. That order
 * matters because showing a tab adds a new fragment whenever its field is still null. Every switch
 * goes through showFragmentForIndex, which hides all known fragments, marks one tab selected and
 * shows or adds its fragment in one transaction. The back key is taken over so the user confirms
 * before the activity finishes.
 */
package com.ralviria.dxck.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.R;
import com.ralviria.dxck.ui.fragment.AlarmFragment;
import com.ralviria.dxck.ui.fragment.ProfileFragment;
import com.ralviria.dxck.ui.fragment.VideoFragment;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.widget.dialog.DialogCommon;

/**
 * App主页面
 * 包含实时报警、实时视频、个人信息三个功能模块
 */

public class IndexActivity extends BaseActivity {

    /**
     * Tab菜单栏
     */
    private RelativeLayout rlTabMenu;
    private ImageView ivAlarm;
    private ImageView ivVideo;
    private ImageView ivProfile;
    private TextView tvAlarm;
    private TextView tvVideo;
    private TextView tvProfile;

    private RelativeLayout rlAlarm;
    private RelativeLayout rlVideo;
    private RelativeLayout rlProfile;

    private static final int TAB_ALARM = 1;  //依次为三个tab的下标
    private static final int TAB_VIDEO = 2;
    private static final int TAB_PROFILE = 3;
    /**
     * Holds the tab last shown, and the click listeners compare against it so that tapping the
     * current tab starts no transaction. After recreation it is -1 again and initView sets it to
     * TAB_ALARM, so the alarm tab is shown whatever tab was open before.
     */
    private int currentIndex = -1;

    /**
     * 三个主要的fragment
     */
    private AlarmFragment alarmFragment;  //实时报警fragment
    private VideoFragment videoFragment;  //实时视频fragment
    private ProfileFragment profileFragment;  //个人信息fragment

    private DialogCommon dialogCommon;  //退出app时的Dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // initValue must run before initView. initView shows the alarm tab, and if alarmFragment
        // were still null at that point a second alarm fragment would be added beside the one the
        // system restored.
        initValue();
        initView();
        // Listeners are set last because they use the tab layouts that initView looks up.
        initListener();
    }

    /**
     * 初始化变量
     */
    private void initValue() {
        //界面重建时取回系统已恢复的fragment，避免重复添加
        FragmentManager fm = getSupportFragmentManager();
        // These tags must match the ones passed to transaction.add in showFragmentForIndex. A tag
        // that is not found gives null, and that tab then creates a new fragment on its first
        // visit.
        alarmFragment = (AlarmFragment) fm.findFragmentByTag("alarm");
        videoFragment = (VideoFragment) fm.findFragmentByTag("video");
        profileFragment = (ProfileFragment) fm.findFragmentByTag("profile");
    }

    /**
     * 初始化控件
     */
    private void initView() {

        //主界面Tab菜单栏
        rlTabMenu = (RelativeLayout) findViewById(R.id.rl_tab_menu);
        rlAlarm = (RelativeLayout) findViewById(R.id.rl_alarm);
        rlVideo = (RelativeLayout) findViewById(R.id.rl_video);
        rlProfile = (RelativeLayout) findViewById(R.id.rl_profile);
        ivAlarm = (ImageView) findViewById(R.id.iv_alarm);
        ivVideo = (ImageView) findViewById(R.id.iv_video);
        ivProfile = (ImageView) findViewById(R.id.iv_profile);
        tvAlarm = (TextView) findViewById(R.id.tv_alarm);
        tvVideo = (TextView) findViewById(R.id.tv_video);
        tvProfile = (TextView) findViewById(R.id.tv_profile);

        //首次加载页面默认显示实时报警界面
        showFragmentForIndex(TAB_ALARM);
    }

    /**
     * 显示Tab菜单栏
     */
    public void showTabMenu() {
        rlTabMenu.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏Tab菜单栏
     */
    public void hideTabMenu() {
        // GONE, unlike INVISIBLE, takes the bar out of the layout so it uses no space.
        rlTabMenu.setVisibility(View.GONE);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {

        rlAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab already shown does nothing, so no transaction hides and re-shows
                // the same fragment.
                if (currentIndex != TAB_ALARM) {
                    showFragmentForIndex(TAB_ALARM);
                }
            }
        });

        rlVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex != TAB_VIDEO) {
                    showFragmentForIndex(TAB_VIDEO);
                }
            }
        });

        rlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex != TAB_PROFILE) {
                    showFragmentForIndex(TAB_PROFILE);
                }
            }
        });
    }

    /**
     * 切换到指定的index界面，index为TAB下标
     *
     * @param index
     */
    private void showFragmentForIndex(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // 先隐藏掉所有 Fragment
        hideFragments(transaction);
        switch (index) {
            case TAB_ALARM:
                currentIndex = TAB_ALARM;
                clearSelection();
                ivAlarm.setSelected(true);
                tvAlarm.setSelected(true);
                // The first visit to a tab creates its fragment and adds it under its tag, and
                // later visits only show it. Example: the sequence alarm, video, alarm adds the
                // alarm fragment, then adds the video fragment, then shows the alarm fragment with
                // the video fragment hidden.
                if (alarmFragment == null) {
                    alarmFragment = new AlarmFragment();
                    transaction.add(R.id.fl_home_container, alarmFragment, "alarm");
                } else {
                    transaction.show(alarmFragment);
                }
                break;
            case TAB_VIDEO:
                currentIndex = TAB_VIDEO;
                clearSelection();
                ivVideo.setSelected(true);
                tvVideo.setSelected(true);
                if (videoFragment == null) {
                    videoFragment = new VideoFragment();
                    transaction.add(R.id.fl_home_container, videoFragment, "video");
                } else {
                    transaction.show(videoFragment);
                }
                break;
            case TAB_PROFILE:
                currentIndex = TAB_PROFILE;
                clearSelection();
                ivProfile.setSelected(true);
                tvProfile.setSelected(true);
                if (profileFragment == null) {
                    profileFragment = new ProfileFragment();
                    transaction.add(R.id.fl_home_container, profileFragment, "profile");
                } else {
                    transaction.show(profileFragment);
                }
                break;
        }

        // An index other than the three constants reaches this commit with every fragment hidden
        // and currentIndex unchanged.
        transaction.commit();
    }

    /**
     * 使每个Tab下的控件未被选中
     */
    private void clearSelection() {
        // Clears both the icon and the label of every tab, so exactly one tab looks selected once
        // the caller marks its own pair.
        ivAlarm.setSelected(false);
        ivVideo.setSelected(false);
        ivProfile.setSelected(false);
        tvAlarm.setSelected(false);
        tvVideo.setSelected(false);
        tvProfile.setSelected(false);
    }

    /**
     * 隐藏所有的Fragment
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (alarmFragment != null) {
            transaction.hide(alarmFragment);
        }
        if (videoFragment != null) {
            transaction.hide(videoFragment);
        }
        if (profileFragment != null) {
            transaction.hide(profileFragment);
        }

    }

    /**
     * 退出APP对话框
     */
    private void showBackDialog() {
        // A new dialog is built on each back press and kept in dialogCommon, which the listeners
        // below use to dismiss it.
        dialogCommon = new DialogCommon(this);
        dialogCommon.setOnCancelClickListener(new DialogCommon.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogCommon.dismiss();
            }
        });
        dialogCommon.setOnConfirmClickListener(new DialogCommon.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dialogCommon.dismiss();
                // Confirming finishes this activity. Cancelling only dismisses the dialog and
                // stays on the main screen.
                IndexActivity.this.finish();
            }
        });

        dialogCommon.setCancelable(false);//设置按返回键和点击外部不可以取消
        dialogCommon.show();
        dialogCommon.setDialogTip(getString(R.string.app_dialog_exit));

    }

    /**
     * 按下键盘上返回按钮
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.d("onKeyDown");
            showBackDialog();
            //由对话框决定是否退出，不交给系统默认的返回处理
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
