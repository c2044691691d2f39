/*
 * Plays a recorded video whose URL comes from the launching intent, using LibVLC drawn onto a
 * SurfaceView, with a header, a control bar that fades after five seconds, mute, portrait and
 * landscape layouts, and a received-bytes speed readout. onCreate reads the URL, binds views and
 * listeners, creates the player and starts reading the media; the player is attached to the
 * surface when SurfaceHolder reports a change. Player events arrive on VideoEventHandler, while
 * resizing, buffering, speed and dialog updates are posted to the weakly held VideoPlayerHandler.
 * The back button, the back key and the end of the media all close the screen through stopVLC,
 * which releases the player on a worker thread and finishes the activity only once MSG_HIDE_DIALOG
 * is handled.
 */
package com.ralviria.dxck.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.R;
import com.ralviria.dxck.bean.HistoryVideoBean;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.util.AppUtils;
import com.ralviria.dxck.util.DensityUtils;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.util.ScreenSwitchUtils;
import com.ralviria.dxck.util.ToastUtils;
import com.ralviria.dxck.widget.dialog.DialogExitLoading;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;

/**
 * 历史视频播放界面
 */
public class HistoryVideoPlayActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, IVideoPlayer {

    private static final String TAG = "VideoPlayActivity";
    /**
     * Message codes read by the switch in VideoPlayerHandler.handleMessage; each must stay
     * distinct.
     */
    private static final int MSG_CHANGE_SIZE = 0;
    private static final int MSG_HIDE_BUFFER = 1;
    private static final int MSG_UPDATE_NET_SPEED = 2;
    private static final int MSG_HIDE_VIDEO_PLAY_ACTION = 3;
    private static final int MSG_SHOW_DIALOG = 4;
    private static final int MSG_HIDE_DIALOG = 5;
    private ScreenSwitchUtils screenSwitchUtils;
    /**
     * Latest buffering percentage from a MediaPlayerBuffering event; a value of 100 or more, or
     * below 0, ends the loading overlay.
     */
    private float buffering = 0.0f;
    /**
     * Set true once buffering completes or the video is paused, and cleared at
     * MediaPlayerEndReached; while true, playVLC skips re-reading the media and a MediaPlayerVout
     * event stops playback.
     */
    private boolean isPlaying = false;
    private LibVLC mLibVLC;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Default only; initValue replaces it with the file URL from the intent before anything reads
     * it.
     */
    private String playUrl = "rtmp://203.0.113.10:19090/live/011001010561160204?s=YOUR_STREAM_SIGNATURE";//直播网址
    private RelativeLayout rlHeader;
    private RelativeLayout rlBack;//返回按钮父布局
    private TextView tvTitle;
    private RelativeLayout rlVideoPlay;
    private LinearLayout llPlayAction;//观看、截屏、全屏的切换的父布局
    private RelativeLayout rlFullScreen;
    private RelativeLayout rlVolume;
    private TextView tvSpeed;
    private ImageView ivVolume;
    private RelativeLayout rlVideoActionFull;
    private RelativeLayout rlFullScreenExit;
    private TextView tvSpeedFull;
    private RelativeLayout rlVolumeFull;
    private ImageView ivVolumeFull;
    private RelativeLayout rlVideoLoading;
    private ImageButton btnPlay;
    /**
     * Filled by setSurfaceSize from the player and applied to the surface holder by
     * changeSurfaceSize.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private DialogExitLoading dialogLoading;
    private boolean isMute = false;//是否静音（音量）
    /**
     * Volume saved by getVolume just before muting, so that unmuting can restore it.
     */
    private int currVolume = 0;//当前音量
    /**
     * Tracks whether the bar for the current orientation is shown; show and hide keep it in step,
     * and toggleDisplay chooses between them by it.
     */
    private boolean isShowAction = false;//是否显示顶部控制栏

    private HistoryVideoBean historyVideoBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: initValue sets playUrl before playVLC reads it, initView finds
        // the views that initListener and switchScreen use, and startVLC creates mLibVLC before
        // playVLC checks it.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_history_video_play);
        screenSwitchUtils = ScreenSwitchUtils.init(context);

