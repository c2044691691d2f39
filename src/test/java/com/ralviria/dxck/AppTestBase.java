package com.ralviria.dxck;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralviria.dxck.ui.activity.LoginActivity;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.util.WebServiceUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.MobileServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the MobileService stand-in, started on a free port for each test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static MobileServer server;

    @BeforeClass
    public static void startServer() {
        server = MobileServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        WebServiceUtil.webServiceUrl = "http://127.0.0.1:" + server.port() + MobileServer.PATH;
    }

    /** Idles the main looper until the condition holds (the server's replies come on it). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Lets the requests in flight be answered. */
    protected static void settle() {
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
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts an activity as Android would and follows the activities it goes on to while it finishes. */
    protected static <T extends Activity> T launch(Class<T> cls) {
        return cls.cast(AppStart.follow(new Intent(RuntimeEnvironment.getApplication(), cls)));
    }

    /** The activity that this one started last, created as Android would. */
    protected static Activity next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return AppStart.follow(intent);
    }

    /** Logs in through the login screen; returns the activity shown next (the main screen for a strong password). */
    protected static Activity login(String account, String password) {
        SharedPreferenceUtils.saveData(RuntimeEnvironment.getApplication(), "key_first_use", false);
        LoginActivity loginActivity = launch(LoginActivity.class);
        ((EditText) loginActivity.findViewById(R.id.et_input_account)).setText(account);
        ((EditText) loginActivity.findViewById(R.id.et_input_password)).setText(password);
        loginActivity.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> shadowOf(loginActivity).peekNextStartedActivity() != null);
        return next(loginActivity);
    }
}
