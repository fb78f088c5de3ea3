/*
 * Robolectric tests for session-wide behaviour: the update prompt, logout from the Service my tab,
 * and leaving the app with two back presses. Tests start the app through Index to reach Login.
 * They read TestSupport.prefs to check what login and logout store, and read the application's
 * sent broadcasts by action. Timed steps advance the main looper by hand with idle, so the
 * two-second back window is tested without real waiting.
 */
package com.ixbelia;

import static com.ixbelia.TestSupport.launch;
import static com.ixbelia.TestSupport.loginPage;
import static com.ixbelia.TestSupport.next;
import static com.ixbelia.TestSupport.openLogin;
import static com.ixbelia.TestSupport.prefs;
import static com.ixbelia.TestSupport.submitLogin;
import static com.ixbelia.TestSupport.waitFor;
import static com.ixbelia.TestSupport.waitForNext;
import static com.ixbelia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ixbelia.ui.Index;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.Service;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The session: update check, logout from the "my" page, exit with two back presses. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Moves the main looper's clock forward, so messages delayed by up to that many milliseconds
     * run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Actions of all broadcasts the application has sent so far, in send order.
     */
    private static List<String> broadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    /**
     * Waits until the logout button exists, which shows the my page view is in place.
     */
    private static void openMyPage(Service service) {
        service.findViewById(R.id.layout_bottom_yhzx).performClick();
        waitFor(() -> service.findViewById(R.id.login_exit) != null);
    }

    @Test
    public void olderVersionIsPromptedToUpdateAtLoginStartAndFromTheMyPage() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the package info and the stored version are set to 0.9, so the check at start meets
        // the server's newer 1.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        prefs().edit().putString("version", "0.9").commit();
        // Index starts Login, which is launched from that Intent.
        Login login = launch(next(Robolectric.buildActivity(Index.class).setup().get()));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("最新版本：1.0"));
        // Accepting the prompt opens the download address with ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = waitForNext(login);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://portal.example/download/app-1.0.apk", download.getDataString());

        // the "my" page's check row prompts as well
        submitLogin(login, 1, "13800000002", "abc12345", false);
        Service service = launch(waitForNext(login));
        openMyPage(service);
        service.findViewById(R.id.layout_main_chack).performClick();
        // The wait compares against the first dialog, so it ends only once a second prompt is
        // shown.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void checkRowOfTheMyPageSaysTheVersionIsCurrent() {
        // The version is left as installed, so the check row finds it current and shows only a
        // toast.
        Service service = TestSupport.loginMerchant();
        openMyPage(service);
        service.findViewById(R.id.layout_main_chack).performClick();
        waitForToast("最新版本");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logoutReturnsToLoginAndForgetsTheSession() {
        Login login = openLogin();
        // Ticking remember before login on page 0 stores the password as password1.
        loginPage(login, 0).findViewById(R.id.layout_rember).performClick();
        submitLogin(login, 0, "13800000001", "abc12345", false);
        Service service = launch(waitForNext(login));
        assertEquals("abc12345", prefs().getString("password1", null));
        openMyPage(service);
        service.findViewById(R.id.login_exit).performClick();
        assertEquals(Login.class.getName(), next(service).getComponent().getClassName());
        assertTrue(service.isFinishing());
        // After logout the login type is 0 and password1 is gone, while the phone stays and fills
        // the next login form.
        assertEquals(0, prefs().getInt("loginType", -1));
        assertNull(prefs().getString("password1", null));

        // Restarting through Index shows the phone filled in and the password empty.
        Login again = launch(next(Robolectric.buildActivity(Index.class).setup().get()));
        waitFor(() -> loginPage(again, 0) != null);
        assertEquals("13800000001", ((EditText) loginPage(again, 0).findViewById(R.id.phone_no)).getText().toString());
        assertEquals("", ((EditText) loginPage(again, 0).findViewById(R.id.password)).getText().toString());

        // a cashier's password is remembered on the merchant page (2): logging out forgets it there
        loginPage(again, 0).findViewById(R.id.layout_switch).performClick();
        loginPage(again, 1).findViewById(R.id.layout_rember).performClick();
        submitLogin(again, 1, "13900000015", "cashier15", true);
        Service cashier = launch(waitForNext(again));
        assertEquals("cashier15", prefs().getString("password2", null));
        openMyPage(cashier);
        cashier.findViewById(R.id.login_exit).performClick();
        assertNull(prefs().getString("password2", null));
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsFromLoginAndService() {
        Login login = openLogin();
        pressBack(login);
        assertEquals("再点一次退出应用", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next press only repeats the toast.
        idle(2100);
        pressBack(login); // the two seconds have passed: only a toast again
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
        // A press within the window finishes Login and sends both closeService and closeApp.
        pressBack(login);
        assertTrue(login.isFinishing());
        assertTrue(broadcasts().contains("closeService"));
        assertTrue(broadcasts().contains("closeApp"));
        // Lets the window lapse before the Service presses.
        idle(2100);

        Service service = TestSupport.loginMerchant();
        // Service follows the same rule: the first press keeps it open, and the second finishes it
        // and sends closeApp again, two in total with Login's.
        pressBack(service);
        assertFalse(service.isFinishing());
        pressBack(service);
        assertTrue(service.isFinishing());
        assertEquals(2, broadcasts().stream().filter("closeApp"::equals).count());
        idle(2100);
    }
}
