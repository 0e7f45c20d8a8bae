/*
 * Exercises the listening player under Robolectric: offering and unpacking a book's audio package,
 * the track list, playback controls, play modes, lyrics, the per-user remembered track, sharing,
 * the wake-up alarm and service binding. Each test starts the stub server, stores a logged-in user
 * and the book being listened to, and builds the music service itself, registering its binder so
 * the activity's bind connects to that instance; tests then read its play state directly. Both
 * unit audio files get a 2000 ms shadow duration, and time only moves when a test idles the main
 * looper for a span, which is how track ends and progress are reached.
 */
package com.nordaza.code.activity.music;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nordaza.code.TestApp;
import com.nordaza.code.activity.alarm.DeskClockMainActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.UserUnitMusicDB;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.model.musicentity.LyricLoadHelper;
import com.nordaza.code.model.musicentity.LyricSentence;
import com.nordaza.code.net.NetRequest;
import com.nordaza.ktslib.R;
import com.nordaza.server.Store;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Stub backend whose store is checked for share counts and holds the package files.
     */
    private StubServer server;
    /**
     * The service instance the activity binds to; replaced by newService() when a test simulates
     * the system recreating it.
     */
    private UnitMusicService service;
    /**
     * Directory of book 401's package under the library's file root, where downloads and unpack()
     * put the tracks.
     */
    private String dir;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        logIn("1001");
        listenTo("401");
        // Resets the service's static seek position so a position from an earlier test is not
        // carried over.
        TestApp.setStatic(UnitMusicService.class, "seekPosition", 0L);
        TestApp.setStatic(NetRequest.class, "mNetRequest", null);
        newService();
        dir = KutingshuoLibrary.getInstance().getFileRootPath() + "appid_16384_bookid_401/";
        // Both tracks get a 2000 ms duration, the length behind the 00:02 and track-end checks
        // below.
        for (String audio : new String[] { "u1.wav", "u2.wav" }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + audio), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    private static void logIn(String id) {
        // Stores a user with only an id and resets singletons, so data kept per user is read for
        // this id.
        UserMsgModel user = new UserMsgModel();
        user.id = id;
        user.putUserMsg();
        TestApp.resetSingletons();
    }

    /** The player service as Android creates it for the next bind. */
    private void newService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(UnitMusicService.class);
        // Any bind to this component now connects to this instance, so tests observe exactly the
        // service the activity controls.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UnitMusicService.class),
                service.onBind(new Intent()));
    }

    private static void listenTo(String bookId) {
        // Records the book as the one being listened to; the player opens that book.
        NetBookModel book = new NetBookModel();
        book.id = bookId;
        NetBookModel.saveListenData(book);
    }

    /** The package as an earlier download left it. */
    private void unpack() throws Exception {
        // Copies the prepared files from the stub data directory into the book directory, so the
        // player finds the package without offering a download.
        File from = new File(Store.findDataDir(), "zips/listen_401");
        new File(dir).mkdirs();
        for (File f : from.listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
    }

    private static ActivityController<DetailActivity> player(Intent intent) {
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // Idling zero milliseconds runs tasks already due without moving the clock.
        idle(0);
        return c;
    }

    private static DetailActivity open() {
        // The "alarm" extra is false here, marking a normal open rather than a wake-up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("alarm", false);
        return player(intent).get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title(DetailActivity a) {
        return text(a.getWindow().getDecorView(), R.id.music_title_tv);
    }

    private static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static int icon(DetailActivity a, int id) {
        // Returns the resource id the shown drawable was created from, compared against mipmap
        // ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A row of the track list (the title's drop-down). */
    private static View trackRow(DetailActivity a, int position) {
        // Reads the activity's popupWindow field directly, so the row can be built without the
        // drop-down being on screen.
        ListView list = (ListView) a.popupWindow.getContentView().findViewById(R.id.music_list_listview);
        return list.getAdapter().getView(position, null, list);
    }

    /** The lyric line shown in the highlight colour. */
    private static String highlightedLyric(DetailActivity a) {
        ListView lyrics = (ListView) a.findViewById(R.id.lyricshow);
        // The lyric list wraps its adapter for header views, so rows come from the wrapped
        // adapter.
        ListAdapter adapter = ((HeaderViewListAdapter) lyrics.getAdapter()).getWrappedAdapter();
        int highlight = a.getResources().getColor(R.color.music_playing_text_color);
        // Returns the text of the first row in the highlight colour, or null when no row is
        // highlighted.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = (TextView) adapter.getView(i, null, lyrics);
            if (row.getCurrentTextColor() == highlight) {
                return row.getText().toString();
            }
        }
        return null;
    }

    private static Intent nextStarted() {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Starting the chooser or the alarm's activity can be asynchronous, so this polls before
        // taking the intent.
        TestApp.waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    private static boolean broadcastSent(String action) {
        // True if any broadcast sent so far in the test carried the action.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void offeredDownloadUnpacksThePackageAndListsItsTracks() {
        DetailActivity a = open();
        Dialog offer = ShadowDialog.getLatestDialog();
        // Without the package the player offers a download; its confirm button reads the download
        // label.
        assertEquals("下载", text(offer.getWindow().getDecorView(), R.id.dialog_common_ok));
        offer.findViewById(R.id.dialog_common_ok).performClick();
        // After the download, the first unit's title appears once the package is unpacked and
        // listed.
        TestApp.waitFor(() -> "Unit 1 Hello".equals(title(a)));
        assertTrue(new File(dir + "map.xml").exists());
        assertTrue(broadcastSent(AppConstants.ACTION_MUSIC_KEY));
        assertEquals("Hello!", highlightedLyric(a));
        // The drop-down's second row names the second unit.
        assertEquals("Unit 2 My Family", text(trackRow(a, 1), R.id.music_title_tv));
    }

    @Test
    public void aBookWithoutPackageFailsTheDownloadAndSaysSo() {
        // Book 402 has no package on the stub server, so its download fails.
        listenTo("402");
        open();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
        TestApp.waitFor(() -> "听力资源下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(broadcastSent(AppConstants.ACTION_MUSIC_DOWNLOAD_FAIL_KEY));
        // A failed download leaves no map.xml behind.
        assertFalse(new File(KutingshuoLibrary.getInstance().getFileRootPath() + "appid_16384_bookid_402/map.xml").exists());
    }

    @Test
    public void tappedTrackPlaysWithTimeLyricsAndControls() throws Exception {
        unpack();
        DetailActivity a = open();
        assertEquals("Unit 1 Hello", title(a));
        click(a, R.id.music_title_layout);
        trackRow(a, 1).findViewById(R.id.music_titles_layout).performClick();
        // 1600 ms into the 2000 ms track: the duration shows 00:02 and the elapsed time 00:01,
        // whole seconds only.
        idle(1600);
        assertEquals("Unit 2 My Family", title(a));
        assertEquals("00:02", text(a.getWindow().getDecorView(), R.id.tvDuration));
        assertEquals("00:01", text(a.getWindow().getDecorView(), R.id.music_current_time));
        assertEquals("This is my mother.", highlightedLyric(a));
        // While playing, the start/stop button shows the pause icon.
        assertEquals(R.mipmap.icon_music_pause, icon(a, R.id.music_start_stop_iv));

        click(a, R.id.music_start_stop_iv);
        // Pausing sets state 2 and swaps the icon to play.
        assertEquals(2, service.getPlayState());
        assertEquals(R.mipmap.icon_music_play, icon(a, R.id.music_start_stop_iv));

        // Next from the second and last track wraps to the first and leaves the service playing,
        // state 1.
        click(a, R.id.music_next_iv);
        idle(100);
        assertEquals("Unit 1 Hello", title(a));
        assertEquals(1, service.getPlayState());
        click(a, R.id.music_previous_iv);
        idle(100);
        assertEquals("Unit 2 My Family", title(a));
    }

    @Test
    public void lastTrackAndModeAreRememberedPerUser() throws Exception {
        unpack();
        // An intent without the "alarm" extra still opens normally.
        ActivityController<DetailActivity> first = player(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class));
        DetailActivity a = first.get();
        // With no saved record, the mode starts as single repeat.
        assertEquals(R.mipmap.icon_music_one_mode, icon(a, R.id.music_mode_iv));
        click(a, R.id.music_title_layout);
        trackRow(a, 1).findViewById(R.id.music_titles_layout).performClick();
        click(a, R.id.music_mode_iv);
        // Idling before closing lets the track change and mode switch finish before the player is
        // destroyed.
        idle(600);
        first.pause().stop().destroy();

        DetailActivity again = open();
        // Reopening for the same user restores the last track and mode.
        assertEquals("Unit 2 My Family", title(again));
        assertEquals(R.mipmap.icon_music_mode, icon(again, R.id.music_mode_iv));

        logIn("2001");
        listenTo("401");
        // A different user with the same book starts at the first track, since the record is kept
        // per user.
        assertEquals("Unit 1 Hello", title(open()));
    }

    @Test
    public void shareSendsTheTrackLinkAndCountsTheShare() throws Exception {
        unpack();
        DetailActivity a = open();
        click(a, R.id.music_share_iv);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text holds the share page link with the member and application ids.
        assertTrue(text, text.contains(server.baseUrl() + "files/share/listen.html?memberId=1001&applicationId=16384"));
        assertTrue(text, text.endsWith("&unitId=40111"));
        // The share count on the server is keyed by "2_" plus the unit id, and one share makes it
        // 1.
        TestApp.waitFor(() -> server.store().map("sharecounts").containsKey("2_40111"));
        assertEquals(1, server.store().map("sharecounts").get("2_40111").getAsInt());
    }

    @Test
    public void shareNamesTheTrackThatPlays() throws Exception {
        unpack();
        DetailActivity a = open();
        click(a, R.id.music_next_iv);
        idle(100);
        click(a, R.id.music_share_iv);
        String text = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // After next, the link names the second unit, 40121, not the first.
        assertTrue(text, text.endsWith("&unitId=40121"));
    }

    @Test
    public void alarmReopensThePlayerOverTheLockScreenAndPlays() throws Exception {
        unpack();
        DetailActivity a = open();
        click(a, R.id.music_alarmclock_iv);
        // The alarm button starts the desk clock for a result.
        Intent clock = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(DeskClockMainActivity.class.getName(), clock.getComponent().getClassName());
        DeskClockMainActivity deskClock = Robolectric.buildActivity(DeskClockMainActivity.class, clock).setup().get();
        TimePicker picker = (TimePicker) deskClock.findViewById(R.id.alarm_time_picker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        click(deskClock, R.id.alarm_set_tv);
        // Setting a time schedules the alarm and closes the clock screen.
        assertTrue(deskClock.isFinishing());

        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarm is an RTC wake-up at 07:30 on some later day, always in the future.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // Firing the alarm starts the player with "alarm" set to true.
        shadowOf(am).fireAlarm(alarm);
        Intent wake = nextStarted();
        assertTrue(wake.getBooleanExtra("alarm", false));
        DetailActivity woken = player(wake).get();
        // A woken player shows over the lock screen and starts playing at once.
        assertTrue((woken.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals(1, service.getPlayState());
        assertTrue(service.isPlaying());
        assertEquals(R.mipmap.icon_music_pause, icon(woken, R.id.music_start_stop_iv));
    }

    @Test
    public void alarmAfterThePlayerWasClosedOpensItAgain() throws Exception {
        unpack();
        ActivityController<DetailActivity> closed = player(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class));
        click(closed.get(), R.id.music_back_layout);
        closed.pause().stop().destroy();
        // the last client left: Android ends the service and creates a new one for the next bind
        service.onDestroy();
        // The new service has its own binder, so the woken player binds a fresh instance with no
        // state left from the first.
        newService();
        // The "alarm" extra alone makes the player start the first track and play.
        DetailActivity woken = player(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("alarm", true)).get();
        assertEquals("Unit 1 Hello", title(woken));
        idle(100);
        assertTrue(service.isPlaying());
        assertEquals(R.mipmap.icon_music_pause, icon(woken, R.id.music_start_stop_iv));
    }

    @Test
    public void lrcLinesAreParsedWithEveryTimeTagAndSorted() throws Exception {
        File lrc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "test.lrc");
        FileOutputStream out = new FileOutputStream(lrc);
        // The file starts with a byte-order mark, has title and artist tags, a line with two time
        // tags, tags with no, one, two and three fraction digits, an untagged line and a tag with
        // no text.
        out.write(("\uFEFF[ti:Song]\n[ar:Someone]\n[00:05.50][00:01.00]Twice\n[00:02]No fraction\n"
                + "[01:00.123]Minute\n  [00:03.5]Tenth\nno tag\n[00:07.00]\n").getBytes(StandardCharsets.UTF_8));
        out.close();
        LyricLoadHelper helper = new LyricLoadHelper();
        helper.loadLyric(lrc.getPath());
        // Loading twice still gives six lines, so a second load does not add to the first.
        helper.loadLyric(lrc.getPath());
        List<LyricSentence> lines = helper.getLyricSentences();
        long[] times = { 1000, 2000, 3500, 5500, 7000, 60123 };
        // Each time tag becomes its own line, sorted by time; "[00:03.5]" is 3500 ms, "[00:05.50]"
        // 5500 and "[01:00.123]" 60123, while tag-only lines keep empty text and untagged lines
        // are dropped.
        String[] texts = { "Twice", "No fraction", "Tenth", "Twice", "", "Minute" };
        assertEquals(times.length, lines.size());
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], lines.get(i).getStartTime());
            assertEquals(texts[i], lines.get(i).getContentText());
        }
    }

    @Test
    public void playModeDecidesWhatFollowsTheEndOfATrack() throws Exception {
        unpack();
        DetailActivity a = open();
        click(a, R.id.music_start_stop_iv);
        // 2100 ms passes the 2000 ms end of the first track.
        idle(2100);
        // single repeat (no record yet): the track starts again
        assertEquals("Unit 1 Hello", title(a));
        assertTrue(service.isPlaying());

        click(a, R.id.music_mode_iv);
        idle(2000);
        assertEquals("Unit 2 My Family", title(a));
        // In list mode the second track follows at its end, and after it the first again.
        idle(2000);
        // list: after the last track the first one
        assertEquals("Unit 1 Hello", title(a));

        click(a, R.id.music_title_layout);
        trackRow(a, 1).findViewById(R.id.music_select_iv).performClick();
        // With track 2 deselected, its row's select button taken off, only track 1 remains to
        // follow itself.
        idle(2000);
        // a deselected track is skipped: the only selected one plays again
        assertEquals("Unit 1 Hello", title(a));
        assertTrue(service.isPlaying());
    }

    @Test
    public void lyricsAreListedOnceAndFollowASkipToTheFirstTrack() throws Exception {
        unpack();
        DetailActivity a = open();
        ListView lyrics = (ListView) a.findViewById(R.id.lyricshow);
        // Each visible lyric row must be a distinct view: adding the same view twice to the set
        // would return false.
        Set<View> rows = new HashSet<View>();
        for (int i = 0; i < lyrics.getChildCount(); i++) {
            assertTrue(rows.add(lyrics.getChildAt(i)));
        }
        click(a, R.id.music_next_iv);
        idle(100);
        assertEquals("This is my family.", highlightedLyric(a));
        // from the last track next goes to the first: its lyrics show with its title
        click(a, R.id.music_next_iv);
        // No idle is needed: title and lyrics switch at once when next wraps to the first track.
        assertEquals("Unit 1 Hello", title(a));
        assertEquals("Hello!", highlightedLyric(a));
    }

    @Test
    public void aTrackWithoutLyricsTakesProgressAtTheRememberedLine() throws Exception {
        unpack();
        new File(dir, "u1.lrc").delete();
        UserUnitMusicDB last = new UserUnitMusicDB();
        last.setUserid("1001");
        last.setUnitid("4011");
        last.setBookid("401");
        // Position 2 is stored for unit 4011 of book 401, the first track, whose lyric file was
        // deleted.
        last.setPositon(2);
        UserUnitMusicDB.save(last);
        DetailActivity a = open();
        // the player's progress report
        a.sendBroadcast(new Intent("action_update_progress").putExtra("action_update_progress", 1500L)
                .putExtra("action_update_duration", 2000L));
        // The broadcast reports 1500 ms of 2000; draining the looper delivers it, and the time
        // shows 00:01.
        idle(0);
        assertEquals("00:01", text(a.getWindow().getDecorView(), R.id.music_current_time));
    }

    @Test
    public void eachPlayerUnbindsOnlyItsOwnServiceConnection() throws Exception {
        unpack();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        ActivityController<DetailActivity> first = player(intent);
        listenTo("402");
        // Book 402 has no package, so the second player shows the download offer, which is
        // cancelled.
        ActivityController<DetailActivity> second = player(intent);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_cancel).performClick();
        second.pause().stop().destroy();
        first.pause().stop().destroy();
        // After both are destroyed, no service connection is left bound.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aTrackThatCannotBeOpenedIsNotPlayed() throws Exception {
        unpack();
        // Opening the second track's file throws, so switching to it must not start playback.
        ShadowMediaPlayer.addException(DataSource.toDataSource(dir + "u2.wav"), new IOException("bad format"));
        DetailActivity a = open();
        click(a, R.id.music_next_iv);
        idle(100);
        // The title still moves to the failed track.
        assertEquals("Unit 2 My Family", title(a));
        assertFalse(service.isPlaying());
    }

    @Test
    public void aPlayerErrorReleasesThePlayerAndPlayStartsAgain() throws Exception {
        unpack();
        DetailActivity a = open();
        click(a, R.id.music_start_stop_iv);
        idle(500);
        // Takes the service's current player by reflection to trigger its error listener.
        MediaPlayer failed = ReflectionHelpers.getField(service, "mediaPlayer");
        shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle(100);
        // The error leaves the old player released, in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(failed).getState());
        assertFalse(service.isPlaying());
        click(a, R.id.music_start_stop_iv);
        idle(100);
        // Pressing play again after the error starts playback.
        assertTrue(service.isPlaying());
    }
}
