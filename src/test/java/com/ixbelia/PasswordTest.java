/*
 * Robolectric tests for the forgot-password screen, opened from the login page, and the
 * change-password screen, opened from the Service my tab. Each test types into the form's
 * EditTexts and clicks submit through the fill helpers, then checks the toast that follows. Local
 * input checks answer at once and are read from the latest toast, while server answers are awaited
 * with waitForToast. A successful change finishes the screen and is then proved by logging in with
 * the new password against the stub server.
 */
package com.ixbelia;

import static com.ixbelia.TestSupport.launch;
import static com.ixbelia.TestSupport.loginPage;
import static com.ixbelia.TestSupport.openLogin;
import static com.ixbelia.TestSupport.submitLogin;
import static com.ixbelia.TestSupport.waitFor;
import static com.ixbelia.TestSupport.waitForNext;
import static com.ixbelia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.ixbelia.ui.ForgetPwd;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.ModifyPwd;
import com.ixbelia.ui.Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Forgot password (SMS code, 1000/1001/1013) and change password from the "my" page (1013/1032). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Starts the stub server before each test; it issues the SMS code and answers the password
     * checks and the logins.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Sets all four fields before a single submit click, so each call fully replaces the previous
     * attempt's input.
     */
    private static void fillForgetPwd(ForgetPwd screen, String phone, String code, String psw, String pswTwo) {
        type(screen, R.id.write_phone_no, phone);
        type(screen, R.id.write_code, code);
        type(screen, R.id.write_psw, psw);
        type(screen, R.id.write_psw_two, pswTwo);
        screen.findViewById(R.id.submit).performClick();
    }

    private static ForgetPwd openForgetPwd(Login login) {
        // Clicks forgot on login page 0 and checks that the started Intent has Type 1 before
        // launching ForgetPwd from it.
        loginPage(login, 0).findViewById(R.id.is_forget).performClick();
        Intent started = waitForNext(login);
        assertEquals(1, started.getIntExtra("Type", 0));
        return launch(started);
    }

    /** From the "my" page (footer's my tab) opens ModifyPwd. */
    private static ModifyPwd openModifyPwd(Service service) {
        // Switches to the my tab and waits until the password row can be found before clicking it.
        service.findViewById(R.id.layout_bottom_yhzx).performClick();
        waitFor(() -> service.findViewById(R.id.layout_main_pwd) != null);
        service.findViewById(R.id.layout_main_pwd).performClick();
        return launch(waitForNext(service));
    }

    private static void fillModifyPwd(ModifyPwd screen, String oldPwd, String newPwd, String confirm) {
        type(screen, R.id.write_old_pwd, oldPwd);
        type(screen, R.id.write_new_pwd, newPwd);
        type(screen, R.id.write_confirm_pwd, confirm);
        screen.findViewById(R.id.submit).performClick();
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheSmsCode() {
        Login login = openLogin();
        ForgetPwd forget = openForgetPwd(login);
        Button send = forget.findViewById(R.id.send);
        type(forget, R.id.write_phone_no, "13800000001");
        // Sending a code needs only the phone field; the button text then shows a countdown.
        send.performClick();
        waitForToast("短信已发送");
        assertTrue(send.getText().toString().startsWith("重新发送(")); // counting down

        // StubServer.smsCode returns the code the stub issued for this phone, so this submit
        // passes the server's code check.
        fillForgetPwd(forget, "13800000001", StubServer.smsCode("13800000001"), "newpass88", "newpass88");
        waitForToast("更改密码成功");
        assertTrue(forget.isFinishing());

        // Reaching Service with the new password shows the stub stored it.
        submitLogin(login, 0, "13800000001", "newpass88", false);
        assertEquals(Service.class.getName(), waitForNext(login).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordChecksItsInputAndTheCode() {
        ForgetPwd forget = openForgetPwd(openLogin());
        // Each local check toasts at once, in this order: empty confirm field, a 10-digit phone,
        // an underscore in the password, then two entries that differ.
        fillForgetPwd(forget, "13800000001", "123456", "newpass88", "");
        assertEquals("请完整输入信息", ShadowToast.getTextOfLatestToast());
        fillForgetPwd(forget, "1380000000", "123456", "newpass88", "newpass88");
        assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast());
        fillForgetPwd(forget, "13800000001", "123456", "new_pass88", "new_pass88");
        assertEquals("密码必须是8到16数字或者字母", ShadowToast.getTextOfLatestToast());
        fillForgetPwd(forget, "13800000001", "123456", "newpass8", "newpass9");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

        // All local checks pass, so the code 123456 reaches the server, which refuses it, and the
        // screen stays open.
        fillForgetPwd(forget, "13800000001", "123456", "newpass88", "newpass88");
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());

        TestSupport.offline(); // the code check gets no answer
        fillForgetPwd(forget, "13800000001", "123456", "newpass88", "newpass88");
        waitForToast("网络错误");
    }

    @Test
    public void merchantChangesThePasswordFromTheMyPage() {
        ModifyPwd modify = openModifyPwd(TestSupport.loginMerchant());
        // A merchant's screen is opened with Type 2.
        assertEquals(2, modify.getIntent().getIntExtra("Type", 0));
        fillModifyPwd(modify, "", "newpass88", "newpass88");
        assertEquals("请完整输入信息", ShadowToast.getTextOfLatestToast());
        // abc1234 has seven characters, one short of the minimum of 8, so the length rule rejects
        // it.
        fillModifyPwd(modify, "abc12345", "abc1234", "abc1234");
        assertEquals("密码必须是8到16数字或者字母", ShadowToast.getTextOfLatestToast());
        fillModifyPwd(modify, "abc12345", "newpass88", "newpass89");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // Only the server can judge the old password, so its toast is awaited.
        fillModifyPwd(modify, "wrong123", "newpass88", "newpass88");
        waitForToast("原密码错误");

        fillModifyPwd(modify, "abc12345", "newpass88", "newpass88");
        waitForToast("更改密码成功");
        assertTrue(modify.isFinishing());
        // Logging in again with the new password confirms the change.
        TestSupport.login(1, "13800000002", "newpass88", false);
    }

    @Test
    public void cashierChangesThePasswordThrough1032() {
        ModifyPwd modify = openModifyPwd(TestSupport.loginCashier());
        // A cashier's screen gets Type 4; the change must still succeed, and the new password must
        // log the cashier in.
        assertEquals(4, modify.getIntent().getIntExtra("Type", 0));
        fillModifyPwd(modify, "cashier15", "newpass88", "newpass88");
        waitForToast("更改密码成功");
        TestSupport.login(1, "13900000015", "newpass88", true);
    }
}
