/*
 * Drives the homework screens under Robolectric against a stub server: the task tab and unit list,
 * answering each question type on a paged activity, saving and restoring answers locally,
 * submitting for grading, and redoing wrong answers from the error book. Each test starts a fresh
 * server, clears the cached network and image-loading statics, then logs in. The next and previous
 * helpers click a button and then drain the main looper. page() picks the pager child whose left
 * edge matches the pager's scroll offset, so every list, input and draw-view helper acts on the
 * page actually on screen.
 */
package com.nordaza.code.activity.homework;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.nordaza.code.TestApp;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.activity.homework.widget.imgline.ImgLineWordDrawView;
import com.nordaza.code.activity.newhomework.NewHomeWorkActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.model.homework.LineEntity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.service.AudioController;
import com.nordaza.ktslib.R;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeWorkTest {
    /**
     * Stub backend for each test; its store's tables and maps are edited directly to seed data and
     * read back to check what the app sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        // Clears the cached static instances so this test starts without one left by an earlier
        // test.
        TestApp.setStatic(NetRequest.class, "mNetRequest", null);
        TestApp.setStatic(ImageLoading.class, "instance", null);
        TestApp.login("student01");
        TestApp.resetSingletons();
    }

    @After
    public void tearDown() {
        // Stops audio started through the static controller before the server goes down, since one
        // test starts playback and does not stop it.
        AudioController.stop();
        TestApp.stopServer();
    }

    @Test
    public void homeworkTabListsTasksOpensThemAndReloadsOnPull() {
        NewHomeWorkActivity tab = Robolectric.buildActivity(NewHomeWorkActivity.class).setup().get();
        ListView list = (ListView) tab.findViewById(R.id.homework_listview);
        // The list loads asynchronously, so the test polls until the adapter holds the single
        // seeded task before reading its row.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("课后作业", itemText(list, R.id.homework_item_name));
        assertEquals("未完成", itemText(list, R.id.homework_item_state));
        // No wrong submission is seeded yet, so the error-book entry stays hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.homework_error_book).getVisibility());

        tab.findViewById(R.id.title_bar_right).performClick();
        assertEquals(StudyActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(HomeWorkActivity.class.getName(), open.getComponent().getClassName());
        // The task id travels as a string extra, "1" for the seeded task.
        assertEquals("1", open.getStringExtra(AppConstants.HOMEWORK_TASK_ID_KEY));

        // submitted meanwhile: pulling the list down shows it done
        server.store().table("submissions").add(submission("104", false));
        // The refresh listener is taken from the SwipeRefreshLayout by reflection and called
        // directly, which runs the reload without simulating a drag gesture.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.findViewById(R.id.homework_swiperefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Polls until the row's state label changes, after the seeded submission for small
        // question 104.
        TestApp.waitFor(() -> "已完成".equals(itemText(list, R.id.homework_item_state)));
    }

    @Test
    public void unitListShowsTheHomeworkOfTheChosenBook() {
        // Maps the logged-in student's member id, 1001, to book 11 in the choice map, so the unit
        // list shows that book's homework.
        server.store().map("homeworkchoice").put("1001", new JsonPrimitive("11"));
        HomeWorkListAcitvity screen = Robolectric.buildActivity(HomeWorkListAcitvity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.homework_listview);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Unit 1 课后作业", itemText(list, R.id.homework_item_name));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("1", shadowOf(screen).getNextStartedActivity().getStringExtra(AppConstants.HOMEWORK_TASK_ID_KEY));
    }

    @Test
    public void answeringStoresWhatTheViewsWriteAndPlaysTheAudio() {
        // The controller is kept so the activity can be destroyed and opened again later in the
        // test.
        ActivityController<HomeWorkActivity> controller = Robolectric.buildActivity(HomeWorkActivity.class, task("1"));
        HomeWorkActivity a = open(controller);
        assertEquals("I. 听录音，选择正确的答案。", text(a, R.id.q_head_title));
        // The header counts pages across the whole task: page 1 of 8.
        assertEquals("1/8", text(a, R.id.q_head_num));
        // Tapping option B selects it; tapping the same option again clears it, and a cleared
        // answer reads back as the empty string.
        tap(list(a), 1);
        assertEquals("B", a.getSubQuestion(0, 0).getUseranswer());
        tap(list(a), 1);
        assertEquals("", a.getSubQuestion(0, 0).getUseranswer());
        tap(list(a), 0);
        // The submit label counts answered pages: after option A is picked, 1 of 8.
        assertEquals("提交 1/8", text(a, R.id.homework_submit));
        ((ViewPager) a.findViewById(R.id.homework_sub_group_smallquestion)).setCurrentItem(1, false);
        // Draining the looper after the page change lets the header update before it is read.
        idle();
        assertEquals("2/8", text(a, R.id.q_head_num));

        // Each next click moves to the following big question, not the following page: big
        // question 0 spans pages 1 and 2, so two clicks from page 2 reach big question 2 on page
        // 4.
        next(a, 2);
        assertEquals("4/8", text(a, R.id.q_head_num));
        String audio = HomeWorkActivity.getLocalFilePath("homework/sentence.wav");
        // The audio is fetched to a local path in the background; the test waits for the file
        // before giving it a shadow duration.
        TestApp.waitFor(() -> new File(audio).isFile());
        // Registers a 2000 ms duration for this path so the shadow MediaPlayer can open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(2000, 0));
        a.findViewById(R.id.q_bottom_play_bt_layout).performClick();
        assertEquals(1, AudioController.getState());
        // Advancing the clock 500 ms lets the player's callbacks run, after which the duration has
        // been stored in the static field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2000, HomeWorkActivity.audioDuration);
        assertEquals(View.VISIBLE, a.findViewById(R.id.q_bottom_play_progress).getVisibility());

        // one blank filled: the parts are joined with ",,", the empty one kept
        input(list(a), 0, "cat");
        // getSubQuestion(2, 0) is the first small question of big question 2, the page shown as
        // 4/8.
        assertEquals("cat,,", a.getSubQuestion(2, 0).getUseranswer());
        assertEquals(1, a.getSubQuestion(2, 0).getIsdo());
        next(a, 1);
        // Moving to the next big question stops the playback started on this page.
        assertTrue(AudioController.getState() != 1);
        next(a, 3);
        // Big question 6, the last page, is a type the screen does not handle and says so in its
        // title.
        assertTrue(text(a, R.id.q_sub_title).startsWith("当前题型暂不支持"));

        // left and opened again: the work comes back from the local tables, both blanks
        controller.pause().stop().destroy();
        // Reopening reads the saved answers: the first question holds "A", from the last tap on
        // option 0.
        HomeWorkActivity again = open(Robolectric.buildActivity(HomeWorkActivity.class, task("1")));
        assertEquals("A", again.getSubQuestion(0, 0).getUseranswer());
        next(again, 2);
        // Two blank rows come back although only one was filled, because the ",,"-joined answer
        // keeps the empty part.
        assertEquals(2, list(again).getAdapter().getItemCount());
        assertEquals("cat", ((EditText) list(again).getChildAt(0).findViewById(R.id.homework_completion_item_input)).getText().toString());
    }

    @Test
    public void pagesShowTheirQuestionTextAndKeepEachTypedAnswer() {
        // The seeded homework is edited in the store before the activity loads it, so the changed
        // text reaches the screen.
        JsonArray questions = server.store().table("homework").get(0).getAsJsonArray("questions");
        // Three underscore runs mark blanks; the title later reads only "Make a sentence:" with
        // the blanks taken out.
        small(questions, 4).getAsJsonObject("question").addProperty("content", "Make a sentence: ________ ________ ________");
        small(questions, 6).addProperty("question", "Good morning!");
        ActivityController<HomeWorkActivity> controller = Robolectric.buildActivity(HomeWorkActivity.class, task("1"));
        HomeWorkActivity a = open(controller);
        next(a, 2);
        assertEquals("4/8", text(a, R.id.q_head_num));
        // The text mixes '$' and a backslash, both special in Java regex replacement strings; the
        // title must show them literally.
        input(list(a), 0, "$5 C:\\");
        assertTrue(text(page(a), R.id.q_sub_title).contains("$5 C:\\"));
        // Big question 3 has two boxes; only the first is filled.
        next(a, 1);
        ((EditText) page(a).findViewById(R.id.answer_completion5_input_editview)).setText("My");
        next(a, 1);
        assertEquals("Make a sentence:", text(page(a), R.id.q_sub_title).trim());
        next(a, 2);
        // For the unsupported type, the title is the notice and the question text joined by a
        // newline.
        assertEquals("当前题型暂不支持\nGood morning!", text(page(a), R.id.q_sub_title));

        // opened again: the box left empty is still there to fill
        controller.pause().stop().destroy();
        HomeWorkActivity again = open(Robolectric.buildActivity(HomeWorkActivity.class, task("1")));
        next(again, 3);
        // "My,," is two parts, "My" and an empty one, so the second box is still shown for
        // filling.
        assertEquals("My,,", again.getSubQuestion(3, 0).getUseranswer());
        assertEquals(View.VISIBLE, page(again).findViewById(R.id.answer_completion5_input_editview1).getVisibility());
    }

    /**
     * Returns the first small question of big question index big in the seeded JSON.
     */
    private static JsonObject small(JsonArray questions, int big) {
        return questions.get(big).getAsJsonObject().getAsJsonArray("smallQuestions").get(0).getAsJsonObject();
    }

    @Test
    public void submittingGradesEachAnswerAndShowsRightAndWrong() {
        HomeWorkActivity a = open(Robolectric.buildActivity(HomeWorkActivity.class, task("1")));
        // The steps below answer every page: option A on page 1, option B on page 2, option A on
        // page 3, "cat" and "cow" on page 4.
        tap(list(a), 0);
        ((ViewPager) a.findViewById(R.id.homework_sub_group_smallquestion)).setCurrentItem(1, false);
        // Moves the inner pager to the second small question of big question 0, which the next
        // button would skip.
        idle();
        tap(list(a), 1);
        next(a, 1);
        tap(list(a), 0);
        next(a, 1);
        input(list(a), 0, "cat");
        input(list(a), 1, "cow");
        next(a, 1);
        ((EditText) page(a).findViewById(R.id.answer_completion5_input_editview)).setText("Name");
        ((EditText) page(a).findViewById(R.id.answer_completion5_input_editview1)).setText("is");
        next(a, 1);
        // Tapping word items 1, 2, 0 builds the ordered answer in tap order, joined with ",,".
        tap(list(a), 1);
        tap(list(a), 2);
        tap(list(a), 0);
        assertEquals("I,,like,,apples", a.getSubQuestion(4, 0).getUseranswer());
        next(a, 1);
        // Three links are made, left 0 to right 2, left 1 to right 0, and left 2 to right 1;
        // istrue "1" marks the match as correct.
        link(a, 0, 2);
        link(a, 1, 0);
        link(a, 2, 1);
        assertEquals("1", a.getSubQuestion(5, 0).getIstrue());
        next(a, 1);
        a.findViewById(R.id.homework_submit).performClick();
        // Submission is asynchronous; read-only mode marks that the server answered.
        TestApp.waitFor(() -> a.isReadOnly());

        List<String> graded = new ArrayList<>();
        for (JsonObject row : server.store().table("submissions")) {
            assertEquals("1001", row.get("memberId").getAsString());
            graded.add(row.get("smallId").getAsString() + ":" + row.get("right").getAsBoolean());
        }
        // 108 (read aloud) has no key; "Name" is not "name"
        assertEquals("[101:true, 102:true, 103:true, 104:false, 105:false, 106:true, 107:true]", graded.toString());
        // Once read-only, the submit button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.homework_submit).getVisibility());

        // Three steps back from big question 6 is big question 3, the two-box page.
        prev(a, 3);
        assertEquals(View.VISIBLE, page(a).findViewById(R.id.answer_completion5_input_testview).getVisibility());
        // The first box shows the key "name" beside the typed "Name"; the second box's key view
        // stays hidden.
        assertEquals("name", text(page(a), R.id.answer_completion5_input_testview));
        assertEquals(View.GONE, page(a).findViewById(R.id.answer_completion5_input_testview1).getVisibility());
        prev(a, 1);
        // On page 4 the second row's tip shows the key "dog" for the answer "cow".
        assertEquals("dog", text(list(a).getChildAt(1), R.id.homework_completion_item_tip));
        next(a, 3);
        List<LineEntity> lines = drawView(a).getXyList();
        // The three links give six entries in the draw view's list, all green after grading.
        assertEquals(6, lines.size());
        for (LineEntity line : lines) {
            assertEquals(a.getResources().getColor(R.color.green), line.getLineColor());
        }
    }

    @Test
    public void redoingTheErrorBookTakesARightAnswerOut() {
        // A wrong submission for small question 104 puts one item in the error book.
        server.store().table("submissions").add(submission("104", false));
        ActivityController<NewHomeWorkActivity> tabController = Robolectric.buildActivity(NewHomeWorkActivity.class).setup();
        NewHomeWorkActivity tab = tabController.get();
        View errorBook = tab.findViewById(R.id.homework_error_book);
        TestApp.waitFor(() -> errorBook.getVisibility() == View.VISIBLE);
        // The label counts the wrong items: one here.
        assertEquals("错题本（1道错题）", ((TextView) errorBook).getText().toString());
        errorBook.performClick();

        // Opens the activity with the intent the error-book click started, so it carries only the
        // wrong question.
        HomeWorkActivity a = open(Robolectric.buildActivity(HomeWorkActivity.class, shadowOf(tab).getNextStartedActivity()));
        assertEquals("1/1", text(a, R.id.q_head_num));
        input(list(a), 0, "cat");
        input(list(a), 1, "dog");
        a.findViewById(R.id.homework_submit).performClick();
        TestApp.waitFor(() -> a.isReadOnly());
        // Index 1 is the row just sent, after the seeded row at index 0.
        JsonObject last = server.store().table("submissions").get(1);
        assertEquals("1/104", last.get("taskId").getAsString() + "/" + last.get("smallId").getAsString());
        // The new row is flagged both as a redo and as right.
        assertTrue(last.get("redo").getAsBoolean() && last.get("right").getAsBoolean());

        // Pausing and resuming the tab reloads it, and with the item answered right the error book
        // hides.
        tabController.pause().resume();
        TestApp.waitFor(() -> errorBook.getVisibility() == View.GONE);
    }

    @Test
    public void matchingLinksAndUnlinksWithThePickStates() {
        HomeWorkActivity a = open(Robolectric.buildActivity(HomeWorkActivity.class, task("1")));
        // Five big-question steps from the start reach big question 5, the matching page.
        next(a, 5);
        link(a, 0, 2);
        assertEquals(1, drawView(a).getXyList().size());
        assertEquals(a.getResources().getColor(R.color.light_blue), drawView(a).getXyList().get(0).getLineColor());
        // Linking left item 0 to right item 2 fills key Z1 with "C"; the other keys stay empty and
        // istrue stays "0".
        assertEquals("{\"Z1\":\"C\",\"Z2\":\"\",\"Z3\":\"\"}", a.getSubQuestion(5, 0).getUseranswer());
        assertEquals(1, a.getSubQuestion(5, 0).getIsdo());
        assertEquals("0", a.getSubQuestion(5, 0).getIstrue());

        // a picked item tapped again is put down: no line to the next son
        tap(matchList(a), 3, R.id.img_line_word_item_parent_layout);
        // Position 3 is left item 1: the second tap puts it down, so tapping right item 0 at
        // position 2 draws nothing.
        tap(matchList(a), 3, R.id.img_line_word_item_parent_layout);
        tap(matchList(a), 2, R.id.img_line_word_item_parent_layout);
        assertEquals(1, drawView(a).getXyList().size());

        // both ends of a line picked again: the line and the answer go
        link(a, 0, 2);
        // Linking the same two ends again removes the line, empties every key and sets isdo back
        // to 0.
        assertEquals(0, drawView(a).getXyList().size());
        assertEquals("{\"Z1\":\"\",\"Z2\":\"\",\"Z3\":\"\"}", a.getSubQuestion(5, 0).getUseranswer());
        assertEquals(0, a.getSubQuestion(5, 0).getIsdo());
    }

    private static Intent task(String id) {
        // Intent that opens HomeWorkActivity on one task by id.
        return new Intent().putExtra(AppConstants.HOMEWORK_TASK_ID_KEY, id);
    }

    private static JsonObject submission(String smallId, boolean right) {
        // A stored submission row for member 1001 on task 1, question 13; the fixed answer and
        // time only fill the row's fields.
        JsonObject row = new JsonObject();
        row.addProperty("memberId", "1001");
        row.addProperty("taskId", "1");
        row.addProperty("questionId", "13");
        row.addProperty("smallId", smallId);
        row.addProperty("answer", "cat,,cow");
        row.addProperty("right", right);
        row.addProperty("time", 1L);
        row.addProperty("redo", false);
        return row;
    }

    private static HomeWorkActivity open(ActivityController<HomeWorkActivity> controller) {
        // setup() runs create, start and resume; the header view only exists once the question
        // layout is built, so the helper polls for it and then drains the looper.
        HomeWorkActivity a = controller.setup().get();
        TestApp.waitFor(() -> a.findViewById(R.id.q_head_num) != null);
        idle();
        return a;
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void next(HomeWorkActivity a, int times) {
        for (int i = 0; i < times; i++) {
            a.findViewById(R.id.homework_next).performClick();
            idle();
        }
    }

    private static void prev(HomeWorkActivity a, int times) {
        for (int i = 0; i < times; i++) {
            a.findViewById(R.id.homework_prev).performClick();
            idle();
        }
    }

    /** The sub-question page on screen. */
    private static View page(HomeWorkActivity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.homework_sub_group_smallquestion);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's horizontal
            // scroll.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test when no child lines up with the scroll position, for example if the pager
        // has not laid out.
        throw new AssertionError("no page on screen");
    }

    private static RecyclerView list(HomeWorkActivity a) {
        return (RecyclerView) page(a).findViewById(R.id.q_sub_xrecycler_list);
    }

    private static RecyclerView matchList(HomeWorkActivity a) {
        return (RecyclerView) page(a).findViewById(R.id.img_line_word_recyclerview);
    }

    private static ImgLineWordDrawView drawView(HomeWorkActivity a) {
        return (ImgLineWordDrawView) page(a).findViewById(R.id.img_line_work_drawview);
    }

    private static void tap(RecyclerView list, int position) {
        // position is a child index among the rows attached to the list, not an adapter position.
        list.getChildAt(position).performClick();
        idle();
    }

    private static void tap(RecyclerView list, int position, int id) {
        list.getChildAt(position).findViewById(id).performClick();
        idle();
    }

    /** Left item i to right item j (under the title row: left i at 2i+1, right j at 2j+2). */
    private static void link(HomeWorkActivity a, int parent, int son) {
        // link(1, 0) taps children 3 and 2: the title row sits at 0 and left and right items
        // alternate after it.
        tap(matchList(a), 2 * parent + 1, R.id.img_line_word_item_parent_layout);
        tap(matchList(a), 2 * son + 2, R.id.img_line_word_item_parent_layout);
    }

    private static void input(RecyclerView list, int row, String text) {
        ((EditText) list.getChildAt(row).findViewById(R.id.homework_completion_item_input)).setText(text);
        // Drains the looper so text watchers writing the answer have run before the test reads it.
        idle();
    }

    private static String text(HomeWorkActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String itemText(ListView list, int id) {
        // Builds a fresh view for adapter position 0 rather than reading the attached child, so
        // the text follows the adapter's current data.
        return text(list.getAdapter().getView(0, null, list), id);
    }
}
