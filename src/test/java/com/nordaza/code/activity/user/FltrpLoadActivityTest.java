/*
 * Drives FltrpLoadActivity through Robolectric against a StubServer that setUp starts and tearDown
 * stops, typing an account and password and clicking login through the UserScreens helpers. The
 * student case first checks the refusal toast for a bad password. It then checks the intent to
 * ImproveUserInfoActivity, the stored USER_FLTRPLPAD value and that the Token user id matches the
 * server's record for the account. Another case reroutes the login endpoint to an HTML page and
 * expects the same refusal with the screen left open. The teacher case follows the started intent
 * into TeacherLoginWebActivity and checks the URL its WebView loads.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.webkit.WebView;

import com.nordaza.code.TestApp;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.homework.R;
import com.nordaza.server.Reply;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.nordaza.code.activity.user.UserScreens.click;
import static com.nordaza.code.activity.user.UserScreens.nextStarted;
import static com.nordaza.code.activity.user.UserScreens.type;
import static com.nordaza.code.activity.user.UserScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FltrpLoadActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /**
     * Fills both fields and clicks login on the given screen, returning it so a test can build and
     * log in in one expression; it does not wait, so callers follow it with waitForToast or
     * nextStarted.
     */
    private FltrpLoadActivity loginWith(FltrpLoadActivity screen, String account, String password) {
        type(screen, R.id.et_fltrp_userid, account);
        type(screen, R.id.et_fltrp_userpwd, password);
        click(screen, R.id.tv_fltrpload);
        return screen;
    }

    @Test
    public void studentLoginIsStoredAsPadUser() {
        FltrpLoadActivity screen = Robolectric.buildActivity(FltrpLoadActivity.class).setup().get();
        // The wrong password comes first on the same screen, so the later success also proves the
        // form can still log in after a refused attempt.
        loginWith(screen, "wy_student01", "wrong123");
        waitForToast("帐号或密码错啦");
        loginWith(screen, "wy_student01", "fltrp123");
        Intent next = nextStarted();
        assertEquals(ImproveUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wy_student01", next.getStringExtra("USER_ID_LOGIN"));
        assertEquals(2, (int) PreferencesUtil.getPreferences("USER_FLTRPLPAD", 0));
        assertEquals(server.store().userByAccount("wy_student01").id, Token.getInstance().userMsgModel.getId());
    }

    @Test
    public void studentLoginAnsweredWithAPageIsRefused() {
        // The login route now answers with a page instead of its usual reply, and the screen must
        // answer with the same refusal toast and stay open.
        server.route("other/fltrp-login", req -> new Reply.Page("<html><body>维护中</body></html>"));
        FltrpLoadActivity screen = loginWith(Robolectric.buildActivity(FltrpLoadActivity.class).setup().get(), "wy_student01", "fltrp123");
        waitForToast("帐号或密码错啦");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void teacherLoginOpensTeacherWebScreen() {
        // With USER_LOGIN set to 2 before logging in, the same form leads to the teacher web
        // screen instead of the student flow.
        PreferencesUtil.putPreferences("USER_LOGIN", 2);
        loginWith(Robolectric.buildActivity(FltrpLoadActivity.class).setup().get(), "wy_teacher01", "fltrp123");
        Intent next = nextStarted();
        assertEquals(TeacherLoginWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wy_teacher01", next.getStringExtra("USER_NAME_LOGIN"));
        assertEquals("fltrp123", next.getStringExtra("USER_PASS_LOGIN"));
        assertEquals("wy_teacher01", next.getStringExtra("OPEN_ID"));

        // The started intent is fed into a real TeacherLoginWebActivity, whose WebView must load
        // the server base URL plus site/mimproveinfo with the three extras as query parameters.
        TeacherLoginWebActivity web = Robolectric.buildActivity(TeacherLoginWebActivity.class, next).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.web_webview);
        assertEquals(server.baseUrl() + "site/mimproveinfo?username=wy_teacher01&password=fltrp123&openId=wy_teacher01",
                shadowOf(webView).getLastLoadedUrl());
    }
}
