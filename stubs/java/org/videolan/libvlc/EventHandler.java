// Stand-in for libVLC's event dispatcher: keeps the registered Handlers and sends each player event to them as a Message whose data Bundle holds "event" (and "data" for buffering).
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandler {

    // 事件编号（各不相同，也都不等于调用方单独忽略的 276）
    public static final int MediaPlayerBuffering = 1;
    public static final int MediaPlayerPlaying = 2;
    public static final int MediaPlayerPaused = 3;
    public static final int MediaPlayerStopped = 4;
    public static final int MediaPlayerEndReached = 5;
    public static final int MediaPlayerEncounteredError = 6;
    public static final int MediaPlayerPositionChanged = 7;
    public static final int MediaPlayerVout = 8;

    private static final EventHandler instance = new EventHandler();

    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    public static EventHandler getInstance() {
        return instance;
    }

    public void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** 把事件发给每个已注册的 Handler，由它们各自的 Looper（主线程）处理 */
    public void callback(int event, Bundle data) {
        data.putInt("event", event);
        for (Handler handler : handlers) {
            Message msg = handler.obtainMessage();
            msg.setData(new Bundle(data));
            handler.sendMessage(msg);
        }
    }
}
