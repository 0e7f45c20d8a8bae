/*
 * Tests ServiceActivity and the screens it starts against a StubServer, with member 1001 logged in
 * as a student by setUp. The static helpers login, goOffline, text, dialogText and nextStarted are
 * shared with ReportActivityTest. Screens are chained by reading the next started intent and
 * building the named activity with it through open. List choices poll until the wanted item loads,
 * then click it. The class state is checked both in the "<id>is_join_class" preference and in the
 * status label; tests pause and resume the tab to see a new status after a joining screen
 * finishes.
 */
package com.nordaza.code.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaza.code.TestApp;
import com.nordaza.code.activity.school.ConfirmClassActivity;
import com.nordaza.code.activity.school.SJoinClassActivity;
import com.nordaza.code.activity.school.SUpdateClassActivity;
import com.nordaza.code.activity.service.CurrentPersonActivity;
import com.nordaza.code.activity.service.HelpActivity;
import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.activity.shareandlogin.WeiXinShareActivity;
import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.DebugPanelActivity;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.net.Token;
import com.nordaza.code.net.WebViewPage;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.homework.R;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service tab and the screens it opens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {
    private StubServer server;
    private ActivityController<ServiceActivity> controller;
    private ServiceActivity service;

    /** Stores the seeded account as a login does. */
    static void login(String id, String name, String type) {
        UserMsgModel user = new UserMsgModel();
        user.id = id;
        user.name = name;
        user.type = type;
        user.putUserMsg();
        Token.getInstance().userMsgModel = user;
    }

    static void goOffline() {
        // A null active network makes the app see no connection; ReportActivityTest calls this
        // too.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogText() {
        // Reads the message view of the most recently shown dialog, so it must be called right
        // after the dialog appears.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_msg)).getText().toString();
    }

    static Intent nextStarted() {
        // Reads from the application's shadow, so starts from any activity are seen. Each call
        // consumes one intent, and a call with nothing pending returns null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Before
    public void setUp() {
        server = TestApp.startServer();
        login("1001", "student01", "1");
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    private void openService() {
        controller = Robolectric.buildActivity(ServiceActivity.class).setup();
        service = controller.get();
    }

    private void waitForStatus(String status) {
        TestApp.waitFor(() -> status.equals(text(service, R.id.tv_service_class_status)));
    }

    private <T extends Activity> T open(Class<T> cls) {
        // Checks the expected class and builds the activity with the started intent, so its extras
        // arrive.
        Intent intent = nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void choose(ListView list, String name) {
        // Lists load from the server asynchronously, so this waits until the name is present and
        // clicks by its position with no view.
        TestApp.waitFor(() -> list.getCount() > 0 && Arrays.asList(items(list)).contains(name));
        list.performItemClick(null, Arrays.asList(items(list)).indexOf(name), 0);
    }

    private static Object[] items(ListView list) {
        Object[] items = new Object[list.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getItemAtPosition(i);
        }
        return items;
    }

    @Test
    public void showsAccountVersionAndClassFromServer() {
        Calendar now = Calendar.getInstance();
        Store.User user = server.store().user("1001");
        // The user's extra fields give school 1, an enrollment year two years back and class
        // number 3.
        user.extra.put("schoolId", "1");
        user.extra.put("year", String.valueOf(now.get(Calendar.YEAR) - 2));
        user.extra.put("classNo", "3");
        openService();
        waitForStatus("未认证");
        assertEquals("student01", text(service, R.id.service_current_account_name));
        assertEquals("V1.0.0", text(service, R.id.service_about_version_code));
        assertEquals("海淀实验小学", text(service, R.id.service_current_school_name));
        // a class moves up a grade in September
        String grade = now.get(Calendar.MONTH) >= Calendar.SEPTEMBER ? "三" : "二";
        assertEquals(grade + "年级(3)班", text(service, R.id.service_current_school_grade));
        // With a class known but not yet certified, the join flag is stored as 1. Elsewhere it is
        // 0 with no class and 2 once certified.
        assertEquals(1, (int) PreferencesUtil.getPreferences("1001is_join_class", -1));
    }

    @Test
    public void versionLabelShowsTheInstalledVersion() {
        Context app = RuntimeEnvironment.getApplication();
        // Changes the version name in the shadow package info; the label shows it with a V prefix.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3.1";
        openService();
        assertEquals("V2.3.1", text(service, R.id.service_about_version_code));
    }

    @Test
    public void gradeNamesCoverOneToTwelve() {
        openService();
        // Grades 1 to 12 have names, and values outside that range come back as "0".
        assertEquals("一", service.getGradeName(1));
        assertEquals("高三", service.getGradeName(12));
        assertEquals("0", service.getGradeName(0));
        assertEquals("0", service.getGradeName(13));
    }

    @Test
    public void switchAccountLogsOutAndClosesTheTab() {
        openService();
        // The account row starts CurrentPersonActivity for result with request code 1101.
        service.findViewById(R.id.service_current_account_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(service).getNextStartedActivityForResult();
        assertEquals(1101, request.requestCode);
        CurrentPersonActivity person = Robolectric.buildActivity(CurrentPersonActivity.class, request.intent).setup().get();
        assertEquals("student01", text(person, R.id.current_person_name));
        // Logout clears USER_ID_LOGIN to an empty string, starts LoginActivity and finishes the
        // person screen.
        person.findViewById(R.id.current_person_logout).performClick();
        assertEquals("", PreferencesUtil.getPreferences("USER_ID_LOGIN", "x"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(person.isFinishing());
        // Passing that screen's result back to the tab makes the tab finish as well.
        shadowOf(service).receiveResult(request.intent, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
        assertTrue(service.isFinishing());
    }

    @Test
    public void studentJoinsThenCertifiesClass() {
        openService();
        // Before joining, the status shows not chosen and the flag is 0.
        waitForStatus("未选择");
        assertEquals(0, (int) PreferencesUtil.getPreferences("1001is_join_class", -1));
        service.findViewById(R.id.service_school_layout).performClick();
        SJoinClassActivity join = open(SJoinClassActivity.class);
        ListView list = (ListView) join.findViewById(R.id.sjoin_class_list);
        // The same name is picked twice, once per level; each pick reloads the same ListView with
        // the next level, down to county and school.
        choose(list, "北京市");
        choose(list, "北京市");
        choose(list, "海淀区");
        choose(list, "海淀实验小学");
        // The school pick is written to the store, and the test waits until the member's county id
        // is recorded there.
        TestApp.waitFor(() -> "110108".equals(server.store().user("1001").extra.get("countyId")));
        ((EditText) join.findViewById(R.id.sjoin_class_year)).setText("2022");
        ((EditText) join.findViewById(R.id.sjoin_class_no)).setText("2");
        // Year and class number are entered, then join; after the screen finishes, pause and
        // resume reload the status.
        join.findViewById(R.id.sjoin_class_join).performClick();
        TestApp.waitFor(join::isFinishing);
        controller.pause().resume();
        waitForStatus("未认证");

        service.findViewById(R.id.service_school_layout).performClick();
        ConfirmClassActivity confirm = open(ConfirmClassActivity.class);
        ((EditText) confirm.findViewById(R.id.confirm_class_code)).setText("99999");
        // An unknown class code shows a toast and leaves the confirm screen open. The seeded code
        // 30101 is then accepted and the flag becomes 2.
        confirm.findViewById(R.id.confirm_class_ok).performClick();
        TestApp.waitFor(() -> "班级编号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
        ((EditText) confirm.findViewById(R.id.confirm_class_code)).setText("30101");
        confirm.findViewById(R.id.confirm_class_ok).performClick();
        TestApp.waitFor(confirm::isFinishing);
        controller.pause().resume();
        waitForStatus("已认证");
        assertEquals(2, (int) PreferencesUtil.getPreferences("1001is_join_class", -1));

        service.findViewById(R.id.service_school_layout).performClick();
        // Once certified, the school row opens the update screen, which shows the school and the
        // class as year plus number.
        SUpdateClassActivity update = open(SUpdateClassActivity.class);
        assertEquals("海淀实验小学", text(update, R.id.supdate_class_school));
        assertEquals("2022级2班", text(update, R.id.supdate_class_name));
    }

    @Test
    public void teacherIsToldOnlyStudentsJoin() {
        // A teacher (type "2") gets a toast from the school row, and no screen starts.
        login("2001", "teacher01", "2");
        openService();
        service.findViewById(R.id.service_school_layout).performClick();
        assertEquals("只有学生才能加入班级哦", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void clearResourcesEmptiesHomeAndQuestionTables() throws Exception {
        // Seeds a stale file under the home dir's sound folder and a saved question table for
        // member 1001 and book 1.
        File home = new File(KutingshuoLibrary.getInstance().getHomeDir());
        File stale = new File(home, "sound/old.mp3");
        stale.getParentFile().mkdirs();
        new FileOutputStream(stale).close();
        BigQuestion.saveTable("1001", "1", Arrays.asList(new BigQuestion()), false);
        openService();
        service.findViewById(R.id.service_clean_resource_layout).performClick();
        assertEquals("是否删除所有习题资源", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
        // After ok, the latest dialog is the progress dialog; clearing is done when it is
        // dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestApp.waitFor(() -> !progress.isShowing());
        // The files are deleted but the sound directory itself is kept, and the question table
        // loads empty.
        assertFalse(stale.exists());
        assertTrue(new File(home, "sound").isDirectory());
        assertTrue(BigQuestion.loadTable("1001", "1").isEmpty());
    }

    @Test
    public void helpAndAboutPagesAndOfflineNotice() {
        openService();
        // Help loads web page 2, and about starts WebActivity with page 0 and its title as extras.
        service.findViewById(R.id.service_help_center_layout).performClick();
        HelpActivity help = open(HelpActivity.class);
        WebView web = (WebView) help.findViewById(R.id.web_webview);
        assertEquals(WebViewPage.getInstance().getWebUrl(2), shadowOf(web).getLastLoadedUrl());

        service.findViewById(R.id.service_about_layout).performClick();
        Intent about = nextStarted();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们", about.getStringExtra("title"));
        assertEquals(WebViewPage.getInstance().getWebUrl(0), about.getStringExtra("web_url"));

        // Offline, the about row shows the no-network dialog and starts nothing.
        goOffline();
        service.findViewById(R.id.service_about_layout).performClick();
        assertEquals("没有网络哦,\n快把网络打开吧!", dialogText());
        assertNull(nextStarted());
    }

    @Test
    public void shareEntrySharesAboutPageAndDebugPanelNeedsChannel() {
        openService();
        // The share entry opens WeiXinShareActivity, whose title-bar button sends a chooser. The
        // text of the wrapped intent ends with the about page URL.
        service.findViewById(R.id.qqlogin_tv).performClick();
        WeiXinShareActivity share = open(WeiXinShareActivity.class);
        share.findViewById(R.id.title_bar_right).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(WebViewPage.getInstance().getWebUrl(0)));

        // With channel "default" the debug entry starts nothing; with "kutingshuo" it opens
        // DebugPanelActivity.
        KutingshuoLibrary.getInstance().setAppKeyAndChannel("key", "default");
        service.findViewById(R.id.service_about_test).performClick();
        assertNull(nextStarted());
        KutingshuoLibrary.getInstance().setAppKeyAndChannel("key", "kutingshuo");
        service.findViewById(R.id.service_about_test).performClick();
        assertEquals(DebugPanelActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
