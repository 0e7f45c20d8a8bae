/*
 * Tests NewRegisterActivity on a fresh stub server for each test. A valid registration must create
 * the account on the server and log the new user into Token. It must also start
 * ImproveUserInfoActivity with IMPROVE_INFO and the account, then finish with result 1107 and
 * INTENT_RESULT_BACK, the pair LoginActivityTest feeds back to close login. The rules test walks
 * the button's enabled state and each account and password boundary before a duplicate account.
 * The last test covers the show-password checkbox and the agreement dialog.
 */
package com.nordaza.code.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaza.code.TestApp;
import com.nordaza.code.net.Token;
import com.nordaza.homework.R;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.nordaza.code.activity.user.UserScreens.click;
import static com.nordaza.code.activity.user.UserScreens.nextStarted;
import static com.nordaza.code.activity.user.UserScreens.type;
import static com.nordaza.code.activity.user.UserScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewRegisterActivityTest {
    private StubServer server;
    private NewRegisterActivity register;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        register = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /**
     * Types both fields and clicks register without waiting; rule failures toast at once while
     * server answers arrive later.
     */
    private void registerWith(String account, String password) {
        type(register, R.id.et_user_id, account);
        type(register, R.id.et_user_pwd, password);
        click(register, R.id.tv_newregister);
    }

    @Test
    public void registeredUserIsLoggedInAndLoginCloses() {
        registerWith("newkid_01", "abc123");
        Intent next = nextStarted();
        assertEquals(ImproveUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IMPROVE_INFO", false));
        assertEquals("newkid_01", next.getStringExtra("USER_ID_LOGIN"));
        assertEquals(server.store().userByAccount("newkid_01").id, Token.getInstance().userMsgModel.getId());
        assertEquals(1107, shadowOf(register).getResultCode());
        assertTrue(shadowOf(register).getResultIntent().getBooleanExtra("INTENT_RESULT_BACK", false));
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerRules() {
        TextView button = (TextView) register.findViewById(R.id.tv_newregister);
        // The button stays disabled with an empty form, with only an account, and with a password
        // made of spaces.
        assertFalse(button.isEnabled());
        type(register, R.id.et_user_id, "abcde");
        assertFalse(button.isEnabled());
        type(register, R.id.et_user_pwd, "  ");
        assertFalse(button.isEnabled());

        // Account length bounds: "abcde" has 5 characters and the next account has 19, and both
        // fall outside 6 to 18.
        registerWith("abcde", "123456");
        assertEquals("帐号为6-18位数字、字母、下划线", ShadowToast.getTextOfLatestToast());
        registerWith("abcdefghij123456789", "123456");
        assertEquals("帐号为6-18位数字、字母、下划线", ShadowToast.getTextOfLatestToast());
        // Password bounds: "12345" is one character short, and "123 456" has the length but holds
        // a space.
        registerWith("newkid_01", "12345");
        assertEquals("密码为6-18位字符,不含空格", ShadowToast.getTextOfLatestToast());
        registerWith("newkid_01", "123 456");
        assertEquals("密码为6-18位字符,不含空格", ShadowToast.getTextOfLatestToast());
        // student01 already exists on the server, so this one passes the local rules, is refused
        // by the server and leaves no user logged in.
        registerWith("student01", "123456");
        waitForToast("帐号已存在");
        assertEquals("", Token.getInstance().userMsgModel.getId());
    }

    @Test
    public void checkBoxShowsPasswordAndAgreementOpens() {
        EditText password = (EditText) register.findViewById(R.id.et_user_pwd);
        ((CheckBox) register.findViewById(R.id.checkbox_pwd_display)).setChecked(true);
        assertEquals(145, password.getInputType());
        ((CheckBox) register.findViewById(R.id.checkbox_pwd_display)).setChecked(false);
        assertEquals(129, password.getInputType());

        // The agreement link shows a dialog, read through ShadowDialog and checked by its title.
        click(register, R.id.service_agreement);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("同意并遵守协议", ((TextView) dialog.findViewById(R.id.dialog_common_title)).getText().toString());
    }
}
