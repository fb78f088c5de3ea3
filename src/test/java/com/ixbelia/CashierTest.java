/*
 * Drives the merchant's cashier screens end to end in Robolectric. Each test logs in as the
 * merchant, opens CashierManage, waits for its asynchronously loaded list, and then follows the
 * intents the screens start. The manage controller and its ListView live in fields so helpers can
 * read rows and pause and resume the screen, which is what reloads the list after a child screen
 * finishes.
 */
package com.ixbelia;

import static com.ixbelia.TestSupport.launch;
import static com.ixbelia.TestSupport.next;
import static com.ixbelia.TestSupport.waitFor;
import static com.ixbelia.TestSupport.waitForNext;
import static com.ixbelia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixbelia.ui.CashierAdd;
import com.ixbelia.ui.CashierDetails;
import com.ixbelia.ui.CashierManage;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The merchant's cashier jobs: list, add, freeze/unfreeze, reset password. */
@RunWith(RobolectricTestRunner.class)
public class CashierTest {

    private ActivityController<CashierManage> manage;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** Logs in as the merchant and opens cashier management from the home grid. */
    private CashierManage openManage() {
        Service service = TestSupport.loginMerchant();
        // The cashier-management entry on the home grid starts CashierManage, and waitForNext
        // yields that intent so the controller can build the activity from it.
        service.findViewById(R.id.layout_main_zxcx).performClick();
        manage = Robolectric.buildActivity(CashierManage.class, waitForNext(service)).setup();
        list = ((PullToRefreshBase<ListView>) manage.get().findViewById(R.id.info_lv)).getRefreshableView();
        // A count over 1 means the header plus at least one cashier row has arrived.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return manage.get();
    }

    /** Name and state text of a row (1 = first item: the list holds a header). */
    private String row(int position) {
        // A null convertView makes the adapter build a fresh row, so the text reflects the current
        // data.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.cashier_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.cashier_phone)).getText() + " "
                + ((TextView) row.findViewById(R.id.cashier_state)).getText();
    }

