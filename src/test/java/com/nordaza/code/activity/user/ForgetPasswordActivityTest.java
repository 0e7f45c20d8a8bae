/*
 * Exercises the forgotten-password flow against a stub server, with ForgetPasswordActivity built
 * fresh for each test. A matching account and mobile lead to ForgetResetPasswordActivity, whose
 * result code 1106 is passed back to the first screen, which must then finish. A later login
 * accepts only the new password. Mismatched and unknown accounts are reported in a dialog tip
 * rather than a toast, and the service-phone button opens a confirm dialog whose OK button starts
 * a call intent.
 */
package com.nordaza.code.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordaza.code.TestApp;
import com.nordaza.code.net.Token;
import com.nordaza.homework.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.nordaza.code.activity.user.UserScreens.click;
import static com.nordaza.code.activity.user.UserScreens.nextStarted;
import static com.nordaza.code.activity.user.UserScreens.type;
import static com.nordaza.code.activity.user.UserScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    private ForgetPasswordActivity forget;

    @Before
    public void setUp() {
        TestApp.startServer();
        forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /**
     * Fills account and mobile and clicks next without waiting; the answer arrives asynchronously,
     * so callers follow with nextStarted or waitForTip.
     */
    private void check(String account, String mobile) {
        type(forget, R.id.et_forget_username, account);
        type(forget, R.id.et_forget_mobile, mobile);
        click(forget, R.id.tv_forget_next);
    }

    /** Waits for the tip the screen shows (a dialog holding just the text). */
    private void waitForTip(final String text) {
        // The dialog's content is expected to be a single TextView; no dialog yet, a hidden
        // dialog, another layout or other text all keep the wait polling.
        TestApp.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog == null ? null : ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            return view instanceof TextView && dialog.isShowing() && text.equals(((TextView) view).getText().toString());
        });
    }

    @Test
    public void verifiedAccountSetsNewPassword() {
        check("student01", "13800000001");
        Intent resetIntent = nextStarted();
        assertEquals(ForgetResetPasswordActivity.class.getName(), resetIntent.getComponent().getClassName());
        assertEquals("student01", resetIntent.getStringExtra("username"));

        final ForgetResetPasswordActivity reset = Robolectric.buildActivity(ForgetResetPasswordActivity.class, resetIntent).setup().get();
        type(reset, R.id.et_reset_password, "newpass1");
        click(reset, R.id.tv_reset_submit);
        TestApp.waitFor(() -> reset.isFinishing());
        assertEquals(1106, shadowOf(reset).getResultCode());
        // Hands the reset screen's code and result intent to the forget screen's onActivityResult,
        // which is what makes it finish.
        shadowOf(forget).receiveResult(resetIntent, 1106, shadowOf(reset).getResultIntent());
        assertTrue(forget.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_login_id_edit, "student01");
        // The old seeded password is tried first to show the reset replaced it on the server.
        type(login, R.id.user_login_pass_edit, "123456");
        click(login, R.id.user_login_bt);
        waitForToast("帐号或密码错啦");
        type(login, R.id.user_login_pass_edit, "newpass1");
        click(login, R.id.user_login_bt);
        TestApp.waitFor(() -> Token.getInstance().isUserLogin());
        assertEquals("1001", Token.getInstance().userMsgModel.getId());
    }

    @Test
    public void mismatchAndUnknownAccountAreTold() {
        check("student01", "13900000000");
        waitForTip("请检查帐号、真实姓名、手机号哦");
        final Dialog first = ShadowDialog.getLatestDialog();
        // The first tip has to close by itself before the next check, since nothing here dismisses
        // it.
        TestApp.waitFor(() -> !first.isShowing());
        check("nobody99", "13900000000");
        waitForTip("帐号不存在呀");
    }

    @Test
    public void servicePhoneButtonCalls() {
        click(forget, R.id.tv_forgetpwd_callservice);
        // The first click only opens the confirm dialog; its OK button starts the call.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }
}
