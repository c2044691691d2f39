/*
 * Robolectric tests that drive the home alarm tab and the alarm center against seeded server data.
 * They check today's counts, the per-type badges, the recent list and its read status, previewing
 * an alarm and marking it read, one fragment per tab after recreation, filtering by type, day and
 * group, and paging with network failures in between. Each test logs in first and waits for
 * asynchronous loads with idleUntil before asserting.
 */
package com.ralviria.dxck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.ralviria.dxck.ui.activity.AlarmCenterActivity;
import com.ralviria.dxck.ui.activity.IndexActivity;
import com.ralviria.dxck.ui.fragment.AlarmFragment;
import com.ralviria.dxck.ui.fragment.VideoFragment;
import com.ralviria.dxck.widget.dialog.DialogAlarmPreview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首页报警与报警中心，对照 mobile-data.txt 中今天的报警（今天 16 条，每个有计数的类型 2 条）。
 */
public class AlarmTest extends AppTestBase {

    /**
     * Read once when the class loads; the expected dates and times are built from it, so each run
     * checks against its own day.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Expected text colours for camera names in the alarm center: THEME for unread and GRAY for
     * read. THEME also marks the selected entry in the type popup.
     */
    private static final int THEME = 0xFF1E88E5, GRAY = 0xFF999999;

    /** 首页：计数、类型角标、最新报警及已读状态；点计数或类型进入报警中心（类型带 key_alarm_type） */
    @Test
    public void homeShowsTodaysCountsBadgesAndRecentAlarms() throws Exception {
        Activity index = login("demo", "Demo1234");
        ListView list = ((PullToRefreshListView) index.findViewById(R.id.alarm_list_view)).getRefreshableView();
        // Waiting for more than one row means at least one alarm has arrived beyond the header at
        // row 0.
        idleUntil(() -> list.getCount() > 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // 计数动画走完
        assertEquals("16", text(index, R.id.tv_today));
        // The month total is computed from the data file instead of being fixed, because how many
        // seeded alarms fall in the current month depends on today's day of the month.
        assertEquals(String.valueOf(alarmsThisMonth()), text(index, R.id.tv_month));
        assertEquals("40", text(index, R.id.tv_all));
        // Seven type badges each show 2, today's count per type; seven types at 2 make 14 of the
        // 16, and the other 2 are the vehicle identification alarms checked below.
        for (int id : new int[]{R.id.tv_unidirectional_invasion_number, R.id.tv_bidirectional_invasion_number,
                R.id.tv_enter_restricted_area_number, R.id.tv_leave_restricted_area_number, R.id.tv_good_move_number,
                R.id.tv_person_left_number, R.id.tv_good_left_number}) {
            assertEquals("2", text(index, id));
            assertTrue(index.findViewById(id).isShown());
        }
        // 最新 10 条（表头占第 0 行），最新的是 18:45 的 1016
        assertEquals(11, list.getCount());
        View newest = row(list, 1);
        assertEquals("四号库停车场", text(newest, R.id.tv_camera_name));
        assertEquals("车辆识别", text(newest, R.id.tv_alarm_type));
        assertEquals(TODAY + " 18:45", text(newest, R.id.tv_alarm_time));
        assertEquals("(未读)", text(row(list, 3), R.id.tv_read_status)); // 1014
        assertEquals("(已读)", text(row(list, 5), R.id.tv_read_status)); // 1012

        // The month counter opens the alarm center with no type filter, which the test checks
        // through the absence of the key_alarm_type extra.
        index.findViewById(R.id.rl_alarm_month).performClick();
        Intent all = shadowOf(index).getNextStartedActivity();
        assertEquals(AlarmCenterActivity.class.getName(), all.getComponent().getClassName());
        assertFalse(all.hasExtra("key_alarm_type"));

        index.findViewById(R.id.rl_vehicle_identification).performClick();
        // A type tile opens the alarm center already filtered to that type, and next(index) gives
        // the screen that the tap started.
        Activity center = next(index);
        assertEquals("车辆识别", text(center, R.id.tv_select_alarm_type));
        ListView centerList = list(center);
        // Only today's two vehicle identification alarms should remain.
        idleUntil(() -> centerList.getCount() == 2);
        assertEquals("车辆识别", text(row(centerList, 0), R.id.tv_alarm_type));
        assertEquals("车辆识别", text(row(centerList, 1), R.id.tv_alarm_type));
        // 类型弹窗列出全部 9 项，车辆识别在末尾并被标出
        center.findViewById(R.id.rl_select_alarm_type).performClick();
        ListView types = popupList(R.id.alarm_type_list_view);
        assertEquals(9, types.getCount());
        TextView vehicle = row(types, 8).findViewById(R.id.tv_alarm_type);
        assertEquals("车辆识别", vehicle.getText().toString());
        // The selected type is drawn in the theme colour.
        assertEquals(THEME, vehicle.getCurrentTextColor());
    }

    /** 点未读报警：预览、服务器记为已读；报警中心里点开的报警，首页下拉刷新后也显示已读 */
    @Test
    public void tappingUnreadAlarmPreviewsItAndMarksItRead() {
        Activity index = login("demo", "Demo1234");
        PullToRefreshListView home = index.findViewById(R.id.alarm_list_view);
        ListView list = home.getRefreshableView();
        idleUntil(() -> list.getCount() > 1);
        // Row 1 is the newest alarm, because row 0 is the header.
        row(list, 1).findViewById(R.id.rl_item).performClick(); // 1016
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof DialogAlarmPreview && preview.isShowing());
        assertEquals("四号库停车场", text(preview.findViewById(R.id.tv_alarm_camera_name)));
        assertEquals("四号库", text(preview.findViewById(R.id.tv_alarm_repository_name)));
        assertEquals("华南仓储中心", text(preview.findViewById(R.id.tv_alarm_area)));
        assertEquals("车辆识别", text(preview.findViewById(R.id.tv_alarm_type)));
        // The read mark comes back asynchronously, so the test waits for the row to change instead
        // of asserting at once.
        idleUntil(() -> "(已读)".equals(text(row(list, 1), R.id.tv_read_status)));
        preview.findViewById(R.id.iv_exit).performClick();
        assertFalse(preview.isShowing());

        Activity center = launch(AlarmCenterActivity.class);
        ListView centerList = list(center);
        // Sixteen rows, one per alarm today, because the center list has no header row, unlike the
        // home list.
        idleUntil(() -> centerList.getCount() == 16);
        assertEquals(GRAY, nameColor(row(centerList, 0)));  // 1016：服务器已记为已读
        assertEquals(THEME, nameColor(row(centerList, 1))); // 1015 未读
        row(centerList, 1).findViewById(R.id.rl_item).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogAlarmPreview);
        // Opening an alarm in the center turns its name gray in place.
        idleUntil(() -> nameColor(row(centerList, 1)) == GRAY);

