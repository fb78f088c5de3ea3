/*
 * Exercises the eID screens under Robolectric on a device that reports NFC. Tests log in, open the
 * eID menu, and build each screen through an ActivityController so it can be paused, resumed and
 * handed intents. A card is simulated by delivering ACTION_TECH_DISCOVERED with a mock IsoDep tag.
 * Password dialogs are filled in through ShadowDialog, and the service's reply is read from the
 * newest AlertDialog. Several tests scan ShadowLog to check that card ids, names and ID numbers
 * never appear in a log line. Each test starts the stub server and sets the NFC feature before any
 * screen is built.
 */
package com.ixbelia;

import static com.ixbelia.TestSupport.launch;
import static com.ixbelia.TestSupport.next;
import static com.ixbelia.TestSupport.waitFor;
import static com.ixbelia.TestSupport.waitForNext;
import static com.ixbelia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbelia.eid.utils.AllInterfaceActivity;
import com.ixbelia.eid.utils.FormParams;
import com.ixbelia.eid.utils.HttpClientUtil;
import com.ixbelia.ui.InputNameActivity;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.Service;
import com.ixbelia.ui.eid.EidLoginActivity;
import com.ixbelia.ui.eid.SigHmacActivity;
import com.ixbelia.ui.eid.SignatureActivity;
import com.ixbelia.ui.fragment.mMyPage;

import java.math.BigInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** The eID jobs: the demo menu, ID confirm, PKI and HMAC signatures, binding the card, eID login. */
@RunWith(RobolectricTestRunner.class)
public class EidTest {

    /**
     * Hex tag ids for the two test cards; the server data binds the first to merchant M0001 and
     * not the second.
     */
    static final String BOUND = "04A1B2C3D4E580";   // 陈建华, bound to M0001
    static final String UNBOUND = "04C5D6E7F80912"; // 周晓梅

    @Before
    public void setUp() {
        // The NFC system feature must be set before a screen is created, because the screens check
        // for it when they set up foreground dispatch.
        TestSupport.startServer();
        // the device has NFC, so the screens set up foreground dispatch
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** Home grid's eID button opens the menu, whose buttons open the next screen. */
    static AllInterfaceActivity openMenu() {
        // Logs in as merchant M0001, the merchant the bound card belongs to.
        Service service = TestSupport.loginMerchant();
        service.findViewById(R.id.layout_main_eid).performClick();
        // waitForNext is used because the menu screen may be started after a delay.
        return launch(waitForNext(service));
    }

    /** Starts the screen the intent names and keeps its controller, to hand it tags. */
    static <T extends Activity> ActivityController<T> open(Intent intent) {
        // Loads the class named in the intent; the unchecked cast relies on the caller choosing T
        // to match it.
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start and resume, so the screen is in front and ready to receive
            // tags.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test instead of returning null.
            throw new AssertionError(e);
        }
    }

