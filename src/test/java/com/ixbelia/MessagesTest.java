/*
 * Robolectric tests of InfoCentre, the message centre, and of InfoDetails. The first load shows
 * ten messages below the pull view's header. Pulling from the end loads seven more, and once
 * nothing is left a further pull changes nothing. Pulling from the start reloads only the first
 * page. Clicking a row opens InfoDetails with that message's title, time and body. A second test
 * switches to the system tab and checks that a refresh attempted offline still ends on both lists.
 */
package com.ixbelia;

import static com.ixbelia.TestSupport.text;
import static com.ixbelia.TestSupport.launch;
import static com.ixbelia.TestSupport.waitFor;
import static com.ixbelia.TestSupport.waitForNext;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixbelia.ui.InfoCentre;
import com.ixbelia.ui.InfoDetails;
import com.ixbelia.ui.Service;
import com.ixbelia.ui.fragment.SystemInfoFg;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message centre (InfoCentre with TransInfoFg) and a message's details. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }


    /** Row texts "title time content" at a list position (0 is the pull view's header). */
    private static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so the texts read come from
        // that position's data alone.
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.info_title) + " " + text(row, R.id.info_time) + " " + text(row, R.id.info_content);
    }

    @Test
    public void messagesLoadPageByPageAndOpenOne() {
        Service service = TestSupport.loginMerchant();
        service.findViewById(R.id.layout_title_extra_right).performClick();
        InfoCentre centre = launch(waitForNext(service));
        assertEquals("消息中心", text(centre.getWindow().getDecorView(), R.id.title));
        PullToRefreshListView pullView = centre.findViewById(R.id.info_lv);
        ListView list = pullView.getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        LocalDate today = LocalDate.now();
        // The count of eleven is the header plus a first page of ten messages.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("收款通知 " + today + " 08:00:00 您收到一笔128.00元的微信付款", row(list, 1));
        assertEquals("系统公告 " + today.minusDays(1) + " 20:00:00 系统将于本周日凌晨2点至4点升级维护，期间暂停收款服务。",
                row(list, 2));
        assertEquals("收款通知 " + today.minusDays(16) + " 16:56:00 您收到一笔18.00元的微信付款", row(list, 10));

        // Pulling with false loads the next page at the end. The count goes from 11 to 18, adding
        // seven messages.
        TestSupport.pull(pullView, false);
        waitFor(() -> list.getAdapter().getCount() == 18);
        assertEquals("费率调整 " + today.minusDays(16) + " 10:00:00 自下月1日起，微信、支付宝T1费率统一调整为0.30%。",
                row(list, 11));
        assertEquals("结算通知 " + today.minusDays(28) + " 10:38:00 您昨日的交易款640.00元已结算到账", row(list, 17));

        // Position 17 is the last loaded message, passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(17, null, list), 17, 17);
        InfoDetails details = launch(waitForNext(centre));
        View v = details.getWindow().getDecorView();
        assertEquals("消息详情", text(v, R.id.title));
        assertEquals("标题：结算通知", text(v, R.id.titles));
        assertEquals(today.minusDays(28) + " 10:38:00", text(v, R.id.times));
        // The details page shows the body after two leading tabs.
        assertEquals("\t\t您昨日的交易款640.00元已结算到账", text(v, R.id.msg));

        TestSupport.pull(pullView, false);
        waitFor(() -> pullView.getChildAt(2).getVisibility() == View.GONE); // the end's loading label went
        // With no more messages, the extra pull leaves the count at 18.
        assertEquals(18, list.getAdapter().getCount());
        TestSupport.pull(pullView, true);
        // Pulling with true reloads the first page, replacing the loaded pages rather than adding
        // to them.
        waitFor(() -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void messageListsEndAReloadThatFails() {
        Service service = TestSupport.loginMerchant();
        service.findViewById(R.id.layout_title_extra_right).performClick();
        InfoCentre centre = launch(waitForNext(service));
        PullToRefreshListView trans = centre.findViewById(R.id.info_lv);
        // Clicking the xt tab creates the system fragment, which is then found through the
        // fragment manager.
        HomeTest.click(centre, R.id.xt);
        PullToRefreshListView system = centre.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SystemInfoFg).findFirst().get().getView().findViewById(R.id.info_lv);
        // Both lists must have loaded once before going offline, so that the refreshes below are
        // reloads.
        waitFor(() -> trans.getRefreshableView().getAdapter() != null && system.getRefreshableView().getAdapter() != null);

        // Each list is refreshed offline and must end its refresh. The jy tab brings the
        // transaction list back before it is pulled.
        TestSupport.offline();
        TestSupport.pull(system, true);
        TestSupport.waitForRefreshEnd(system);
        centre.findViewById(R.id.jy).performClick();
        TestSupport.pull(trans, true);
        TestSupport.waitForRefreshEnd(trans);
    }
}
