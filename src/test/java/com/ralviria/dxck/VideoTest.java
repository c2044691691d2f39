/*
 * Robolectric tests of the live camera list, live playback, multi-channel recorders, the
 * recorded-video list and recorded playback, run against the local server at server.port() that
 * the base class provides. Most tests enter through videoTab, which logs in and waits for the
 * online camera list; the history tests open HistoryVideoListActivity directly with a CameraBean
 * extra. Screens load data off the main thread, so checks poll with idleUntil instead of reading
 * right after a click. Playback is checked through the LibVLC and EventHandler singletons, which
 * the screens share: the player's MRL shows what was opened, and a null MRL shows it was released.
 * Private pageSize fields are shrunk by reflection to force paging on small data sets.
 */
package com.ralviria.dxck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.dxck.bean.CameraBean;
import com.ralviria.dxck.ui.activity.DvrCameraListActivity;
import com.ralviria.dxck.ui.activity.HistoryVideoListActivity;
import com.ralviria.dxck.ui.activity.HistoryVideoPlayActivity;
import com.ralviria.dxck.ui.activity.RealTimePlayActivity;
import com.ralviria.dxck.util.DataBaseUtils;
import com.ralviria.dxck.widget.dialog.DialogExitLoading;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 实时视频页、实时播放、录像机通道、录像列表和录像回放，对照 mobile-data.txt（12 台设备，9 台在线；T01 今天 06:00-12:00 每 5 分钟一段录像）。
 */
public class VideoTest extends AppTestBase {

