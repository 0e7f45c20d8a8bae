/*
 * Checks the paid-book flow end to end under Robolectric against a stub server. Each test logs in
 * the seeded student (member 1001) and initialises PayDialogManager. It then opens either the pay
 * screen for book 502 or the buy dialog from the store list. Assertions read two sides: what the
 * app shows or starts (texts, dialog and window state, started intents), and what the server
 * recorded in its "orders" and "purchases" tables. The test class relies on the login, openStore,
 * row, text and nextStarted helpers from ReadActivityTest. Because of that, its setup has to match
 * theirs.
 */
package com.nordaza.code.activity.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordaza.code.SplashActivity;
import com.nordaza.code.TestApp;
import com.nordaza.code.activity.read.BookStoreFragment;
import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.base.Library;
import com.nordaza.ktslib.R;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import static com.nordaza.code.activity.read.ReadActivityTest.login;
import static com.nordaza.code.activity.read.ReadActivityTest.nextStarted;
import static com.nordaza.code.activity.read.ReadActivityTest.openStore;
import static com.nordaza.code.activity.read.ReadActivityTest.row;
import static com.nordaza.code.activity.read.ReadActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Started afresh for each test by setUp and stopped in tearDown; its store() tables are where
     * the assertions see which orders and purchases the app's requests produced.
     */
    private StubServer server;
    /**
     * Only created, never resumed; the tests use its shadow just to read intents started by
     * PayActivity, which works because the assertions at the end of the first and last tests
     * expect those intents to show up here.
     */
    private SplashActivity splash;

    @Before
    public void setUp() {
        // The server comes up before login and before any activity is built, so every request the
        // app sends in a test has somewhere to go.
        server = TestApp.startServer();
        login();
        // As the main screen's onResume and the app's start do: the dialog's and the pay screen's
        // prepay path, and the pay screen's callback.
        PayDialogManager.init();
        PayDialogManager.setToken("wxpaywyyzy/index");
        // Built last, after the pay manager is configured, so nothing it does at creation runs
        // against an unset token.
        splash = Robolectric.buildActivity(SplashActivity.class).create().get();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /** The pay screen for a picture book, once book/bookbindinfo has been shown. */
    private ActivityController<PayActivity> openPay(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        intent.putExtra(PayActivity.EXTRA_BOOK_ID, bookId);
        intent.putExtra(PayActivity.EXTRA_IS_FROM, 1);
        // setup() takes the activity through create, start and resume, so the screen has already
        // sent its book-info request when this returns.
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        final PayActivity pay = controller.get();
        // The title view stays empty until the book-info reply is applied, so waiting for any text
        // here makes every later assertion see loaded data rather than a blank layout.
        TestApp.waitFor(() -> !text(pay.getWindow().getDecorView(), R.id.pay_book_title_tv).isEmpty());
        return controller;
    }

    private List<JsonObject> orders() {
        return server.store().table("orders");
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so the single token next()
            // returns is the whole body; an empty body makes next() throw NoSuchElementException,
            // and try-with-resources closes the stream either way.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void payScreenShowsThePictureBookAndAlipayOpensTheOrderPage() throws Exception {
        PayActivity pay = openPay("502").get();
        View screen = pay.getWindow().getDecorView();
        assertEquals("购买绘本", text(screen, R.id.title_bar_title));
        assertEquals("三只小猪", text(screen, R.id.pay_book_title_tv));
        assertEquals("二年级下册", text(screen, R.id.pay_book_gread_tv));
        assertEquals("¥ 6.00", text(screen, R.id.pay_book_price_tv));
        assertEquals("三只小猪各自盖房子, 大灰狼来了。", text(screen, R.id.pay_msg_tv));
        // The rating bar mirrors the book's stored score, 3 stars for book 502, compared with zero
        // tolerance.
        assertEquals(3f, ((RatingBar) pay.findViewById(R.id.new_read_book_list_item_ratingbar)).getRating(), 0f);
        assertEquals("0人已阅读", text(screen, R.id.pay_book_read_number_tv));

        // The payment method is chosen first, so the following pay click takes the Alipay branch
        // and opens a web page instead of anything else.
        pay.findViewById(R.id.pay_alipay_layout).performClick();
        pay.findViewById(R.id.pay_tv).performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // checked only once.
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("在线支付", web.getStringExtra("title"));
        String url = web.getStringExtra("web_url");
        // The URL carries both the book (502) and the logged-in member (1001), which is how the
        // server ties the page to an order.
        assertTrue(url, url.startsWith(server.baseUrl() + "pay/alipay?bookId=502&memberId=1001"));
        String page = fetch(url);
        // The stub page names the book and reports the order as not yet paid, and the first stored
        // order agrees, since nothing in the test completes a payment.
        assertTrue(page, page.contains("三只小猪") && page.contains("订单未支付"));
        assertEquals("unpaid", orders().get(0).get("status").getAsString());
    }

    @Test
    public void payDialogShowsThePriceAlipayOpensThePageCancelHides() {
        ReadActivity read = openStore();
        // Row 1 is the priced book 502; row 0 is the free one and has no buy button.
        row(read, R.id.study_read_bookcity_listview, 1).findViewById(R.id.bookstore_item_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = (TextView) dialog.findViewById(R.id.pay_dialog_title);
        assertEquals("开通本册全部课程需要￥6.00元", title.getText().toString());
        // Sized like every other layout: 16px of the 360px design, scaled to the screen.
        assertEquals(16 * Library.scale, title.getTextSize(), 1f);

        dialog.findViewById(R.id.pay_dialog_ali_btn).performClick();
        // Choosing a method closes the dialog before the web screen opens.
        assertFalse(dialog.isShowing());
        // nextStarted waits for the start, since it only follows the server's reply.
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("web_url").startsWith(server.baseUrl() + "pay/alipay?bookId=502&memberId=1001"));

        // A second dialog is opened, and getLatestDialog returns this new one, so the cancel path
        // is checked on a fresh instance.
        row(read, R.id.study_read_bookcity_listview, 1).findViewById(R.id.bookstore_item_buy).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pay_dialog_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payDialogWindowIsRemovedOnCancelAndAlipay() {
        ReadActivity read = openStore();
        row(read, R.id.study_read_bookcity_listview, 1).findViewById(R.id.bookstore_item_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Attaching the dialog's window is posted to the main looper, so it is run before checking
        // attachment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
        dialog.findViewById(R.id.pay_dialog_cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isShowing alone can turn false while the decor view stays attached; this checks that
        // cancel really detaches the window.
        assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());

        row(read, R.id.study_read_bookcity_listview, 1).findViewById(R.id.bookstore_item_buy).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pay_dialog_ali_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
    }

    @Test
    public void weChatPayLeavesTheBookUnpaidAndUnbought() {
        ReadActivity read = openStore();
        row(read, R.id.study_read_bookcity_listview, 1).findViewById(R.id.bookstore_item_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_wechat_btn).performClick();
        // The WeChat choice answers only with this toast; the wait covers the server round trip
        // that comes first.
        TestApp.waitFor(() -> "微信支付不可用".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(PayDialogManager.PAY_STATUS_PAID, PayDialogManager.payStatus);
        assertFalse(PayDialogManager.isPayFlag());
        // The dialog path still stored an order, and it stays unpaid.
        assertEquals("unpaid", orders().get(0).get("status").getAsString());

        ActivityController<PayActivity> controller = openPay("502");
        controller.get().findViewById(R.id.pay_tv).performClick();
        // The pay screen's own attempt adds a second order, so the table holds 2 rows.
        TestApp.waitFor(() -> orders().size() == 2);
        // Pausing and resuming stands for coming back from the payment app; because the status is
        // not paid, the screen must stay open.
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());
        assertNotEquals(PayDialogManager.PAY_STATUS_PAID, PayDialogManager.payStatus);

        // Clearing first makes the wait below see the reloaded list rather than the old one.
        BookStoreFragment.instance.books.clear();
        BookStoreFragment.instance.loadData();
        TestApp.waitFor(() -> BookStoreFragment.instance.books.size() == 2);
        // After the reload the server still reports book 502 as not bought ("0"), and no purchase
        // row exists.
        assertEquals("0", BookStoreFragment.instance.books.get(1).getHas_buy());
        assertTrue(server.store().table("purchases").isEmpty());
    }

    @Test
    public void aBoughtBookIsNotSoldAgain() {
        JsonObject bought = new JsonObject();
        bought.addProperty("memberId", "1001");
        bought.addProperty("bookId", "502");
        // Seeding the purchase before the screen opens makes the server report book 502 as already
        // owned.
        server.store().table("purchases").add(bought);
        PayActivity pay = openPay("502").get();
        // Pay is tapped both before and after choosing a method, so both paths are checked.
        pay.findViewById(R.id.pay_tv).performClick();
        pay.findViewById(R.id.pay_alipay_layout).performClick();
        pay.findViewById(R.id.pay_tv).performClick();
        // A fixed pause stands in for a wait, since the expected outcome is that nothing happens:
        // no order and no started screen.
        TestApp.settle(500);
        assertTrue(orders().isEmpty());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
