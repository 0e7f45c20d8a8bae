/*
 * Tests the look-and-say lesson screen in listening and follow-read modes, and the score badge in
 * the text-reading unit list. SayTestSupport prepares the stub server and the data for book 6,
 * unit 201, and plays audio to its end on demand. The lesson has two sentences, whose course
 * records (list 2011) have ids 20111 and 20112. Results are checked in three places: the
 * NewCourseModel records and a preference, the local userreadbook table read by average(), and the
 * server's "readlogs" and "countups" tables after the screen pauses.
 */
package com.nordaza.code.activity.study;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.nordaza.code.TestApp;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.BookDB.BookDBHelper;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.service.AudioController;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Look-and-say: listening to a lesson, the follow-read test and its saving rules. */
@RunWith(RobolectricTestRunner.class)
public class LookAndSayActivityTest {

    @Before
    public void setUp() throws Exception {
        // Prepares book "6", unit 201 for every test; the unit folder and course ids used below
        // follow from these two values.
        SayTestSupport.setUp("6", 201);
    }

    @After
    public void tearDown() {
        SayTestSupport.tearDown();
    }

    /** LookAndSayActivity as the text-reading unit list opens it for unit 201's lesson. */
    private ActivityController<LookAndSayActivity> open(boolean test) {
        // The first lesson of the unit's map.xml is passed in, as the unit list would pass it.
        UnitXML lesson = UnitXML.getUnitXmlData("curriculum_11_book_6_unit_201/map.xml").get(0);
        Intent intent = new Intent().putExtra(AppConstants.LOOKANDSAY_READING_UNIT_KEY, lesson)
                .putExtra(AppConstants.LOOKANDSAY_READING_UNITNAME_KEY, "Unit 1 Hello!")
                .putExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID_KEY, "6")
                .putExtra(AppConstants.LOOKANDSAY_READING_UNIT_ISPOINT_KEY, test);
        return SayTestSupport.opened(Robolectric.buildActivity(LookAndSayActivity.class, intent).setup());
    }

    private static RecyclerView.ViewHolder row(LookAndSayActivity a, int index) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.study_lookandsay__list);
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 720x1280 first; otherwise findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(index);
    }

    private static NewCourseModel record(int sentenceId) {
        // Scans course list 2011 for the sentence id and returns null if it is absent, which would
        // make the caller's field access fail.
        for (NewCourseModel m : NewCourseModel.getCouseList(2011)) {
            if (m.id == sentenceId) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void listenToALesson() {
        ActivityController<LookAndSayActivity> controller = open(false);
        LookAndSayActivity a = controller.get();
        assertEquals(2, a.sentenceList.size());
        assertEquals("Nice to meet you.", ((TextView) row(a, 1).itemView.findViewById(R.id.lookandsay_item_text)).getText().toString());

        // a tapped sentence plays; its finished listen is saved and it is remembered
        row(a, 1).itemView.performClick();
        // The short settle lets playback start before the mode is checked.
        TestApp.settle(50);
        assertEquals(0, BaseActivity.getMode());
        SayTestSupport.playToEnd();
        TestApp.waitFor(() -> BaseActivity.getMode() == -1);
        assertEquals(1, record(20112).listen);
        // The remembered value is the tapped row's index, so tapping row 1 stores 1.
        assertEquals(1, (int) PreferencesUtil.getPreferences("lookandsay2011", 0));

        // play all: pause, continue, then both sentences in order
        TextView menu = (TextView) a.findViewById(R.id.title_bar_right);
        assertEquals("全部播放", menu.getText().toString());
        // Each tap moves the menu on through "play all", "pause" and "continue", and the
        // controller's mode changes with it.
        menu.performClick();
        assertEquals(0, AudioController.getCurrentIndex());
        assertEquals("暂停", menu.getText().toString());
        menu.performClick();
        assertEquals(2, AudioController.getMode());
        assertEquals("继续播放", menu.getText().toString());
        menu.performClick();
        assertEquals(1, AudioController.getMode());
        SayTestSupport.playToEnd();
        assertEquals(1, AudioController.getCurrentIndex());
        // After the second sentence ends, playback of the whole list is over.
        SayTestSupport.playToEnd();
        assertEquals(3, AudioController.getMode());
        assertEquals(1, a.sentenceList.get(0).newCourseModel.listen);
        // Sentence 0 was heard once (play all only) and sentence 1 twice (its own tap plus play
        // all).
        assertEquals(2, a.sentenceList.get(1).newCourseModel.listen);

        // leaving uploads the listens and counts the read
        controller.pause();
        List<JsonObject> logs = SayTestSupport.server.store().table("readlogs");
        List<JsonObject> counts = SayTestSupport.server.store().table("countups");
        // The lists are read once and then watched, so the wait expects 2 listen logs, one per
        // sentence, and 1 read count.
        TestApp.waitFor(() -> logs.size() == 2 && counts.size() == 1);
        assertEquals("read/readlogsup", logs.get(0).get("source").getAsString());
        assertEquals("6", counts.get(0).get("bookId").getAsString());
    }

    @Test
    public void followReadTest() {
        ActivityController<LookAndSayActivity> controller = open(true);
        final LookAndSayActivity a = controller.get();
        assertEquals("跟读练习", ((TextView) a.findViewById(R.id.title_bar_title)).getText().toString());

        // each take is scored by the engine; state 41 after the take saves it at once
        for (int i = 0; i < 2; i++) {
            final int index = i;
            row(a, i).itemView.findViewById(R.id.lookandsay_item_record).performClick();
            // A negative score means not yet scored, so the wait ends once the engine has scored
            // this take and the recorder has stopped.
            TestApp.waitFor(() -> BaseActivity.getMode() == -1 && a.sentenceList.get(index).newCourseModel.score >= 0);
            assertEquals(100, record(20111 + i).score);
            assertEquals(1, record(20111 + i).isread);
            // The take is saved through its score and read flag, not as a kept recording.
            assertFalse(a.hasSavedRecording);
        }
        assertEquals("100分", ((TextView) row(a, 1).itemView.findViewById(R.id.lookandsay_item_score)).getText().toString());

        // the own take plays back
        row(a, 0).itemView.findViewById(R.id.lookandsay_item_play).performClick();
        TestApp.settle(50);
        assertEquals(3, BaseActivity.getMode());
        assertTrue(AudioController.player.isPlaying());

        // leaving saves the unit average and uploads the scores
        controller.pause();
        // Both takes scored 100, so the stored average is "100".
        assertEquals("100", average());
        List<JsonObject> logs = SayTestSupport.server.store().table("readlogs");
        TestApp.waitFor(() -> logs.size() == 2);
        // In test mode the uploads go to the sentence-log endpoint instead of the listen-log one.
        assertEquals("book/sentencelogsup", logs.get(0).get("source").getAsString());
    }

    /** The average is written only when every sentence is scored, rounded half up. */
    @Test
    public void averageOnlyWhenAllAreScored() {
        ActivityController<LookAndSayActivity> controller = open(true);
        LookAndSayActivity a = controller.get();
        // Only sentence 0 gets a score, so the first pause must not write an average.
        a.sentenceList.get(0).newCourseModel.score = 84;
        controller.pause();
        assertNull(average());
        controller.resume();
        a.sentenceList.get(1).newCourseModel.score = 85;
        controller.pause();
        // With 84 and 85 the mean is 84.5, which rounds half up to 85.
        assertEquals("85", average());
    }

    /** A 课文朗读 lesson opened from its unit list: each take shows its score, then the lesson its mean badge. */
    @Test
    public void lessonRecordedFromItsUnitListGetsItsBadge() {
        NetBookModel book = NetBookModel.getChooseBook();
        // A free chosen book, plus the server's book choice for member 1001, lets the unit list
        // load book 6.
        book.price = "0.00";
        NetBookModel.saveChooseBookMsg(book);
        SayTestSupport.server.store().map("bookchoice").put("1001", new JsonPrimitive("6"));
        ActivityController<TextReadUnitActivity> units = Robolectric.buildActivity(TextReadUnitActivity.class).setup();
        ExpandableListView list = (ExpandableListView) units.get().findViewById(R.id.study_unit_listview);
        TestApp.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Tapping the group expands it; the lesson row then appears as child view 1 after the
        // group header at index 0.
        TestApp.waitFor(() -> list.isGroupExpanded(0) && list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        units.pause();
        Intent lesson = shadowOf(units.get()).getNextStartedActivity();
        ActivityController<LookAndSayActivity> controller = SayTestSupport.opened(Robolectric.buildActivity(LookAndSayActivity.class, lesson).setup());
        final LookAndSayActivity a = controller.get();
        for (int i = 0; i < 2; i++) {
            final int index = i;
            row(a, i).itemView.findViewById(R.id.lookandsay_item_record).performClick();
            TestApp.waitFor(() -> BaseActivity.getMode() == -1 && a.sentenceList.get(index).newCourseModel.score >= 0);
            TextView score = (TextView) row(a, i).itemView.findViewById(R.id.lookandsay_item_score);
            assertTrue(score.isShown());
            assertEquals("100分", score.getText().toString());
        }
        // The lesson is closed all the way through destroy so its results are saved before the
        // unit list resumes.
        controller.pause().stop().destroy();
        units.resume();
        // After resuming, the unit list shows the lesson's badge with the score icon.
        TestApp.settle(50);
        TextView badge = (TextView) list.getChildAt(1).findViewById(R.id.unit_item_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(R.mipmap.icon_score, shadowOf(badge.getBackground()).getCreatedFromResId());
    }

    @Test
    public void failedRecorderStartClosesWith1105() {
        // Denying the microphone permission makes the recorder fail to start.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        LookAndSayActivity a = open(true).get();
        row(a, 0).itemView.findViewById(R.id.lookandsay_item_record).performClick();
        TestApp.settle(50);
        assertTrue(a.isFinishing());
        assertEquals(1105, shadowOf(a).getResultCode());
        // The screen finishes itself with result code 1105 and a true back flag in its result
        // intent.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("INTENT_RESULT_BACK", false));
    }

    /** The unit average UserReadBookMsg keeps for book 6, or null. */
    private static String average() {
        // The CREATE IF NOT EXISTS statement makes sure the table exists, so a fresh database
        // gives an empty result instead of an error. The (userid, bookid) primary key allows at
        // most one row per user and book.
        Cursor c = BookDBHelper.getDatabase("CREATE TABLE IF NOT EXISTS userreadbook (userid TEXT, bookid TEXT, avescore TEXT, "
                + "progress REAL, type TEXT, PRIMARY KEY (userid, bookid))")
                .rawQuery("SELECT avescore FROM userreadbook WHERE userid = ? AND bookid = ?", new String[] { "1001", "6" });
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // The cursor is closed on every path, including when the read fails.
            c.close();
        }
    }
}
