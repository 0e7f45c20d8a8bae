/*
 * Tests the read screen's store tab, book-details popup, shelf and picture-book reader against the
 * stub server. It also provides static helpers that PayTest reuses. The store is seeded with two
 * books. Book 501, the free "小猫钓鱼", is row 0, and book 502, priced at 6.00, is row 1. Tests change
 * what the server reports by adding rows to its "purchases" or "bookshelf" tables, or by rerouting
 * "read/bookstore", before opening the screen. Downloaded books unpack under bookDir, which is
 * also where the reader test copies its files directly.
 */
package com.nordaza.code.activity.read;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordaza.code.TestApp;
import com.nordaza.code.activity.newread.ReadBookActivity;
import com.nordaza.code.activity.pay.PayDialogManager;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.AudioController;
import com.nordaza.ktslib.R;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        login();
        PayDialogManager.init();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /** The seeded student, stored as the login screen stores it. */
    public static void login() {
        TestApp.login("student01");
        // The static token is reset through reflection so the app does not reuse a value left by
        // an earlier test.
        TestApp.setStatic(Token.class, "token", null);
    }

    /** The read screen on its store tab, once the store list has arrived. */
    public static ReadActivity openStore() {
        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class).setup().get();
        activity.findViewById(R.id.read_tab_bookstore).performClick();
        // Both seeded books must arrive before returning; a test that changes the store's size
        // cannot use this helper.
        TestApp.waitFor(() -> BookStoreFragment.instance.books.size() == 2);
        return activity;
    }

    /** Row position of the list, as the list builds it. */
    public static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // ListView wraps its adapter once headers or footers are added, so the cast unwraps it.
        // Passing a null convertView builds a fresh row from the current data rather than reading
        // the row on screen, so callers fetch the row again after a change, as the download test
        // does.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static Intent nextStarted() {
        // peek waits without consuming; the following get then takes the intent off the queue, so
        // one call returns one started screen.
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static File bookDir(String id) {
        // The unpack path is built from the book id for unit 1, e.g. id 501 gives
        // ".../curriculum_11_book_501_unit_1/".
        return new File(KutingshuoLibrary.getInstance().getUnZipPath() + "curriculum_11_book_" + id + "_unit_1/");
    }

    private int resId(ImageView v, boolean background) {
        // The shadow records which resource a drawable was loaded from. That lets a badge be
        // checked by resource id, either from the view's background or from its image depending on
        // the flag.
        return shadowOf(background ? v.getBackground() : v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void storeListsBooksAndAFreeBookDownloadsAndOpens() {
        ReadActivity activity = openStore();
        View free = row(activity, R.id.study_read_bookcity_listview, 0);
        assertEquals("小猫钓鱼", text(free, R.id.bookstore_item_name));
        assertEquals("已有0人购买", text(free, R.id.bookstore_item_buy_number));
        assertEquals("下载", text(free, R.id.bookstore_item_open));
        View priced = row(activity, R.id.study_read_bookcity_listview, 1);
        assertEquals("\u00a56.00", text(priced, R.id.bookstore_item_price));
        assertEquals(View.VISIBLE, priced.findViewById(R.id.bookstore_item_buy).getVisibility());
        assertEquals(View.GONE, priced.findViewById(R.id.bookstore_item_open).getVisibility());

        // Tapping download on a free book fetches and unpacks its zip, then starts the reader with
        // that book, so map.xml exists once the reader intent is seen.
        free.findViewById(R.id.bookstore_item_open).performClick();
        Intent read = nextStarted();
        assertEquals(ReadBookActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("501", ((ReadBook) read.getSerializableExtra(ReadBookActivity.EXTRA_BOOK)).getId());
        assertTrue(new File(bookDir("501"), "map.xml").exists());
        // A freshly built row shows the changed label, which proves the list data was updated
        // after the download.
        assertEquals("阅读", text(row(activity, R.id.study_read_bookcity_listview, 0), R.id.bookstore_item_open));
    }

    @Test
    public void detailsPopupTogglesTheCartAndBackClosesIt() {
        ReadActivity activity = openStore();
        // Tapping the whole row, not a button, opens the details popup.
        row(activity, R.id.study_read_bookcity_listview, 1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View details = popup.getContentView();
        assertTrue(popup.isShowing());
        assertEquals("三只小猪", text(details, R.id.bookstore_bookdetails_bookname_tv));
        assertEquals("\u00a56.00", text(details, R.id.bookstore_bookdetails_bookprice_tv));
        assertEquals(View.VISIBLE, details.findViewById(R.id.bookstore_bookdetails_buy_layout).getVisibility());
        assertEquals("添加", text(details, R.id.bookstore_add_shoppingcart_hint_tv));

        // The cart toggle in the popup adds the book to the activity's cart and relabels both the
        // popup and the list row.
        details.findViewById(R.id.bookstore_bookdetails_shoppingcart_layout).performClick();
        assertEquals("移除", text(details, R.id.bookstore_add_shoppingcart_hint_tv));
        assertEquals(1, activity.shoppingCar.data.size());
        assertEquals("移出购物车", text(row(activity, R.id.study_read_bookcity_listview, 1), R.id.bookstore_item_cart));

        // Back closes the popup first and must not finish the activity.
        activity.onBackPressed();
        assertFalse(popup.isShowing());
        assertFalse(activity.isFinishing());
        // The row's cart button works on the same cart, so tapping it removes the one entry.
        row(activity, R.id.study_read_bookcity_listview, 1).findViewById(R.id.bookstore_item_cart).performClick();
        assertTrue(activity.shoppingCar.data.isEmpty());
    }

    @Test
    public void badgeFollowsIsFreeAndHasBuy() {
        JsonObject bought = new JsonObject();
        bought.addProperty("memberId", "1001");
        bought.addProperty("bookId", "502");
        // The seeded purchase for member 1001 and book 502 makes the server report 502 as bought
        // and raises its buyer count to 1.
        server.store().table("purchases").add(bought);
        ReadActivity activity = openStore();
        View free = row(activity, R.id.study_read_bookcity_listview, 0);
        assertEquals(R.mipmap.icon_study_read_bookstore_free_use,
                resId((ImageView) free.findViewById(R.id.bookstore_item_badge), false));
        View priced = row(activity, R.id.study_read_bookcity_listview, 1);
        assertEquals(R.mipmap.icon_study_read_bookstore_alreadybuy,
                resId((ImageView) priced.findViewById(R.id.bookstore_item_badge), false));
        assertEquals(View.GONE, priced.findViewById(R.id.bookstore_item_buy).getVisibility());
        assertEquals("已有1人购买", text(priced, R.id.bookstore_item_buy_number));

        priced.performClick();
        View details = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, details.findViewById(R.id.bookstore_bookdetails_buy_layout).getVisibility());
        assertEquals(R.mipmap.icon_study_read_bookstore_alreadybuy,
                resId((ImageView) details.findViewById(R.id.bookdetails_isbuy_img), true));
        // For a bought book the popup offers download in place of buying.
        assertEquals("下载", text(details, R.id.bookstore_bookdetails_hint_tv));
    }

    @Test
    public void aRefreshThatEmptiesTheStoreEmptiesItsList() {
        ReadActivity activity = openStore();
        ListView list = (ListView) activity.findViewById(R.id.study_read_bookcity_listview);
        // From here on, the store route answers with an empty array, so the refresh below empties
        // the list.
        server.route("read/bookstore", req -> new JsonArray());
        BookStoreFragment.instance.onRefresh();
        TestApp.waitFor(() -> BookStoreFragment.instance.books.isEmpty());
        // The short settle lets the adapter apply the change before the list is counted.
        TestApp.settle(100);
        // With zero data rows, the list counts only its header and footer views.
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
    }

    @Test
    public void aPricedBookNotBoughtIsNotHandedOut() {
        ReadActivity activity = openStore();
        // Calls the download directly for the priced, unbought book, skipping the UI's buy check,
        // so the server's refusal is what is tested.
        FileLoadInfo.downLoadUtilZipRead(activity, activity.downLoadCallback, "1", "502", "三只小猪",
                BookStoreFragment.instance.books.get(1));
        TestApp.waitFor(() -> "请先购买这本书".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bookDir("502").exists());
        // Neither files nor a shelf entry may appear for a refused book.
        assertTrue(server.store().table("bookshelf").isEmpty());
    }

    @Test
    public void shelfMergesTheLocalShelfAndDownloadsBeforeOpening() {
        // The local shelf holds book 501 with progress (3 reads, unit 1, score 88) under an
        // outdated name, plus book 999, which the server's shelf lacks.
        ReadBook kept = book("501", "旧名");
        kept.setReadnum(3);
        kept.setUnitnum(1);
        kept.setAveScore(88);
        ReadBook.saveOrUpdateSelfBookList(Arrays.asList(kept, book("999", "下架的书")), 0);
        JsonObject shelf = new JsonObject();
        shelf.addProperty("memberId", "1001");
        shelf.addProperty("bookId", "501");
        server.store().table("bookshelf").add(shelf);

        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.bookself_listview);
        // The merge keeps only books the server lists, so the local shelf shrinks from 2 entries
        // to 1.
        TestApp.waitFor(() -> ReadBook.getSelfBookListPassBookid(0).size() == 1);
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        List<ReadBook> saved = ReadBook.getSelfBookListPassBookid(0);
        // The name comes from the server's record, while read count, unit and score are kept from
        // the local copy.
        assertEquals("小猫钓鱼", saved.get(0).getName());
        assertEquals(3, saved.get(0).getReadnum());
        assertEquals(1, saved.get(0).getUnitnum());
        assertEquals(88, saved.get(0).getAveScore());

        // Opening a shelf book that is not on disk downloads it before the reader starts, so
        // map.xml exists once the reader intent is seen.
        row(activity, R.id.bookself_listview, 0).performClick();
        assertEquals(ReadBookActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(new File(bookDir("501"), "map.xml").exists());
    }

    /**
     * Builds a minimal book for unit "1" that is neither free nor bought; is_free and has_buy are
     * the "0"/"1" strings the code stores.
     */
    private static ReadBook book(String id, String name) {
        ReadBook b = new ReadBook();
        b.id = id;
        b.name = name;
        b.unitId = "1";
        b.is_free = "0";
        b.has_buy = "0";
        return b;
    }

    @Test
    public void readerTurnsPagesWithTheirAudioAndCountsTheRead() throws Exception {
        File dir = bookDir("501");
        dir.mkdirs();
        // The book's files are copied from the server's store into the unpack folder, so the
        // reader finds them without downloading.
        for (File f : new File(server.store().dir(), "zips/picture_501").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        for (String wav : new String[] { "p1.wav", "p2.wav" }) {
            // Each page's audio is registered with a 300 ms duration and no preparation delay, so
            // the shadow player can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, wav).getPath()),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadBookActivity.class);
        intent.putExtra(ReadBookActivity.EXTRA_BOOK, book("501", "小猫钓鱼"));
        ReadBookActivity reader = Robolectric.buildActivity(ReadBookActivity.class, intent).setup().get();

        assertEquals("小猫钓鱼", ((TextView) reader.findViewById(R.id.title_bar_title)).getText().toString());
        ViewPager pager = (ViewPager) reader.findViewById(R.id.read_book_viewpager);
        // The book has 3 pages but only the first 2 have audio.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("p1.png", reader.sentenceList.get(0).img_url);
        assertEquals(DataSource.toDataSource(new File(dir, "p1.wav").getPath()), playing());
        pager.setCurrentItem(1);
        assertEquals(DataSource.toDataSource(new File(dir, "p2.wav").getPath()), playing());
        pager.setCurrentItem(2);
        // The last page has no sound, so no player exists while it is shown.
        assertNull(AudioController.player);
        // Reaching the last page reports one read of book 501 to the server.
        TestApp.waitFor(() -> server.store().map("picturereads").containsKey("501"));
        assertEquals(1, server.store().map("picturereads").get("501").getAsInt());
    }

    private static DataSource playing() {
        return shadowOf(AudioController.player).getDataSource();
    }
}
