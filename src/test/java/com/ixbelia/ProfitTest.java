/*
 * Robolectric tests for the personal user's profit screens, each reached from a row of the Service
 * screen after TestSupport.loginPersonal. MyProfit loads the account and balances and checks a
 * withdrawal amount before sending it. EarningRecord and ProfitDetail fill pull-to-refresh lists
 * from the stub server, page by page or by filter. The screens load asynchronously, so tests wait
 * on text or adapter counts, and TestSupport.pull and offline drive refreshes and failures.
 * Expected dates are computed from LocalDate.now, so they follow the day the test runs.
 */
package com.ixbelia;

import static com.ixbelia.TestSupport.text;
import static com.ixbelia.TestSupport.launch;
import static com.ixbelia.TestSupport.next;
import static com.ixbelia.TestSupport.waitFor;
import static com.ixbelia.TestSupport.waitForNext;
import static com.ixbelia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixbelia.ui.EarningRecord;
import com.ixbelia.ui.MyProfit;
import com.ixbelia.ui.ProfitDetail;
import com.ixbelia.ui.Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The personal user's profit jobs: my profit, withdraw, withdrawal records, profit details. */
@RunWith(RobolectricTestRunner.class)
public class ProfitTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }


    /**
     * Logs in, opens MyProfit from the msd row, and waits until the ktx_money text is filled,
     * which shows the account load is done.
     */
    private static MyProfit openMyProfit() {
        Service service = TestSupport.loginPersonal();
        service.findViewById(R.id.layout_main_msd).performClick();
        MyProfit profit = launch(waitForNext(service));
        waitFor(() -> !text(profit, R.id.ktx_money).isEmpty());
        return profit;
    }

    @Test
    public void myProfitShowsTheAccountAndItsBalances() {
        MyProfit profit = openMyProfit();
        assertEquals("周晓梅", text(profit, R.id.tv_name));
        assertEquals("13800000001", text(profit, R.id.tv_phone));
        assertEquals("6217001540012345678", text(profit, R.id.tv_card));
        assertEquals("1580.50", text(profit, R.id.ktx_money));
        assertEquals("4710.00", text(profit, R.id.ytx_money));
        assertEquals("2.30", text(profit, R.id.curtx_money));
    }

    /**
     * Sets the amount and calls the submit handler directly with a null view argument.
     */
    private static void withdraw(MyProfit profit, String amount) {
        ((EditText) profit.findViewById(R.id.tx_money)).setText(amount);
        profit.submit(null);
    }

    @Test
    public void withdrawSendsOnlyAmountsFrom100AndShowsTheServersAnswer() {
        MyProfit profit = openMyProfit();
        // An empty text and a lone dot both count as no amount; 99.9 is under the 100 minimum;
        // 1580.51 is one cent over the 1580.50 shown as ktx_money, so the balance check rejects
        // it.
        withdraw(profit, "");
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        withdraw(profit, ".");
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        withdraw(profit, "99.9");
        assertEquals("金额最低100元", ShadowToast.getTextOfLatestToast());
        withdraw(profit, "1580.51");
        waitForToast("余额不足");
        // Four toasts for four attempts: each rejected amount produced exactly one.
        assertEquals(4, ShadowToast.shownToastCount()); // the checks sent nothing
        // 200 passes every local check and is accepted by the stub server.
        withdraw(profit, "200");
        waitForToast("提现申请已提交");
    }

    @Test
    public void recordsListTheWithdrawalsPageByPage() {
        MyProfit profit = openMyProfit();
        // record(null) starts EarningRecord, called directly like submit.
        profit.record(null);
        EarningRecord record = launch(next(profit));
        @SuppressWarnings("unchecked")
        PullToRefreshBase<ListView> pullView = record.findViewById(R.id.info_lv);
        ListView list = pullView.getRefreshableView();
        // The first page fills 11 adapter rows; row 1, built through the adapter, holds a
        // withdrawal dated yesterday at 10:00.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("200.00", ((TextView) row.findViewById(R.id.tx_money)).getText().toString());
        // The settled amount of 198.00 is 2.00 less than the 200.00 requested.
        assertEquals("198.00", ((TextView) row.findViewById(R.id.js_money)).getText().toString());
        assertEquals(LocalDate.now().minusDays(1) + " 10:00:00", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals("汇款中", ((TextView) row.findViewById(R.id.state)).getText().toString());

        // A pull up loads the next page and adds three rows, for 14 in all; the last one, at index
        // 13, has been paid.
        TestSupport.pull(pullView, false);
        waitFor(() -> list.getAdapter().getCount() == 14);
        row = list.getAdapter().getView(13, null, list);
        assertEquals("350.00", ((TextView) row.findViewById(R.id.tx_money)).getText().toString());
        assertEquals("支付成功", ((TextView) row.findViewById(R.id.state)).getText().toString());

        // past the last page the list stays as it is
        View endLabel = pullView.getChildAt(2);
        // A pull past the last page shows the label at child 2, then hides it without adding rows.
        TestSupport.pull(pullView, false);
        assertEquals(View.VISIBLE, endLabel.getVisibility());
        waitFor(() -> endLabel.getVisibility() == View.GONE);
        assertEquals(14, list.getAdapter().getCount());

        // A pull down reloads from the first page, so the count goes back to 11.
        TestSupport.pull(pullView, true);
        waitFor(() -> list.getAdapter().getCount() == 11);
    }

    /**
     * Builds a collapsed group row through the adapter and reads one TextView from it, so the list
     * need not lay the row out.
     */
    private static String groupText(ExpandableListView list, int group, int id) {
        View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds only child 0 of the group, the same way.
     */
    private static String childText(ExpandableListView list, int group, int id) {
        View row = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void profitDetailsShowTodaysSettlementsAndTheFilterNarrowsThem() {
        Service service = TestSupport.loginPersonal();
        service.findViewById(R.id.layout_main_zxcx).performClick();
        ProfitDetail detail = launch(waitForNext(service));
        // The default range is today to today, with totals of 2300.00 and 2.30.
        waitFor(() -> !text(detail, R.id.countMoney).isEmpty());
        String today = LocalDate.now().toString();
        assertEquals("(" + today + ")—(" + today + ")", text(detail, R.id.time_size));
        assertEquals("2300.00", text(detail, R.id.countMoney));
        assertEquals("2.30", text(detail, R.id.countProfit));
        PullToRefreshBase<ExpandableListView> pullView = detail.findViewById(R.id.profit_elv);
        ExpandableListView list = pullView.getRefreshableView();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // In group rows the no, time, linkman and phone_no views hold the merchant, the date, the
        // amount and the profit: 0.80 on 800.00, the same rate as 2.30 on 2300.00.
        assertEquals("好再来面馆", groupText(list, 0, R.id.no));
        assertEquals(today, groupText(list, 0, R.id.time));
        assertEquals("800.00", groupText(list, 0, R.id.linkman));
        assertEquals("0.80", groupText(list, 0, R.id.phone_no));
        // In the child row, phone_no holds the merchant's phone, so the same id means different
        // things in group and child rows.
        assertEquals("支付类型:微信", childText(list, 0, R.id.type));
        assertEquals("商户手机:13700000101", childText(list, 0, R.id.phone_no));
        assertEquals("支付类型:支付宝", childText(list, 1, R.id.type));

        // filter: name and a start date 10 days back
        detail.search(null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.queryorder_search_name)).setText("百味");
        popup.findViewById(R.id.layout_queryorder_start_date_tip).performClick();
        LocalDate start = LocalDate.now().minusDays(10);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1.
        picker.updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the picker has closed before the search is started.
        waitFor(() -> !picker.isShowing());
        popup.findViewById(R.id.start_search).performClick();
        // The loading toast appears at once, before the filtered result arrives.
        assertEquals("加载中...", ShadowToast.getTextOfLatestToast());
        // With the name and a ten-day range, the total becomes 3700.00 and the matching merchant
        // is the second group.
        waitFor(() -> text(detail, R.id.countMoney).equals("3700.00"));
        assertEquals("(" + start + ")—(" + today + ")", text(detail, R.id.time_size));
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("百味烘焙", groupText(list, 1, R.id.no));
        assertEquals("2200.00", groupText(list, 1, R.id.linkman));

        // pull down reloads with the filter: phone instead of name
        ((EditText) popup.findViewById(R.id.queryorder_search_name)).setText(" ");
        ((EditText) popup.findViewById(R.id.queryorder_search_phone)).setText("0101");
        // The pull down reloads with the popup's current fields: a name of one space and the phone
        // fragment 0101, which gives 1250.00.
        TestSupport.pull(pullView, true);
        waitFor(() -> text(detail, R.id.countMoney).equals("1250.00"));
        assertEquals("好再来面馆", groupText(list, 1, R.id.no));
    }

    @Test
    public void profitDetailsReloadOnAPullDownWithAGroupOpen() {
        Service service = TestSupport.loginPersonal();
        service.findViewById(R.id.layout_main_zxcx).performClick();
        ProfitDetail detail = launch(waitForNext(service));
        PullToRefreshBase<ExpandableListView> pullView = detail.findViewById(R.id.profit_elv);
        ExpandableListView list = pullView.getRefreshableView();
        // Waits for on-screen rows so a real row view can be tapped.
        waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0); // taps the first settlement: its row opens
        // Once expanded, the child row is the second on-screen view and shows the merchant's
        // phone.
        waitFor(() -> list.getChildAt(1).findViewById(R.id.type) != null);
        assertEquals("商户手机:13700000101", text(list.getChildAt(1), R.id.phone_no));

        TestSupport.pull(pullView, true);
        // The label at child 0 is visible while the reload runs and hidden when it ends.
        View refreshLabel = pullView.getChildAt(0);
        assertEquals(View.VISIBLE, refreshLabel.getVisibility());
        // After the reload, the expansion is checked through on-screen rows: two groups again,
        // with the first group row showing 0.80 in phone_no.
        waitFor(() -> refreshLabel.getVisibility() == View.GONE && list.getChildCount() > 2);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("好再来面馆", text(list.getChildAt(0), R.id.no));
        assertEquals("0.80", text(list.getChildAt(0), R.id.phone_no));
        // The reload must leave exactly one footer view on the list.
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void profitScreensEndALoadThatFails() {
        Service service = TestSupport.loginPersonal();
        service.findViewById(R.id.layout_main_zxcx).performClick();
        ProfitDetail detail = launch(waitForNext(service));
        waitFor(() -> !text(detail, R.id.countMoney).isEmpty());
        PullToRefreshBase<ExpandableListView> detailView = detail.findViewById(R.id.profit_elv);
        // After offline, each load fails: the detail pull must still end its refresh, MyProfit
        // toasts its load failure, a withdrawal gives the network error, and the record pull must
        // end as well.
        TestSupport.offline();
        TestSupport.pull(detailView, true);
        TestSupport.waitForRefreshEnd(detailView);

        // The Service screen still answers after the detail screen, so MyProfit is opened from it.
        service.findViewById(R.id.layout_main_msd).performClick();
        MyProfit profit = launch(waitForNext(service));
        waitForToast("获取利润信息失败");
        withdraw(profit, "200");
        waitForToast("网络错误");

        profit.record(null);
        EarningRecord record = launch(next(profit));
        PullToRefreshBase<ListView> recordView = record.findViewById(R.id.info_lv);
        TestSupport.pull(recordView, true);
        TestSupport.waitForRefreshEnd(recordView);
    }
}
