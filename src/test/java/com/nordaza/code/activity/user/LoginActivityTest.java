/*
 * Covers LoginActivity, built fresh on a stub server for each test: password login, its validation
 * and error toasts, the clear icon and links, and sign-in through a ShareSDK Platform. A
 * successful login must set the Token user, store USER_ID_LOGIN, start ServiceKTS with start type
 * 998, open ChooseHomeWorkBookActivity and finish the screen. The Platform cases override
 * authorize() to call the listener directly, once on the test thread and once from a new thread.
 * Both expect the screen to move on to ImproveUserInfoActivity with the returned nickname.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.view.View;

import com.nordaza.code.TestApp;
import com.nordaza.code.activity.homework.ChooseHomeWorkBookActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.homework.R;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

import static com.nordaza.code.activity.user.UserScreens.assertNextStarted;
import static com.nordaza.code.activity.user.UserScreens.click;
import static com.nordaza.code.activity.user.UserScreens.nextStarted;
import static com.nordaza.code.activity.user.UserScreens.type;
import static com.nordaza.code.activity.user.UserScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;
    private LoginActivity login;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /**
     * Does not wait: validation toasts show at once, while server answers need waitForToast or
     * nextStarted.
     */
    private void loginWith(String account, String password) {
        type(login, R.id.user_login_id_edit, account);
        type(login, R.id.user_login_pass_edit, password);
        click(login, R.id.user_login_bt);
    }

    @Test
    public void passwordLoginStoresUserStartsServiceAndRoutes() {
        loginWith("student01", "123456");
        assertNextStarted(ChooseHomeWorkBookActivity.class);
        assertEquals("1001", Token.getInstance().userMsgModel.getId());
        assertEquals("1001", PreferencesUtil.getPreferences("USER_ID_LOGIN", ""));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceKTS.class.getName(), service.getComponent().getClassName());
        assertEquals(998, service.getIntExtra(AppConstants.SERVICE_START_TYPE_KEY, 0));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginIsRefusedWithTheRightMessage() {
        // Empty fields are refused before any request, so their toasts are read right away.
        loginWith("", "123456");
        assertEquals("要输入帐号哦", ShadowToast.getTextOfLatestToast());
        loginWith("student01", "");
        assertEquals("要输入密码哦", ShadowToast.getTextOfLatestToast());
        loginWith("student01", "654321");
        waitForToast("帐号或密码错啦");
        // With the server stopped, the next request cannot connect; that must give the busy-server
        // toast and leave the Token user id empty.
        TestApp.stopServer();
        loginWith("student01", "123456");
        waitForToast("服务器繁忙,请稍后重试");
        assertEquals("", Token.getInstance().userMsgModel.getId());
    }

    @Test
    public void clearIconsAndLinksWork() {
        type(login, R.id.user_login_id_edit, "student01");
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_login_username_clean).getVisibility());
        // The icon is visible while the field has text; clearing empties the field and hides it
        // again.
        click(login, R.id.iv_login_username_clean);
        assertEquals("", ((android.widget.EditText) login.findViewById(R.id.user_login_id_edit)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.iv_login_username_clean).getVisibility());

        // assertNextStarted takes the forget-password intent off the queue, so the register
        // click's intent is the next one read.
        click(login, R.id.tv_login_forget_pwd);
        assertNextStarted(ForgetPasswordActivity.class);
        click(login, R.id.register_bt);
        Intent register = nextStarted();
        assertEquals(NewRegisterActivity.class.getName(), register.getComponent().getClassName());
        // NewRegisterActivity reports 1107 with INTENT_RESULT_BACK once the new user has moved on.
        shadowOf(login).receiveResult(register, 1107, new Intent().putExtra("INTENT_RESULT_BACK", true));
        assertTrue(login.isFinishing());
    }

    @Test
    public void weChatWithoutClientShowsMessage() {
        click(login, R.id.weixin_login_iv);
        waitForToast("请安装微信客户端");
    }

    @Test
    public void completedAuthorizationLogsInThroughOtherLogin() {
        // What a QQ client returns once the user has allowed the sign-in.
        Platform signedIn = new Platform(login) {
            @Override
            public void authorize() {
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("unionid", "");
                res.put("id", "qq-openid-7");
                res.put("name", "小红");
                listener.onComplete(this, ACTION_AUTHORIZING, res);
            }
        };
        // The completed authorization must log in through the server, whose stored user gets the
        // platform name as nickname, and then route to the profile screen.
        login.authorizePlatform(signedIn, null, null, -1);
        Intent improve = nextStarted();
        assertEquals(ImproveUserInfoActivity.class.getName(), improve.getComponent().getClassName());
        assertEquals("小红", improve.getStringExtra("USER_NICKNAME"));
        assertEquals("小红", Token.getInstance().userMsgModel.getNickname());
        assertEquals("小红", server.store().user(Token.getInstance().userMsgModel.getId()).nickname);
    }

    @Test
    public void authorizationFromTheSdkThreadWithoutUnionidLogsInById() {
        // As the SDK reports: from its own thread, with a map that has no unionid entry.
        Platform signedIn = new Platform(login) {
            @Override
            public void authorize() {
                final HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", "qq-openid-8");
                res.put("name", "小兰");
                // The listener is called from a new thread with a map that has no unionid key, and
                // the screen still has to reach ImproveUserInfoActivity with the nickname.
                new Thread(() -> listener.onComplete(this, ACTION_AUTHORIZING, res)).start();
            }
        };
        login.authorizePlatform(signedIn, null, null, -1);
        Intent improve = nextStarted();
        assertEquals(ImproveUserInfoActivity.class.getName(), improve.getComponent().getClassName());
        assertEquals("小兰", improve.getStringExtra("USER_NICKNAME"));
    }
}
