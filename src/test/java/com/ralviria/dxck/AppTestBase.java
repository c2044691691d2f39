/*
 * Base for the app's Robolectric tests: it owns one MobileServer per test class and points the
 * app's shared web-service URL at it before each test, so a test that calls offline() affects only
 * itself. Server replies arrive on background threads and reach the app as callbacks posted to the
 * main looper, so the waiting helpers pump that looper, either until a condition holds (idleUntil)
 * or for a fixed time (settle). The navigation helpers build on AppStart.follow and pop started
 * intents. pickDay, pull and row drive calendar, pull-to-refresh and list views as a finger would.
 * The text helpers read views as strings.
 */
package com.ralviria.dxck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.ralviria.dxck.ui.activity.LoginActivity;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.util.WebServiceUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.function.BooleanSupplier;

import stubserver.MobileServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the MobileService stand-in, started on a free port for each test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so one instance serves every test in the class; subclasses read it directly, for
     * example to get the last verification code sent.
     */
    protected static MobileServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the server take any free port, which port() reports afterwards.
        server = MobileServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Runs before every test because a test may point the URL elsewhere and the field is
        // static.
        WebServiceUtil.webServiceUrl = "http://127.0.0.1:" + server.port() + MobileServer.PATH;
    }

    /** Points the app at a port where nothing listens, so requests fail as without a network. */
    protected static void offline() throws Exception {
        // Opens a socket only to learn a free port number; closing it when the try block ends
        // leaves nothing listening there, so connections are refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            WebServiceUtil.webServiceUrl = "http://127.0.0.1:" + closed.getLocalPort() + MobileServer.PATH;
        }
    }

    /** A session the server never issued: every request is answered 2 (登录已经过期). */
    protected static void expireSession() {
        // Must run after any login, since logging in stores a new session under the same key.
        SharedPreferenceUtils.saveData(RuntimeEnvironment.getApplication(), "key_login_session", "expired");
    }

    /** Idles the main looper until the condition holds (the server's replies come on it). */
    protected static void idleUntil(BooleanSupplier condition) {
        // Gives up after 10 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before checking, so a reply already posted counts on the first pass.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test with "timed out" once the deadline has passed and the condition still
            // does not hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Lets the requests in flight be answered. */
    protected static void settle() {
        // A fixed 10 rounds of 50 ms, half a second, with no condition and no failure, for steps
        // that have nothing to wait on.
        for (int i = 0; i < 10; i++) {
            sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected static String latestToast() {
        // The latest toast of the whole test, so it may be left over from an earlier step unless a
        // new one was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts an activity as Android would and follows the activities it goes on to while it finishes. */
    protected static <T extends Activity> T launch(Class<T> cls) {
        // The cast fails if cls finished and follow() ended on the activity it went on to.
        return cls.cast(AppStart.follow(new Intent(RuntimeEnvironment.getApplication(), cls)));
    }

    /** The activity that this one started last, created as Android would. */
    protected static Activity next(Activity activity) {
        // Pops the intent, so calling this twice for one start fails the second time.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return AppStart.follow(intent);
    }

    /** Logs in through the login screen; returns the activity shown next (the main screen for a strong password). */
    protected static Activity login(String account, String password) {
        // Stores the first-use flag as false, the state finishing the guide leaves, before opening
        // the login screen.
        SharedPreferenceUtils.saveData(RuntimeEnvironment.getApplication(), "key_first_use", false);
        LoginActivity loginActivity = launch(LoginActivity.class);
        ((EditText) loginActivity.findViewById(R.id.et_input_account)).setText(account);
        ((EditText) loginActivity.findViewById(R.id.et_input_password)).setText(password);
        loginActivity.findViewById(R.id.btn_login).performClick();
        // peek leaves the intent in place so next() can pop it; a login that only toasts makes
        // this time out.
        idleUntil(() -> shadowOf(loginActivity).peekNextStartedActivity() != null);
        return next(loginActivity);
    }

    /** 打开日历，翻到那个月，点那一天 */
    protected static void pickDay(Activity activity, int openId, LocalDate day) {
        // The click is expected to open the calendar as the latest dialog.
        activity.findViewById(openId).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        // The title reads the year, then 年, then the month without a leading zero, then 月.
        String want = day.getYear() + "年" + day.getMonthValue() + "月";
        while (true) {
            // Splitting on 年 or 月 leaves the year and the month as the first two parts.
            String[] shown = text(calendar.findViewById(R.id.tv_month_title)).split("[年月]");
            // A positive difference means the shown month is later than the wanted one. For
            // example, shown month 5 and wanted month 3 clicks back twice. There is no bound on
            // the number of clicks.
            int diff = YearMonth.of(Integer.parseInt(shown[0]), Integer.parseInt(shown[1])).compareTo(YearMonth.from(day));
            if (diff == 0) {
                break;
            }
            calendar.findViewById(diff > 0 ? R.id.tv_last_month : R.id.tv_next_month).performClick();
        }
        assertEquals(want, text(calendar.findViewById(R.id.tv_month_title)));
        GridView grid = calendar.findViewById(R.id.grid_calendar);
        // The search starts at grid position 7 and takes the first item equal to the day number,
        // so positions 0 to 6 are never matched.
        int position = 7;
        while (!String.valueOf(day.getDayOfMonth()).equals(grid.getItemAtPosition(position))) {
            position++;
        }
        // Lets the grid lay out its children before one is looked up.
        shadowOf(getMainLooper()).idle();
        // Child views are indexed from the first visible position, so the adapter position is
        // converted before the click.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        // Choosing a day is expected to close the calendar.
        assertFalse(calendar.isShowing());
    }

    /** 手指拖动列表：在顶部下拉，或滚到底部后上拉 */
    protected static void pull(PullToRefreshListView view, boolean down) {
        ListView list = view.getRefreshableView();
        if (down) {
            // A pull-down starts from the top of the list.
            list.setSelection(0);
        }
        shadowOf(getMainLooper()).idle();
        // For a pull-up, scrolls 200 px at a time until the last item is visible and its bottom
        // fits inside the list. The condition is false for a pull-down, so the loop does not run
        // then.
        while (!down && list.getChildAt(list.getChildCount() - 1).getBottom() > list.getHeight()
                || !down && list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(200);
            shadowOf(getMainLooper()).idle();
        }
        long t = SystemClock.uptimeMillis();
        // Starts 20 px inside the edge and moves 100 px per step toward the other edge. A
        // pull-down goes from y 20 to y 420; a pull-up goes from the height minus 20 to the height
        // minus 420.
        float x = view.getWidth() / 2f, y = down ? 20 : view.getHeight() - 20, step = down ? 100 : -100;
        // Events are 10 ms apart on one gesture with four moves and the release at 50 ms, so the
        // view sees a single continuous drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + 4 * step, 0));
    }

    protected static String text(View view) {
        // Throws ClassCastException if the view is not a text view.
        return ((TextView) view).getText().toString();
    }

    protected static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** 列表第 position 行（含表头）在屏幕上的视图 */
    protected static View row(ListView list, int position) {
        // Scrolls the position into view, because only shown rows have a child view to return.
        list.setSelection(position);
        shadowOf(getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
