/*
 * Covers the Service home screen under Robolectric: its title, the rolling banner, the button
 * grids for merchant, personal and cashier logins, the footer tabs, the no-network dialog,
 * recreation from saved state, and the review and share dialogs. Other test classes reuse its
 * helpers. click and pass run the main looper in 10 ms steps so that posted work and fragment
 * transactions settle. opens and opensWeb check the started intent's class and extras, while
 * contextMenu and shared drive the long-press menu and the share chooser. setUp starts the stub
 * server, and each test logs in fresh through TestSupport against the server's fixed accounts.
 */
package com.ixbelia;

import static com.ixbelia.TestSupport.launch;
import static com.ixbelia.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbelia.eid.utils.AllInterfaceActivity;
import com.ixbelia.frame.RollPager.RollPagerView;
import com.ixbelia.ui.CashierManage;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.MyMerchant;
import com.ixbelia.ui.MyProfit;
import com.ixbelia.ui.ProfitDetail;
import com.ixbelia.ui.Service;
import com.ixbelia.ui.TransData;
import com.ixbelia.ui.TransTJ;
import com.ixbelia.ui.web.WebViewActivity;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home screen: Service with its title, banner, button grid and footer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static final String LOAN = "http://loan.example/loan.html";
    static final String ILLEGAL = "http://light.weiche.me/#&index";
    /**
     * The web tests compare URLs exactly: this one must equal the intent's url extra, the URL the
     * WebView loads and the shared text.
     */
    static final String CREDIT_CARD = "https://creditcard.cmbc.com.cn/online/mobile/index.aspx?tradeFrom=YOUR_TRADE_FROM&EnStr=YOUR_EN_STR&jg=YOUR_JG&jgEnStr=YOUR_JG_EN_STR";

    @Before
    public void setUp() {
        // Login and the grid pages call the server, so it has to be running before each test.
        TestSupport.startServer();
    }

    /** Lets the main looper run for this long, a frame at a time (frames lift the layout barriers). */
    static void pass(int millis) {
        // Runs the looper in 10 ms steps: pass(50) is 5 steps, and a value that is not a multiple
        // of 10 rounds up, so pass(15) runs 20 ms.
        for (int i = 0; i < millis; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Clicks a view and lets the main looper run (fragment transactions, dialog buttons). */
    static void click(Activity activity, int id) {
        // The 50 ms pass afterwards lets fragment transactions and dialog clicks finish before the
        // caller asserts.
        activity.findViewById(id).performClick();
        pass(50);
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /** Clicks a view and returns the activity it started, checking its class. */
    static Intent opens(Activity activity, int id, Class<?> type) {
        click(activity, id);
        // next returns the latest intent the activity started; comparing class names catches a
        // wrong target.
        Intent started = next(activity);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    static Intent opensWeb(Activity activity, int id, String url, int titleStyle) {
        Intent started = opens(activity, id, WebViewActivity.class);
        assertEquals(url, started.getStringExtra("url"));
        // A missing titleStyle reads as 0, so it fails unless 0 is expected.
        assertEquals(titleStyle, started.getIntExtra("titleStyle", 0));
        return started;
    }

    static void clickDialogButton(int which) {
        // Clicks a button on the newest alert dialog, then runs the looper so its handler can
        // start what it opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        pass(50);
    }

    /** Long-presses a view and picks the context menu item with this title. */
    static void contextMenu(Activity activity, int id, String item) {
        // performLongClick must return true, meaning a context menu was shown.
        assertTrue(activity.findViewById(id).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // Scans every item and clicks each one whose title matches, without stopping at the first.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                shadowOf(items).performItemClick(i);
            }
        }
        pass(50);
    }

    /** The ACTION_SEND intent of the share chooser (the OnekeyShare stand-in) this activity started. */
    static Intent shared(Activity activity) {
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share;
    }

    @Test
    public void homeShowsTitleBannerAndGridAndTheFooterSwitchesTabs() {
        Service service = TestSupport.loginMerchant();
        assertEquals(service.getString(R.string.title_service), title(service));
        RollPagerView banner = service.findViewById(R.id.roll_view_pager);
        // 2100 ms is 210 steps, enough for the banner to advance by exactly one page on its own.
        assertEquals(3, banner.getViewPager().getAdapter().getCount());
        pass(2100);
        assertEquals(1, banner.getViewPager().getCurrentItem()); // rolls on by itself
        assertTrue(service.findViewById(R.id.layout_main_jysj).isShown());

        click(service, R.id.layout_bottom_yhzx);
        assertEquals(service.getString(R.string.title_my), title(service));
        assertTrue(service.findViewById(R.id.layout_main_pwd).isShown());
        assertFalse(service.findViewById(R.id.layout_main_jysj).isShown());

        // the first visit to collect shows the swipe hints for 3 s, later visits do not
        click(service, R.id.layout_bottom_sk);
        assertEquals(service.getString(R.string.title_receivables), title(service));
        assertTrue(service.findViewById(R.id.key_0).isShown());
        // Only the first visit shows the swipe hints; after 3000 ms they are gone, and a second
        // visit does not bring them back.
        assertEquals(View.VISIBLE, service.findViewById(R.id.left_ss).getVisibility());
        pass(3000);
        assertEquals(View.GONE, service.findViewById(R.id.left_ss).getVisibility());
        click(service, R.id.layout_bottom_fwzx);
        assertTrue(service.findViewById(R.id.layout_main_jysj).isShown());
        click(service, R.id.layout_bottom_sk);
        assertEquals(View.GONE, service.findViewById(R.id.right_ss).getVisibility());
        // The footer marks the active tab orange and the others gray.
        assertEquals(service.getColor(R.color.orange), ((TextView) service.findViewById(R.id.s_text_sk)).getCurrentTextColor());
        assertEquals(service.getColor(R.color.gray), ((TextView) service.findViewById(R.id.s_text_fwzx)).getCurrentTextColor());

        // The setting footer opens the transaction list with the merchant number and phone.
        Intent list = opens(service, R.id.layout_bottom_setting, TransData.class);
        assertEquals("M0001", list.getStringExtra("mchtNo"));
        assertEquals("13800000002", list.getStringExtra("phone"));
    }

    @Test
    public void aRecreatedHomeShowsOnePageAndAddsNoSecond() {
        Login login = TestSupport.openLogin();
        TestSupport.submitLogin(login, 1, "13800000002", "abc12345", false);
        Intent intent = TestSupport.waitForNext(login);
        // Built with a controller so the activity can save its state and be destroyed.
        ActivityController<Service> home = Robolectric.buildActivity(Service.class, intent).setup();
        click(home.get(), R.id.layout_bottom_yhzx);
        Bundle state = new Bundle(); // the system ends the page and later makes it anew from its saved state
        // Saves state on the my page before the activity is destroyed.
        home.saveInstanceState(state).pause().stop().destroy();
        // Passing the saved state to setup restores the fragments the way the system would.
        Service again = Robolectric.buildActivity(Service.class, intent).setup(state).get();
        pass(50);
        List<Fragment> pages = again.getFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.layout_main).collect(Collectors.toList());
        // Exactly two pages under layout_main, with only one visible: restoring from saved state
        // must not add a third or show two at once.
        assertEquals(2, pages.size());
        assertEquals(1, pages.stream().filter(f -> !f.isHidden()).count());
    }

    @Test
    public void withoutNetworkTheHomeOffersTheNetworkSettings() {
        Login login = TestSupport.openLogin();
        TestSupport.submitLogin(login, 1, "13800000002", "abc12345", false);
        Intent home = TestSupport.waitForNext(login);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network set before launch, Service finds none when it starts and shows
        // the dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Service service = launch(home);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\t\t当前没有可用网络,点击去设置网络...", shadowOf(dialog).getMessage().toString());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the wireless settings.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next(service).getAction());
    }

    @Test
    public void merchantGridOpensItsPages() {
        Service service = TestSupport.loginMerchant();
        Intent list = opens(service, R.id.layout_main_jysj, TransData.class);
        assertEquals("M0001", list.getStringExtra("mchtNo"));
        assertEquals("13800000002", list.getStringExtra("phone"));
        assertEquals("M0001", opens(service, R.id.layout_main_jytj, TransTJ.class).getStringExtra("mchtNo"));
        opens(service, R.id.layout_main_eid, AllInterfaceActivity.class);
        // titleStyle picks the web page's title: 22 for loan, 13 for illegal query, 12 for
        // express, and 14 for credit card.
        opensWeb(service, R.id.layout_main_msd, LOAN, 22);
        assertEquals("收银员管理", ((TextView) service.findViewById(R.id.s_tv_zxcx)).getText().toString());
        assertEquals("M0001", opens(service, R.id.layout_main_zxcx, CashierManage.class).getStringExtra("mchtNo"));
        opensWeb(service, R.id.layout_main_illegal_query, ILLEGAL, 13);
        opensWeb(service, R.id.layout_main_express_query, "http://m.kuaidi100.com/index.jsp?from=openv", 12);
        // The merchant grid hides the more button, and receivables switches to the collect tab in
        // place instead of starting an activity.
        assertEquals(View.GONE, service.findViewById(R.id.layout_main_more).getVisibility());
        click(service, R.id.layout_main_receivables);
        assertEquals(service.getString(R.string.title_receivables), title(service));
        assertEquals(service.getColor(R.color.orange), ((TextView) service.findViewById(R.id.s_text_sk)).getCurrentTextColor());

        // the web page shows the titleStyle's title and loads the url; the credit-card title shares the url
        WebViewActivity web = launch(opensWeb(service, R.id.layout_main_xykbl, CREDIT_CARD, 14));
        // The credit-card style shows the service_xykbl title, and the WebView loads the given
        // URL.
        assertEquals(web.getString(R.string.service_xykbl), title(web));
        assertEquals(CREDIT_CARD, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The right title button shares the URL as plain ACTION_SEND text, and the left one closes
        // the page.
        click(web, R.id.layout_title_extra_right);
        Intent share = next(web);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(CREDIT_CARD, share.getStringExtra(Intent.EXTRA_TEXT));
        click(web, R.id.layout_title_extra_left);
        assertTrue(web.isFinishing());
    }

    @Test
    public void personalAndCashierGridsOpenTheirOwnPages() {
        Service personal = TestSupport.loginPersonal();
        // For personal users the grid slots are relabeled and open profit pages that carry the
        // card number and name.
        assertEquals(personal.getString(R.string.service_myfr), ((TextView) personal.findViewById(R.id.s_tv_msd)).getText().toString());
        Intent profit = opens(personal, R.id.layout_main_msd, MyProfit.class);
        assertEquals("P0001", profit.getStringExtra("mchtNo"));
        assertEquals("6217001540012345678", profit.getStringExtra("cardNo"));
        assertEquals("周晓梅", profit.getStringExtra("peopleName"));
        assertEquals("周晓梅", opens(personal, R.id.layout_main_zxcx, ProfitDetail.class).getStringExtra("mchtName"));
        assertEquals("P0001", opens(personal, R.id.layout_main_xykbl, MyMerchant.class).getStringExtra("mchtNo"));
        opensWeb(personal, R.id.layout_main_more2, LOAN, 22);
        opensWeb(personal, R.id.layout_main_more3, CREDIT_CARD, 14);

        Service cashier = TestSupport.loginCashier();
        // The cashier grid hides the illegal-query button and opens that page from the zxcx slot;
        // cashier pages carry the id "15" instead of a merchant number.
        assertEquals(View.GONE, cashier.findViewById(R.id.layout_main_illegal_query).getVisibility());
        opensWeb(cashier, R.id.layout_main_zxcx, ILLEGAL, 13);
        assertEquals("15", opens(cashier, R.id.layout_main_jysj, TransData.class).getStringExtra("ID"));
        assertEquals("15", opens(cashier, R.id.layout_main_jytj, TransTJ.class).getStringExtra("ID"));
    }

    @Test
    public void refusedPersonalGetsTheReviewDialogWhoseOkOpensTheResubmitPage() {
        // The account that logs in as login type 0 here is a refused personal merchant.
        Service service = TestSupport.login(0, "13800000005", "abc12345", false);
        // Each gated entry keeps the home title and shows the review dialog; its OK opens the
        // resubmit page with titleStyle 23.
        for (int gated : new int[]{R.id.layout_main_receivables, R.id.layout_main_more, R.id.layout_bottom_sk}) {
            click(service, gated);
            assertEquals(service.getString(R.string.title_service), title(service));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("\t\t你的商户审核失败，点击确定重新提交审核", shadowOf(dialog).getMessage().toString());
            clickDialogButton(AlertDialog.BUTTON_POSITIVE);
            Intent resubmit = next(service);
            assertEquals("http://register.example:8088/register/personal.jsp?json=13800000005&mess=3", resubmit.getStringExtra("url"));
            assertEquals(23, resubmit.getIntExtra("titleStyle", 0));
        }
    }

    @Test
    public void approvedPersonalSharesTheReferralLinkFromMore() {
        Service service = TestSupport.loginPersonal();
        // An approved personal user gets a prompt from more, and its OK opens the share chooser.
        click(service, R.id.layout_main_more);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\t\t分享裂变收益可观，人人创业，月入过万不是梦!", shadowOf(prompt).getMessage().toString());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent share = shared(service);
        // The shared text ends with the referral link, whose RecommendNo is the user's own
        // merchant number, P0001.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT),
                share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://register.example:8088/register/share/share.html?AgentID=63&RecommendNo=P0001&Type=1"));
    }
}
