// Plain stand-in for the libVLC player: it decodes nothing; it remembers the media it is given, reports buffering/playing/paused/stopped through EventHandler and a fixed frame size to the attached player, and takeSnapShot writes a solid black PNG.
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import java.io.FileOutputStream;
import java.io.IOException;

public class LibVLC {

    private static LibVLC instance;

    /** 画面尺寸：不解码，播放时按此尺寸报给所挂的播放界面 */
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 360;

    private String mrl;
    private boolean playing;
    private IVideoPlayer videoPlayer;

    /** 唯一的播放器；destroy 之后再取会得到新的 */
    public static synchronized LibVLC getInstance() {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }

    /** 带协议的地址原样返回，本地路径转为 file:// 地址 */
    public static String nativeToURI(String path) {
        return path.contains("://") ? path : "file://" + Uri.encode(path, "/");
    }

    /** 没有硬件解码可开关 */
    public void setIomx(boolean iomx) {
    }

    /** 记下媒体地址；play 为 true 时随即开始播放 */
    public void readMedia(String mrl, boolean noVideo, String[] options, String title, boolean play) {
        // noVideo, options and title are ignored here, whereas libVLC applies the options to the
        // media it opens.
        this.mrl = mrl;
        playing = false;
        if (play) {
            play();
        }
    }

    /** 最近一次 readMedia 给的地址（destroy 后为 null） */
    public String getMrl() {
        return mrl;
    }

    /** 有媒体时：缓冲即满（100），随后进入播放 */
    public void play() {
        if (mrl == null) {
            return;
        }
        playing = true;
        Bundle buffering = new Bundle();
        buffering.putFloat("data", 100f);
        EventHandler.getInstance().callback(EventHandler.MediaPlayerBuffering, buffering);
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, new Bundle());
        if (videoPlayer != null) {
            // The frame size is reported synchronously on the thread that calls play or
            // attachSurface, whereas libVLC reports it later from its own video-output thread.
            videoPlayer.setSurfaceSize(FRAME_WIDTH, FRAME_HEIGHT, FRAME_WIDTH, FRAME_HEIGHT, 1, 1);
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, new Bundle());
        }
    }

    public void stop() {
        playing = false;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped, new Bundle());
    }

    public void destroy() {
        playing = false;
        mrl = null;
        synchronized (LibVLC.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** 不出画面，只记下播放界面以报画面尺寸；正在播放时随即报给它 */
    public void attachSurface(Surface surface, IVideoPlayer player) {
        videoPlayer = player;
        if (playing) {
            player.setSurfaceSize(FRAME_WIDTH, FRAME_HEIGHT, FRAME_WIDTH, FRAME_HEIGHT, 1, 1);
        }
    }

    public void detachSurface() {
        videoPlayer = null;
    }

    /** 在 path 写一张 width x height 的纯黑 PNG；尺寸为 0 或写失败时返回 false */
    public boolean takeSnapShot(String path, int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
