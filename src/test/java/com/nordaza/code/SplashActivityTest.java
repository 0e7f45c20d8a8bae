/*
 * Drives SplashActivity under Robolectric and checks which screen it opens next for each login
 * state. Each test first seeds the StubServer's store maps and the stored login through loggedIn,
 * then builds the splash. It reads the next started intent through the UserScreens helpers.
 * tearDown clears the start-activity hook that a splash registers through NetRequest before
 * stopping the server. One test finds the splash's init thread by inspecting stack traces and
 * interrupts it to reach the failure path.
 */
package com.nordaza.code;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonPrimitive;
import com.nordaza.code.activity.homework.ChooseHomeWorkBookActivity;
import com.nordaza.code.activity.user.ImproveUserInfoActivity;
import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.homework.R;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.nordaza.code.activity.user.UserScreens.assertNextStarted;
import static com.nordaza.code.activity.user.UserScreens.click;
import static com.nordaza.code.activity.user.UserScreens.nextStarted;
import static com.nordaza.code.activity.user.UserScreens.type;
import static com.nordaza.code.activity.user.UserScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * A new server per test; tests write book choices into its store before building a splash.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // startServer stops any earlier server and clears the Token singleton. It then points the
        // app at the new port and grants the storage, audio and phone-state permissions the splash
        // may ask for.
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        // staleLoginReopensLogin depends on the hook a splash sets here, so it is reset to null
        // after every test.
        NetRequest.setStartActivityInterface(null);
        TestApp.stopServer();
    }

    /** Stores the user as a login does. */
    private static void loggedIn(String id, String mobile, String nickname) {
        UserMsgModel user = new UserMsgModel();
        user.id = id;
        user.mobile = mobile;
        user.nickname = nickname;
        user.putUserMsg();
        Token.getInstance().userMsgModel = user;
    }

    @Test
    public void notLoggedInGoesToLogin() {
        // No stored user, so after create, start and resume the splash opens the login screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNextStarted(LoginActivity.class);
    }

    @Test
    public void chosenBooksOpenMainAndNoBookOpensChooser() {
        // student01 has chosen homework book 11 and study book 5 (task/curselect, book/bookmodify).
        server.store().map("homeworkchoice").put("1001", new JsonPrimitive("11"));
        server.store().map("bookchoice").put("1001", new JsonPrimitive("5"));
        loggedIn("1001", "13800000001", "小明");
        // The share link is the launching intent; with both choices present for 1001 the expected
        // next screen is the main CActivityGroup.
        Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse("sharekutingshuo://data?mainactivity=1"));
        Robolectric.buildActivity(SplashActivity.class, share).setup();
        assertNextStarted(CActivityGroup.class);

        // The store holds no homework choice for member 2001, so this splash opens the homework
        // book chooser instead.
        loggedIn("2001", "13800000002", "王老师");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNextStarted(ChooseHomeWorkBookActivity.class);
    }

    @Test
    public void failedInitIsShownAndClosesTheSplash() {
        // Only create and start run, so the thread snapshot below is taken before resume starts
        // the init thread.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create().start();
        SplashActivity splash = controller.get();
        // Splash threads still alive from earlier splashes are recorded so that they are excluded
        // from the search below.
        Set<Thread> earlier = initThreads(false);
        controller.resume();
        // This splash's init thread is stopped during its 2 s wait, a failure initApp reports.
        Set<Thread> init = new HashSet<Thread>();
        // Polls until a new splash thread is caught inside sleep; waitFor runs the main looper
        // between checks and gives up after 10 s.
        TestApp.waitFor(() -> {
            init.addAll(initThreads(true));
            init.removeAll(earlier);
            return !init.isEmpty();
        });
        // Interrupting the thread while it sleeps makes it throw InterruptedException, which this
        // test expects to surface as the failure toast.
        init.iterator().next().interrupt();
        waitForToast("initialization failure");
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The splash's init threads, or only those now in their wait. */
    private static Set<Thread> initThreads(boolean waiting) {
        // Takes threads whose class name is SplashActivity's name plus '$', that is, its nested or
        // anonymous classes. With waiting true, the top stack frame must also be a method whose
        // name starts with "sleep", which matches the sleeping frame of Thread.sleep.
        Set<Thread> threads = new HashSet<Thread>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = e.getValue();
            if (e.getKey().getClass().getName().startsWith(SplashActivity.class.getName() + "$")
                    && (!waiting || stack.length > 0 && stack[0].getMethodName().startsWith("sleep"))) {
                threads.add(e.getKey());
            }
        }
        return threads;
    }

    @Test
    public void missingNicknameGoesToImproveInfo() {
        // An empty nickname sends the user to ImproveUserInfoActivity, and the stored mobile
        // travels as the USER_PHONE_LOGIN extra.
        loggedIn("1001", "13800000001", "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(ImproveUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000001", next.getStringExtra("USER_PHONE_LOGIN"));
    }

    @Test
    public void staleLoginReopensLogin() {
        // The splash registers how a stale login (code 1020) opens the login screen.
        Robolectric.buildActivity(SplashActivity.class).create();
        // The test expects the save for member 9999 to go down the stale-login path that the
        // splash registered.
        loggedIn("9999", "", "");
        ImproveUserInfoActivity improve = Robolectric.buildActivity(ImproveUserInfoActivity.class).setup().get();
        type(improve, R.id.et_improve_nickname, "小刚");
        type(improve, R.id.et_improve_phone, "13912345678");
        click(improve, R.id.tv_improve_save);
        // That path starts LoginActivity with FLAG_ACTIVITY_NEW_TASK. It also clears the login in
        // Token and in the stored user, whose id reads back empty through the true-argument
        // constructor.
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(Token.getInstance().isUserLogin());
        assertEquals("", new UserMsgModel(true).getId());
    }
}