        assertEquals("(未读)", text(row(list, 2), R.id.tv_read_status)); // 首页还是旧数据
        // The second argument true makes this a pull-down refresh; the home row for 1015 updates
        // only after it.
        pull(home, true);
        idleUntil(() -> "(已读)".equals(text(row(list, 2), R.id.tv_read_status)));
    }

    /** 主界面重建（如旋转）时沿用系统恢复的 fragment，每个 tab 只有一个 */
    @Test
    public void mainScreenRecreatedKeepsOneFragmentPerTab() {
        login("demo", "Demo1234");
        // The screen is built through an ActivityController so that recreate() can run the
        // destroy-and-restore cycle that a rotation causes.
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        // Switching to the video tab first makes both fragments exist, so recreation has to
        // restore two and add none.
        controller.get().findViewById(R.id.rl_video).performClick();
        shadowOf(getMainLooper()).idle();
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        List<Fragment> tabs = new ArrayList<>(); // Glide 另有它自己的 fragment
        // Only fragments of the two tab types are counted among everything the manager holds.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlarmFragment || fragment instanceof VideoFragment) {
                tabs.add(fragment);
            }
        }
        // Exactly two means the restored fragments were reused instead of new ones being added
        // beside them.
        assertEquals(2, tabs.size());
        // After recreation the alarm tab is visible and the video tab hidden, even though the
        // video tab was selected before.
        assertTrue(tabs.get(0) instanceof AlarmFragment && tabs.get(0).isVisible());
        assertTrue(tabs.get(1) instanceof VideoFragment && tabs.get(1).isHidden());
    }

    /** 报警中心按类型、日期（日历点某天）、分组（逐级进入分组树）筛选；只有一条时按对象解析；无报警时显示提示 */
    @Test
    public void alarmCenterFiltersByTypeDateAndGroup() {
        login("demo", "Demo1234");
        Activity center = launch(AlarmCenterActivity.class);
        ListView list = list(center);
        idleUntil(() -> list.getCount() == 16);
        // substring(5) drops the year and dash from yyyy-MM-dd, leaving MM-dd as the date button
        // shows it.
        assertEquals(TODAY.toString().substring(5), text(center, R.id.tv_select_date));
        assertEquals("全部报警", text(center, R.id.tv_select_alarm_type));

        center.findViewById(R.id.rl_select_alarm_type).performClick();
        PopupWindow typePopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Choosing an entry both applies the filter and closes the popup.
        row(popupList(R.id.alarm_type_list_view), 4).findViewById(R.id.rl_item).performClick(); // 离开区域 1-4
        assertFalse(typePopup.isShowing());
        assertEquals("离开区域", text(center, R.id.tv_select_alarm_type));
        // Two of today's alarms have the leave-area type, listed newest first.
        idleUntil(() -> list.getCount() == 2);
        assertEquals("四号库录像机", text(row(list, 0), R.id.tv_camera_name)); // 1015
        assertEquals("二号库装卸区", text(row(list, 1), R.id.tv_camera_name)); // 1004
        center.findViewById(R.id.rl_select_alarm_type).performClick();
        // Entry 0 is all alarms, which brings back the full 16.
        row(popupList(R.id.alarm_type_list_view), 0).findViewById(R.id.rl_item).performClick();
        idleUntil(() -> list.getCount() == 16);

        pickDay(center, R.id.rl_select_date, TODAY.minusDays(4)); // 只有 1024 一条
        // A day with one alarm must show a normal data row with no header view.
        idleUntil(() -> list.getCount() == 1 && list.getHeaderViewsCount() == 0);
        assertEquals("四号库停车场", text(row(list, 0), R.id.tv_camera_name));
        assertEquals(TODAY.minusDays(4).toString().substring(5), text(center, R.id.tv_select_date));
        pickDay(center, R.id.rl_select_date, TODAY.minusDays(11)); // 没有报警
        // A day with no alarms shows one header view holding the no-alarm message, so the count is
        // 1 with no data rows.
        idleUntil(() -> list.getHeaderViewsCount() == 1);
        assertEquals(1, list.getCount());
        assertEquals("暂无报警信息", ((TextView) ((ViewGroup) row(list, 0)).getChildAt(0)).getText().toString());
        // Returning to today restores the 16 rows and removes the header.
        pickDay(center, R.id.rl_select_date, TODAY);
        idleUntil(() -> list.getCount() == 16 && list.getHeaderViewsCount() == 0);

        center.findViewById(R.id.rl_select_repository).performClick();
        PopupWindow groupPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView groups = popupList(R.id.group_list_view);
        idleUntil(() -> groups.getCount() == 4); // 表头 + 三个顶级分组
        // A group with children opens inside the popup, and the popup stays showing.
        row(groups, 1).findViewById(R.id.rl_item).performClick(); // 华东仓储中心：有下级，进入
        // The wait checks both the new count and the first child's name, so a stale list of the
        // same size cannot pass.
        idleUntil(() -> groups.getCount() == 3 && "一号库".equals(text(row(groups, 1), R.id.tv_group_name)));
        assertEquals("华东仓储中心", text(row(groups, 0), R.id.tv_current_group_name));
        assertTrue(groupPopup.isShowing());
        // A group without children applies the filter and closes the popup.
        row(groups, 1).findViewById(R.id.rl_item).performClick(); // 一号库：具体库位，筛选
        assertFalse(groupPopup.isShowing());
        assertEquals("一号库", text(center, R.id.tv_select_repository));
        idleUntil(() -> list.getCount() == 5);
        // The camera name in every row must begin with the chosen group's name.
        for (int i = 0; i < 5; i++) {
            assertTrue(text(row(list, i), R.id.tv_camera_name).startsWith("一号库"));
        }
        center.findViewById(R.id.rl_select_repository).performClick();
        // Tapping the current-group header row moves up one level.
        row(groups, 0).findViewById(R.id.rl_group_name).performClick(); // 返回上级
        idleUntil(() -> groups.getCount() == 4);
        // Row 3 is the third top-level group, after the header.
        row(groups, 3).findViewById(R.id.rl_item).performClick(); // 办公区：今天只有 1008 一条
        idleUntil(() -> list.getCount() == 1);
        assertEquals("办公区前台", text(row(list, 0), R.id.tv_camera_name));
    }

    /** 报警中心分页：下拉回到第一页，上拉把下一页接在后面 */
    @Test
    public void alarmCenterLoadsPageByPage() throws Exception {
        login("demo", "Demo1234");
        AlarmCenterActivity center = launch(AlarmCenterActivity.class);
        PullToRefreshListView ptr = center.findViewById(R.id.alarm_list_view);
        ListView list = ptr.getRefreshableView();
        idleUntil(() -> list.getCount() == 16);
        // Row 5's time and the full id list from the unpaged load are the reference values for the
        // paged results.
        String sixth = text(row(list, 5), R.id.tv_alarm_time);
        List<String> ids = ids(list);
        // 今天只有 16 条，不到一页 20 条；把页长缩成 5 来翻页
        java.lang.reflect.Field pageSize = AlarmCenterActivity.class.getDeclaredField("pageSize");
        pageSize.setAccessible(true);
        pageSize.setInt(center, 5);
        // A pull-down reloads page one at the new size, giving 5 rows.
        pull(ptr, true);
        idleUntil(() -> list.getCount() == 5);
        // A pull-up appends page two, giving 10 rows, with row 5 equal to the sixth alarm of the
        // unpaged load.
        pull(ptr, false);
        idleUntil(() -> list.getCount() == 10);
        assertEquals(sixth, text(row(list, 5), R.id.tv_alarm_time));
        pull(ptr, true);
        idleUntil(() -> list.getCount() == 5);

        // 上拉失败（断网）后再上拉，取的还是第 2 页
        offline();
        pull(ptr, false);
        // The failed pull has to finish before the server is restored, so that the retry is a
        // separate request.
        settle();
        pointAtServer();
        pull(ptr, false);
        idleUntil(() -> list.getCount() == 10);
        // Rows 0 to 9 match the first ten of the unpaged load, so the failed pull did not move the
        // page on.
        assertEquals(ids.subList(0, 10), ids(list));
        // 下拉刷新失败时两页留着；再上拉接第 3 页，不重复
        offline();
        pull(ptr, true);
        settle();
        pointAtServer();
        // The failed refresh leaves the 10 rows in place.
        assertEquals(10, list.getCount());
        pull(ptr, false);
        idleUntil(() -> list.getCount() == 15);
        // The next pull appends page three, rows 10 to 14, with no duplicates.
        assertEquals(ids.subList(0, 15), ids(list));

        expireSession(); // 失败的应答清空了列表，列表随之清空
        pull(ptr, true);
        // Once the session has expired the screen finishes, and center::isFinishing is polled
        // until it does.
        idleUntil(center::isFinishing);
        assertEquals(0, list.getCount());
    }

    /** 列表各行的报警（摄像机与时间） */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            ids.add(text(row, R.id.tv_camera_name) + " " + text(row, R.id.tv_alarm_time));
        }
        return ids;
    }

    /* ------------------------------ helpers ------------------------------ */

    /** 本月的报警数：数据文件里日期落在本月的报警 */
    private static long alarmsThisMonth() throws Exception {
        // Counts the lines that start with alarm| and whose fifth pipe-separated field, a day
        // offset from today, lands in the current year and month; the pipe is escaped because
        // split takes a regex. For example, on the 3rd an offset of -4 falls in the previous month
        // and is not counted, while 0 and -2 are. A field that is not a number throws
        // NumberFormatException out of the test.
        return Files.readAllLines(Path.of("stubs/server/mobile-data.txt")).stream()
                .filter(l -> l.startsWith("alarm|"))
                .filter(l -> YearMonth.from(TODAY.plusDays(Integer.parseInt(l.split("\\|")[4]))).equals(YearMonth.from(TODAY)))
                .count();
    }

    /**
     * Both screens use R.id.alarm_list_view, and the inner ListView holds the rows.
     */
    private static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.alarm_list_view)).getRefreshableView();
    }

    /**
     * Idles the main looper first so the popup just requested is showing, then reads the latest
     * popup window; call it right after the click that opens one.
     */
    private static ListView popupList(int id) {
        shadowOf(getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Read and unread alarms are told apart by the colour of the camera name.
     */
    private static int nameColor(View row) {
        return ((TextView) row.findViewById(R.id.tv_camera_name)).getCurrentTextColor();
    }
}
