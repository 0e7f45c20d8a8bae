/*
 * Checks the two book choosers and the splash's routing against the server store, with a seeded
 * login before each test. pick builds a chooser, waits until its list holds exactly the expected
 * number of rows, clicks one row and waits for the chooser to finish. next then reads which class
 * the finished activity started. Assertions compare the server store's choice maps and the local
 * models afterwards.
 */
package com.nordaza.code;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonPrimitive;
import com.nordaza.code.activity.homework.ChooseHomeWorkBookActivity;
import com.nordaza.code.activity.study.ChooseBookActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the homework book and the study book, and where the splash goes with a chosen book. */
@RunWith(RobolectricTestRunner.class)
public class BookChoiceTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        // Every test runs logged in as the seeded account student01 against a freshly started
        // server.
        TestApp.login("student01");
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /** Starts the chooser, waits for its list and picks the row; the chooser then closes. */
    private Activity pick(Class<? extends Activity> chooser, Intent intent, int rows, int row) {
        // setup runs the chooser through create, start and resume before its list is looked up.
        final Activity activity = Robolectric.buildActivity(chooser, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.choose_book_list);
        // Waits for the exact count, so a list that loads more or fewer rows fails by timeout
        // instead of being clicked early.
        TestApp.waitFor(() -> list.getAdapter().getCount() == rows);
        list.performItemClick(null, row, row);
        TestApp.waitFor(activity::isFinishing);
        return activity;
    }

    private static String next(Activity activity) {
        // Throws if nothing was started, so every caller expects a hand-over to have happened.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static int leftButton(Activity activity) {
        return activity.findViewById(R.id.title_bar_left).getVisibility();
    }

    private Intent homeworkChooser() {
        // the splash sets the chooser's navigator, as when the app starts
        Robolectric.buildActivity(SplashActivity.class).create();
        // The chooser runs with its left button hidden, as the first test asserts.
        return new Intent(Intent.ACTION_MAIN).putExtra("CHOOSE_HOMEWORKBOOK", true)
                .putExtra(AppConstants.SHOW_LEFT_BUTTON_KEY, false);
    }

    /** The splash of a logged-in user, started and followed until it hands over. */
    private static Activity splash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only a finished splash is returned, so next can read where it handed over.
        TestApp.waitFor(splash::isFinishing);
        return splash;
    }

    @Test
    public void homeworkBookIsChosenAndStudyBookChooserOpens() {
        Activity chooser = pick(ChooseHomeWorkBookActivity.class, homeworkChooser(), 3, 0);
        assertEquals(View.GONE, leftButton(chooser));
        assertEquals(ChooseBookActivity.class.getName(), next(chooser));
        // Row 0 of 3 must leave choice 11 in the server's homeworkchoice map under 1001, and app
        // id 16384 in HomeWorkBookModel.
        assertEquals("11", server.store().map("homeworkchoice").get("1001").getAsString());
        assertEquals("16384", HomeWorkBookModel.getAppId());
    }

    @Test
    public void homeworkBookChoiceGoesToMainWhenAStudyBookIsBound() {
        // With a study book already stored locally, picking row 2 must skip the study book chooser
        // and open the main group.
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK1001", "5");
        assertEquals(CActivityGroup.class.getName(), next(pick(ChooseHomeWorkBookActivity.class, homeworkChooser(), 3, 2)));
        assertEquals("8192", HomeWorkBookModel.getAppId());
    }

    @Test
    public void studyBookIsChosenWithItsUnitsAndSurvivesForTheSplash() {
        HomeWorkBookModel homework = new HomeWorkBookModel();
        homework.id = "11";
        homework.appId = "16384";
        // Seeds the homework choice both locally and on the server before the study chooser opens.
        HomeWorkBookModel.saveChooseBookMsg(homework);
        server.store().map("homeworkchoice").put("1001", new JsonPrimitive("11"));
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("CHOOSE_HOMEWORKBOOK", true)
                .putExtra(AppConstants.SHOW_LEFT_BUTTON_KEY, true);
        Activity chooser = pick(ChooseBookActivity.class, intent, 2, 0);
        assertEquals(View.VISIBLE, leftButton(chooser));
        assertEquals(CActivityGroup.class.getName(), next(chooser));
        assertEquals("5", server.store().map("bookchoice").get("1001").getAsString());
        assertEquals(5, NetBookModel.getBookId());
        assertEquals("0", NetBookModel.getChooseBook().getHas_buy());
        // Units arrive asynchronously, so the test waits for both before reading them.
        TestApp.waitFor(() -> NetUnitModel.getUnits("5").size() == 2);
        List<NetUnitModel> units = NetUnitModel.getUnits("5");
        assertEquals("1", units.get(0).getIs_free());
        assertEquals("0", units.get(1).getIs_free());

        // on a new device the splash gets both choices back from the server
        PreferencesUtil.removePreferences("USER_CHOOSE_BOOK1001");
        assertEquals(CActivityGroup.class.getName(), next(splash()));
        assertEquals(5, NetBookModel.getBookId());
    }

    @Test
    public void splashOpensMainOnlyForABookIdAboveOne() {
        // Book id 1 sends the splash to the homework chooser, while 2 opens the main group.
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK1001", "1");
        assertEquals(ChooseHomeWorkBookActivity.class.getName(), next(splash()));
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK1001", "2");
        assertEquals(CActivityGroup.class.getName(), next(splash()));
    }
}