        initValue();
        initView();
        initListener();
        startVLC();
        playVLC();

    }

    /**
     * Creates a new non-cancelable dialog on each call; it is shown from MSG_SHOW_DIALOG while
     * stopVLC releases the player.
     */
    private void showLoadingDialog() {
        dialogLoading = new DialogExitLoading(this);
        dialogLoading.setCancelable(false);//设置用戶點擊对话框之外的区域不能取消对话框
        dialogLoading.show();
    }

    /**
     * Dismisses the most recently created dialog, and does nothing if none was ever shown.
     */
    private void hideLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    /**
     * 初始化数据
     */
    private void initValue() {
        // The launching intent must carry a HistoryVideoBean under KEY_HISTORY_VIDEO; without it
        // the bean is null and the next line throws.
        historyVideoBean= (HistoryVideoBean) getIntent().getSerializableExtra(AppKey.KEY_HISTORY_VIDEO);
        playUrl=historyVideoBean.getFileUrl();
        LogUtils.e("playUrl:"+playUrl);
    }


    /**
     * 初始化控件
     */
    private void initView() {
        rlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("历史视频");
        rlVideoPlay = (RelativeLayout) findViewById(R.id.rl_video_play);
        llPlayAction = (LinearLayout) findViewById(R.id.ll_play_action);
        rlFullScreen = (RelativeLayout) findViewById(R.id.rl_play_fullscreen);
        rlVolume = (RelativeLayout) findViewById(R.id.rl_play_volume);
        ivVolume = (ImageView) findViewById(R.id.iv_play_volume);
        tvSpeed = (TextView) findViewById(R.id.tv_play_speed);
        rlVideoActionFull = (RelativeLayout) findViewById(R.id.rl_play_action_fullscreen);
        rlFullScreenExit = (RelativeLayout) findViewById(R.id.rl_play_fullscreen_back);
        rlVolumeFull = (RelativeLayout) findViewById(R.id.rl_play_fullscreen_volume);
        tvSpeedFull = (TextView) findViewById(R.id.tv_play_fullscreen_speed);
        ivVolumeFull = (ImageView) findViewById(R.id.iv_play_fullscreen_volume);
        rlVideoLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        btnPlay = (ImageButton) findViewById(R.id.btn_play);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        // The activity takes the surface callbacks, and surfaceChanged is where the player gets
        // attached to the surface.
        surfaceHolder.addCallback(this);
        surfaceView.setKeepScreenOn(true);
        // initListener later replaces this with videoActionClickListener, since a view keeps only
        // one click listener.
        surfaceView.setOnClickListener(this);
        surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        //根据屏幕的方向定义界面的样式
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            switchScreen(true);
        } else {
            switchScreen(false);
        }
    }

    /**
     * 初始化监听器。
     */
    private void initListener() {
        //返回按钮
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVLC();
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the play button that pauseVLC showed before resuming playback.
                btnPlay.setVisibility(View.GONE);
                playVLC();
            }
        });

        //横屏、竖屏切换
        rlFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchScreen then lays out the views for whatever isPortrait reports after the
                // toggle.
                screenSwitchUtils.toggleScreen();
                switchScreen(screenSwitchUtils.isPortrait());
            }
        });
        //退出全屏
        rlFullScreenExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenSwitchUtils.toggleScreen();
                switchScreen(screenSwitchUtils.isPortrait());
            }
        });


        //静音（音量）操作
        rlVolume.setOnClickListener(volumeOnClickListener);
        rlVolumeFull.setOnClickListener(volumeOnClickListener);

        //视频控制布局显示、隐藏
        surfaceView.setOnClickListener(videoActionClickListener);
    }

    /**
     * 静音操作
     */
    private View.OnClickListener volumeOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Muting reads and stores the current music volume before setting it to 0, and
            // unmuting writes that stored value back. Example: at volume 7, mute saves 7 and sets
            // 0; unmute sets 7 again, even if the volume was changed while muted.
            if (isMute == false) {
                isMute = true;
                getVolume();
                setVolume(0);
                ivVolume.setBackgroundResource(R.mipmap.icon_play_volume_off);
                ivVolumeFull.setBackgroundResource(R.mipmap.icon_play_volume_off);
                ToastUtils.showToast(context, "已静音");
            } else {
                isMute = false;
                setVolume(currVolume);
                ivVolume.setBackgroundResource(R.mipmap.icon_play_volume_on);
                ivVolumeFull.setBackgroundResource(R.mipmap.icon_play_volume_on);
                ToastUtils.showToast(context, "已打开媒体声音");
            }
        }
    };

    /**
     * 显示或隐藏控制栏
     */
    private View.OnClickListener videoActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleDisplay();
        }
    };

    /**
     * Flips the bar according to isShowAction; showing it also restarts the fade-out timer.
     */
    private void toggleDisplay() {
        if (isShowAction) {
            hide();
        } else {
            show();
        }
    }

    // The delay for hiding the control bar in ms.
    private static final int FadeOutDelayTime = 5000;

    private void show() {
        show(FadeOutDelayTime);
    }

    private void hide() {
        // Does nothing while the bar is already hidden, and hides only the bar of the orientation
        // screenSwitchUtils currently reports.
        if (isShowAction) {
            if (screenSwitchUtils.isPortrait()) {
                llPlayAction.setVisibility(View.INVISIBLE);
            } else {
                rlVideoActionFull.setVisibility(View.INVISIBLE);
            }
            isShowAction = false;
        }
    }

    private void show(final int timeout) {
        if (screenSwitchUtils.isPortrait()) {
            llPlayAction.setVisibility(View.VISIBLE);
        } else {
            rlVideoActionFull.setVisibility(View.VISIBLE);
        }
        isShowAction = true;
        // Removing any pending mFadeOut before posting a new one restarts the countdown, so the
        // bar stays up a full 5000 ms after the latest show rather than hiding at an earlier
        // deadline. A timeout of 0 or less shows the bar with no automatic hide.
        if (timeout > 0) {
            videoPlayerHandler.removeCallbacks(mFadeOut);
            videoPlayerHandler.postDelayed(mFadeOut, timeout);
        }
    }

    /**
     * Posted on videoPlayerHandler by show, so the hide runs on that handler's thread.
     */
    private final Runnable mFadeOut = new Runnable() {
        public void run() {
            hide();
        }
    };

    /**
     * 获取当前音量
     */
    private int getVolume() {
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Only STREAM_MUSIC is read and written, the stream that the mute control works on.
        currVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
        return currVolume;
    }

    /**
     * 设置音量
     */
    private void setVolume(int value) {
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // With flags 0 the system shows no volume UI for this change.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

    /**
     * 连接网络地址
     */
    private void connectAgain() {
        // The loading overlay stays visible until MSG_HIDE_BUFFER hides it, once buffering reaches
        // 100.
        rlVideoLoading.setVisibility(View.VISIBLE);
        if (!AppUtils.isEmpty(playUrl) && mLibVLC != null) {
            String pathUri = LibVLC.nativeToURI(playUrl);
            // The URL is converted to a URI before it is read. An empty URL or no player leaves
            // the loading overlay visible with nothing playing.
            mLibVLC.readMedia(pathUri, false, null, null, true);
        }
    }

    /**
     * 初始化vlc。
     */
    private void startVLC() {
        // If the instance can't be created, mLibVLC stays null and no event handler is registered;
        // playVLC, pauseVLC, connectAgain and stopVLC all check for null.
        try {
            mLibVLC = Util.getLibVlcInstance();
            mLibVLC.setIomx(false);
        } catch (LibVlcException e) {
            LogUtils.i("", "LibVLC.getInstance() error:" + e.toString());
            e.printStackTrace();
            return;
        }
        // 注册VideoEventHandler以接收播放器事件
        final EventHandler eventHandler = EventHandler.getInstance();
        // From here on, player events go to videoEventHandler until stopVLC removes it.
        eventHandler.addHandler(videoEventHandler);
    }

    /**
     * 在子线程中停止播放视频并释放消耗的资源，然后关闭界面
     */
    private void stopVLC() {
        // The dialog and the finish are posted to videoPlayerHandler because this work runs off
        // the UI thread. The listener is removed before the surface is detached and the player is
        // stopped and destroyed, and mLibVLC is set to null so that later calls skip it. If a step
        // throws, the error is only printed, and MSG_HIDE_DIALOG still dismisses the dialog and
        // finishes the activity.
        new Thread() {
            @Override
            public void run() {
                videoPlayerHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
                if (mLibVLC != null) {
                    try {
                        EventHandler em = EventHandler.getInstance();
                        em.removeHandler(videoEventHandler);
                        mLibVLC.detachSurface();
                        mLibVLC.stop();
                        mLibVLC.destroy();
                        mLibVLC = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                videoPlayerHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
            }
        }.start();
    }

    private void playVLC() {
        // play() is skipped when the player failed to initialize. An exception from play() returns
        // before reading, and once playback has started or been paused play() resumes it without
        // reading the media again.
        if (mLibVLC != null) {
            try {
                mLibVLC.play();
                surfaceView.setKeepScreenOn(true);
            } catch (Exception e) {
                LogUtils.i(TAG, e.toString());
                return;
            }
        }
        if (!isPlaying) {
            connectAgain();
        }
    }

    private void pauseVLC() {
        // Setting isPlaying here also arms the MediaPlayerVout check, and btnPlay is shown so that
        // its click can resume playback through playVLC.
        isPlaying = true;
        btnPlay.setVisibility(View.VISIBLE);
        if (mLibVLC != null) {
            try {
                mLibVLC.pause();
                surfaceView.setKeepScreenOn(false);
            } catch (Exception e) {
                LogUtils.i(TAG, e.toString());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        screenSwitchUtils.start(this);

        // A delay of 0 takes the first reading at once; the runnable then reposts itself until
        // onStop removes it.
        videoPlayerHandler.postDelayed(netSpeedRunnable, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause of the activity pauses playback and leaves the play button showing; onResume
        // doesn't restart it.
        pauseVLC();
    }

    @Override
    public void onStop() {
        super.onStop();
        screenSwitchUtils.stop();

        //关闭定时获取网络速度
        videoPlayerHandler.removeCallbacks(netSpeedRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 返回键与返回按钮一样：先释放播放器，再关闭界面
     */
    @Override
    public void onBackPressed() {
        stopVLC();
    }

    /**
     * 获取网速
     */
    private Runnable netSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before measuring, so the next run is scheduled count seconds later
            // (1000 ms at count 1), whatever this reading returns.
            videoPlayerHandler.postDelayed(netSpeedRunnable, count * 1000); //每1000ms执行一次runnable
            Message msg = videoPlayerHandler.obtainMessage();
            msg.what = MSG_UPDATE_NET_SPEED;
            msg.arg1 = getNetSpeed();
            videoPlayerHandler.sendMessage(msg);
        }
    };

    /**
     * Received-bytes counter at the last reading; it is first read when the activity is
     * constructed.
     */
    private long total_data = TrafficStats.getTotalRxBytes();
    /**
     * Seconds between readings, used both for the repost delay and as the divisor in getNetSpeed.
     */
    private int count = 1;

    /**
     * Returns the bytes received since the previous call divided by count. Example: counter
     * readings of 10,000 and then 14,096 with count 1 give 4096, which is shown as 4kb/s.
     */
    private int getNetSpeed() {
        long traffic_data = TrafficStats.getTotalRxBytes() - total_data;
        total_data = TrafficStats.getTotalRxBytes();
        return (int) traffic_data / count;
    }

    /**
     * 静态内部类，弱引用持有Activity
     */
    private VideoPlayerHandler videoPlayerHandler = new VideoPlayerHandler(this);

    private VideoEventHandler videoEventHandler = new VideoEventHandler(this);

    private static class VideoPlayerHandler extends WeakHandler<HistoryVideoPlayActivity> {
        public VideoPlayerHandler(HistoryVideoPlayActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped by the null
            // check.
            HistoryVideoPlayActivity activity = getOwner();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_CHANGE_SIZE:
                        activity.changeSurfaceSize();
                        break;
                    case MSG_HIDE_BUFFER:
                        // Buffering has finished: playback is marked as started and the loading
                        // overlay is removed.
                        activity.isPlaying = true;
                        activity.rlVideoLoading.setVisibility(View.GONE);
                        break;
                    case MSG_UPDATE_NET_SPEED:
                        // Values are bytes per second, scaled down by integer division. Example:
                        // 500 shows 500b/s, 1500 shows 1kb/s and 3,000,000 shows 2m/s; a negative
                        // value falls to the last branch, so -5 shows 0m/s.
                        if (msg.arg1 >= 0 && msg.arg1 < 1024) {
                            activity.tvSpeed.setText(msg.arg1 + "b/s");
                            activity.tvSpeedFull.setText(msg.arg1 + "b/s");
                        } else if (msg.arg1 >= 1024 && msg.arg1 < 1024 * 1024) {
                            activity.tvSpeed.setText(msg.arg1 / 1024 + "kb/s");
                            activity.tvSpeedFull.setText(msg.arg1 / 1024 + "kb/s");
                        } else {
                            activity.tvSpeed.setText(msg.arg1 / 1024 / 1024 + "m/s");
                            activity.tvSpeedFull.setText(msg.arg1 / 1024 / 1024 + "m/s");
                        }
                        break;
                    case MSG_HIDE_VIDEO_PLAY_ACTION:
                        // The current orientation's bar fades from opaque to transparent over 500
                        // ms and is then set invisible.
                        AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
                        hideAnimation.setDuration(500);
                        if (activity.screenSwitchUtils.isPortrait()) {
                            activity.llPlayAction.startAnimation(hideAnimation);
                            activity.llPlayAction.setVisibility(View.INVISIBLE);
                        } else {
                            activity.rlVideoActionFull.startAnimation(hideAnimation);
                            activity.rlVideoActionFull.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case MSG_SHOW_DIALOG:
                        activity.showLoadingDialog();
                        break;
                    // The activity is closed only here, so the back key, the back button and the
                    // end of the media all finish it after the release thread is done.
                    case MSG_HIDE_DIALOG:
                        activity.hideLoadingDialog();
                        activity.finish();
                        break;
                }
            }
        }
    }

    /**
     * VideoEventHandler使用弱引用持有Activity，
     * handleMessage中需先判断引用是否已被回收。
     */
    class VideoEventHandler extends WeakHandler<HistoryVideoPlayActivity> {
        public VideoEventHandler(HistoryVideoPlayActivity owner) {
            super(owner);
        }

        /**
         * 处理外部事件，msg.getData().get("data"))获取数据
         */
        @Override
        public void handleMessage(Message msg) {
            HistoryVideoPlayActivity activity = getOwner();
            if (activity == null) {
                return; // WeakReference could be GC'ed early
            }
            // The event code is an int stored under "event" in the message data; codes not listed
            // here are logged in hex.
            switch (msg.getData().getInt("event")) {
                case EventHandler.MediaPlayerPlaying:
                    LogUtils.e(TAG, "MediaPlayerPlaying");
                    break;
                case EventHandler.MediaPlayerPaused:
                    LogUtils.e(TAG, "MediaPlayerPaused");
                    break;
                case EventHandler.MediaPlayerStopped:
                    LogUtils.e(TAG, "MediaPlayerStopped");
                    break;
                case EventHandler.MediaPlayerEndReached:
                    // Clearing isPlaying first means a MediaPlayerVout event that follows is
                    // ignored rather than starting a second release.
                    isPlaying = false;
                    LogUtils.e(TAG, "MediaPlayerEndReached");
                    stopVLC();
                    ToastUtils.showToast(context, "播放结束！");
                    break;
                case EventHandler.MediaPlayerVout:
                    // A Vout event ends playback only after buffering has completed or the video
                    // was paused; before that, as during the first load, it is ignored.
                    if (isPlaying) {
                        LogUtils.e(TAG, "MediaPlayerVout");
                        stopVLC();
                        ToastUtils.showToast(context, "播放结束！");
                    }
                    break;
                case EventHandler.MediaPlayerPositionChanged:
                    LogUtils.e(TAG, "MediaPlayerPositionChanged");
                    break;
                case EventHandler.MediaPlayerEncounteredError:
                    LogUtils.e(TAG, "MediaPlayerEncounteredError");
                    break;
                case EventHandler.MediaPlayerBuffering:
                    Bundle b = msg.getData();
                    buffering = b.getFloat("data");
                    LogUtils.e(TAG, "MediaPlayerBuffering " + buffering);
                    // A value from 0 up to just under 100 means still buffering, so the overlay
                    // stays; 100 or more, or a negative value, sends MSG_HIDE_BUFFER. Example:
                    // 42.5 keeps the overlay and 100.0 hides it.
                    if (buffering >= 0 && buffering < 100) {
                    } else {
                        videoPlayerHandler.sendEmptyMessage(MSG_HIDE_BUFFER);
                    }
                    break;
                case 276:
                    break;
                default:
                    LogUtils.e(TAG, String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 改变窗口大小！
     */
    private void changeSurfaceSize() {
        // Sets the surface buffer to the video's pixel size; the on-screen area stays as
        // switchScreen laid it out.
        surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        // The format is only logged; the player is attached to the surface on every change.
        if (format == PixelFormat.RGBX_8888)
            LogUtils.d(TAG, "Pixel format is RGBX_8888");
        else if (format == PixelFormat.RGB_565)
            LogUtils.d(TAG, "Pixel format is RGB_565");
        else if (format == ImageFormat.YV12)
            LogUtils.d(TAG, "Pixel format is YV12");
        else
            LogUtils.d(TAG, "Pixel format is other/unknown");
        try {
            // Any exception is dropped, including the one thrown when mLibVLC is null after a
            // failed start or a release, and the surface then stays unattached without any notice.
            mLibVLC.attachSurface(surfaceholder.getSurface(), this);
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        if (mLibVLC != null) {
            // Detaching when the surface goes away stops the player from drawing into it;
            // surfaceChanged attaches it again when a new surface appears.
            mLibVLC.detachSurface();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 有地方调用这个方法来设置视频的大小。
     */
    @Override
    public void setSurfaceSize(int width, int height, int visible_width,
                               int visible_height, int sar_num, int sar_den) {
        // A zero width or height, such as 0 x 720, is ignored and the last size is kept.
        if (width * height == 0)
            return;
        mVideoHeight = height;//视频的高
        mVideoWidth = width;//视频的宽
        LogUtils.d(TAG, "mVideoHeight: " + mVideoHeight + "  mVideoWidth: " + mVideoWidth);
        // 通过Handler传递消息，在主线程中改变大小
        Message msg = videoPlayerHandler.obtainMessage(MSG_CHANGE_SIZE);
        videoPlayerHandler.sendMessage(msg);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.e("onConfigurationChanged", newConfig.toString());
        // The layout follows the orientation from screenSwitchUtils, not the one in newConfig.
        switchScreen(screenSwitchUtils.isPortrait());
    }

    /**
     * 屏幕发生改变之后界面样式的变化
     */
    private void switchScreen(boolean isPortrait) {
        // show() first makes the bar visible and restarts the 5000 ms fade; each branch below then
        // sets both bars explicitly for the target orientation.
        show();
        if (isPortrait) {//竖屏的
            rlHeader.setVisibility(View.VISIBLE);
            llPlayAction.setVisibility(View.VISIBLE);
            rlVideoActionFull.setVisibility(View.INVISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取屏幕宽高
            ViewGroup.LayoutParams params = rlVideoPlay.getLayoutParams();
            // In portrait the player area spans the screen width at a fixed height converted from
            // 250 dp.
            params.height = DensityUtils.dp2px(context, 250.0f);
            params.width = dm.widthPixels;
            rlVideoPlay.setLayoutParams(params);
            surfaceView.invalidate(); // 重新绘制视频
        } else {//横屏的
            rlHeader.setVisibility(View.GONE);
            llPlayAction.setVisibility(View.INVISIBLE);
            rlVideoActionFull.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取屏幕宽高
            // This cast requires rlVideoPlay's layout params to be RelativeLayout.LayoutParams;
            // the margins are zeroed so that the area fills the whole display.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlVideoPlay.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.height = dm.heightPixels;
            params.width = dm.widthPixels;
            rlVideoPlay.setLayoutParams(params);
            surfaceView.invalidate(); // 重新绘制视频
        }
    }

}
