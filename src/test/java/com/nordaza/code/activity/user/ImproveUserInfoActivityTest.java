/*
 * Tests ImproveUserInfoActivity with a logged-in user that setUp builds the way the app keeps it,
 * saved with putUserMsg and set on the Token singleton, with the nickname prefilled from the
 * intent and an empty phone. Saving a phone must reach the Token user, a UserMsgModel read back
 * through the stored copy and the stub server's record, and then open ChooseHomeWorkBookActivity.
 * An empty nickname and then an empty phone each get their own toast.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.widget.EditText;

import com.nordaza.code.TestApp;
import com.nordaza.code.activity.homework.ChooseHomeWorkBookActivity;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.Token;
import com.nordaza.homework.R;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.nordaza.code.activity.user.UserScreens.assertNextStarted;
import static com.nordaza.code.activity.user.UserScreens.click;
import static com.nordaza.code.activity.user.UserScreens.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImproveUserInfoActivityTest {
    private StubServer server;
    private ImproveUserInfoActivity screen;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        // A user who registered without nickname and mobile, logged in as the app stores it.
        UserMsgModel user = new UserMsgModel();
        user.id = "1001";
        user.name = "student01";
        // Both the stored copy and the Token field are set, since the saved mobile is later read
        // back through both.
        user.putUserMsg();
        Token.getInstance().userMsgModel = user;
        Intent intent = new Intent().putExtra("USER_NICKNAME", "小明").putExtra("USER_PHONE_LOGIN", "");
        screen = Robolectric.buildActivity(ImproveUserInfoActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    @Test
    public void savedProfileIsStoredAndLeadsToBookChoice() {
        assertEquals("小明", ((EditText) screen.findViewById(R.id.et_improve_nickname)).getText().toString());
        type(screen, R.id.et_improve_phone, "13911112222");
        click(screen, R.id.tv_improve_save);
        assertNextStarted(ChooseHomeWorkBookActivity.class);
        assertEquals("13911112222", Token.getInstance().userMsgModel.getMobile());
        assertEquals("13911112222", new UserMsgModel(true).getMobile());
        assertEquals("13911112222", server.store().user("1001").mobile);
    }

    @Test
    public void emptyFieldsAreRefused() {
        // The nickname is checked before the phone: with both empty only the nickname toast shows,
        // and after refilling it the phone toast follows.
        type(screen, R.id.et_improve_nickname, "");
        click(screen, R.id.tv_improve_save);
        // Read without waiting, since these refusals come before any server call.
        assertEquals("要输入昵称哦", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_improve_nickname, "小明");
        click(screen, R.id.tv_improve_save);
        assertEquals("要输入手机号哦", ShadowToast.getTextOfLatestToast());
    }
}
