/*
 * Tests StudyActivity, the study center, and PracticeUnitActivity against a StubServer, logged in
 * as seeded student01 with study book 5 chosen. The online test waits for the book name, the
 * static bannerLoaded flag and the server counts, then raises a count and pulls to refresh. It
 * opens a banner and builds BannerWebActivity from the resulting intent. The offline test seeds
 * cached preferences and checks the placeholder banner and fallbacks. formatCount is called
 * directly on an instance that was never set up.
 */
package com.nordaza.code.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.nordaza.code.TestApp;
import com.nordaza.code.activity.banner.BannerWebActivity;
import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.code.activity.practice.PracticeUnitActivity;
import com.nordaza.code.activity.study.PointReadUnitActivity;
import com.nordaza.code.activity.study.TextReadUnitActivity;
import com.nordaza.code.model.entity.BannerEntity;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The study center: banners, counts, the chosen book, its entries; and the practice unit list. */
@RunWith(RobolectricTestRunner.class)
public class StudyActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        TestApp.login("student01");
        // The bookchoice map is keyed by member id, and 1001 is student01's id.
        server.store().map("bookchoice").put("1001", new JsonPrimitive("5"));
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ViewPager banners(Activity activity) {
        // The cycle view's first child is the ViewPager that holds the banner pages.
        return (ViewPager) ((ViewGroup) activity.findViewById(R.id.study_banner_cycleview)).getChildAt(0);
    }

    private static String clickAndNext(Activity activity, int id) {
        // Returns the class name of the next activity this activity started, or null if the click
        // started none.
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void studyCenterShowsBannersCountsAndBookAndOpensItsEntries() {
        Activity activity = Robolectric.buildActivity(StudyActivity.class).setup().get();
        // The book name, banners and counts arrive in separate replies, so all three are awaited
        // together.
        TestApp.waitFor(() -> text(activity, R.id.study_center_book_name).equals("人教PEP 三年级上册 点读")
                && StudyActivity.bannerLoaded && text(activity, R.id.study_center_readbook_lis_count).equals("0.5万人阅"));
        assertEquals("1.2万人学", text(activity, R.id.study_center_book_count));
        assertEquals("2.3万人听", text(activity, R.id.study_center_listen_count));
        assertEquals("0.3万人练", text(activity, R.id.study_center_practice_count));
        assertEquals("0.1万人做", text(activity, R.id.study_center_homework_count));
        // The shown book count is also cached in count_book_sum, and the offline test reads it
        // back from there.
        assertEquals("1.2万", PreferencesUtil.getPreferences("count_book_sum", ""));
        // Opening the center also stores the class-join flag for member 1001, 0 for a member
        // without a class.
        TestApp.waitFor(() -> PreferencesUtil.getPreferences("1001is_join_class", -1) == 0);

        // more learners on the server: pulling to refresh shows them
        server.store().map("studycounts").put("1", new JsonPrimitive(23456));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.study_swiperefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        TestApp.waitFor(() -> text(activity, R.id.study_center_book_count).equals("2.3万人学") && !swipe.isRefreshing());

        ViewPager pager = banners(activity);
        // Online there are two banner pages. Clicking the first starts BannerWebActivity with a
        // BannerEntity extra whose location lies under the server's files/ base URL, as set by
        // TestApp.
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(BannerWebActivity.class.getName(), web.getComponent().getClassName());
        BannerEntity banner = (BannerEntity) web.getSerializableExtra("banner_share_info");
        assertEquals(server.baseUrl() + "files/banner/spring.html", banner.getLocation());
        Activity page = Robolectric.buildActivity(BannerWebActivity.class, web).setup().get();
        assertEquals("春季英语阅读打卡", text(page, R.id.title_bar_title));
        // The page loads the banner location with the member id, application id, type and activity
        // id appended as a query.
        assertEquals(banner.getLocation() + "?memberId=1001&applicationId=16384&type=1&activityId=1",
                shadowOf((WebView) page.findViewById(R.id.web_webview)).getLastLoadedUrl());

        // book 5 is a point-reading book with a listening book
        assertEquals(PointReadUnitActivity.class.getName(), clickAndNext(activity, R.id.study_center_book_ly));
        assertEquals(DetailActivity.class.getName(), clickAndNext(activity, R.id.study_center_listen_ly));
        assertEquals(PracticeUnitActivity.class.getName(), clickAndNext(activity, R.id.study_center_practice_ly));
    }

    @Test
    public void offlineStudyCenterShowsThePlaceholderBannerAndCachedCounts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        PreferencesUtil.putPreferences("count_book_sum", "1.2万");
        // Chosen book type "1" makes the book entry open TextReadUnitActivity while offline.
        PreferencesUtil.putPreferences("CHOOSE_BOOK_TYPE", "1");
        Activity activity = Robolectric.buildActivity(StudyActivity.class).setup().get();

        // Without a network no banners load, so a single placeholder page shows and clicking it
        // starts nothing.
        assertFalse(StudyActivity.bannerLoaded);
        ViewPager pager = banners(activity);
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The book count comes from the cached preference; the read count has no cache and shows
        // 0.
        assertEquals("1.2万人学", text(activity, R.id.study_center_book_count));
        assertEquals("0人阅", text(activity, R.id.study_center_readbook_lis_count));
        assertEquals("没有选择课本", text(activity, R.id.study_center_book_name));
        // what the main screen reaches through getInstance is this screen
        assertEquals("没有选择课本", text(StudyActivity.getInstance(), R.id.study_center_book_name));

        assertEquals(TextReadUnitActivity.class.getName(), clickAndNext(activity, R.id.study_center_book_ly));
        // Without a listening book the listen entry starts nothing and shows a toast.
        assertNull(clickAndNext(activity, R.id.study_center_listen_ly));
        assertEquals("当前没有早晚听课文资源", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formatCountShowsTenThousandsWithTheLastDigitCut() {
        // Counts become ten-thousands with one decimal, and the digits after it are cut, not
        // rounded. So 12999 gives 1.2 and 123456 gives 12.3. Null or empty gives 0.0, and any
        // count from 1 to 999 gives 0.1.
        StudyActivity activity = new StudyActivity();
        assertEquals("0.0万", activity.formatCount(null));
        assertEquals("0.0万", activity.formatCount(""));
        assertEquals("0.1万", activity.formatCount("7"));
        assertEquals("0.1万", activity.formatCount("999"));
        assertEquals("0.5万", activity.formatCount("5678"));
        assertEquals("1.2万", activity.formatCount("12999"));
        assertEquals("12.3万", activity.formatCount("123456"));
    }

    @Test
    public void practiceUnitListShowsThePracticeUnitsOfTheChosenBook() {
        // The practice list for book 5 holds two units, and the title bar shows the daily-practice
        // title.
        Activity activity = Robolectric.buildActivity(PracticeUnitActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.practice_unit_listview);
        TestApp.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Unit 1 Hello! 专项练习", list.getAdapter().getItem(0));
        assertEquals("每日一练", text(activity, R.id.title_bar_title));
    }
}
