/*
 * Robolectric tests of Login against a local test server that is started before each test. Page 0
 * of its pager is the personal login, and page 1 is the merchant and cashier login. TestSupport
 * helpers fill and submit a page, then wait for the next started intent or toast. Results are read
 * from the intent's extras, from Login's static fields and from shared preferences. Other tests
 * cover the checks that stop a login before it is sent, the remember toggle that saves or clears
 * credentials, a reply arriving after the screen is destroyed, and the switch between the two
 * pages.
 */
package com.ixbelia;

import static com.ixbelia.TestSupport.text;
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
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixbelia.ui.Login;
import com.ixbelia.ui.Service;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login's jobs: personal, merchant and cashier login, the server's refusals, the checks, the page switch. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Every login in these tests goes to this server, so it has to be up before any Login
        // screen is built.
        TestSupport.startServer();
    }


    /** Gives a request that was (wrongly) sent the time to come back. */
    private static void settle() {
        try {
            // The real sleep lets a reply that arrives off the main thread come in. Idling the
            // main looper's clock for 100 ms then runs anything that reply posted, so a stray
            // toast or started screen becomes visible to the assertions.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String rememberState(Login login, int page) {
        // The toggle's state is held in the is_remember view's content description, which flips
        // between tip_remember and tip_qxremember on each click.
        return loginPage(login, page).findViewById(R.id.is_remember).getContentDescription().toString();
    }

    @Test
    public void personalLoginOpensServiceAndTheToggleSavesOrClearsTheCredentials() {
        Login login = openLogin();
        // Remember is off at first, so one click turns it on. Only then are password1 and
        // loginType written after the successful login.
        loginPage(login, 0).findViewById(R.id.layout_rember).performClick();
        submitLogin(login, 0, "13800000001", "abc12345", false);
        Intent started = waitForNext(login);
        assertEquals(Service.class.getName(), started.getComponent().getClassName());
        assertEquals("P0001", started.getStringExtra("mchtNo"));
        assertEquals("周晓梅", started.getStringExtra("mchtName"));
        assertEquals("13800000001", started.getStringExtra("phone"));
        assertEquals(2, started.getIntExtra("checkState", 0));
        assertEquals(1, Login.loginType);
        assertEquals("abc12345", prefs().getString("password1", null));
        assertEquals(1, prefs().getInt("loginType", 0));

        // the next Login (as the logout starts it) is prefilled; logging in with the toggle off clears them
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(() -> loginPage(again, 0) != null);
        View page = loginPage(again, 0);
        assertEquals("13800000001", text(page, R.id.phone_no));
        assertEquals("abc12345", text(page, R.id.password));
        // The toggle was restored to on together with the saved credentials, so this single click
        // turns it off.
        page.findViewById(R.id.layout_rember).performClick();
        page.findViewById(R.id.login_submit).performClick();
        waitForNext(again);
        assertNull(prefs().getString("name1", null));
        assertNull(prefs().getString("password1", null));
    }

    @Test
    public void merchantLoginEntersOnlyWhenReviewed() {
        Login login = openLogin();
        // The same screen is reused for three numbers. The first two are answered with a toast,
        // one saying the account is under review and one saying the review failed. Neither starts
        // a screen nor finishes Login, and only the third, reviewed number reaches Service.
        submitLogin(login, 1, "13800000003", "abc12345", false);
        waitForToast("正在审核中，请留意短信通知...");
        submitLogin(login, 1, "13800000004", "abc12345", false);
        waitForToast("审核失败，请重新提交验证...");
        assertNull(next(login));
        assertFalse(login.isFinishing());

        submitLogin(login, 1, "13800000002", "abc12345", false);
        Intent started = waitForNext(login);
        assertEquals(Service.class.getName(), started.getComponent().getClassName());
        assertEquals("M0001", started.getStringExtra("mchtNo"));
        assertEquals("悦来茶餐厅", started.getStringExtra("mchtName"));
        assertEquals("6222021001112223334", started.getStringExtra("cardNo"));
        assertEquals(2, Login.loginType);
    }

    @Test
    public void cashierLoginOpensServiceAsTypeFour() {
        Login login = openLogin();
        // Only this test passes true as the last argument. With it, the server's reply carries an
        // ID of "15", and Login records type 4 rather than the merchant's 2.
        submitLogin(login, 1, "13900000015", "cashier15", true);
        Intent started = waitForNext(login);
        assertEquals(Service.class.getName(), started.getComponent().getClassName());
        assertEquals("15", started.getStringExtra("ID"));
        assertEquals("M0001", started.getStringExtra("mchtNo"));
        assertEquals(2, started.getIntExtra("checkState", 0));
        assertEquals(4, Login.loginType);
    }

    @Test
    public void refusedLoginClearsThePasswordAndShowsTheServerMessage() {
        Login login = openLogin();
        // The server's refusal text is shown as a toast, and the password field is emptied.
        submitLogin(login, 0, "13800000001", "wrong123", false);
        waitForToast("密码错误");
        assertEquals("", text(loginPage(login, 0), R.id.password));
        assertNull(next(login));
    }

    @Test
    public void checksBeforeSendingStopTheLogin() {
        Login login = openLogin();
        // Each check stops the login before anything is sent: an empty phone, a ten-digit number
        // starting with 2 that fails the format check, and an empty password on page 1. settle
        // gives any request that did go out time to come back. The assertions then require that no
        // screen was started and that exactly three toasts were shown, one per check and none from
        // a server reply.
        submitLogin(login, 0, "", "abc12345", false);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        submitLogin(login, 0, "2380000000", "abc12345", false);
        assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast());
        submitLogin(login, 1, "13900000015", "", true);
        assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(next(login));
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void aClosedLoginIgnoresALateReplyAndStopsItsBackground() throws Exception {
        // The version is stored as Index leaves it after the first launch.
        prefs().edit().putString("version", "1.0").commit();
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the pager lays out its pages
        // The login is sent before the screen is taken down, so its reply arrives only after
        // destroy.
        submitLogin(screen.get(), 0, "13800000001", "abc12345", false);
        screen.pause().stop().destroy(); // left while the login was on its way
        settle(); // the login's and the version check's answers arrive
        // The handler is a private field read by reflection. Renaming it makes this test fail with
        // NoSuchFieldException.
        Field field = Login.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(screen.get());
        assertFalse(handler.hasMessages(20) || handler.hasMessages(30)); // the background's fades stopped
    }

    @Test
    public void switchMovesBetweenThePagesAndTheToggleHasTwoStates() {
        Login login = openLogin();
        // Both pages contain login_submit_syy, but only the merchant page shows it.
        assertEquals(View.GONE, loginPage(login, 0).findViewById(R.id.login_submit_syy).getVisibility());
        assertEquals(View.VISIBLE, loginPage(login, 1).findViewById(R.id.login_submit_syy).getVisibility());
        loginPage(login, 0).findViewById(R.id.layout_switch).performClick();
        // The page change may run through the pager's animation, so the test waits on Login's
        // currentPage field instead of asserting at once.
        waitFor(() -> login.currentPage == 1);
        loginPage(login, 1).findViewById(R.id.layout_switch).performClick();
        waitFor(() -> login.currentPage == 0);

        View toggle = loginPage(login, 0).findViewById(R.id.layout_rember);
        // The toggle starts in the tip_remember state, and two clicks bring it back to that state.
        assertEquals(login.getString(R.string.tip_remember), rememberState(login, 0));
        toggle.performClick();
        assertEquals(login.getString(R.string.tip_qxremember), rememberState(login, 0));
        toggle.performClick();
        assertEquals(login.getString(R.string.tip_remember), rememberState(login, 0));
    }
}
