/*
 * Runs the app's real launch path under Robolectric against a running server and prints what each
 * screen shows, so the result is read by eye rather than asserted. start() sets the shared
 * web-service URL, then launches the launcher intent twice and optionally logs in. follow() and
 * start() build activities through their lifecycle and chain past activities that finish right
 * after starting another. idle() and print() pump the main looper so server replies are handled
 * before views are read. AppTestBase reuses follow() and start() for its own navigation.
 */
package com.ralviria.dxck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralviria.dxck.util.WebServiceUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, against the MobileService at -Dserver (default
 * http://127.0.0.1:8888): the launcher twice (a first start, then the next), and with -Daccount and
 * -Dpassword a login. The first start goes through the guide. Prints each activity it shows and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Lets the class run as a plain program: every failure's trace is printed, and the exit
        // code is 0 only when all tests passed.
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // The static URL is read by every request the app sends, so it is set before any activity
        // starts and can send one.
        WebServiceUtil.webServiceUrl = System.getProperty("server", "http://127.0.0.1:8888")
                + "/telecomck/cxf/MobileService";
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("== first start");
        // No preferences exist yet on this start, so follow() ends on whatever screen the launcher
        // goes on to for a first use.
        Activity guide = follow(launch);
        print(guide);
        ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Lets the page change run before the start button is clicked.
        idle();
        guide.findViewById(R.id.btn_start).performClick();
        // The click starts the next screen without creating it; getNextStartedActivity pops that
        // intent so follow() can build it.
        print(follow(shadowOf(guide).getNextStartedActivity()));
        System.out.println("== next start");
        // The same launcher intent is reused; what the first start saved in the app's preferences
        // decides where this one ends.
        Activity shown = follow(launch);
        print(shown);
        String account = System.getProperty("account", "");
        // With the empty default no login is tried and the run ends after printing the second
        // start.
        if (!account.isEmpty()) {
            ((EditText) shown.findViewById(R.id.et_input_account)).setText(account);
            ((EditText) shown.findViewById(R.id.et_input_password)).setText(System.getProperty("password", ""));
            shown.findViewById(R.id.btn_login).performClick();
            System.out.println("== login as " + account);
            // Null when the click started nothing, for example on an error toast; the login screen
            // is then printed again so that toast shows.
            Intent next = waitForNextActivity(shown);
            print(next != null ? follow(next) : shown);
        }
    }

    /** Starts the intent's activity as Android would, and each activity it goes on to while it finishes. */
    static Activity follow(Intent intent) {
        // Keeps starting activities while each one both started another and is already finishing.
        // For example, a launcher that starts the login screen and finishes leads to a second pass
        // that returns the login screen. The intent popped on the last pass is consumed even when
        // that activity is returned, so callers looking for it afterwards get null.
        while (true) {
            Activity activity = start(intent);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || !activity.isFinishing()) {
                return activity;
            }
            intent = next;
        }
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            // The intent must name an explicit component, since its class name is the only way the
            // activity class is found.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume and makes it visible, as
            // a real launch would.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs work the activity posted while starting, so an activity that starts another at
            // once has done so before follow() checks.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an unchecked one so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the server's replies have arrived. */
    static void idle() {
        // Waits a fixed 20 rounds of 100 ms, about two seconds, whether or not replies came
        // sooner. Each round idles the looper to run the callbacks that background requests
        // posted.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping, so an interrupt only shortens one
                // sleep.
                Thread.currentThread().interrupt();
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    static Intent waitForNextActivity(Activity activity) {
        // Gives the last click time to be answered before popping the intent it may have started.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void print(Activity activity) {
        // Idles first so texts set by late replies are printed.
        idle();
        System.out.println("activity: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        // The latest dialog is global to the run and may belong to an earlier screen, so only one
        // still showing is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The latest toast is also global, so a toast from an earlier step is printed again here.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped, whether it is invisible or gone.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Edit fields are text views too, so typed input is printed along with labels, depth first
        // in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
