/*
 * Plays a camera's live stream through LibVLC on a SurfaceView, with a mute toggle, a fullscreen
 * toggle, auto-hiding controls and a received-bytes speed readout. onCreate reads the CameraBean
 * from the intent, binds the views, creates the LibVLC instance, registers videoEventHandler and
 * starts playback, which reloads the media from the camera's URL. LibVLC events arrive on
 * VideoEventHandler, while UI work such as resizing the surface, hiding the loading view and
 * updating the speed text goes through VideoPlayerHandler messages. Leaving through the header
 * back button or the back key saves a PNG snapshot and records its path per camera in the
 * database. onDestroy tears the player down on a background thread.
 */
package com.ralviria.dxck.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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
import com.ralviria.dxck.bean.CameraBean;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.constant.Constants;
import com.ralviria.dxck.util.AppUtils;
import com.ralviria.dxck.util.DataBaseUtils;
import com.ralviria.dxck.util.DensityUtils;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.util.ScreenSwitchUtils;
import com.ralviria.dxck.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;

/**
 * Implements SurfaceHolder.Callback so the surface lifecycle attaches and detaches LibVLC's video
 * output, and IVideoPlayer so LibVLC can report the decoded frame size back through
 * setSurfaceSize.
 */
public class RealTimePlayActivity extends BaseActivity implements SurfaceHolder.Callback,View.OnClickListener, IVideoPlayer {

    private static final String TAG = "VideoPlayActivity";

    /**
     * Values of msg.what handled by VideoPlayerHandler.handleMessage.
     */
    private static final int MSG_CHANGE_SIZE = 0;
    private static final int MSG_HIDE_BUFFER = 1;
    private static final int MSG_UPDATE_NET_SPEED = 2;
    private static final int MSG_HIDE_VIDEO_PLAY_ACTION = 3;

    /**
     * Used for the capture time stored in the snapshot record.
     */
    private SimpleDateFormat sdfyyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Used for snapshot file names; dashes keep it usable in a path, and milliseconds keep two
     * captures in the same second from sharing a name.
     */
    private SimpleDateFormat sdfyyyyMMddHHmmssSSS = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

    //video play action
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private CameraBean cameraBean;
    /**
     * Key for this camera's snapshot record; for DVR cameras the ID and channel number are joined
     * as text, so each channel keeps its own snapshot.
     */
    private String cameraIDWithChannel;
    private LibVLC mLibVLC;
    /**
     * Last percentage reported by a MediaPlayerBuffering event.
     */
    private float buffering = 0;
    /**
     * Set true once buffering completes (MSG_HIDE_BUFFER) and false on MediaPlayerEndReached; it
     * gates the Vout log line.
     */
    private boolean isPlaying = false;

    /**
     * Overwritten in initValue with the bean's URL before any media is read.
     */
    private String playUrl = "rtsp://203.0.113.10:21151/realplay?devid=DEVICE_ID&channelno=0&streamtype=1&hashtoken=YOUR_HASH_TOKEN";

    //header
    private RelativeLayout rlHeader;
    private RelativeLayout rlBack;
    private TextView tvTitle;

    //video play
    private RelativeLayout rlVideoPlay;
    private ImageButton btnPlay;

    //video play action
    private LinearLayout llPlayAction;
    private RelativeLayout rlFullScreen;
    private RelativeLayout rlVolume;
    private ImageView ivVolume;
    private TextView tvSpeed;

    //video play action fullscreen
    private RelativeLayout rlVideoActionFull;
    private RelativeLayout rlFullScreenExit;
    private RelativeLayout rlVolumeFull;
    private TextView tvSpeedFull;
    private ImageView ivVolumeFull;

    //video loading
    private RelativeLayout rlVideoLoading;
    // media player params setting
    private int mVideoHeight;
    /**
     * Filled by setSurfaceSize; they stay 0 until LibVLC reports a size, and both the surface
     * buffer size and the snapshot size come from them.
     */
    private int mVideoWidth;