    /**
     * Taken once when the class loads, in the JVM default time zone; the history screens are
     * expected to open on this same date.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /** 在线状态弹窗带各状态台数，选不在线只列离线设备，点离线摄像机提示；排序切换把顺序倒过来 */
    @Test
    public void cameraListFiltersByStatusAndTogglesOrder() {
        Activity index = videoTab();
        ListView list = list(index, R.id.camera_list_view);
        assertEquals("在线", text(index, R.id.tv_select_status));
        // Captures the initial order so the toggled list can be compared against its exact
        // reverse.
        List<String> desc = names(list);
        index.findViewById(R.id.rl_select_order).performClick();
        Collections.reverse(desc);
        // The reload after toggling is asynchronous, hence polling until the names match.
        idleUntil(() -> names(list).equals(desc));

        index.findViewById(R.id.rl_select_status).performClick();
        PopupWindow status = popup();
        // The status popup carries per-status counts: 12 in all, 9 online, 3 offline.
        assertEquals("12", text(status.getContentView(), R.id.tv_status_all_count));
        assertEquals("9", text(status.getContentView(), R.id.tv_status_online_count));
        assertEquals("3", text(status.getContentView(), R.id.tv_status_offline_count));
        status.getContentView().findViewById(R.id.rl_status_offline).performClick();
        assertFalse(status.isShowing());
        assertEquals("不在线", text(index, R.id.tv_select_status));
        // getCount includes header views; with three offline cameras there is no empty-list
        // header, so 3 means three rows.
        idleUntil(() -> list.getCount() == 3);
        assertEquals(Set.of("一号库货架区", "三号库围墙", "四号库录像机"), new HashSet<>(names(list)));
        // Tapping an offline camera's image must only show a toast; settling first lets a delayed
        // activity start be caught by the null check.
        find(list, "一号库货架区").findViewById(R.id.iv_video_capture).performClick();
        assertEquals("摄像机不在线！", latestToast());
        settle();
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    /** 区域弹窗选分组（只有一台时按对象解析），空结果显示提示；下拉刷新回到第一页，上拉接下一页 */
    @Test
    public void cameraListByAreaPagesAndRefreshes() throws Exception {
        Activity index = videoTab();
        // The pull-to-refresh wrapper is kept for pull(); rows are read from its inner ListView.
        PullToRefreshListView ptr = index.findViewById(R.id.camera_list_view);
        ListView list = ptr.getRefreshableView();
        index.findViewById(R.id.rl_select_area).performClick();
        PopupWindow area = popup();
        ListView groups = area.getContentView().findViewById(R.id.group_list_view);
        // Groups load asynchronously after the popup opens; four rows are expected.
        idleUntil(() -> groups.getCount() == 4);
        row(groups, 3).findViewById(R.id.rl_item).performClick(); // 办公区：只有 T10
        assertFalse(area.isShowing());
        assertEquals("办公区", text(index, R.id.tv_select_area));
        // A header count of 0 marks a non-empty result, so this waits for the real row rather than
        // the placeholder.
        idleUntil(() -> list.getCount() == 1 && list.getHeaderViewsCount() == 0);
        assertEquals("办公区前台", text(row(list, 0), R.id.tv_camera_name));
        // No camera in this group is offline, so the list shows only the placeholder header, which
        // getCount counts as 1.
        chooseStatus(index, R.id.rl_status_offline);
        idleUntil(() -> list.getHeaderViewsCount() == 1);
        assertEquals(1, list.getCount());
        assertEquals("暂无摄像机", text(((ViewGroup) row(list, 0)).getChildAt(0)));
        chooseStatus(index, R.id.rl_status_all);
        idleUntil(() -> list.getCount() == 1 && list.getHeaderViewsCount() == 0);

        index.findViewById(R.id.rl_select_area).performClick();
        // The first group row offers a select-all control in place of a single group.
        row(groups, 0).findViewById(R.id.rl_select_all).performClick(); // 所有设备
        idleUntil(() -> list.getCount() == 12);
        List<String> all = names(list);
        // 12 台不到一页 20 台；把页长缩成 5 来翻页
        setInt(fragment(index, "VideoFragment"), "pageSize", 5);
        pull(ptr, true);
        idleUntil(() -> list.getCount() == 5);
        pull(ptr, false);
        idleUntil(() -> list.getCount() == 10);
        pull(ptr, false);
        idleUntil(() -> list.getCount() == 12);
        // Paged loading must give the same order as the single full page.
        assertEquals(all, names(list));
        pull(ptr, true);
        idleUntil(() -> list.getCount() == 5);

        expireSession(); // 失败的应答清空了分组列表，列表随之只剩表头
        index.findViewById(R.id.rl_select_area).performClick();
        row(groups, 1).findViewById(R.id.rl_item).performClick();
        // The group list is expected to fall to a single row after the session has expired.
        idleUntil(() -> groups.getCount() == 1);
    }

    /** 点在线摄像机：取播放地址进实时播放；缓冲完隐藏加载；静音；全屏来回；返回键留截图，摄像机行随后加载它 */
    @Test
    public void liveVideoPlaysAndLeavesSnapshotForTheRow() throws Exception {
        Activity index = videoTab();
        ListView list = list(index, R.id.camera_list_view);
        // One of the online cameras; tapping its image starts live playback.
        find(list, "一号库东门").findViewById(R.id.iv_video_capture).performClick();
        Activity play = nextActivity(index);
        // Paired with callActivityOnResume below, so the list screen goes through the pause and
        // resume it gets when the player covers it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(index);
        assertTrue(play instanceof RealTimePlayActivity);
        assertEquals("一号库东门", text(play, R.id.tv_title));
        // Live address format: rtsp to the local server, then /live/, the device id and the
        // channel, 0 for a single camera.
        assertEquals("rtsp://127.0.0.1:" + server.port() + "/live/T01/0", LibVLC.getInstance().getMrl());
        idleUntil(() -> play.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // 如系统那样送出 surface 回调：播放器挂上画面并报出画面尺寸
        shadowOf((SurfaceView) play.findViewById(R.id.surface_view)).getFakeSurfaceHolder()
                .emitSurfaceChanged(PixelFormat.RGBX_8888, 320, 500);

        AudioManager audio = (AudioManager) play.getSystemService(Context.AUDIO_SERVICE);
        // Volume is set to 7 first so that muting (0) and unmuting (back to 7) prove the earlier
        // level was kept.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        play.findViewById(R.id.rl_play_volume).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("已静音", latestToast());
        play.findViewById(R.id.rl_play_volume).performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Fullscreen must switch to landscape, hide the header and show the fullscreen controls;
        // leaving it restores portrait and the header.
        play.findViewById(R.id.rl_play_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        assertEquals(View.GONE, play.findViewById(R.id.rl_header).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.rl_play_action_fullscreen).getVisibility());
        play.findViewById(R.id.rl_play_fullscreen_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
        assertEquals(View.VISIBLE, play.findViewById(R.id.rl_header).getVisibility());

        // After the surface has reported a size, going back must save a snapshot before the screen
        // closes.
        pressBack(play);
        assertTrue(play.isFinishing());
        // The snapshot path is stored per device id; the file name ends with a dash and the camera
        // name, and the file must not be empty.
        String snapshot = DataBaseUtils.queryFilePathByDeviceId("T01");
        assertTrue(snapshot, snapshot.endsWith("-一号库东门.png") && new File(snapshot).length() > 0);

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(index);
        settle();
        ImageView capture = find(list, "一号库东门").findViewById(R.id.iv_video_capture);
        // Glide keeps the request in the view's tag; its private field model holds what was
        // loaded, so a Glide change that renames it breaks this check.
        Field model = capture.getTag().getClass().getDeclaredField("model"); // Glide 的请求：行加载的图片
        model.setAccessible(true);
        assertEquals(snapshot, model.get(capture.getTag()));
    }

    /** 画面出来前就返回：截图失败，上次的截图文件和记录都留着，行不丢缩略图 */
    @Test
    public void liveVideoKeepsOldSnapshotWhenCaptureFails() {
        Activity index = videoTab();
        ListView list = list(index, R.id.camera_list_view);
        // First visit has a frame and leaves a snapshot; the second leaves before any frame, so
        // capture fails and must not replace that snapshot.
        playLiveAndBack(index, list, true);
        String snapshot = DataBaseUtils.queryFilePathByDeviceId("T01");
        assertTrue(snapshot, new File(snapshot).exists());
        playLiveAndBack(index, list, false); // 画面尺寸仍是 0x0
        assertEquals(snapshot, DataBaseUtils.queryFilePathByDeviceId("T01"));
        assertTrue(snapshot, new File(snapshot).exists());
    }

    /** 多通道录像机：通道名来自服务器；点通道看该通道的实时视频，点历史看该通道的录像 */
    @Test
    public void recorderChannelsPlayLiveAndListRecordings() {
        Activity index = videoTab();
        View recorder = find(list(index, R.id.camera_list_view), "二号库录像机");
        // Recorder rows show a history button.
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.rl_dvr_history).getVisibility());
        recorder.findViewById(R.id.iv_video_capture).performClick();
        Activity dvr = nextActivity(index);
        assertTrue(dvr instanceof DvrCameraListActivity);
        assertEquals("二号库录像机", text(dvr, R.id.tv_dvr_name));
        ListView channels = dvr.findViewById(R.id.camera_list_view);
        // Channel names come from the server reply, in its order.
        assertEquals(List.of("大门通道", "装卸区通道", "货架一通道", "货架二通道"), names(channels));

        row(channels, 1).findViewById(R.id.iv_video_capture).performClick();
        Activity play = nextActivity(dvr);
        assertEquals("装卸区通道", text(play, R.id.tv_title));
        // The second channel plays /live/T11/1, so the address carries the recorder's device id
        // and the channel number.
        assertEquals("rtsp://127.0.0.1:" + server.port() + "/live/T11/1", LibVLC.getInstance().getMrl());
        play.findViewById(R.id.rl_back).performClick();

        // History opened from a channel lists that channel's recordings: hours 13 to 15.
        row(channels, 1).findViewById(R.id.rl_history).performClick();
        Activity history = nextActivity(dvr);
        ListView hours = list(history, R.id.history_video_list);
        idleUntil(() -> hours.getCount() == 3);
        assertEquals(List.of("13点", "14点", "15点"), texts(hours, R.id.tv_time));
    }

    /** 录像列表：按小时分组，多于 4 段可展开；上拉加载下一页后选中原小时行数减一；前一天、后一天（无录像提示）、日历选日 */
    @Test
    public void recordedVideoListByDayHoursAndPages() {
        Activity index = videoTab();
        find(list(index, R.id.camera_list_view), "一号库东门").findViewById(R.id.rl_history).performClick();
        Activity history = nextActivity(index);
        PullToRefreshListView ptr = history.findViewById(R.id.history_video_list);
        ListView hours = ptr.getRefreshableView();
        assertEquals(TODAY.toString(), text(history, R.id.tv_date_select));
        // Trace: 50 segments at 5 minutes from 06:00 give 12 for each of hours 6 to 9 (48) plus
        // 10:00 and 10:05, so five hour rows.
        idleUntil(() -> hours.getCount() == 5); // 第一页 50 段：06:00-10:05
        assertEquals(List.of("6点", "7点", "8点", "9点", "10点"), texts(hours, R.id.tv_time));
        assertEquals(View.INVISIBLE, row(hours, 4).findViewById(R.id.rl_expand).getVisibility()); // 10点只有 2 段
        View six = row(hours, 0);
        // Twelve segments in hour 6 are split as 4 in grid_top and, once expanded, the other 8 in
        // grid_bottom.
        assertEquals(4, ((GridView) six.findViewById(R.id.grid_top)).getCount());
        assertEquals(View.GONE, six.findViewById(R.id.grid_bottom).getVisibility());
        six.findViewById(R.id.rl_expand).performClick();
        GridView more = row(hours, 0).findViewById(R.id.grid_bottom);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(8, more.getCount());

        // The next page begins at 10:10: 10 more segments for hour 10 and 12 for hour 11, so hour
        // 10 is merged into its row (now 12, expand shown) and only one row is added.
        pull(ptr, false);
        idleUntil(() -> hours.getCount() == 6);
        // The selection goes to the last row of the previous page: 5 rows minus one gives position
        // 4.
        assertEquals(4, hours.getSelectedItemPosition());
        assertEquals("11点", text(row(hours, 5), R.id.tv_time));
        assertEquals(View.VISIBLE, row(hours, 4).findViewById(R.id.rl_expand).getVisibility());

        history.findViewById(R.id.tv_last_day).performClick();
        assertEquals(TODAY.minusDays(1).toString(), text(history, R.id.tv_date_select));
        // The day before has recordings only in hours 8 and 9.
        idleUntil(() -> texts(hours, R.id.tv_time).equals(List.of("8点", "9点")));
        history.findViewById(R.id.tv_next_day).performClick();
        // Two clicks go from yesterday to today and then to tomorrow, which has no recordings.
        history.findViewById(R.id.tv_next_day).performClick();
        assertEquals(TODAY.plusDays(1).toString(), text(history, R.id.tv_date_select));
        idleUntil(() -> hours.getHeaderViewsCount() == 1 && hours.getCount() == 1);
        assertEquals("暂无历史视频", text(((ViewGroup) row(hours, 0)).getChildAt(0)));
        // Picking today in the calendar reloads its first page of five hours.
        pickDay(history, R.id.rl_calendar, TODAY);
        assertEquals(TODAY.toString(), text(history, R.id.tv_date_select));
        idleUntil(() -> hours.getCount() == 5 && hours.getHeaderViewsCount() == 0);

        expireSession(); // 失败的应答清空了分组，列表随之清空
        pull(ptr, true);
        // After the refresh fails on the expired session, the screen is expected to finish and the
        // hour list to be emptied.
        idleUntil(history::isFinishing);
        assertEquals(0, hours.getCount());
    }

    /** 分组与换日规则：0 点的录像自成第一组，不多于 4 段不展开；只剩一段的页按对象解析并并入原小时；月初前一天是上月末 */
    @Test
    public void recordedVideoHourGroupsSingleRecordPageAndDaySteps() throws Exception {
        login("demo", "Demo1234");
        CameraBean t04 = new CameraBean(); // 二号库大门：今天 00:00-04:00 每 30 分钟一段，共 8 段
        t04.setCameraID("T04");
        t04.setCameraName("二号库大门");
        // Opens the history list directly; the extra holds a bean with only id and name set.
        Activity history = AppStart.follow(new Intent(RuntimeEnvironment.getApplication(), HistoryVideoListActivity.class)
                .putExtra("key_camera", t04));
        PullToRefreshListView ptr = history.findViewById(R.id.history_video_list);
        ListView hours = ptr.getRefreshableView();
        // Eight half-hour segments make two per hour for hours 0 to 3; with only 2 segments, row 0
        // hides its expand control.
        idleUntil(() -> hours.getCount() == 4);
        assertEquals(List.of("0点", "1点", "2点", "3点"), texts(hours, R.id.tv_time));
        assertEquals(2, ((GridView) row(hours, 0).findViewById(R.id.grid_top)).getCount());
        assertEquals(View.INVISIBLE, row(hours, 0).findViewById(R.id.rl_expand).getVisibility());

        // With 7 per page, refresh loads 00:00 to 03:00, leaving hour 3 with one segment;
        // load-more then returns only 03:30, which must join hour 3 (now 2) without adding a row.
        setInt(history, "pageSize", 7); // 第二页正好一段（03:30）
        pull(ptr, true);
        idleUntil(() -> ((GridView) row(hours, 3).findViewById(R.id.grid_top)).getCount() == 1);
        pull(ptr, false);
        idleUntil(() -> ((GridView) row(hours, 3).findViewById(R.id.grid_top)).getCount() == 2);
        assertEquals(4, hours.getCount());

        // The first of the month, so the previous day must be the last day of the month before.
        LocalDate first = TODAY.withDayOfMonth(1);
        pickDay(history, R.id.rl_calendar, first);
        history.findViewById(R.id.tv_last_day).performClick();
        assertEquals(first.minusDays(1).toString(), text(history, R.id.tv_date_select));
        history.findViewById(R.id.tv_next_day).performClick();
        assertEquals(first.toString(), text(history, R.id.tv_date_select));
    }

    /** 录像回放：播放文件地址；播到结尾（播放器发 EndReached）关闭；返回按钮在退出对话框后面释放播放器 */
    @Test
    public void recordedPlaybackPlaysFileAndCloses() {
        Activity history = t01History();
        ListView hours = list(history, R.id.history_video_list);
        idleUntil(() -> hours.getCount() == 5);
        Activity play = openFirstRecording(history, hours);
        String day = TODAY.toString().replace("-", "");
        // Playback address: http to the local server, /record/, device id, channel 0, then the ISO
        // date with dashes removed followed by the start time 060000.
        assertEquals("http://127.0.0.1:" + server.port() + "/record/T01/0/" + day + "060000.mp4", LibVLC.getInstance().getMrl());
        idleUntil(() -> play.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // 切走再回来点播放：接着播，不重新读取录像（不再出加载）
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(play);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(play);
        play.findViewById(R.id.btn_play).performClick();
        assertEquals(View.GONE, play.findViewById(R.id.rl_loading).getVisibility());
        // Fires EndReached through the EventHandler singleton as the player would; the screen must
        // toast and close behind the exit dialog.
        EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, new Bundle());
        idleUntil(play::isFinishing);
        assertEquals("播放结束！", latestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogExitLoading);

        // Second visit leaves through the back button: the exit dialog must have been shown and
        // dismissed, and the player released.
        Activity again = openFirstRecording(history, hours);
        again.findViewById(R.id.rl_back).performClick();
        idleUntil(again::isFinishing);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof DialogExitLoading && !exit.isShowing());
        assertNull(LibVLC.getInstance().getMrl()); // 播放器已释放
    }

