/*
 * Robolectric tests that drive the logged-in Service screen's my tab and check where each row
 * leads. Each test starts the stub server, logs in as a merchant, cashier or personal user through
 * TestSupport, and switches to the tab with myPage. It then clicks rows through HomeTest's click
 * and opens helpers and checks the Intent each row starts. The payment-code tests read the QR
 * image that UserCode draws with CollectTest.decode, which works only after openCode has let the
 * view lay out and gain window focus. Which rows are shown, and what they pass on, depend on the
 * login type and, for a personal user, on the review state.
 */
package com.ixbelia;

import static com.ixbelia.CollectTest.decode;
import static com.ixbelia.HomeTest.click;
import static com.ixbelia.HomeTest.clickDialogButton;
import static com.ixbelia.HomeTest.contextMenu;
import static com.ixbelia.HomeTest.opens;
import static com.ixbelia.HomeTest.pass;
import static com.ixbelia.HomeTest.title;
import static com.ixbelia.TestSupport.text;
import static com.ixbelia.TestSupport.launch;
import static com.ixbelia.TestSupport.next;
import static com.ixbelia.TestSupport.prefs;
import static com.ixbelia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixbelia.model.InfoBean;
import com.ixbelia.ui.About;
import com.ixbelia.ui.InfoCentre;
import com.ixbelia.ui.InfoDetails;
import com.ixbelia.ui.ModifyPwd;
import com.ixbelia.ui.Service;
import com.ixbelia.ui.UsingHelp;
import com.ixbelia.ui.eid.BindEidActivity;
import com.ixbelia.ui.fragment.mMyPage;
import com.ixbelia.ui.user.UserCode;
import com.ixbelia.ui.user.UserInfo;
import com.ixbelia.ui.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The my page's rows, my code, About and Using help. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    /**
     * Payment code expected for the merchant login M0001; both the code row's mchtCode extra and
     * the decoded QR image are compared against it.
     */
    static final String CODE_M0001 = "http://portal.example:8088/register/codeServer.jsp?NewBarCode=M0001";

    /**
     * Runs before each test so the TestSupport logins have a server to answer them.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Clicks the footer's my button and returns the same Service, so a login call can be wrapped
     * directly, as in myPage(TestSupport.loginMerchant()).
     */
    static Service myPage(Service service) {
        click(service, R.id.layout_bottom_yhzx);
        return service;
    }

    /**
     * Looks inside the mMyPage fragment's own view, so an id lookup cannot hit a view with the
     * same id elsewhere on the Service screen; fails the test if no such fragment is attached.
     */
    static View myPageView(Service service) {
        for (Fragment fragment : service.getFragmentManager().getFragments()) {
            if (fragment instanceof mMyPage) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no my page");
    }

    /** Opens UserCode from the my page; its code is drawn once its window has the focus. */
    static UserCode openCode(Service service) {
        // setup() takes UserCode, built from the Intent the code row starts, through its create,
        // start and resume steps, so it really runs instead of only being recorded.
        ActivityController<UserCode> code = Robolectric.buildActivity(UserCode.class,
                opens(service, R.id.layout_main_code, UserCode.class)).setup();
        // Focus is sent only after layout has given the image a nonzero width, so the drawing that
        // follows focus has a size to work with.
        waitFor(() -> code.get().findViewById(R.id.my_code_image).getWidth() > 0);
        code.windowFocusChanged(true);
        pass(50); // the focus comes through the window's message queue
        return code.get();
    }


    @Test
    public void merchantRowsOpenWhatTheyName() {
        // The merchant sees its name and the short merchant label; the second help row stays
        // hidden, while the refused personal user in the next test gets it.
        Service service = myPage(TestSupport.loginMerchant());
        assertEquals("悦来茶餐厅", text(service, R.id.my_name));
        assertEquals(service.getString(R.string.tip_login_bussion_short), text(service, R.id.login_type));
        assertEquals(View.GONE, service.findViewById(R.id.layout_main_help2).getVisibility());

        // opens clicks a row and returns the started Intent, so these extras are what the next
        // screen receives: the merchant number for info and messages, and the phone plus Type 2
        // for password change.
        assertEquals("M0001", opens(service, R.id.layout_main_info, UserInfo.class).getStringExtra("mchtNo"));
        Intent pwd = opens(service, R.id.layout_main_pwd, ModifyPwd.class);
        assertEquals("13800000002", pwd.getStringExtra("phone"));
        assertEquals(2, pwd.getIntExtra("Type", 0));
        assertEquals(CODE_M0001, opens(service, R.id.layout_main_code, UserCode.class).getStringExtra("mchtCode"));
        assertEquals("M0001", opens(service, R.id.layout_main_message, InfoCentre.class).getStringExtra("mchtNo"));
        opens(service, R.id.layout_main_other, About.class);
        // Clicked through myPageView rather than click, and the started Intent is read with next
        // rather than opens.
        myPageView(service).findViewById(R.id.layout_main_eid).performClick(); // the home grid has an eid button too
        assertEquals(BindEidActivity.class.getName(), next(service).getComponent().getClassName());
        // For a merchant the help row opens nothing and only shows a toast; the personal login in
        // the last test opens UsingHelp from it.
        click(service, R.id.layout_main_help);
        assertEquals("该功能近期开发,敬请期待", ShadowToast.getTextOfLatestToast());

        // The service row first asks in an AlertDialog; only its positive button starts the
        // ACTION_CALL Intent to the hotline number kept in resources.
        click(service, R.id.layout_main_service);
        assertEquals("是否拨打客服热线", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent call = next(service);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + service.getString(R.string.tip_my_service_tel), call.getDataString());
    }

    @Test
    public void rowsFollowTheLoginTypeAndAReviewState() {
        // A cashier gets its own label, no merchant info row, and Type 4 for password change,
        // against Type 2 for the merchant.
        Service cashier = myPage(TestSupport.loginCashier());
        assertEquals(cashier.getString(R.string.tip_login_cashier), text(cashier, R.id.login_type));
        assertEquals(View.GONE, cashier.findViewById(R.id.layout_main_info).getVisibility());
        assertEquals(4, opens(cashier, R.id.layout_main_pwd, ModifyPwd.class).getIntExtra("Type", 0));

        // a refused personal user: no code row; the re-submit row opens the form, and a sent form means "under review"
        Service personal = myPage(TestSupport.login(0, "13800000005", "abc12345", false));
        assertEquals(personal.getString(R.string.tip_login_personal), text(personal, R.id.login_type));
        assertEquals(View.GONE, personal.findViewById(R.id.layout_main_code).getVisibility());
        assertEquals("认证失败！请重新认证,提示：身份证照片不清晰", text(personal, R.id.SHstate));
        // The re-submit row starts WebViewActivity with the personal registration form address,
        // which carries the user's phone number.
        Intent form = opens(personal, R.id.layout_main_help2, WebViewActivity.class);
        assertEquals("http://portal.example:8088/register/personal.jsp?json=13800000005&mess=3", form.getStringExtra("url"));
        WebViewActivity web = launch(form);
        assertEquals(web.getString(R.string.again_check), title(web));
        WebView page = web.findViewById(R.id.web_view);
        // Calling onPageStarted with the submitted page's address is how the test signals a sent
        // form; WebViewActivity answers by setting result code 1.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://portal.example:8088/register/submitted.jsp", null);
        assertEquals(1, shadowOf(web).getResultCode());
        // receiveResult hands Service result code 1 for the form Intent; Service then shows the
        // under-review text, removes the row's click listener and stores checkState 1 in
        // preferences.
        shadowOf(personal).receiveResult(form, 1, null);
        assertEquals("审核中", text(personal, R.id.SHstate));
        assertFalse(personal.findViewById(R.id.layout_main_help2).hasOnClickListeners());
        assertEquals(1, prefs().getInt("checkState", 0));
    }

    @Test
    public void myCodeShowsThePaymentCodeAndSharesOrSavesIt() throws Exception {
        Service service = myPage(TestSupport.loginMerchant());
        // openCode has already waited for the drawn image, so decode can read the QR content
        // straight from the view.
        UserCode code = openCode(service);
        assertEquals(code.getString(R.string.title_my_code), title(code));
        assertEquals("向悦来茶餐厅付款", text(code, R.id.my_code_text));
        assertEquals(CODE_M0001, decode(code.findViewById(R.id.my_code_image)));

        contextMenu(code, R.id.my_code_image, "分享");
        Intent share = HomeTest.shared(code);
        assertEquals(code.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("image/*", share.getType());
        contextMenu(code, R.id.my_code_image, "保存到相册");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashiersCodeIsTheCodeServerAddressWithItsId() throws Exception {
        Service service = myPage(TestSupport.loginCashier());
        // For a cashier, the decoded address is the merchant's code-server address plus Type=2, an
        // empty Oldbarcode and the cashier's childMerchantID 15, while the pay-to text still names
        // the merchant.
        UserCode code = openCode(service);
        assertEquals("向悦来茶餐厅付款", text(code, R.id.my_code_text));
        assertEquals("http://portal.example:8088/register/codeServer.jsp?NewBarCode=M0001&Type=2&Oldbarcode=&childMerchantID=15",
                decode(code.findViewById(R.id.my_code_image)));
    }

    @Test
    public void aboutSavesTheFollowImage() {
        Service service = myPage(TestSupport.loginMerchant());
        // About is launched from the Intent the other row starts; its save button only has to
        // report success.
        About about = launch(opens(service, R.id.layout_main_other, About.class));
        assertEquals(about.getString(R.string.title_about), title(about));
        click(about, R.id.save_follow_img);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usingHelpListsEightQuestionsEachOpeningItsAnswer() {
        Service service = myPage(TestSupport.loginPersonal());
        // A personal user's help row opens UsingHelp, where the merchant only got a toast.
        UsingHelp help = launch(opens(service, R.id.layout_main_help, UsingHelp.class));
        assertEquals(help.getString(R.string.usinghelp), title(help));
        ListView list = ((PullToRefreshListView) help.findViewById(R.id.info_lv)).getRefreshableView();
        assertEquals(9, list.getAdapter().getCount()); // the header row and eight questions
        Intent answer = null;
        // Positions 1 to 8 skip the header at 0; each tap starts an Intent with type 1 that
        // carries the tapped row's InfoBean, matched by its title.
        for (int position = 1; position <= 8; position++) {
            list.performItemClick(null, position, position);
            answer = next(help);
            assertEquals(1, answer.getIntExtra("type", 0));
            assertEquals(((InfoBean) list.getAdapter().getItem(position)).getMessTitle(),
                    ((InfoBean) answer.getSerializableExtra("infoBean")).getMessTitle());
        }
        // Only the last answer, from position 8, is launched: InfoDetails shows the question as
        // title, the body text indented, and the time row hidden.
        InfoDetails details = launch(answer);
        assertEquals(details.getString(R.string.help_detail), title(details));
        assertEquals("问：怎么查看推荐商户的交易，分润怎么查看", text(details, R.id.titles));
        assertTrue(text(details, R.id.msg).startsWith("\t\t所推荐商户发起交易产生分润"));
        assertEquals(View.GONE, details.findViewById(R.id.times).getVisibility());
    }
}
