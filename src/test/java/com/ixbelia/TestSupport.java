package com.ixbelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixbelia.ui.Index;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.Service;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared steps of the job tests: the server stand-in, waiting for replies, starting screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts (once) the server stand-in with fresh seed state and points the eID address at it. */
    public static void startServer() {
        // some screens animate for ever (Login's background): frames then only pass as the clock moves on
        ShadowChoreographer.setPaused(true);
        StubServer.start();
        System.setProperty("eid.host", System.getProperty("stub.address", "127.0.0.1"));
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** From now on the app's requests to the servers' host names fail, as with no network: a proxy that refuses. */
    public static void offline() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
    }

    /** Waits until a pull-to-refresh view shows no loading label, i.e. its refresh was completed. */
    public static void waitForRefreshEnd(PullToRefreshBase<?> view) {
        waitFor(() -> view.getChildAt(0).getVisibility() == View.GONE && view.getChildAt(2).getVisibility() == View.GONE);
    }

    /**
     * Runs the main looper until the condition holds (replies arrive on background threads). The clock moves
     * on 10 ms a turn, so that the frames (and with them the layout barriers) of the screens pass.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until a toast with this text is shown. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Scrolls the list to its top (down) or end (up), as a user does, and pulls it on: down reloads, up loads more. */
    public static void pull(PullToRefreshBase<? extends AbsListView> view, boolean down) {
        AbsListView list = view.getRefreshableView();
        int direction = down ? -1 : 1;
        waitFor(() -> {
            list.scrollListBy(direction * list.getHeight());
            return !list.canScrollList(direction);
        });
        float from = down ? 100 : 300, to = down ? 300 : 100;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** The text of a TextView (or EditText) in a view, or in a screen. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("main", 0);
    }

    /** The next activity the given one started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the given activity to start another, and returns that intent. */
    public static Intent waitForNext(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(activity)) != null);
        return started[0];
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens Login as the app's start does once the guide was seen (no remembered login). */
    public static Login openLogin() {
        ShadowChoreographer.setPaused(true);
        prefs().edit().putString("version", "1.0").commit();
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        Login login = launch(next(index));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets the pager lay out its pages
        return login;
    }

    /** A page of Login's pager: 0 personal, 1 merchant. */
    public static View loginPage(Login login, int page) {
        JazzyViewPager pager = login.findViewById(R.id.jazzyViewPager);
        return pager.findViewFromObject(page);
    }

    /** Types phone and password on a Login page and presses its login (or cashier login) button. */
    public static void submitLogin(Login login, int page, String phone, String password, boolean cashier) {
        View form = loginPage(login, page);
        ((EditText) form.findViewById(R.id.phone_no)).setText(phone);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(cashier ? R.id.login_submit_syy : R.id.login_submit).performClick();
    }

    /** Logs in from the app's start against the server stand-in and opens the home screen (Service). */
    public static Service login(int page, String phone, String password, boolean cashier) {
        Login login = openLogin();
        submitLogin(login, page, phone, password, cashier);
        return launch(waitForNext(login));
    }

    public static Service loginPersonal() {
        return login(0, "13800000001", "abc12345", false);
    }

    public static Service loginMerchant() {
        return login(1, "13800000002", "abc12345", false);
    }

    public static Service loginCashier() {
        return login(1, "13900000015", "cashier15", true);
    }
}
