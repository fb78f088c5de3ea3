/*
 * Robolectric tests of MyMerchant, the personal user's list of referred merchants, and of the
 * UserInfo page, both run against the local test server. MyMerchant's counts and rows are checked,
 * along with a search bar that filters the rows by keyword. Both screens are also loaded while
 * offline, and the tests check that a failed load neither hangs the refresh nor fills in data.
 * UserInfo is checked for a merchant, a personal user and a refused personal user, including which
 * rate rows each one sees. Each screen is reached by clicking through Service and launching the
 * intent it starts.
 */
package com.ixbelia;

import static com.ixbelia.TestSupport.text;
import static com.ixbelia.TestSupport.launch;
import static com.ixbelia.TestSupport.waitFor;
import static com.ixbelia.TestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixbelia.ui.MyMerchant;
import com.ixbelia.ui.Service;
import com.ixbelia.ui.user.UserInfo;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My merchants (the personal user's referrals) and the merchant info page. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {

    @Before
    public void setUp() {
        // Logins and list loads all go to this server, so it is started before each test.
        TestSupport.startServer();
    }


    @Test
    public void myMerchantsShowTheCountsAndTheListAndTheSearchFiltersIt() {
        Service service = TestSupport.loginPersonal();
        service.findViewById(R.id.layout_main_xykbl).performClick();
        MyMerchant merchants = launch(waitForNext(service));
        View page = merchants.getWindow().getDecorView();
        waitFor(() -> !text(page, R.id.count).isEmpty());
        // The expected current-month count is computed from the four referral ages the server is
        // taken to use: 0, 12, 45 and 120 days. For example, on the 20th of a month both 0 and 12
        // days back fall in that month, giving 2. On the 5th only today does, giving 1.
        int month = 0;
        for (int daysAgo : new int[]{0, 12, 45, 120}) {
            month += LocalDate.now().minusDays(daysAgo).getMonth() == LocalDate.now().getMonth() ? 1 : 0;
        }
        // Four referrals in total, and only the one made 0 days ago counts for today.
        assertEquals("4", text(page, R.id.count));
        assertEquals("" + month, text(page, R.id.curMonth));
        assertEquals("1", text(page, R.id.curDay));
        ListView list = ((PullToRefreshBase<ListView>) merchants.findViewById(R.id.info_lv)).getRefreshableView();
        // The count is five because the four merchant rows follow the pull view's header at
        // position 0, so row 1 is the first merchant.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("1", text(row, R.id.no));
        assertEquals("好再来面馆", text(row, R.id.linkman));
        assertEquals("13700000101", text(row, R.id.phone_no));
        // The first merchant row is the one created today, stamped 00:30:00.
        assertEquals(LocalDate.now() + " 00:30:00", text(row, R.id.time));

        View search = merchants.findViewById(R.id.layout_search);
        assertEquals(View.GONE, search.getVisibility());
        // The title bar's right button toggles the search bar, shown here and hidden again at the
        // end of the test.
        merchants.findViewById(R.id.layout_title_extra_right).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        EditText keywords = merchants.findViewById(R.id.edit_keywords);
        keywords.setText("鲜花");
        // A count of two means the header plus a single matching merchant.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("四季鲜花店", text(list.getAdapter().getView(1, null, list), R.id.linkman));
        // A digit string filters as well, and here it leaves 老王修车铺 as the only row.
        keywords.setText("0104");
        assertEquals("老王修车铺", text(list.getAdapter().getView(1, null, list), R.id.linkman));
        // Clearing the keywords brings back all four rows.
        keywords.setText("");
        assertEquals(5, list.getAdapter().getCount());
        merchants.findViewById(R.id.layout_title_extra_right).performClick();
        assertEquals(View.GONE, search.getVisibility());
    }

    /**
     * Opens UserInfo through the user-centre tab. It waits first for that tab's info entry to
     * exist, then until both the merchant number and the WeChat T0 rate are filled, so callers
     * never assert against a page that is still loading.
     */
    private static UserInfo openUserInfo(Service service) {
        service.findViewById(R.id.layout_bottom_yhzx).performClick();
        waitFor(() -> service.findViewById(R.id.layout_main_info) != null);
        service.findViewById(R.id.layout_main_info).performClick();
        UserInfo info = launch(waitForNext(service));
        waitFor(() -> !text(info.getWindow().getDecorView(), R.id.text_info_mchtNo).isEmpty()
                && !text(info.getWindow().getDecorView(), R.id.text_info_rate_wx_t0).isEmpty());
        return info;
    }


    @Test
    public void merchantScreensOutlastALoadThatFails() {
        Service service = TestSupport.loginPersonal();
        service.findViewById(R.id.layout_main_xykbl).performClick();
        MyMerchant merchants = launch(waitForNext(service));
        waitFor(() -> !text(merchants.getWindow().getDecorView(), R.id.count).isEmpty());
        PullToRefreshBase<ListView> view = merchants.findViewById(R.id.info_lv);
        // Going offline before the pull makes the refresh fail. waitForRefreshEnd returning shows
        // that the pull view still leaves its refreshing state.
        TestSupport.offline();
        TestSupport.pull(view, true);
        TestSupport.waitForRefreshEnd(view);

        service.findViewById(R.id.layout_bottom_yhzx).performClick();
        waitFor(() -> service.findViewById(R.id.layout_main_info) != null);
        service.findViewById(R.id.layout_main_info).performClick();
        UserInfo info = launch(waitForNext(service));
        // One real second is given for a reply. After it the rate field must still be empty,
        // because the failed load filled nothing in.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals("", text(info, R.id.text_info_rate_wx_t0));
    }

    @Test
    public void merchantInfoShowsTheMerchantItsBankAndItsRates() {
        UserInfo info = openUserInfo(TestSupport.loginMerchant());
        assertEquals("悦来茶餐厅", text(info, R.id.text_info_mchtName));
        assertEquals("M0001", text(info, R.id.text_info_mchtNo));
        assertEquals("陈建华", text(info, R.id.text_info_peopleName));
        assertEquals("广东省广州市天河区体育西路108号", text(info, R.id.text_info_address));
        assertEquals("440106198003150018", text(info, R.id.text_info_idCard));
        assertEquals("13800000002", text(info, R.id.text_info_phoneNo));
        assertEquals("中国工商银行", text(info, R.id.text_info_openStlno));
        assertEquals("陈建华", text(info, R.id.text_info_settleAcctNm));
        assertEquals("6222021001112223334", text(info, R.id.text_info_settleAcct));
        assertEquals("0.38%", text(info, R.id.text_info_rate_wx_t0));
        assertEquals("0.30%", text(info, R.id.text_info_rate_wx_t1));
        assertEquals("0.38%", text(info, R.id.text_info_rate_alipay_t0));
        assertEquals("0.30%", text(info, R.id.text_info_rate_alipay_t1));
        assertEquals("费率", text(info, R.id.tip_rate2_info_text));
        assertFalse(info.findViewById(R.id.tip_rate_info_text).isShown()); // no T0 heading without T0 rates
        // The quick-pay rate rows stay hidden for the merchant, type 2.
        assertEquals(View.GONE, info.findViewById(R.id.layout_info_rate_ko).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.layout_info_rate_ko_t1).getVisibility());

        // the personal user (type 1) also sees the quick-pay rates
        info = openUserInfo(TestSupport.loginPersonal());
        assertEquals("周晓梅", text(info, R.id.text_info_mchtName));
        assertEquals("P0001", text(info, R.id.text_info_mchtNo));
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_info_rate_ko).getVisibility());
        assertEquals("0.60%", text(info, R.id.text_info_rate_ko_t0));
        assertEquals("0.55%", text(info, R.id.text_info_rate_ko_t1));
        assertTrue(info.findViewById(R.id.tip_rate_info_text).isShown());

        // the refused personal user logs in too and sees its own rates
        info = openUserInfo(TestSupport.login(0, "13800000005", "abc12345", false));
        assertEquals("P0002", text(info, R.id.text_info_mchtNo));
        assertEquals("0.50%", text(info, R.id.text_info_rate_wx_t0));
        assertEquals("0.60%", text(info, R.id.text_info_rate_ko_t1));
    }
}
