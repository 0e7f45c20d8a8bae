/*
 * Drives PointReadActivity under Robolectric against the stub server that SayTestSupport starts,
 * opening it the way the unit list would for the first lesson of unit 101 of book "5". The tests
 * tap views on the page whose text matches a sentence. They then wait on the static mode held by
 * BaseActivity and check three things: the sentence records of lesson 1011 in the local database,
 * the recordings on disk, and the read logs the server stored. setUp and tearDown run around each
 * test, so the shared static server, audio player and recorder state start fresh for every case.
 */
package com.nordaza.code.activity.study;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordaza.code.TestApp;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.model.XML.SentenceXML;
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

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Point reading and the play/record state table it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PointReadActivityTest {

    @Before
    public void setUp() throws Exception {
        // Book "5" and unit 101 must match the extras open() puts in the intent, because setUp
        // unpacks exactly that unit's package into the folder the screen reads from.
        SayTestSupport.setUp("5", 101);
    }

    @After
    public void tearDown() {
        // Cancels the progress timers of screens registered through open(), resets the recorder
        // and stops the player and the server, so no static state carries into the next test.
        SayTestSupport.tearDown();
    }

    /** PointReadActivity as the point-reading unit list opens it for unit 101's first lesson. */
    private ActivityController<PointReadActivity> open() {
        NetUnitModel unit = new NetUnitModel();
        unit.id = 101;
        unit.bookId = "5";
        // Unit index 0 selects the first lesson, whose records the helpers below read under course
        // id 1011.
        Intent intent = new Intent().putExtra(AppConstants.EXTRA_UNIT_MODEL, unit)
                .putExtra(AppConstants.EXTRA_UNIT_INDEX, 0).putExtra(AppConstants.EXTRA_BOOK_ID, "5");
        // Registering the activity with opened lets tearDown cancel its progress timer.
        return SayTestSupport.opened(Robolectric.buildActivity(PointReadActivity.class, intent).setup());
    }

    /** Clicks a view on the page that shows the given sentence. */
    private static void click(PointReadActivity a, int page, int id) {
        // The page is found by its displayed text rather than by child index; if two pages showed
        // the same text, the first matching child would be clicked.
        for (int i = 0; i < a.scrollView.getChildCount(); i++) {
            View v = a.scrollView.getChildAt(i);
            TextView text = (TextView) v.findViewById(R.id.pointread_page_text);
            if (text.getText().toString().equals(a.sentenceList.get(page).getText())) {
                v.findViewById(id).performClick();
                return;
            }
        }
        // Fails the test when no current child of the pager shows that sentence's text.
        throw new AssertionError("no page " + page);
    }

    /**
     * Reads one sentence's stored record for lesson 1011 from the database, or null if none was
     * saved, so assertions see what the screen persisted rather than its in-memory copy.
     */
    private static NewCourseModel record(int sentenceId) {
        for (NewCourseModel m : NewCourseModel.getCouseList(1011)) {
            if (m.id == sentenceId) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void pagesPlayRecordScoreAndUpload() {
        ActivityController<PointReadActivity> controller = open();
        final PointReadActivity a = controller.get();
        // Three pages for this lesson, and sentence 1 also carries its page image name.
        assertEquals(3, a.scrollView.getAdapter().getCount());
        assertEquals("Hi, I'm Sarah.", a.sentenceList.get(1).getText());
        assertEquals("page_1.png", a.sentenceList.get(1).img_url);

        // tapping the sentence plays its audio; the finished listen is saved
        click(a, 0, R.id.pointread_page_text);
        // A text tap sets the static mode to 0 and starts the shared AudioController player before
        // the click returns.
        assertEquals(0, BaseActivity.getMode());
        assertTrue(AudioController.player.isPlaying());
        // playToEnd advances the main looper 50 ms past the 400 ms the media shadow reports, which
        // fires completion; the mode then returns to -1 and the listen count of sentence 10111 is
        // written.
        SayTestSupport.playToEnd();
        TestApp.waitFor(() -> BaseActivity.getMode() == -1);
        assertEquals(1, record(10111).listen);

        // a take is recorded, scored by the engine and saved with its recording
        click(a, 0, R.id.pointread_page_record);
        // Recording sets mode 2; the wait also needs a score of at least 0 because an unscored
        // sentence holds -1, as the aborted-take test shows.
        assertEquals(2, BaseActivity.getMode());
        TestApp.waitFor(() -> BaseActivity.getMode() == -1 && a.sentenceList.get(0).newCourseModel.score >= 0);
        SentenceXML s = a.sentenceList.get(0);
        assertEquals(100, s.newCourseModel.score);
        assertEquals(100, record(10111).score);
        assertEquals(1, record(10111).record);
        // Both the saved mp3 path and the last take's wav file are resolved under the library root
        // path.
        assertTrue(new File(KutingshuoLibrary.getInstance().getRootPath() + s.newCourseModel.recordmp3).isFile());
        assertTrue(new File(KutingshuoLibrary.getInstance().getRootPath() + a.getRecordDir(s) + a.getLastWavName(s)).isFile());

        // leaving the screen uploads the records and keeps the lesson's average
        controller.pause().stop();
        List<JsonObject> logs = SayTestSupport.server.store().table("readlogs");
        TestApp.waitFor(() -> logs.size() == 1);
        assertEquals("10111", logs.get(0).get("sentenceId").getAsString());
        assertEquals("book/sentencelogsup", logs.get(0).get("source").getAsString());
        assertEquals("100", logs.get(0).get("score").getAsString());
        assertEquals("1", logs.get(0).get("listen").getAsString());
        // With one scored sentence the lesson average equals its score of 100, and needUpdate
        // drops to 0 once the upload has gone through.
        assertEquals(100, UserMessageModel.getAllList("1001", 101, 1011, "pointread").get(0).avescore);
        assertEquals(0, record(10111).needUpdate);
    }

    @Test
    public void lastPageIsRememberedPerLesson() {
        ActivityController<PointReadActivity> controller = open();
        // Page 2 is kept in a preference keyed by the lesson id, choosePointitem1011, when the
        // screen is destroyed, and a fresh open restores it.
        controller.get().scrollView.setCurrentItem(2);
        controller.pause().stop().destroy();
        assertEquals(2, (int) PreferencesUtil.getPreferences("choosePointitem1011", 0));
        assertEquals(2, open().get().scrollView.getCurrentItem());
    }

    @Test
    public void sentenceListJumpsToTheChosenPage() {
        PointReadActivity a = open().get();
        click(a, 0, R.id.pointread_page_list);
        // The sentence list is started for a result; the test builds it from that intent and hands
        // its result back itself with receiveResult.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity list = Robolectric.buildActivity(PointReadSentenceActivity.class, started).setup().get();
        ListView view = (ListView) list.findViewById(R.id.pointread_sentence_list);
        assertEquals(3, view.getAdapter().getCount());
        // Choosing row 2 finishes the list screen with a result that moves both the pager and
        // currentIndex to page 2.
        view.performItemClick(null, 2, 2);
        assertTrue(list.isFinishing());
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(2, a.scrollView.getCurrentItem());
        assertEquals(2, a.currentIndex);
    }

    /** State table: playback stopped by leaving the screen ends in 7, which saves and goes idle. */
    @Test
    public void playStoppedByLeavingIsSavedOnReturn() {
        ActivityController<PointReadActivity> controller = open();
        click(controller.get(), 0, R.id.pointread_page_text);
        // Pausing during playback releases the player to null and leaves mode 7; the record is
        // saved only on resume, marked for upload, with listen still 0 because the audio never
        // finished.
        controller.pause();
        assertEquals(7, BaseActivity.getMode());
        assertNull(AudioController.player);
        controller.resume();
        TestApp.waitFor(() -> BaseActivity.getMode() == -1);
        assertEquals(1, record(10111).needUpdate);
        assertEquals(0, record(10111).listen);
    }

    /** State table: a take interrupted by the page's play button ends in 13 and is not scored. */
    @Test
    public void takeAbortedByPlayIsNotScored() {
        PointReadActivity a = open().get();
        click(a, 0, R.id.pointread_page_record);
        // Tapping the text during a take switches to playback in mode 0 and sets
        // hasSavedRecording; the settle gives any scoring time to run, and score -1 with record 0
        // shows that none did.
        click(a, 0, R.id.pointread_page_text);
        assertEquals(0, BaseActivity.getMode());
        assertTrue(a.hasSavedRecording);
        TestApp.settle(300);
        assertEquals(-1, a.sentenceList.get(0).newCourseModel.score);
        assertEquals(0, a.sentenceList.get(0).newCourseModel.record);
    }

    /** State table: a silent take fails, still counts, scores 0, keeps no last take and is saved. */
    @Test
    public void silentTakeScoresZero() {
        // Set before open so the microphone source yields zero bytes for the whole take.
        SayTestSupport.voice(false);
        final PointReadActivity a = open().get();
        click(a, 0, R.id.pointread_page_record);
        TestApp.waitFor(() -> BaseActivity.getMode() == -1 && a.sentenceList.get(0).newCourseModel.score >= 0);
        SentenceXML s = a.sentenceList.get(0);
        assertEquals(0, s.newCourseModel.score);
        // The engine's failure result name stays on the sentence, score 0 is stored, and no
        // last-take wav file is kept.
        assertEquals("AudioFailure", s.getSentenceScoreXML().name);
        assertFalse(new File(KutingshuoLibrary.getInstance().getRootPath() + a.getRecordDir(s) + a.getLastWavName(s)).isFile());
        assertEquals(0, record(10111).score);
    }

    @Test
    public void refusedMicrophoneClosesWith1105() {
        // With RECORD_AUDIO denied, the record tap finishes the screen with result code 1105
        // instead of recording.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        PointReadActivity a = open().get();
        click(a, 0, R.id.pointread_page_record);
        assertTrue(a.isFinishing());
        assertEquals(1105, shadowOf(a).getResultCode());
    }
}
