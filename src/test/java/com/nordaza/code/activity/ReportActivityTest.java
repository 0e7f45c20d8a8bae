/*
 * Tests ReportActivity's report list against a StubServer that builds reports from rows in its
 * "submissions" table, or in one test from a custom route. setUp seeds homework task 2 so its name
 * can appear in a report. answered adds graded rows, and open stores the login and builds the
 * activity. reports and waitForReports read the list's wrapped adapter once the list is visible.
 * The tests cover grouping by day, the empty-state message per user type, pull-to-refresh, an
 * empty first reply and offline use.
 */
package com.nordaza.code.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordaza.code.TestApp;
import com.nordaza.code.model.ReportList;
import com.nordaza.code.widget.XListView;
import com.nordaza.homework.R;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static com.nordaza.code.activity.ServiceActivityTest.dialogText;
import static com.nordaza.code.activity.ServiceActivityTest.login;
import static com.nordaza.code.activity.ServiceActivityTest.text;
import static org.junit.Assert.assertEquals;

/** The report tab: reports the stand-in computes from the graded answers it stored. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    /**
     * Milliseconds in a day, used to place answers on the previous day.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private StubServer server;
    private ReportActivity report;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        JsonObject task = new JsonObject();
        task.addProperty("id", "2");
        task.addProperty("name", "单元测试");
        server.store().table("homework").add(task);
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /** A graded answer as task/taskupload stores it. */
    private void answered(String memberId, String taskId, String smallId, boolean right, long time, boolean redo) {
        JsonObject row = new JsonObject();
        row.addProperty("memberId", memberId);
        row.addProperty("taskId", taskId);
        row.addProperty("questionId", "11");
        row.addProperty("smallId", smallId);
        row.addProperty("answer", "A");
        row.addProperty("right", right);
        row.addProperty("time", time);
        row.addProperty("redo", redo);
        server.store().table("submissions").add(row);
    }

    private void open(String id, String name, String type) {
        login(id, name, type);
        report = Robolectric.buildActivity(ReportActivity.class).setup().get();
    }

    private ListAdapter reports() {
        XListView list = (XListView) report.findViewById(R.id.report_listview);
        // XListView's adapter is a HeaderViewListAdapter, so the report items come from the
        // wrapped adapter. It is null until a reply first sets one.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private void waitForReports(int count) {
        // Visibility is checked too, because the list can already hold items while the empty
        // layout is still showing.
        TestApp.waitFor(() -> reports() != null && reports().getCount() == count
                && report.findViewById(R.id.report_listview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void reportsOfEachDayAreListedTogether() {
        long now = System.currentTimeMillis();
        // Member 1001 answers task 1 yesterday with 101 right and 102 wrong, then today redoes 102
        // right and answers task 2's 201 right. Member 1002's answer must not count. The expected
        // result is two reports: task 2 first at 100, then task 1 at 1 of 2 right, 50 points. So
        // the redo does not raise task 1's score.
        answered("1001", "1", "101", true, now - DAY, false);
        answered("1001", "1", "102", false, now - DAY, false);
        answered("1001", "1", "102", true, now, true);
        answered("1001", "2", "201", true, now, false);
        answered("1002", "2", "201", false, now, false);
        open("1001", "student01", "1");
        waitForReports(2);
        ReportList newest = (ReportList) reports().getItem(0);
        assertEquals("单元测试", newest.name);
        assertEquals(100, newest.score);
        View row = reports().getView(1, null, null);
        assertEquals("课后作业", ((TextView) row.findViewById(R.id.report_item_name)).getText().toString());
        assertEquals("答对 1/2 题", ((TextView) row.findViewById(R.id.report_item_right)).getText().toString());
        assertEquals("50分", ((TextView) row.findViewById(R.id.report_item_score)).getText().toString());
    }

    @Test
    public void withoutReportsStudentAndTeacherSeeTheirMessage() {
        open("1001", "student01", "1");
        // No reply changes anything the test can poll, so settle runs the looper for 500 ms
        // instead.
        TestApp.settle(500);
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_noscore_layout).getVisibility());
        assertEquals("提交作业才有报告哦", text(report, R.id.report_noscore_msg_tv));
        // The teacher's message is expected as soon as setup returns, without waiting on the
        // server.
        open("2001", "teacher01", "2");
        assertEquals("教师用户暂时没有听说报告哦", text(report, R.id.report_noscore_msg_tv));
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        answered("1001", "1", "101", true, System.currentTimeMillis(), false);
        open("1001", "student01", "1");
        waitForReports(1);
        answered("1001", "2", "201", true, System.currentTimeMillis(), false);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) report.findViewById(R.id.report_swiperefersh);
        // mListener is private in SwipeRefreshLayout, so the refresh listener is fetched by
        // reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The answer added after the first load must appear, and the spinner must stop, after the
        // refresh.
        waitForReports(2);
        TestApp.waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void reportsShowAfterAnEmptyFirstReplyAndOnAScreenOpenedAgain() {
        // the first reply has a day without reports, the next one a report
        JsonArray empty = new JsonArray();
        // A reply is an array of day objects, each with a "list" of reports. The first reply has
        // one day with an empty list; the copy adds one named report to it.
        empty.add(new JsonObject());
        empty.get(0).getAsJsonObject().add("list", new JsonArray());
        JsonArray one = empty.deepCopy();
        JsonObject task = new JsonObject();
        task.addProperty("name", "课后作业");
        one.get(0).getAsJsonObject().getAsJsonArray("list").add(task);
        AtomicInteger calls = new AtomicInteger();
        // The route counts calls: the first call gets the empty day, every later call gets the one
        // report.
        server.route("book/getreport", req -> calls.getAndIncrement() == 0 ? empty : one);
        open("1001", "student01", "1");
        // Wait for the first request, let its empty reply be handled, and then send
        // ACTION_CHANGE_PAGE_REPORT. The test expects that broadcast to reload and show the
        // report.
        TestApp.waitFor(() -> calls.get() == 1);
        TestApp.settle(300);
        report.sendBroadcast(new Intent(ReportActivity.ACTION_CHANGE_PAGE_REPORT));
        waitForReports(1);

        // left and opened again for the same book
        open("1001", "student01", "1");
        waitForReports(1);
    }

    @Test
    public void offlineShowsTheNoNetworkTip() {
        // With no active network the screen shows the no-network dialog and keeps the empty layout
        // visible.
        ServiceActivityTest.goOffline();
        open("1001", "student01", "1");
        assertEquals("没有网络哦,\n请打开网络吧!", dialogText());
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_noscore_layout).getVisibility());
    }
}