    private boolean isMute = false;
    /**
     * Stream volume saved when muting so unmuting can restore it.
     */
    private int currVolume = 0;
    // action is show?
    private boolean isShowAction = false;
    private ScreenSwitchUtils screenSwitchUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the video area can take the whole screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_real_time_video_play);
        screenSwitchUtils = ScreenSwitchUtils.init(context);
        // initValue must run before initView, which reads cameraBean for the title.
        initValue();
        initView();
        initListener();
        // startVLC must come before playVLC; if it fails, mLibVLC stays null and playVLC only
        // shows the loading view.
        startVLC();
        playVLC();
    }

    private void initValue() {
        cameraBean = (CameraBean) getIntent().getSerializableExtra(AppKey.KEY_CAMERA);
        playUrl = cameraBean.getPlayUrl();
        if (cameraBean.isDVR()) {
            // Example: a DVR camera on channel 2 gets its ID followed by "2" as the key, while a
            // plain camera uses its ID alone.
            cameraIDWithChannel = cameraBean.getCameraID() + cameraBean.getChannelNo();
        } else {
            cameraIDWithChannel = cameraBean.getCameraID();
        }
    }

    private void initView() {
        rlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(cameraBean.getCameraName());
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
        // Registering the callback is what lets surfaceChanged attach LibVLC's output once the
        // surface exists.
        surfaceHolder.addCallback(this);
        surfaceView.setKeepScreenOn(true);
        // Replaced by videoActionClickListener in initListener, so the empty onClick below never
        // handles taps on the video.
        surfaceView.setOnClickListener(this);
        // Requests 32-bit RGBX buffers; surfaceChanged logs which format was actually granted.
        surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        // Lays out the screen for the orientation the activity started in.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            switchScreen(true);
        } else {
            switchScreen(false);
        }
    }

    private void initListener() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出前保存当前画面截图
                backPrintScreen();
                // The snapshot is taken while the player still holds a frame, before finish starts
                // teardown.
                finish();
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the overlay button; playVLC then reloads the stream from the URL instead
                // of resuming.
                btnPlay.setVisibility(View.GONE);
                playVLC();
            }
        });
        rlFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the orientation first, then lays out for the new one; the fullscreen
                // exit button below does the same so either bar can switch.
                screenSwitchUtils.toggleScreen();
                switchScreen(screenSwitchUtils.isPortrait());
            }
        });
        rlFullScreenExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenSwitchUtils.toggleScreen();
                switchScreen(screenSwitchUtils.isPortrait());
            }
        });
        rlVolume.setOnClickListener(volumeOnClickListener);
        rlVolumeFull.setOnClickListener(volumeOnClickListener);
        surfaceView.setOnClickListener(videoActionClickListener);
    }

    /**
     * Muting calls getVolume to store the current music stream volume before setting it to 0, so
     * unmuting restores it; for example volume 7 becomes 0 and then 7 again. This changes the
     * device's music stream volume, not just this player's. Both icons are updated so the portrait
     * and fullscreen bars agree.
     */
    private View.OnClickListener volumeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isMute) {//非静音状态点击后设置为静音
                isMute = true;
                getVolume();
                setVolume(0);
                ivVolume.setBackgroundResource(R.mipmap.icon_play_volume_off);
                ivVolumeFull.setBackgroundResource(R.mipmap.icon_play_volume_off);
                ToastUtils.showToast(context, "已静音");
            } else {//静音状态下点击后设置为非静音
                isMute = false;
                setVolume(currVolume);
                ivVolume.setBackgroundResource(R.mipmap.icon_play_volume_on);
                ivVolumeFull.setBackgroundResource(R.mipmap.icon_play_volume_on);
                ToastUtils.showToast(context, "已打开媒体声音");
            }
        }
    };

    /**
     * A tap on the video shows the controls if hidden and hides them if shown.
     */
    private View.OnClickListener videoActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleDisplay();
        }
    };

    private void toggleDisplay() {
        if (isShowAction) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Milliseconds the controls stay visible after show() before mFadeOut hides them.
     */
    private static final int FadeOutDelayTime = 5000;

    private void show() {
        show(FadeOutDelayTime);
    }

    /**
     * Posted by show(int) on videoPlayerHandler to hide the controls after the delay.
     */
    private final Runnable mFadeOut = new Runnable() {
        public void run() {
            hide();
        }
    };

    /**
     * Hides only the bar for the current orientation, and does nothing when the controls are
     * already hidden.
     */
    private void hide() {
        if (isShowAction) {
            if (screenSwitchUtils.isPortrait()) {
                llPlayAction.setVisibility(View.INVISIBLE);
            } else {
                rlVideoActionFull.setVisibility(View.INVISIBLE);
            }
            isShowAction = false;
        }
    }

    /**
     * Removing the pending mFadeOut before posting restarts the 5 second countdown on each tap
     * instead of queuing several hides; a timeOut of 0 or less leaves the controls shown with no
     * timer.
     */
    private void show(int timeOut) {
        if (screenSwitchUtils.isPortrait()) {
            llPlayAction.setVisibility(View.VISIBLE);
        } else {
            rlVideoActionFull.setVisibility(View.VISIBLE);
        }
        isShowAction = true;
        if (timeOut > 0) {
            videoPlayerHandler.removeCallbacks(mFadeOut);
            videoPlayerHandler.postDelayed(mFadeOut, timeOut);
        }
    }

    /**
     * get media volume
     *
     * @return get media volume
     */
    private int getVolume() {
        // Besides returning the volume, this stores it in currVolume, which the mute listener
        // relies on.
        currVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        return currVolume;
    }

    /**
     * set media volume
     *
     * @param volume volume
     */
    private void setVolume(int volume) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Shows the loading view, which stays up until a buffering event of 100 or more sends
     * MSG_HIDE_BUFFER; the URL is converted with nativeToURI before readMedia.
     */
    private void connectAgain() {
        rlVideoLoading.setVisibility(View.VISIBLE);
        // With an empty URL or no player the loading view is shown but no media is read, so it
        // stays visible.
        if (!AppUtils.isEmpty(playUrl) && mLibVLC != null) {
            String pathUri = LibVLC.nativeToURI(playUrl);
            mLibVLC.readMedia(pathUri, false, null, null, true);
        }
    }

    /**
     * Gets the shared LibVLC instance and passes false to setIomx before any media is read; on
     * LibVlcException it logs and returns without registering videoEventHandler.
     */
    private void startVLC() {
        try {
            mLibVLC = Util.getLibVlcInstance();
            mLibVLC.setIomx(false);
        } catch (LibVlcException e) {
            LogUtils.i("", "LibVLC.getInstance() error:" + e.toString());
            e.printStackTrace();
            return;
        }
        EventHandler em = EventHandler.getInstance();
        em.addHandler(videoEventHandler);
    }

    /**
     * Runs on a new thread so teardown does not block the main thread. The event handler is
     * removed first so no events arrive during teardown, then output is detached, playback stopped
     * and the instance destroyed in that order, and the field is cleared so later calls see no
     * player.
     */
    private void stopVLC() {
        new Thread() {
            @Override
            public void run() {
                if (mLibVLC != null) {
                    try {
                        EventHandler.getInstance().removeHandler(videoEventHandler);
                        mLibVLC.detachSurface();
                        mLibVLC.stop();
                        mLibVLC.destroy();
                        mLibVLC = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * If play() throws, it returns early and the media is not reloaded.
     */
    private void playVLC() {
        if (mLibVLC != null) {
            try {
                mLibVLC.play();
                surfaceView.setKeepScreenOn(true);
            } catch (Exception e) {
                LogUtils.i(TAG, e.toString());
                return;
            }
        }
        // When play() returns normally the media is loaded again, so pressing play restarts the
        // stream from the URL rather than resuming.
        connectAgain();
    }

    /**
     * Called from onPause; it shows the play button so the user can restart, and clears
     * keep-screen-on so the display may sleep while paused.
     */
    private void pauseVLC() {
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
        // Starts speed sampling at once; onStop removes it, so sampling only runs while the
        // activity is visible.
        videoPlayerHandler.postDelayed(netSpeedRunnable, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing resumes playback in onResume; the visible play button is the way back, and it
        // restarts the stream.
        pauseVLC();
    }

    @Override
    public void onStop() {
        super.onStop();
        screenSwitchUtils.stop();
        videoPlayerHandler.removeCallbacks(netSpeedRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopVLC();
    }

    /**
     * control net speed
     */
    private Runnable netSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            videoPlayerHandler.postDelayed(netSpeedRunnable, count * 1000);
            Message msg = videoPlayerHandler.obtainMessage();
            msg.what = MSG_UPDATE_NET_SPEED;
            msg.arg1 = getNetSpeed();
            videoPlayerHandler.sendMessage(msg);
        }
    };

    /**
     * Baseline of bytes received by the whole device, not only this stream, so the readout covers
     * all traffic.
     */
    private long total_data = TrafficStats.getTotalRxBytes();

    /**
     * get net speed
     *
     * @return net speed
     */
    private int getNetSpeed() {
        // Bytes received since the previous sample divided by the interval; for example a baseline
        // of 10,000,000 and a reading of 10,250,000 with count 1 gives 250,000.
        long traffic_data = TrafficStats.getTotalRxBytes() - total_data;
        total_data = TrafficStats.getTotalRxBytes();
        return (int) traffic_data / count;
    }

    /**
     * Sampling interval in seconds, used both as the repost delay and as the divisor in
     * getNetSpeed, so it must not be 0.
     */
    private int count = 1;

    /**
     * Sizes the surface buffer to the decoded frame; the view's on-screen size is set separately
     * in switchScreen.
     */
    private void changeSurfaceSize() {
        surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
    }

    private VideoEventHandler videoEventHandler = new VideoEventHandler(this);

    /**
     * Receives the LibVLC events registered in startVLC; the event code is read from the message
     * bundle under "event".
     */
    class VideoEventHandler extends WeakHandler<RealTimePlayActivity> {
        public VideoEventHandler(RealTimePlayActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            RealTimePlayActivity activity = getOwner();
            if (activity == null) // WeakReference could be GC'ed early
                return;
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
                    isPlaying = false;
                    LogUtils.e(TAG, "MediaPlayerEndReached");
                    break;
                case EventHandler.MediaPlayerEncounteredError:
                    LogUtils.e(TAG, "MediaPlayerEncounteredError");
                    // On a playback error the activity shows a "playback failed" toast and closes
                    // without saving a snapshot.
                    ToastUtils.showToast(context, "播放失败！");
                    finish();
                    break;
                case EventHandler.MediaPlayerPositionChanged:
                    LogUtils.e(TAG, "MediaPlayerPositionChanged");
                    break;
                case EventHandler.MediaPlayerVout:
                    if (isPlaying) {
                        LogUtils.e(TAG, "MediaPlayerVout");
                    }
                    break;
                case 276:
                    break;
                // The bundle's "data" float is the buffering percentage: 42.5 keeps the loading
                // view, while 100, or any negative value, sends MSG_HIDE_BUFFER.
                case EventHandler.MediaPlayerBuffering:
                    Bundle b = msg.getData();
                    buffering = b.getFloat("data");
                    LogUtils.e(TAG, "MediaPlayerBuffering " + buffering);
                    if (buffering >= 0 && buffering < 100) {
                        //buffer loading
                    } else {
                        videoPlayerHandler.sendEmptyMessage(MSG_HIDE_BUFFER);
                    }
                    break;
                default:
                    LogUtils.e(TAG, String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private VideoPlayerHandler videoPlayerHandler = new VideoPlayerHandler(this);

    /**
     * Static, so it reaches the activity only through the weak owner and returns once that has
     * been collected.
     */
    private static class VideoPlayerHandler extends WeakHandler<RealTimePlayActivity> {
        public VideoPlayerHandler(RealTimePlayActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            RealTimePlayActivity activity = getOwner();
            if (activity == null)
                return;
            AlphaAnimation hideAnimation = null;
            switch (msg.what) {
                case MSG_CHANGE_SIZE:
                    activity.changeSurfaceSize();
                    break;
                case MSG_HIDE_BUFFER:
                    // Reaching full buffer is what marks the stream as playing.
                    activity.isPlaying = true;
                    activity.rlVideoLoading.setVisibility(View.GONE);
                    break;
                case MSG_UPDATE_NET_SPEED:
                    // Integer division truncates: 800 shows "800b/s", 1,500 shows "1kb/s", and
                    // 3,000,000 shows "2m/s"; negative values fall through to the last branch, so
                    // -5 shows "0m/s".
                    if (msg.arg1 >= 0 && msg.arg1 < 1024) {
                        activity.tvSpeed.setText(msg.arg1 + "b/s");
                        activity.tvSpeedFull.setText(msg.arg1 + "b/s");
                    } else {
                        if (msg.arg1 >= 1024 && msg.arg1 < 1024 * 1024) {
                            activity.tvSpeed.setText((msg.arg1 / 1024) + "kb/s");
                            activity.tvSpeedFull.setText((msg.arg1 / 1024) + "kb/s");
                        } else {
                            activity.tvSpeed.setText(msg.arg1 / (1024 * 1024) + "m/s");
                            activity.tvSpeedFull.setText(msg.arg1 / (1024 * 1024) + "m/s");
                        }
                    }
                    break;
                case MSG_HIDE_VIDEO_PLAY_ACTION:
                    // Fades the current bar out over 500 ms, then marks it invisible so it stays
                    // hidden after the animation.
                    hideAnimation = new AlphaAnimation(1, 0);
                    hideAnimation.setDuration(500);
                    if (activity.screenSwitchUtils.isPortrait()) {
                        activity.llPlayAction.startAnimation(hideAnimation);
                        activity.llPlayAction.setVisibility(View.INVISIBLE);
                    } else {
                        activity.rlVideoActionFull.startAnimation(hideAnimation);
                        activity.rlVideoActionFull.setVisibility(View.INVISIBLE);
                    }

                    break;
            }
        }
    }

    /**
     * Attaching is left to surfaceChanged, which follows creation with the final format and size.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (format == PixelFormat.RGBX_8888)
            LogUtils.d(TAG, "Pixel format is RGBX_8888");
        else if (format == PixelFormat.RGB_565)
            LogUtils.d(TAG, "Pixel format is RGB_565");
        else if (format == ImageFormat.YV12)
            LogUtils.d(TAG, "Pixel format is YV12");
        else
            LogUtils.d(TAG, "Pixel format is other/unknown");

        // Passes this as the IVideoPlayer so LibVLC's size reports come back to setSurfaceSize.
        try {
            // Exceptions from attaching are logged, and a surface that cannot be attached just
            // shows no video.
            mLibVLC.attachSurface(holder.getSurface(), this);
        } catch (Exception e) {
            LogUtils.i(TAG, e.toString());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches so LibVLC stops drawing to a surface that is going away; the null check covers
        // a failed startVLC or a finished stopVLC.
        if (mLibVLC != null) {
            mLibVLC.detachSurface();
        }
    }

    /**
     * Unused for the video, because initListener replaces the surface's listener.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        // A report with either dimension 0, such as 1280 by 0, is ignored so the previous size and
        // snapshot dimensions are kept.
        if (width * height == 0)
            return;
        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        LogUtils.d(TAG, "mVideoHeight: " + mVideoHeight + "  mVideoWidth: " + mVideoWidth);
        // Resizing goes through the handler as MSG_CHANGE_SIZE rather than calling
        // changeSurfaceSize here.
        Message msg = videoPlayerHandler.obtainMessage(MSG_CHANGE_SIZE);
        videoPlayerHandler.sendMessage(msg);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.e("onConfigurationChanged", newConfig.toString());
        // Re-lays out the screen for the orientation screenSwitchUtils reports after the change.
        switchScreen(screenSwitchUtils.isPortrait());
    }

    /**
     * switch portrait or fullscreen
     *
     * @param isPortrait true if will switch portrait false if will switch fullscreen
     */
    private void switchScreen(boolean isPortrait) {
        show();
        if (isPortrait) {
            rlHeader.setVisibility(View.VISIBLE);
            llPlayAction.setVisibility(View.VISIBLE);
            rlVideoActionFull.setVisibility(View.INVISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            ViewGroup.LayoutParams params = rlVideoPlay.getLayoutParams();
            params.height = DensityUtils.dp2px(context, 250);
            params.width = dm.widthPixels;
            rlVideoPlay.setLayoutParams(params);
            surfaceView.invalidate();
        } else {
            rlHeader.setVisibility(View.GONE);
            llPlayAction.setVisibility(View.INVISIBLE);
            rlVideoActionFull.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlVideoPlay.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.height = dm.heightPixels;
            params.width = dm.widthPixels;
            rlVideoPlay.setLayoutParams(params);
            surfaceView.invalidate();
        }
    }

    /**
     * Keeps one snapshot per cameraIDWithChannel. It checks for an existing record first, captures
     * to a new timestamped file, then on success deletes the old file and inserts or updates the
     * record. If the capture throws, it returns with nothing written.
     */
    private void backPrintScreen() {
        boolean isExistForCurrDevice = DataBaseUtils.queryPrintScreenByDeviceId(cameraIDWithChannel);
        File dir = new File(Constants.PATH_PRINT_SCREEN);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Example name: the formatted timestamp, a dash, the camera name, then ".png".
        String fileName = sdfyyyyMMddHHmmssSSS.format(new java.util.Date()) + "-" + cameraBean.getCameraName() + ".png";
        String printScreenFilePath = dir.getAbsolutePath() + "/" + fileName;
        boolean isCaptureSuccess;
        try {
            // Captures at the size LibVLC last reported through setSurfaceSize.
            isCaptureSuccess = mLibVLC.takeSnapShot(printScreenFilePath, mVideoWidth, mVideoHeight);
        } catch (Exception e) {
            return;
        }
        // The old snapshot file is removed only when the new capture succeeded, together with
        // rewriting the record; a failed capture keeps the old file and record.
        if (isCaptureSuccess && isExistForCurrDevice) {
            String existPrintScreenPath = DataBaseUtils.queryFilePathByDeviceId(cameraIDWithChannel);
            if (!AppUtils.isEmpty(existPrintScreenPath)) {
                delFileByPath(existPrintScreenPath);
            }
        }
        if (isCaptureSuccess) {
            LogUtils.e("backPrintScreen", printScreenFilePath);
            String printScreenTime = sdfyyyyMMddHHmmss.format(new java.util.Date());
            if (!isExistForCurrDevice) {
                DataBaseUtils.insertPrintScreen(cameraIDWithChannel, "0", printScreenFilePath, printScreenTime);
            } else {
                DataBaseUtils.updatePrintScreenByDeviceId(cameraIDWithChannel, printScreenFilePath, printScreenTime);
            }

            // Asks the media scanner to index the new file so other apps can see it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(printScreenFilePath));
            intent.setData(uri);
            sendBroadcast(intent);
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件路径
     */
    private void delFileByPath(String filePath) {
        File dir = new File(Constants.PATH_PRINT_SCREEN);
        if (dir != null) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getAbsolutePath().equals(filePath)) {
                    files[i].delete();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also saves a snapshot; the super call then handles the key, which
        // normally finishes the activity.
        if (keyCode == event.KEYCODE_BACK){
            LogUtils.d("onKeyDown");
            backPrintScreen();
        }
        return super.onKeyDown(keyCode, event);
    }

}
