/*
 * Drives the collect tab under Robolectric. Each test logs in through TestSupport as a merchant, a
 * personal user or a cashier, types an amount on the keypad, and follows the intents that start:
 * the quick-pay web page, the QR collect screen, the scan collect screen and the help image
 * screen. The helpers keep no state of their own. They find views by id and rely on HomeTest's
 * click, which runs the main looper after each tap so that fragment switches and text updates land
 * before the assertions. The qr and decode helpers round-trip through ZXing: qr renders a string
 * as a bitmap to feed the scanner view, and decode turns the bitmap on the QR screen back into
 * text.
 */
package com.ixbelia;

import static com.ixbelia.HomeTest.click;
import static com.ixbelia.HomeTest.title;
import static com.ixbelia.TestSupport.launch;
import static com.ixbelia.TestSupport.next;
import static com.ixbelia.TestSupport.waitFor;
import static com.ixbelia.TestSupport.waitForNext;
import static com.ixbelia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixbelia.frame.RollPager.RollPagerView;
import com.ixbelia.ui.Service;
import com.ixbelia.ui.TransData;
import com.ixbelia.ui.pay.Pay_QRCode;
import com.ixbelia.ui.pay.Pay_Scan;
import com.ixbelia.ui.pay.SL_img;
import com.ixbelia.ui.web.WebViewActivity;
import com.mylhyl.zxing.scanner.ScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The collect tab's keypad, quick pay, QR collect, scan collect and the help images. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    /** The keypad's keys by digit: key_0..key_8 are 1-9, key_10 is 0 (key_9 clears, key_11 deletes). */
    static final int[] DIGITS = {R.id.key_10, R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8};

    @Before
    public void setUp() {
        // Runs before every test so that the login, order and payment requests made by the screens
        // get answers.
        TestSupport.startServer();
    }

    /** Opens the collect tab from the footer. */
    static Service collect(Service service) {
        // click idles the main looper for 50 ms afterwards, so the collect fragment is already
        // showing when the caller reads the keypad.
        click(service, R.id.layout_bottom_sk);
        return service;
    }

    /**
     * Finds each key by subtracting '0' from the character, so only the characters 0-9 work; '.'
     * would give index -2 and throw. Returns the amount the display shows after the last key.
     */
    static String type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // Digits append at the cent end, so "1230" shows ¥12.30 rather than ¥1230.
            click(activity, DIGITS[digit - '0']);
        }
        return amount(activity);
    }

    static String amount(Activity activity) {
        return ((TextView) activity.findViewById(R.id.layout_main_moy)).getText().toString();
    }

    /** The pay-type page showing this hint (WeChat or Alipay), or the only page for personal users. */
    static View payPage(Activity activity, int hint) {
        // Walks the pager's attached child views, not its adapter, so only pages that are
        // currently laid out can be found.
        ViewPager pager = ((RollPagerView) activity.findViewById(R.id.layout_receivables_paytype)).getViewPager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(R.id.pay_pattern_text);
            // A hint of 0 matches the first child, which is the only page for personal users.
            if (hint == 0 || activity.getString(hint).equals(text.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test instead of returning null, so callers can click the result directly.
        throw new AssertionError("no pay page");
    }

    static Bitmap qr(String content) throws Exception {
        // The matrix and the bitmap are both 200x200, so each matrix cell maps to exactly one
        // pixel.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Set cells become black and empty ones white, giving the scanner an ordinary
                // dark-on-light code.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    static String decode(ImageView image) throws Exception {
        // Assumes the image holds a BitmapDrawable; any other drawable makes this cast throw a
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels row by row, with a stride equal to the width.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer thresholds the luminance, and MultiFormatReader throws when it finds no
        // code, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void keypadBuildsTheAmountFromTheCents() {
        Service service = collect(TestSupport.loginMerchant());
        // Walk-through: "1230" shows ¥12.30; key_11 drops the last digit, giving ¥1.23; key_9
        // clears to ¥0.00; deleting again at zero stays at ¥0.00.
        assertEquals("¥0.00", amount(service));
        assertEquals("¥12.30", type(service, "1230"));
        click(service, R.id.key_11);
        assertEquals("¥1.23", amount(service));
        click(service, R.id.key_9);
        assertEquals("¥0.00", amount(service));
        click(service, R.id.key_11);
        assertEquals("¥0.00", amount(service));
        // Eight digits is the most the keypad takes, which tops out one cent under 100000.
        assertEquals("¥99999.99", type(service, "99999999")); // a further digit would pass 100000
    }

    @Test
    public void personalQuickPayOrdersAndOpensThePayPage() {
        Service service = TestSupport.loginPersonal();
        click(service, R.id.layout_main_receivables);
        // Because the keypad counts in cents, "10000" is ¥100.00.
        type(service, "10000");
        payPage(service, 0).performClick();
        // The toast appears as soon as the page is clicked, before the order reply arrives;
        // waitForNext then waits for the page that reply starts.
        assertEquals("正在拉取信息，请稍候", ShadowToast.getTextOfLatestToast());
        Intent pay = waitForNext(service);
        // titleStyle 25 selects the quick-pay title that the web page shows.
        assertEquals(25, pay.getIntExtra("titleStyle", 0));
        assertTrue(pay.getStringExtra("url").startsWith("http://portal.example/onlinepay/cashier.jsp?orderNo="));
        WebViewActivity web = launch(pay);
        assertEquals(web.getString(R.string.pay_pattern_kj_name), title(web));
    }

    @Test
    public void quickPayTakesTenToTwentyThousand() {
        Service service = TestSupport.loginPersonal();
        click(service, R.id.layout_main_receivables);
        // "999" is ¥9.99, one cent under the ten-yuan minimum.
        type(service, "999");
        payPage(service, 0).performClick();
        assertEquals("最低金额为10元", ShadowToast.getTextOfLatestToast());
        // The display has to be cleared first, because new digits would otherwise append to ¥9.99.
        click(service, R.id.key_9);
        // "2000001" is ¥20000.01, one cent over the limit.
        type(service, "2000001");
        payPage(service, 0).performClick();
        assertEquals("金额不能超过2万", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrCollectShowsTheServersCodeAndSharesIt() throws Exception {
        Service service = collect(TestSupport.loginMerchant());
        type(service, "10000");
        payPage(service, R.string.pay_pattern_wx_name).performClick();
        // The order is started immediately with the merchant number, so next needs no wait here.
        Intent order = next(service);
        assertEquals(Pay_QRCode.class.getName(), order.getComponent().getClassName());
        assertEquals("M0001", order.getStringExtra("mchtNo"));

        Pay_QRCode qr = launch(order);
        assertEquals(qr.getString(R.string.title_scan_wx), title(qr));
        // The QR screen formats the money itself, showing ¥100.0 with one decimal rather than the
        // keypad's two.
        assertEquals("¥100.0", ((TextView) qr.findViewById(R.id.scan_money)).getText().toString());
        assertEquals("悦来茶餐厅", ((TextView) qr.findViewById(R.id.scan_mcht_name)).getText().toString());
        // The progress bar hides once the code image has arrived, so decoding before then would
        // read nothing.
        waitFor(() -> qr.findViewById(R.id.pBar).getVisibility() == View.GONE);
        assertTrue(decode(qr.findViewById(R.id.scan_image)).startsWith("weixin://wxpay/bizpayurl?pr="));

        // Sharing goes through the long-press menu on the code; the first word of the shared text
        // must be the service_tg string.
        HomeTest.contextMenu(qr, R.id.my_code_layout, "分享");
        Intent share = HomeTest.shared(qr);
        assertEquals(qr.getString(R.string.service_tg), share.getStringExtra(Intent.EXTRA_TEXT).split(" ")[0]);
        assertEquals("image/*", share.getType());
    }

    /** Opens Pay_Scan from the collect tab's title for the amount typed. */
    static Pay_Scan openScan(Service service) {
        // Expects the typed amount to be accepted; if it is refused, next returns null and launch
        // fails.
        click(service, R.id.layout_title_extra_right);
        return launch(next(service));
    }

    @Test
    public void scanCollectChargesTheCustomersPayCode() throws Exception {
        Service service = collect(TestSupport.loginCashier());
        type(service, "10000");
        click(service, R.id.layout_title_extra_right);
        Intent order = next(service);
        // The amount travels as a double (100.0), and the cashier's id travels as "15".
        assertEquals(100.0, order.getDoubleExtra("money", 0), 0);
        assertEquals("15", order.getStringExtra("ID"));
        Pay_Scan scan = launch(order);
        assertEquals(scan.getString(R.string.title_scan), title(scan));

        TextView torch = scan.findViewById(R.id.toggleLight);
        // The torch button turns orange when on and back to white when off.
        click(scan, R.id.toggleLight);
        assertEquals(scan.getColor(R.color.theme_orage), torch.getCurrentTextColor());
        click(scan, R.id.toggleLight);
        assertEquals(Color.WHITE, torch.getCurrentTextColor());

        ((ScannerView) scan.findViewById(R.id.scanner_view)).decodeFrame(qr("130000000000000001"));
        // A pay code ends the scan screen at once; the success toast comes later, after the server
        // answers.
        assertTrue(scan.isFinishing());
        waitForToast("交易成功");

        // the sale is in the cashier's transaction list: today's 428.00 in 2 sales grows by it
        click(service, R.id.layout_bottom_setting);
        // For a cashier, the setting footer opens the transaction list.
        TransData list = launch(next(service));
        TextView count = list.findViewById(R.id.transdata_count_money_text);
        // The counts are filled in from a server reply, so the test waits until the text is
        // non-empty.
        waitFor(() -> count.getText().length() > 0);
        // 428.00 + 100.00 = 528.00, and 2 + 1 = 3 sales.
        assertEquals("￥528.00 成功完成收款3笔", ((TextView) list.findViewById(R.id.transdata_count_money)).getText() + " " + count.getText());
    }

    @Test
    public void scanTakesTenToTwentyThousandAndSortsTheCodesItReads() throws Exception {
        Service service = collect(TestSupport.loginMerchant());
        // The range check runs before anything is started, so the toast appears and next stays
        // null.
        type(service, "2000001");
        click(service, R.id.layout_title_extra_right);
        assertEquals("金额必须在10-20000", ShadowToast.getTextOfLatestToast());
        assertNull(next(service));
        // Dropping the last digit leaves ¥2000.00, which is inside the range.
        click(service, R.id.key_11);

        Pay_Scan scan = openScan(service);
        ScannerView scanner = scan.findViewById(R.id.scanner_view);
        scanner.decodeFrame(qr("12345")); // not a pay code: shown, and scanning goes on
        assertEquals("12345", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
        scanner.decodeFrame(qr("990000000000000001")); // neither WeChat nor Alipay: shown, nothing sent
        assertEquals("暂不支持此类型", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());

        // A fresh screen is opened, because the earlier one did not finish after the two rejected
        // codes.
        scan = openScan(service);
        ((ScannerView) scan.findViewById(R.id.scanner_view)).decodeFrame(qr("http://portal.example/pay/notice"));
        // A code that is a URL opens the web page with that URL and closes the scan screen.
        Intent page = next(scan);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://portal.example/pay/notice", page.getStringExtra("url"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void helpImagesOpenFromTheScanAndQrTitles() {
        Service service = collect(TestSupport.loginMerchant());
        type(service, "10000");
        Pay_Scan scan = openScan(service);
        // The help image depends on the screen it is opened from: the scan screen opens the scan
        // picture, and the QR screen opens the picture for its pay type.
        click(scan, R.id.layout_title_extra_right);
        SL_img help = launch(next(scan));
        assertEquals(help.getString(R.string.title_sl_scan), title(help));
        assertEquals(R.drawable.slimg_scan, shadowOf(((ImageView) help.findViewById(R.id.image_style)).getDrawable()).getCreatedFromResId());

        // The home activity still holds the collect tab with ¥100.00 typed, so the Alipay page can
        // be clicked without typing again.
        payPage(service, R.string.pay_pattern_alipay_name).performClick();
        Pay_QRCode qr = launch(next(service));
        assertEquals(qr.getString(R.string.title_scan_alipay), title(qr));
        click(qr, R.id.layout_title_extra_right);
        help = launch(next(qr));
        assertEquals(help.getString(R.string.title_sl_alipay), title(help));
        assertEquals(R.drawable.slimg_alipay, shadowOf(((ImageView) help.findViewById(R.id.image_style)).getDrawable()).getCreatedFromResId());
    }
}
