package com.ixbelia;

import static com.ixbelia.TestSupport.launch;
import static com.ixbelia.TestSupport.waitFor;
import static com.ixbelia.TestSupport.waitForNext;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.LineData;
import com.ixbelia.ui.Service;
import com.ixbelia.ui.TransData;
import com.ixbelia.ui.TransTJ;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The daily totals chart (TransTJ with tReceivables). */
@RunWith(RobolectricTestRunner.class)
public class TransStatsTest {

    /**
     * Set by openChart; labels and tap read it, so a test must open the chart first.
     */
    private LineChart chart;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private TransTJ openChart(Service service) {
        service.findViewById(R.id.layout_main_jytj).performClick();
        TransTJ tj = launch(waitForNext(service));
        chart = tj.findViewById(R.id.lineChart);
        // tap computes positions from the width. Before layout the width is 0, and every index
        // would map to the left inset.
        waitFor(() -> labels() != null && chart.getWidth() > 0);
        return tj;
    }

    /** The x labels the chart was given (null before the data came). */
    private List<String> labels() {
        // The field name must match the chart's own field, or the read fails.
        LineData data = ReflectionHelpers.getField(chart, "data");
        return data == null ? null : data.getXVals();
    }

    /** Taps the chart at the point of the given index and returns the marker's "date money count". */
    private String tap(int index) {
        float inset = 8 * chart.getResources().getDisplayMetrics().density;
        // Assumes no padding on the chart. Example with density 1, width 408 and 8 labels: index 0
        // gives x = 8, and index 7 gives 8 + 392 × 7 / 7 = 400, the right end.
        float x = inset + (chart.getWidth() - 2 * inset) * index / (labels().size() - 1);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        // Only the ACTION_UP selects a point; the ACTION_DOWN before it changes nothing.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 50, 0));
        // The marker's text views were filled during the tap, so they can be read without a draw.
        MarkerView marker = ReflectionHelpers.getField(chart, "markerView");
        return ((TextView) marker.findViewById(R.id.transtj_marker_time)).getText() + " "
                + ((TextView) marker.findViewById(R.id.transtj_marker_money)).getText() + " "
                + ((TextView) marker.findViewById(R.id.transtj_marker_count)).getText();
    }

    @Test
    public void chartShowsDailyTotalsAndTheTappedDay() {
        TransTJ tj = openChart(TestSupport.loginMerchant());
        LocalDate today = LocalDate.now();
        List<String> labels = labels();
        // The seven-day view has eight labels: today at index 0, then each earlier day back to
        // seven days ago at index 7.
        assertEquals(8, labels.size());
        // The first and last labels are "MM-DD" (substring(5) of the ISO date); the ones between
        // show only the day, "DD".
        assertEquals(today.toString().substring(5), labels.get(0));
        assertEquals(today.minusDays(1).toString().substring(8), labels.get(1));
        assertEquals(today.minusDays(7).toString().substring(5), labels.get(7));
        assertEquals(today + " ¥484.5 3", tap(0));
        assertEquals(today.minusDays(7) + " ¥260.0 1", tap(7));
        // A day without sales still has a point with ¥0.0 and a count of 0.
        assertEquals(today.minusDays(6) + " ¥0.0 0", tap(6));

        tj.findViewById(R.id.lately_thirty_day).performClick();
        // The thirty-day view has 31 labels; index 29 is the day 29 days back.
        waitFor(() -> labels().size() == 31);
        assertEquals(today.minusDays(29) + " ¥410.0 1", tap(29));
        tj.findViewById(R.id.lately_seven_day).performClick();
        waitFor(() -> labels().size() == 8);
    }

    @Test
    public void cashierSeesOnlyOwnSales() {
        Service service = TestSupport.loginCashier();
        service.findViewById(R.id.layout_main_jysj).performClick();
        TransData trans = launch(waitForNext(service));
        TextView count = trans.findViewById(R.id.transdata_count_money_text);
        waitFor(() -> count.getText().length() > 0);
        // The cashier's own sales today are two, totalling ¥428.00, fewer than the merchant's
        // three.
        assertEquals("成功完成收款2笔", count.getText().toString());
        assertEquals("￥428.00", ((TextView) trans.findViewById(R.id.transdata_count_money)).getText().toString());

        // The same Service starts a second screen. waitForNext in openChart sees only this newer
        // intent, because the TransData intent was already taken above.
        openChart(service);
        assertEquals(LocalDate.now() + " ¥428.0 2", tap(0));
        assertEquals(LocalDate.now().minusDays(4) + " ¥320.0 1", tap(4));
    }
}
