/*
 * Exercises the point-reading and text-reading unit list screens under Robolectric against a stub
 * server. chooseBook sets the user's chosen book both on the server and locally before each screen
 * starts. start waits for the list's group rows; download taps a unit row and waits until it is
 * expanded and its map.xml is unpacked. The checks read a row's badge drawable, the score badge's
 * text, background and colour, and the intent the screen launches next. Two tests hold the
 * server's unit list reply on a CountDownLatch, so that a tap, or the rows shown before the reply,
 * come before the network answer.
 */
package com.nordaza.code.activity.study;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.nordaza.code.TestApp;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.ktslib.R;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The point-reading and text-reading unit lists: badges, downloads, purchase and the lessons they open. */
@RunWith(RobolectricTestRunner.class)
public class UnitListTest {
    /**
     * Restarted in setUp for each test; its store holds the book choices, units and purchases that
     * the tests edit directly.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        TestApp.login("student01");
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /** The user's chosen book, on the server and as the app keeps it. */
    private void chooseBook(String id, String type, String price, String hasBuy) {
        // The server's choice is keyed by member id "1001", the same id the saved user messages
        // and purchases use.
        server.store().map("bookchoice").put("1001", new JsonPrimitive(id));
        NetBookModel book = new NetBookModel();
        book.id = id;
        book.name = "课本" + id;
        book.type = type;
        book.price = price;
        // With price "12.00" and has_buy "0", the second unit shows the not-bought badge while the
        // first stays downloadable; "1" lets both download.
        book.has_buy = hasBuy;
        NetBookModel.saveChooseBookMsg(book);
    }

    /** The list once the server's units are shown. */
    private static ExpandableListView start(Class<? extends Activity> screen, int units) {
        // setup runs the screen up to resume; the units arrive from the server asynchronously, so
        // the wait is for exactly that many laid-out group rows.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.study_unit_listview);
        TestApp.waitFor(() -> list.getChildCount() == units);
        return list;
    }

    /** Taps the unit row, which downloads the unit and opens it. */
    private static void download(ExpandableListView list, int group, String unitDir) {
        // A tap must both expand the group and unpack the unit: the wait needs a child row after
        // the group, and the check needs map.xml under the unzip path.
        list.getChildAt(group).performClick();
        TestApp.waitFor(() -> list.isGroupExpanded(group) && list.getChildCount() > group + 1);
        assertTrue(new File(KutingshuoLibrary.getInstance().getUnZipPath() + unitDir + "map.xml").exists());
    }

