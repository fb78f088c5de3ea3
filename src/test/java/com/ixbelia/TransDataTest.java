package com.ixbelia;

import static com.ixbelia.TestSupport.text;
import static com.ixbelia.TestSupport.launch;
import static com.ixbelia.TestSupport.waitFor;
import static com.ixbelia.TestSupport.waitForNext;
import static com.ixbelia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixbelia.ui.Service;
import com.ixbelia.ui.TransData;
import com.ixbelia.ui.TransDetails;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The transaction list, its filters and one transaction's details. */
@RunWith(RobolectricTestRunner.class)
public class TransDataTest {

    /**
     * Null until open launches the screen; every helper below reads it.
     */
    private TransData trans;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }


    /**
     * Joins the total and its caption with one space, e.g. "￥484.50 成功完成收款3笔", so one string
     * comparison checks both labels.
     */
    private String summary() {
        return text(trans.getWindow().getDecorView(), R.id.transdata_count_money) + " "
                + text(trans.getWindow().getDecorView(), R.id.transdata_count_money_text);
    }

    /** Opens TransData with a button of Service and waits for the first list. */
    private void open(Service service, int button) {
        // The click only asks Service to start TransData; waitForNext picks up that intent, and
        // launch creates the screen.
        service.findViewById(button).performClick();
        trans = launch(waitForNext(service));
        list = ((PullToRefreshListView) trans.findViewById(R.id.layout_jysj_list)).getRefreshableView();
        // The reply comes on a background thread. The test takes the caption being filled as the
        // sign that the first list has arrived, so checks made after open never see an empty
        // summary.
        waitFor(() -> !text(trans.getWindow().getDecorView(), R.id.transdata_count_money_text).isEmpty());
    }

    /**
     * Builds a fresh view from the adapter rather than reading the list's on-screen children.
     * Positions left off the screen can be read too, without waiting for layout.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The list's rows (through its adapter): "order time money state". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(i);
            // Only data rows have a jyls_money view. The row at position 0 and the end row
            // "已到达最后一条" are skipped, so rows().get(0) is adapter position 1.
            if (row.findViewById(R.id.jyls_money) != null) {
                rows.add(text(row, R.id.jyls_out_trade_order) + " " + text(row, R.id.jyls_pay_time) + " "
                        + text(row, R.id.jyls_money) + " " + text(row, R.id.jyls_pay_success));
            }
        }
        return rows;
    }

    /** Picks a date in the date dialog that is showing. */
    private static void pickDate(LocalDate date) {
        // The date dialog is opened by the click made just before this call; getLatestDialog
        // returns it.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 and LocalDate from 1: March (3) is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the positive button to close the dialog, so the next click or check sees the
        // picked date applied.
        waitFor(() -> !dialog.isShowing());
    }

    private static int icon(View parent, int id) {
        // Compares the resource id the drawable was created from, not its pixels.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void merchantSeesTodaysSalesAndOpensOne() {
        open(TestSupport.loginMerchant(), R.id.layout_main_jysj);
        String today = LocalDate.now().toString();
        assertEquals("(" + today + ")", text(trans.findViewById(R.id.layout_jysj_date), R.id.transdata_ls));
        // Today's seed has four data rows and three successful ones. The unpaid ¥88.00 row is not
        // counted in the total of 484.50.
        assertEquals("￥484.50 成功完成收款3笔", summary());
        List<String> rows = rows();
        String day = today.replace("-", "");
        assertEquals(day + "013000004 " + today + " 01:30:00 ￥300.00 支付成功", rows.get(0));
        assertEquals(day + "011000003 " + today + " 01:10:00 ￥88.00 未支付", rows.get(1));
        // Four data rows at positions 1 to 4; position 5 is the end row checked below.
        assertEquals(4, rows.size());
        assertEquals(R.drawable.alipay_icon, icon(row(1), R.id.jyls_img));
        assertEquals(R.drawable.wx_icon, icon(row(2), R.id.jyls_img));
        // The end row is a plain TextView, not a data row.
        assertEquals("已到达最后一条", ((TextView) row(5)).getText().toString());

        // performItemClick needs the on-screen child view. It waits until layout has made at least
        // three children: position 0 plus the first two data rows.
        waitFor(() -> list.getChildCount() > 2);
        // Position 2 is the unpaid ¥88.00 WeChat row, i.e. rows().get(1), whose fields the details
        // screen must repeat.
        list.performItemClick(list.getChildAt(2), 2, 0);
        TransDetails details = launch(waitForNext(trans));
        View v = details.getWindow().getDecorView();
        assertEquals("88.00", text(v, R.id.jy_money));
        assertEquals("陈建华", text(v, R.id.jy_skr));
        assertEquals("悦来茶餐厅", text(v, R.id.jy_name));
        assertEquals("13800000002", text(v, R.id.jy_phone));
        assertEquals("微信支付-普通收款", text(v, R.id.jy_fs));
        assertEquals(R.drawable.wx_icon, icon(v, R.id.icon));
        assertEquals(today + " 01:10:00", text(v, R.id.jy_time));
        assertEquals(day + "011000003", text(v, R.id.jy_No));
        assertEquals("未支付", text(v, R.id.jy_zt));
        assertEquals("未支付", text(v, R.id.zfzt));
        assertEquals("交易详情", text(v, R.id.title));
    }

    @Test
    public void aReloadKeepsOneEndRowThatOpensNothingAndAFailedReloadEnds() {
        open(TestSupport.loginMerchant(), R.id.layout_main_jysj);
        PullToRefreshListView pull = trans.findViewById(R.id.layout_jysj_list);
        TestSupport.pull(pull, true);
        TestSupport.waitForRefreshEnd(pull);
        // A reload replaces the list and must leave exactly one end row, not add a second.
        assertEquals(1, list.getFooterViewsCount());
        list.performItemClick(row(5), 5, 0); // the end row "已到达最后一条"
        // Clicking the end row must not start the details screen.
        assertNull(TestSupport.next(trans));

        // Every request now fails. The second pull must still end its refresh (waitForRefreshEnd
        // would time out otherwise) and leave the earlier summary in place.
        TestSupport.offline();
        TestSupport.pull(pull, true);
        TestSupport.waitForRefreshEnd(pull);
        assertEquals("￥484.50 成功完成收款3笔", summary());
    }

    @Test
    public void searchPopupFiltersByPayTypeStatusAndDates() {
        // Opened through the layout_bottom_setting button, a different one from the other tests;
        // it also leads to TransData.
        open(TestSupport.loginMerchant(), R.id.layout_bottom_setting);
        trans.findViewById(R.id.image_search).performClick();
        // The search button shows a popup window; its content view holds the spinners, date fields
        // and search button.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((Spinner) popup.findViewById(R.id.spinner_pay_type)).setSelection(1);
        ((Spinner) popup.findViewById(R.id.spinner_pay_status)).setSelection(1);
        LocalDate weekAgo = LocalDate.now().minusDays(7);
        popup.findViewById(R.id.layout_queryorder_start_date_tip).performClick();
        // The start date is a week back, so the search covers eight days, today included.
        pickDate(weekAgo);
        popup.findViewById(R.id.layout_queryorder_end_date_tip).performClick();
        pickDate(LocalDate.now());
        assertEquals(weekAgo.toString(), text(popup, R.id.text_start_date));
        popup.findViewById(R.id.start_search).performClick();
        // The toast shows the search request was sent.
        waitForToast("加载中...");
        // The earlier summary ("…3笔") stays until the reply lands. Waiting for the new count keeps
        // the next assertion from reading the old one.
        waitFor(() -> summary().endsWith("6笔"));
        assertEquals("￥921.00 成功完成收款6笔", summary());
        // The rows are waited for on their own: the summary alone does not prove the adapter holds
        // the new list.
        waitFor(() -> rows().size() == 6);
        for (String row : rows()) {
            assertTrue(row, row.endsWith("支付成功"));
        }
        // Position 6 is the last of the six data rows, since position 0 is not a data row;
        // rows().get(5) below is that same row.
        assertEquals(R.drawable.wx_icon, icon(row(6), R.id.jyls_img));
        assertTrue(rows().get(5).contains(weekAgo + " 13:00:00 ￥260.00"));
    }

    @Test
    public void headerDayIsLoadedByPullingDown() {
        open(TestSupport.loginMerchant(), R.id.layout_main_jysj);
        // Tapping the date header opens a date dialog. Picking a day changes only the header
        // label, so the summary still shows today's totals until a pull reloads.
        trans.findViewById(R.id.layout_jysj_date).performClick();
        LocalDate day = LocalDate.now().minusDays(8);
        pickDate(day);
        assertEquals("(" + day + ")", text(trans.findViewById(R.id.layout_jysj_date), R.id.transdata_ls));
        assertEquals("￥484.50 成功完成收款3笔", summary());
        TestSupport.pull(trans.findViewById(R.id.layout_jysj_list), true);
        // The seed has no sales eight days back, giving the empty caption "暂无交易" and a total of
        // ￥0.
        waitFor(() -> summary().equals("￥0 暂无交易"));
        waitFor(() -> rows().isEmpty());

        trans.findViewById(R.id.layout_jysj_date).performClick();
        pickDate(day.minusDays(1));
        TestSupport.pull(trans.findViewById(R.id.layout_jysj_list), true);
        // Nine days back holds a single ¥75.00 sale.
        waitFor(() -> rows().size() == 1);
        assertEquals("￥75.00 成功完成收款1笔", summary());
    }
}