    /** 系统返回键如返回按钮：在退出对话框后面释放播放器，之后的播放器事件不再到这个界面 */
    @Test
    public void recordedPlaybackBackKeyReleasesPlayer() {
        Activity history = t01History();
        ListView hours = list(history, R.id.history_video_list);
        idleUntil(() -> hours.getCount() == 5);
        Activity play = openFirstRecording(history, hours);
        pressBack(play);
        idleUntil(play::isFinishing);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogExitLoading);
        assertNull(LibVLC.getInstance().getMrl()); // 播放器已释放
        // Sent after the player is released; no toast may appear, so the closed screen no longer
        // receives player events.
        EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, new Bundle());
        settle();
        assertNull(latestToast());
    }

    /* ------------------------------ helpers ------------------------------ */

    /** 登录后切到实时视频页，等摄像机列表（默认在线、倒序）到来 */
    private static Activity videoTab() {
        // Login lands on the main screen; the video tab is selected by clicking its row.
        Activity index = login("demo", "Demo1234");
        index.findViewById(R.id.rl_video).performClick();
        // Runs the tab switch queued by the click before the list is looked up.
        shadowOf(getMainLooper()).idle();
        ListView list = list(index, R.id.camera_list_view);
        // Nine online cameras are the default filter's full result.
        idleUntil(() -> list.getCount() == 9);
        return index;
    }

    /** 点一号库东门看实时视频；framed 时画面先出来（播放器报出尺寸），然后按返回键 */
    private static void playLiveAndBack(Activity index, ListView list, boolean framed) {
        // Starts live playback and waits for buffering to finish before deciding whether a frame
        // appears.
        find(list, "一号库东门").findViewById(R.id.iv_video_capture).performClick();
        Activity play = nextActivity(index);
        idleUntil(() -> play.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        if (framed) {
            shadowOf((SurfaceView) play.findViewById(R.id.surface_view)).getFakeSurfaceHolder()
                    .emitSurfaceChanged(PixelFormat.RGBX_8888, 320, 500);
        }
        pressBack(play);
        assertTrue(play.isFinishing());
    }

    /**
     * Both down and up are sent because Activity's default back handling acts on the up event of a
     * tracked down.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static Activity t01History() {
        // Logs in first so the history screen's requests have a session.
        login("demo", "Demo1234");
        CameraBean t01 = new CameraBean();
        t01.setCameraID("T01");
        t01.setCameraName("一号库东门");
        return AppStart.follow(new Intent(RuntimeEnvironment.getApplication(), HistoryVideoListActivity.class)
                .putExtra("key_camera", t01));
    }

    /** 点第一小时的第一段录像 */
    private static Activity openFirstRecording(Activity history, ListView hours) {
        ((GridView) row(hours, 0).findViewById(R.id.grid_top)).getChildAt(0).performClick();
        Activity play = nextActivity(history);
        assertTrue(play instanceof HistoryVideoPlayActivity);
        return play;
    }

    /**
     * The start may be posted, so this polls with peek, which leaves the intent queued, before
     * next takes it.
     */
    private static Activity nextActivity(Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity);
    }

    /**
     * Opens the status popup and clicks the row with the given id.
     */
    private static void chooseStatus(Activity index, int id) {
        index.findViewById(R.id.rl_select_status).performClick();
        popup().getContentView().findViewById(id).performClick();
    }

    private static PopupWindow popup() {
        // Idles first so a popup shown from a posted task is already showing.
        shadowOf(getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Finds a fragment by its simple class name; get() throws NoSuchElementException when none
     * matches.
     */
    private static Object fragment(Activity index, String name) {
        return ((android.support.v4.app.FragmentActivity) index).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals(name)).findFirst().get();
    }

    /**
     * Writes a private int field declared on the target's own class, such as pageSize, which the
     * next load then uses.
     */
    private static void setInt(Object target, String field, int value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.setInt(target, value);
    }

    /**
     * The id must name a PullToRefreshListView; rows are read from its inner ListView.
     */
    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

        /**
         * Starts past the header views so a placeholder header is never read as a data row, while
         * row() still takes the full index.
         */
        private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    /**
     * Camera names in list order, used both for order checks and for finding rows.
     */
    private static List<String> names(ListView list) {
        return texts(list, R.id.tv_camera_name);
    }

    /**
     * Returns the row for the first camera with that name.
     */
    private static View find(ListView list, String name) {
        return row(list, names(list).indexOf(name));
    }

}