    /** Holds an IsoDep card with this tag id to the phone while the screen is in front. */
    static void present(ActivityController<?> screen, String id) {
        // BigInteger.toByteArray keeps the sign bit: "04A1B2C3D4E580" gives 7 bytes, but an id
        // starting with a hex digit from 8 to F would gain a leading zero byte. The 3 is the tech
        // code that the trailing comment names, with one empty Bundle per tech.
        Tag tag = Tag.createMockTag(new BigInteger(id, 16).toByteArray(), new int[] {3 /* ISO_DEP */},
                new Bundle[] {new Bundle()}, 0L);
        // Delivered through newIntent, the way foreground dispatch hands a tag to a resumed
        // screen.
        screen.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    /** Types the card's password in the dialog the tag opened and submits it. */
    static Dialog enterPassword(String password) {
        // Takes the latest dialog, so it must be called right after present has opened the
        // password dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.eid_password)).setText(password);
        dialog.findViewById(R.id.login_submit).performClick();
        return dialog;
    }

    /** Waits for the service's answer dialog (a new dialog after the given one). */
    static String answer(Dialog before) {
        // The comparison is by identity, so before must be the dialog that was latest before the
        // action; otherwise this can return an older answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void menuButtonsOpenTheirScreenWithLabelAsTitleAndMode() {
        AllInterfaceActivity menu = openMenu();
        // Each row holds the button id, the class it must start, and the expected boolean "type"
        // extra.
        Object[][] buttons = {
                {R.id.pki_id_confirm, InputNameActivity.class, true},
                {R.id.pki_sign_verify, SignatureActivity.class, true},
                {R.id.pki_real_name_login, SignatureActivity.class, false},
                {R.id.hmac_id_confirm, InputNameActivity.class, false},
                {R.id.hmac_sign_verify, SigHmacActivity.class, true},
                {R.id.hmac_real_name_login, SigHmacActivity.class, false}};
        for (Object[] b : buttons) {
            TextView button = menu.findViewById((Integer) b[0]);
            button.performClick();
            Intent started = next(menu);
            assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
            assertEquals(button.getText().toString(), started.getStringExtra("title"));
            // The default is the opposite of the expected value, so a missing extra fails.
            assertEquals(b[2], started.getBooleanExtra("type", !(Boolean) b[2]));
        }
    }

    @Test
    public void pkiSignatureAsksForTheSixDigitPasswordAndShowsTheServiceAnswer() {
        AllInterfaceActivity menu = openMenu();
        menu.findViewById(R.id.pki_sign_verify).performClick();
        ActivityController<SignatureActivity> screen = open(next(menu));
        // foreground dispatch is set up for this screen
        assertSame(screen.get(), shadowOf(NfcAdapter.getDefaultAdapter(screen.get())).getEnabledActivity());
        assertEquals("PKI签名验签", ((TextView) screen.get().findViewById(R.id.eid_exp_title)).getText().toString());

        present(screen, BOUND);
        // Five digits are refused locally: a toast appears and the dialog closes, so the card must
        // be presented again to get a new dialog.
        Dialog dialog = enterPassword("12345");
        waitForToast("密码位数不对");
        assertFalse(dialog.isShowing());

        present(screen, BOUND);
        dialog = enterPassword("123456");
        assertEquals("状态码：1 结果：认证成功", answer(dialog));
        // The request path is logged under EidLog, but the card id must not be.
        assertTrue(ShadowLog.getLogsForTag("EidLog").stream().anyMatch(l -> l.msg.contains("/eid/rest/auc/identity")));
        assertNotLogged(BOUND);
    }

    /** No log line holds any of these (card numbers, ID numbers). */
    static void assertNotLogged(String... secrets) {
        // Checks every log line since the last ShadowLog.clear; on failure, the offending line is
        // the assertion message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String secret : secrets) {
                assertFalse(item.msg, item.msg.contains(secret));
            }
        }
    }

    @Test
    public void aScreenBackInFrontAfterAnotherEidScreenGetsTheTagsAgain() {
        AllInterfaceActivity menu = openMenu();
        menu.findViewById(R.id.pki_sign_verify).performClick();
        ActivityController<SignatureActivity> first = open(next(menu));
        // The first screen is paused while a second one is opened and destroyed; resuming the
        // first must switch dispatch back on, aimed at SignatureActivity.
        first.pause();
        menu.findViewById(R.id.hmac_sign_verify).performClick();
        open(next(menu)).pause().stop().destroy();
        first.resume();
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(first.get()));
        assertSame(first.get(), nfc.getEnabledActivity());
        assertEquals(SignatureActivity.class.getName(), shadowOf(nfc.getIntent()).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void signingThatGetsNoAnswerSaysNetworkError() {
        AllInterfaceActivity menu = openMenu();
        // Points eID requests at port 1, where nothing listens, so both screens have to report the
        // failure in their tips text.
        System.setProperty("eid.host", "127.0.0.1:1"); // nothing listens there
        menu.findViewById(R.id.hmac_sign_verify).performClick();
        ActivityController<SigHmacActivity> hmac = open(next(menu));
        present(hmac, BOUND);
        // The HMAC screen asks for no password, so presenting the card alone triggers the request.
        waitFor(() -> "网络错误".equals(TestSupport.text(hmac.get(), R.id.text_bind_eid_tips)));

        menu.findViewById(R.id.pki_sign_verify).performClick();
        ActivityController<SignatureActivity> pki = open(next(menu));
        present(pki, BOUND);
        enterPassword("123456");
        // The PKI screen sends its request only after a valid six-digit password.
        waitFor(() -> "网络错误".equals(TestSupport.text(pki.get(), R.id.text_bind_eid_tips)));
    }

    @Test
    public void eidRequestsThatTheServerRefusesGiveTheirConnectionBack() {
        // The stub server answers 404 on this path.
        String url = "http://" + System.getProperty("stub.address", "127.0.0.1") + "/none"; // answered 404
        FormParams form = new FormParams();
        form.getParams().put("info", "{}");
        // Three rounds use up more than the two connections per host, so each refused call must
        // release its connection for the later calls to get one.
        for (int i = 0; i < 3; i++) { // the pool holds two connections a host
            // Each helper reports the refusal as this error string instead of throwing.
            assertEquals("CustomHttpClient_error_serverError", HttpClientUtil.get(url));
            assertEquals("CustomHttpClient_error_serverError", HttpClientUtil.postForm(url, form));
            assertEquals("CustomHttpClient_error_serverError", HttpClientUtil.postJson(url, "{}"));
        }
    }

    @Test
    public void idConfirmChecksNameAndIdThenTheHmacScreenChecksTheHolder() {
        AllInterfaceActivity menu = openMenu();
        menu.findViewById(R.id.hmac_id_confirm).performClick();
        InputNameActivity input = launch(next(menu));
        EditText name = input.findViewById(R.id.text_sig_nature_name);
        EditText id = input.findViewById(R.id.text_sig_nature_id);

        // A 17-digit ID number is refused first, then a one-character name; no screen is started
        // for either.
        name.setText("陈建华");
        id.setText("44010619800315001");
        input.findViewById(R.id.eid_experience_next).performClick();
        assertEquals("身份证号码不正确", ShadowToast.getTextOfLatestToast());
        name.setText("陈");
        id.setText("440106198003150018");
        input.findViewById(R.id.eid_experience_next).performClick();
        assertEquals("姓名不能为空或一个字", ShadowToast.getTextOfLatestToast());
        assertNull(next(input));

        // The 18-digit ID from the previous step is still in the field, so only the name needs
        // fixing.
        name.setText("陈建华");
        input.findViewById(R.id.eid_experience_next).performClick();
        Intent started = next(input);
        assertEquals("HMAC身份确认", started.getStringExtra("title"));
        ActivityController<SigHmacActivity> screen = open(started);

        // Takes the current dialog before the tag arrives, so answer waits for the reply, and
        // clears the logs so the check covers only this exchange.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        ShadowLog.clear();
        present(screen, BOUND); // no password with HMAC
        assertEquals("状态码：1 结果：认证成功", answer(before));
        assertNotLogged(BOUND, "陈建华", "440106198003150018");

        // The same input screen in PKI mode leads to the PKI signature screen instead.
        menu.findViewById(R.id.pki_id_confirm).performClick(); // the PKI mode goes on to the PKI screen
        input = launch(next(menu));
        ((EditText) input.findViewById(R.id.text_sig_nature_name)).setText("陈建华");
        ((EditText) input.findViewById(R.id.text_sig_nature_id)).setText("440106198003150018");
        input.findViewById(R.id.eid_experience_next).performClick();
        assertEquals(SignatureActivity.class.getName(), next(input).getComponent().getClassName());
    }

    /** From Login's eID button to the card's password; returns the eID login screen. */
    static ActivityController<EidLoginActivity> eidLogin(String card) {
        // Opens the eID button on login page 1, then presents the card and enters the valid
        // password; logs are cleared just before the tag so each test checks only this exchange.
        Login login = TestSupport.openLogin();
        TestSupport.loginPage(login, 1).findViewById(R.id.button_eid_login).performClick();
        ActivityController<EidLoginActivity> screen = open(next(login));
        ShadowLog.clear();
        present(screen, card);
        enterPassword("123456");
        return screen;
    }

    @Test
    public void eidLoginWithABoundCardOpensServiceForItsMerchant() {
        // The unbound card is refused with a toast, and the same screen takes the bound card next.
        ActivityController<EidLoginActivity> screen = eidLogin(UNBOUND);
        waitForToast("该eID卡未绑定");

        present(screen, BOUND);
        enterPassword("123456");
        Intent started = waitForNext(screen.get());
        assertEquals(Service.class.getName(), started.getComponent().getClassName());
        assertEquals("M0001", started.getStringExtra("mchtNo"));
        assertEquals("13800000002", started.getStringExtra("phone"));
        // Login.loginType is static, and an eID login sets it to 2.
        assertEquals(2, Login.loginType);
        assertNotLogged(BOUND);
        assertTrue(screen.get().isFinishing());
        Service service = launch(started);
        // The merchant's eID button is shown on the home screen that the login opens.
        assertTrue(service.findViewById(R.id.layout_main_eid).isShown());
    }

    @Test
    public void bindingACardFromMyPageLetsItLogInAsTheMerchant() {
        Service service = TestSupport.loginMerchant();
        service.findViewById(R.id.layout_bottom_yhzx).performClick();
        // The footer switches fragments, so the test waits for the my page to be in place before
        // clicking its eID row.
        waitFor(() -> service.getFragmentManager().findFragmentById(R.id.layout_main) instanceof mMyPage);
        service.getFragmentManager().findFragmentById(R.id.layout_main).getView()
                .findViewById(R.id.layout_main_eid).performClick();
        // The bind screen receives the logged-in merchant's number and binds the card to it.
        Intent started = next(service);
        assertEquals("M0001", started.getStringExtra("mchtNo"));
        ActivityController<Activity> bind = open(started);

        present(bind, UNBOUND);
        enterPassword("123456");
        // The bind reply is logged under EidDebug; a state of "1" means the binding was accepted.
        waitFor(() -> ShadowLog.getLogsForTag("EidDebug").stream().anyMatch(l -> l.msg.contains("\"state\":\"1\"")));
        assertNotLogged(UNBOUND);

        // After binding, the previously unbound card logs in as M0001.
        Intent home = waitForNext(eidLogin(UNBOUND).get());
        assertEquals("M0001", home.getStringExtra("mchtNo"));
    }
}