    private static int badge(View row, int id) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, whose source resource id is
        // read back through its shadow.
        Drawable right = ((TextView) row.findViewById(id)).getCompoundDrawables()[2];
        return shadowOf(right).getCreatedFromResId();
    }

    private static TextView score(ExpandableListView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.unit_item_num);
    }

    private static Intent next(ExpandableListView list) {
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void pointReadUnitIsDownloadedAndItsLessonOpensPointReading() {
        chooseBook("5", "0", "12.00", "0");
        // A saved point-read message for lesson 1011 with 85 in its score argument is what the
        // lesson row later shows as "85".
        UserMessageModel.save(new UserMessageModel(1, "1001", 101, 1011, 0, 85, 0, 0, "pointread"));
        ExpandableListView list = start(PointReadUnitActivity.class, 2);
        assertEquals(R.mipmap.icon_downfile, badge(list.getChildAt(0), R.id.unit_item_title_nick));

        download(list, 0, "curriculum_11_book_5_unit_101/");
        // After the download the unit is flagged as downloaded, its badge is hidden, and the
        // lesson appears as child row 1 beneath group 0.
        assertEquals(1, NetUnitModel.getUnits("5").get(0).getIsDownload());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.unit_item_title_nick).getVisibility());
        assertEquals("Part A Let's talk", ((TextView) list.getChildAt(1).findViewById(R.id.unit_item_title)).getText());
        assertEquals("85", score(list, 1).getText().toString());

        list.getChildAt(1).performClick();
        // The lesson opens PointReadActivity with the same three extras that PointReadActivityTest
        // builds by hand.
        Intent lesson = next(list);
        assertEquals(PointReadActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(101, ((NetUnitModel) lesson.getSerializableExtra(AppConstants.EXTRA_UNIT_MODEL)).getId());
        assertEquals(0, lesson.getIntExtra(AppConstants.EXTRA_UNIT_INDEX, -1));
        assertEquals("5", lesson.getStringExtra(AppConstants.EXTRA_BOOK_ID));
    }

    @Test
    public void unitTappedWhileItsListLoadsOpensItsLessonAfterTheDownload() throws Exception {
        chooseBook("5", "0", "12.00", "0");
        start(PointReadUnitActivity.class, 2);
        // the list's own reply comes once the unit was tapped, before the unit's package
        CountDownLatch tapped = new CountDownLatch(1);
        // The second screen's list request blocks on the latch, so the tap on group 0 lands on the
        // rows present before the server replies.
        server.route("book/unitlist", req -> {
            tapped.await();
            return server.store().map("units").get("5");
        });
        Activity activity = Robolectric.buildActivity(PointReadUnitActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.study_unit_listview);
        list.getChildAt(0).performClick();
        tapped.countDown();
        // Half a second lets the held reply arrive after the latch opens; download must still find
        // the tapped unit expanded and unpacked, and its lesson must then open.
        Thread.sleep(500);
        download(list, 0, "curriculum_11_book_5_unit_101/");
        list.getChildAt(1).performClick();
        assertEquals(PointReadActivity.class.getName(), next(list).getComponent().getClassName());
    }

    /** A downloaded unit, then a newer version of it on the server: the row shown gets its badge back. */
    private void newerVersionShowsTheBadge(String book, Class<? extends Activity> screen, int units, String unitDir, int badgeId)
            throws Exception {
        download(start(screen, units), 0, unitDir);
        // deepCopy leaves the stored unit list unchanged, while only the served copy's first unit
        // claims version "2".
        JsonArray newer = server.store().map("units").get(book).getAsJsonArray().deepCopy();
        newer.get(0).getAsJsonObject().addProperty("version", "2");
        CountDownLatch shown = new CountDownLatch(1);
        server.route("book/unitlist", req -> {
            shown.await();
            return newer;
        });
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.study_unit_listview);
        // Before the newer list arrives, the downloaded unit's badge stays hidden; releasing the
        // latch lets the reply bring back the re-download badge.
        TestApp.settle(100);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(badgeId).getVisibility());
        shown.countDown();
        TestApp.waitFor(() -> list.getChildAt(0).findViewById(badgeId).getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.study_practice_unit_re, badge(list.getChildAt(0), badgeId));
    }

    @Test
    public void newerVersionOfADownloadedPointReadUnitShowsItsBadge() throws Exception {
        chooseBook("5", "0", "12.00", "0");
        newerVersionShowsTheBadge("5", PointReadUnitActivity.class, 2, "curriculum_11_book_5_unit_101/", R.id.unit_item_title_nick);
    }

    @Test
    public void newerVersionOfADownloadedTextReadUnitShowsItsBadge() throws Exception {
        chooseBook("6", "1", "0.00", "0");
        // Text-reading rows carry their badge on practice_item_num rather than the title view, and
        // book "6" lists a single unit.
        newerVersionShowsTheBadge("6", TextReadUnitActivity.class, 1, "curriculum_11_book_6_unit_201/", R.id.practice_item_num);
    }

    @Test
    public void pricedUnitOfAnUnboughtBookOpensItsPurchaseAndDownloadsOnceBought() {
        chooseBook("5", "0", "12.00", "0");
        ExpandableListView list = start(PointReadUnitActivity.class, 2);
        // On the unbought priced book, row 1 shows the not-bought badge; tapping it opens
        // PayActivity for book "5" with is-from 0 and leaves the group collapsed.
        assertEquals(R.mipmap.icon_no_has_buy, badge(list.getChildAt(1), R.id.unit_item_title_nick));
        list.getChildAt(1).performClick();
        Intent pay = next(list);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("5", pay.getStringExtra(PayActivity.EXTRA_BOOK_ID));
        assertEquals(0, pay.getIntExtra(PayActivity.EXTRA_IS_FROM, -1));
        assertFalse(list.isGroupExpanded(1));

        // The purchase is recorded on the server and the local choice is flipped to bought; a new
        // list then offers the download, and the tap only downloads, so no next activity is
        // started.
        JsonObject purchase = new JsonObject();
        purchase.addProperty("memberId", "1001");
        purchase.addProperty("bookId", "5");
        server.store().table("purchases").add(purchase);
        chooseBook("5", "0", "12.00", "1");
        list = start(PointReadUnitActivity.class, 2);
        assertEquals(R.mipmap.icon_downfile, badge(list.getChildAt(1), R.id.unit_item_title_nick));
        download(list, 1, "curriculum_11_book_5_unit_102/");
        assertNull(next(list));
    }

    @Test
    public void pointReadScoreBadgeFollowsTheScoreBands() {
        chooseBook("5", "0", "12.00", "0");
        ExpandableListView list = start(PointReadUnitActivity.class, 2);
        download(list, 0, "curriculum_11_book_5_unit_101/");
        // With no saved message, the lesson's score view is gone.
        assertEquals(View.GONE, score(list, 1).getVisibility());
        // Each band holds a score, the expected background and the text colour; 59 falls in the
        // red band, 60 in the yellow band, 99 in the blue band, and 100 shows empty text with its
        // own background and no colour check.
        int[][] bands = { { 59, R.mipmap.icon_score_buhege, R.color.score_red },
                { 60, R.mipmap.icon_score_hege, R.color.score_yellow },
                { 99, R.mipmap.icon_score_youxiu, R.color.score_blue }, { 100, R.mipmap.icon_score, 0 } };
        for (int[] band : bands) {
            UserMessageModel.save(new UserMessageModel(1, "1001", 101, 1011, 0, band[0], 0, 0, "pointread"));
            ((BaseExpandableListAdapter) list.getExpandableListAdapter()).notifyDataSetChanged();
            TestApp.settle(50);
            TextView badge = score(list, 1);
            assertEquals(band[0] == 100 ? "" : String.valueOf(band[0]), badge.getText().toString());
            assertEquals(band[1], shadowOf(badge.getBackground()).getCreatedFromResId());
            if (band[2] != 0) {
                assertEquals(list.getResources().getColor(band[2]), badge.getCurrentTextColor());
            }
        }
    }

    @Test
    public void textReadLessonShowsItsRoundedScoreAndOpensLookAndSay() {
        chooseBook("6", "1", "0.00", "0");
        // The message is saved with 0 in the argument that carried the point-read score, yet the
        // row shows the average of the sentence records below.
        UserMessageModel.save(new UserMessageModel(1, "1001", 201, 2011, 0, 0, 2, 0, "textword"));
        for (int i = 0; i < 2; i++) {
            NewCourseModel sentence = new NewCourseModel();
            sentence.id = 20111 + i;
            sentence.studentId = "1001";
            sentence.courseId = 2011;
            // Sentences 20111 and 20112 score 80 and 85 and are both marked as recorded.
            sentence.score = 80 + 5 * i;
            sentence.record = 1;
            NewCourseModel.saveOrUpdate(sentence);
        }
        ExpandableListView list = start(TextReadUnitActivity.class, 1);
        assertEquals(R.mipmap.icon_downfile, badge(list.getChildAt(0), R.id.practice_item_num));
        download(list, 0, "curriculum_11_book_6_unit_201/");
        // (80 + 85) / 2 = 82.5, rounded half up
        assertEquals("83", score(list, 1).getText().toString());

        // A text-reading lesson opens LookAndSayActivity with the lesson as a UnitXML, plus its
        // unit name, its book id and an is-point flag of false.
        list.getChildAt(1).performClick();
        Intent lesson = next(list);
        assertEquals(LookAndSayActivity.class.getName(), lesson.getComponent().getClassName());
        UnitXML unit = (UnitXML) lesson.getSerializableExtra(AppConstants.LOOKANDSAY_READING_UNIT_KEY);
        assertEquals(2011, unit.id);
        assertEquals(201, unit.unitId);
        assertEquals("Unit 1 Hello!", lesson.getStringExtra(AppConstants.LOOKANDSAY_READING_UNITNAME_KEY));
        assertEquals("6", lesson.getStringExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID_KEY));
        assertFalse(lesson.getBooleanExtra(AppConstants.LOOKANDSAY_READING_UNIT_ISPOINT_KEY, false));
    }
}
