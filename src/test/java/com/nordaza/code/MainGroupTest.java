/*
 * Exercises the main tab group, CActivityGroup, against a fresh server with a logged-in user and a
 * locally stored study book. Tabs are switched by the bar's click layouts and by
 * action_change_page broadcasts, and checked through the group's LocalActivityManager and the
 * bar's text colours. Other tests cover the back key, the report tab reloading data added to the
 * server store, and the update check. The update dialog is found by updateDialog through its title
 * prefix, and the check ends with the APK downloaded and offered for install.
 */
package com.nordaza.code;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordaza.code.activity.ReportActivity;
import com.nordaza.code.activity.ServiceActivity;
import com.nordaza.code.activity.newhomework.NewHomeWorkActivity;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its three tabs, the school status it checks and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainGroupTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        TestApp.login("student01");
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK1001", "5");
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    private static int color(int res) {
        // Resolves a colour resource to its ARGB int so it can be compared with
        // getCurrentTextColor.
        return RuntimeEnvironment.getApplication().getResources().getColor(res);
    }

    private static int textColor(Activity group, int id) {
        return ((TextView) group.findViewById(id)).getCurrentTextColor();
    }

    /** The shown update dialog, or null. */
    private static Dialog updateDialog() {
        // Scans every dialog ever shown and returns the first one still showing whose title starts
        // with 发现新版本, so dismissed dialogs are ignored.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) dialog.findViewById(R.id.dialog_common_title);
            if (dialog.isShowing() && title != null && title.getText().toString().startsWith("发现新版本")) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchByBarAndBroadcast() {
        // a class joined on the server: the group's school check stores it
        synchronized (server.store()) {
            // The edit is made while holding the store's lock, so other code that synchronises on
            // the store does not see it half done.
            server.store().user("1001").extra.put("classId", "30101");
            server.store().user("1001").extra.put("schoolId", "1");
        }
        CActivityGroup group = Robolectric.buildActivity(CActivityGroup.class).setup().get();
        assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof NewHomeWorkActivity);
        assertEquals("作业", ((TextView) group.findViewById(R.id.group_bar_study_text)).getText().toString());

        group.findViewById(R.id.group_bar_report_layout).performClick();
        assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof ReportActivity);
        // The picked tab's text takes main_default_color, and the tab left behind turns
        // normal_font_color.
        assertEquals(color(R.color.main_default_color), textColor(group, R.id.group_bar_report_text));
        assertEquals(color(R.color.normal_font_color), textColor(group, R.id.group_bar_study_text));
        // Switching tabs also broadcasts action_change_page_report, which is looked for among
        // every broadcast the application has sent.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "action_change_page_report".equals(sent.getAction())));

        // Index 2 in the action_change_page extra selects the service tab; index 3 further down
        // closes the group.
        group.sendBroadcast(new Intent("action_change_page").putExtra("action_change_page", 2));
        TestApp.settle(50);
        assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof ServiceActivity);
        assertEquals(color(R.color.main_default_color), textColor(group, R.id.group_bar_service_text));
        assertEquals(color(R.color.normal_font_color), textColor(group, R.id.group_bar_report_text));

        // onKeyDown is called directly here; the first back press only shows the exit prompt.
        group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The school check finishes in the background, so the test waits until it stores school 1
        // and join state 2 for the class set above.
        TestApp.waitFor(() -> PreferencesUtil.getPreferences("1001school", 0) == 1);
        assertEquals(2, (int) PreferencesUtil.getPreferences("1001is_join_class", 0));

        group.sendBroadcast(new Intent("action_change_page").putExtra("action_change_page", 3));
        TestApp.settle(50);
        assertTrue(group.isFinishing());
    }

    @Test
    public void backOnTheHomeworkTabAsksOnceThenLeaves() {
        CActivityGroup group = Robolectric.buildActivity(CActivityGroup.class).setup().get();
        assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof NewHomeWorkActivity);
        View window = group.getWindow().getDecorView();
        // Down and up go through the decor view, as a real key press would, to reach the group's
        // key handling.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(group.isFinishing());
        // the second press would end the process; with the double-back exit off it closes the group
        group.exitOnDoubleBack = false;
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Only the down event of the second press is needed to finish the group.
        assertTrue(group.isFinishing());
    }

    @Test
    public void pickingTheReportTabAgainShowsAHomeworkHandedInMeanwhile() {
        CActivityGroup group = Robolectric.buildActivity(CActivityGroup.class).setup().get();
        group.findViewById(R.id.group_bar_report_layout).performClick();
        ReportActivity report = (ReportActivity) group.getLocalActivityManager().getCurrentActivity();
        // After the first load the report shows its no-score layout, since the server holds no
        // submission yet.
        TestApp.settle(500);
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_noscore_layout).getVisibility());

        JsonObject handedIn = new JsonObject();
        handedIn.addProperty("memberId", "1001");
        handedIn.addProperty("taskId", "1");
        handedIn.addProperty("questionId", "11");
        handedIn.addProperty("smallId", "101");
        handedIn.addProperty("answer", "A");
        handedIn.addProperty("right", true);
        handedIn.addProperty("time", System.currentTimeMillis());
        handedIn.addProperty("redo", false);
        // A correct answer is added straight to the submissions table, without going through the
        // app.
        server.store().table("submissions").add(handedIn);
        // Leaving the report tab and picking it again must reload it; the list becomes visible
        // once the data arrives.
        group.findViewById(R.id.group_bar_study_layout).performClick();
        group.findViewById(R.id.group_bar_report_layout).performClick();
        ListView list = (ListView) report.findViewById(R.id.report_listview);
        TestApp.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        // Position getHeaderViewsCount() is the first data row, because the list's adapter
        // positions include header views.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // One right answer out of one gives 答对 1/1 题 and 100分.
        assertEquals("答对 1/1 题", ((TextView) row.findViewById(R.id.report_item_right)).getText().toString());
        assertEquals("100分", ((TextView) row.findViewById(R.id.report_item_score)).getText().toString());
    }

    @Test
    public void newerVersionIsOfferedAndItsApkDownloadedAndInstalled() throws Exception {
        CActivityGroup group = Robolectric.buildActivity(CActivityGroup.class).setup().get();
        TestApp.waitFor(() -> updateDialog() != null);
        // Confirming the dialog starts the download.
        updateDialog().findViewById(R.id.dialog_common_ok).performClick();
        Intent install = null;
        // Any activity starts that come before the install intent are taken and skipped until one
        // with ACTION_VIEW appears.
        while (install == null) {
            TestApp.waitFor(() -> shadowOf(group).peekNextStartedActivity() != null);
            Intent started = shadowOf(group).getNextStartedActivity();
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                install = started;
            }
        }
        // The install intent must carry the APK MIME type, and the file written under filesDir/apk
        // must match the served file byte for byte.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(group.getFilesDir(), "apk/homework-1.1.0.apk");
        File served = new File(server.store().dir(), "files/apk/homework-1.1.0.apk");
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void sameVersionOffersNoUpdate() {
        // With the first versions row set to v1.0.0, no update dialog may be showing after a 3000
        // ms settle.
        server.store().table("versions").get(0).addProperty("version_id", "v1.0.0");
        Robolectric.buildActivity(CActivityGroup.class).setup();
        TestApp.settle(3000);
        assertNull(updateDialog());
    }
}
