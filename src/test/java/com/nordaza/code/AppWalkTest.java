/*
 * Walks the launch flow end to end: the splash, a login with a seeded account, choosing a homework
 * book and then a study book, the main tab group, and finally the study screen. follow takes each
 * started intent from the application's queue, checks that it names the expected activity and
 * builds that activity itself, since Robolectric does not start activities on its own.
 */
package com.nordaza.code;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.activity.homework.ChooseHomeWorkBookActivity;
import com.nordaza.code.activity.newhomework.NewHomeWorkActivity;
import com.nordaza.code.activity.study.ChooseBookActivity;
import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.homework.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The app as a new user walks it, from the launcher to the study center. */
@RunWith(RobolectricTestRunner.class)
public class AppWalkTest {

    @After
    public void tearDown() {
        // Runs after every test, so the server is stopped even when an assertion fails.
        TestApp.stopServer();
    }

    /** Waits for the next activity the app starts, checks it and starts it as Android would. */
    private static <T extends Activity> T follow(Class<T> expected) {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Peeking leaves the intent queued, so the next line still receives it.
        TestApp.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void pickFirstBook(Activity chooser) {
        final ListView list = (ListView) chooser.findViewById(R.id.choose_book_list);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Clicks the first row by position alone; the view argument is null.
        list.performItemClick(null, 0, 0);
    }

    @Test
    public void newUserReachesTheStudyCenter() {
        TestApp.startServer();
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();

        LoginActivity login = follow(LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_login_id_edit)).setText("student01");
        ((EditText) login.findViewById(R.id.user_login_pass_edit)).setText("123456");
        // The next follow checks the login result by expecting the homework book chooser.
        login.findViewById(R.id.user_login_bt).performClick();

        pickFirstBook(follow(ChooseHomeWorkBookActivity.class));
        pickFirstBook(follow(ChooseBookActivity.class));

        ActivityGroup main = follow(CActivityGroup.class);
        // Each tab is selected by tag and must then have an activity in the group's
        // LocalActivityManager.
        for (String tab : new String[] {"NewHomeWorkActivity", "ReportActivity", "ServiceActivity"}) {
            ((android.widget.TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag(tab);
            assertNotNull(tab, main.getLocalActivityManager().getActivity(tab));
        }
        ((android.widget.TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("NewHomeWorkActivity");
        // This is the homework tab again, whose title bar right button should start StudyActivity.
        NewHomeWorkActivity homework = (NewHomeWorkActivity) main.getLocalActivityManager().getActivity("NewHomeWorkActivity");
        homework.findViewById(R.id.title_bar_right).performClick();
        follow(StudyActivity.class);
    }
}