    /** Back on the list: it reloads as it resumes. */
    private void resumeManage(int rows) {
        // Pausing and then resuming triggers the reload; the expected count is the number of
        // cashiers plus one for the header.
        manage.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == rows + 1);
    }

    @Test
    public void cashierManagementListsTheMerchantsCashiersAndItsAddIconOpensCashierAdd() {
        CashierManage activity = openManage();
        // Four items: the header and three cashiers, the third of them frozen.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("王芳 13900000015 正常", row(1));
        assertEquals("李强 13900000016 正常", row(2));
        assertEquals("赵敏 13900000017 已冻结", row(3));

        activity.findViewById(R.id.layout_title_extra_right).performClick();
        Intent add = next(activity);
        assertEquals(CashierAdd.class.getName(), add.getComponent().getClassName());
        // The add screen receives the merchant number of the logged-in merchant.
        assertEquals("M0001", add.getStringExtra("mchtNo"));
    }

    private static void fill(CashierAdd add, String store, String name, String phone) {
        ((EditText) add.findViewById(R.id.store)).setText(store);
        ((EditText) add.findViewById(R.id.name)).setText(name);
        ((EditText) add.findViewById(R.id.phone_no)).setText(phone);
        add.findViewById(R.id.submit).performClick();
    }

    @Test
    public void addedCashierShowsInTheList() {
        CashierManage activity = openManage();
        activity.findViewById(R.id.layout_title_extra_right).performClick();
        CashierAdd add = launch(next(activity));
        fill(add, "悦来茶餐厅", "孙悦", "13900000018");
        waitForToast("添加成功！");
        // A successful add closes the form, and the list then grows to four cashiers with the new
        // one last and active.
        assertTrue(add.isFinishing());
        resumeManage(4);
        assertEquals("孙悦 13900000018 正常", row(4));
    }

    @Test
    public void addCashierChecksEachFieldBeforeSendingAndShowsTheServersRefusal() {
        CashierManage activity = openManage();
        activity.findViewById(R.id.layout_title_extra_right).performClick();
        CashierAdd add = launch(next(activity));
        // A store of only a space is refused like an empty one, so the store check treats blank
        // text as empty.
        fill(add, " ", "孙悦", "13900000018");
        assertEquals("店名不能为空", ShadowToast.getTextOfLatestToast());
        fill(add, "悦来茶餐厅", "", "13900000018");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        fill(add, "悦来茶餐厅", "孙悦", "1390000001");
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        fill(add, "悦来茶餐厅", "孙悦", "13900000016"); // already a cashier
        // This phone passes the local checks and is refused by the server instead.
        waitForToast("该手机号已是收银员");
        // Four toasts in all, one per refused field plus the server's, so no check showed a second
        // message.
        assertEquals(4, ShadowToast.shownToastCount());
        // The form closes even after the refusal, and the list keeps its three cashiers.
        assertTrue(add.isFinishing());
        resumeManage(3);
    }

    @Test
    public void cashierScreensShowAnAnswerThatFails() {
        CashierManage activity = openManage();
        CashierDetails details = openDetails(1);
        // From here on every request fails, and the details submit must show the network error as
        // a toast.
        TestSupport.offline();
        details.findViewById(R.id.submit).performClick();
        waitForToast("网络错误");

        PullToRefreshBase<ListView> view = activity.findViewById(R.id.info_lv);
        TestSupport.pull(view, true);
        // The pull-to-refresh must leave its refreshing state even when the reload fails.
        TestSupport.waitForRefreshEnd(view);

        activity.findViewById(R.id.layout_title_extra_right).performClick();
        CashierAdd add = launch(next(activity));
        fill(add, "悦来茶餐厅", "孙悦", "13900000018");
        // Waits until two toasts have been shown in this test and checks that the latest is again
        // the network error.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    /** Taps a cashier's row and opens its details. */
    private CashierDetails openDetails(int position) {
        // The position counts the header, so 1 is the first cashier; the view argument is null and
        // the id equals the position.
        list.performItemClick(null, position, position);
        return launch(next(manage.get()));
    }

    private static Service cashierLogin(String phone, String password) {
        return TestSupport.login(1, phone, password, true);
    }

    @Test
    public void freezeAndUnfreezeShowInTheListAndDecideTheCashiersLogin() {
        openManage();
        CashierDetails details = openDetails(1);
        // The details screen shows the id, store, name and phone of the tapped cashier.
        assertEquals("15", ((TextView) details.findViewById(R.id.syy_id)).getText().toString());
        assertEquals("悦来茶餐厅", ((TextView) details.findViewById(R.id.syy_store)).getText().toString());
        assertEquals("王芳", ((TextView) details.findViewById(R.id.syy_name)).getText().toString());
        assertEquals("13900000015", ((TextView) details.findViewById(R.id.syy_phone)).getText().toString());
        // Toggling the freeze switch on an active cashier and submitting freezes it; the same
        // steps on the frozen third cashier unfreeze it.
        details.findViewById(R.id.layout_rember).performClick();
        details.findViewById(R.id.submit).performClick();
        waitForToast("冻结成功");
        assertTrue(details.isFinishing());
        resumeManage(3);
        assertEquals("王芳 13900000015 已冻结", row(1));

        details = openDetails(3);
        details.findViewById(R.id.layout_rember).performClick();
        details.findViewById(R.id.submit).performClick();
        waitForToast("解冻成功");
        resumeManage(3);
        assertEquals("赵敏 13900000017 正常", row(3));

        Login login = TestSupport.openLogin();
        // The frozen cashier's correct password is refused, while the unfrozen one logs in and
        // reaches the home screen with its phone in the intent.
        TestSupport.submitLogin(login, 1, "13900000015", "cashier15", true);
        waitForToast("该收银员已被冻结");
        assertEquals("13900000017", cashierLogin("13900000017", "cashier17").getIntent().getStringExtra("phone"));
    }

    @Test
    public void resetPasswordLetsTheCashierLogInWith88888888() {
        openManage();
        CashierDetails details = openDetails(2);
        // Calls the click handler directly with a null view, then confirms the dialog it shows.
        details.resetPW(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("重置密码成功");
        assertTrue(details.isFinishing());

        Login login = TestSupport.openLogin();
        TestSupport.submitLogin(login, 1, "13900000016", "cashier16", true);
        // After the reset the old password fails and the default one logs in, with the merchant
        // number carried into the home screen.
        waitForToast("密码错误");
        assertEquals("M0001", cashierLogin("13900000016", "88888888").getIntent().getStringExtra("mchtNo"));
    }
}
