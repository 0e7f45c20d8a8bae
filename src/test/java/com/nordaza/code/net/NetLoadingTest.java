/*
 * Tests the path from NetLoading and NetRequest down to HttpTools against a stub server started
 * before each test, using a plain Robolectric Activity. One shared callback records every reply as
 * code, colon and body in the results list, so tests wait on that list and parse or match its
 * entries. Besides login success and failure, it covers a stale-session reply, which must clear
 * the stored user and call the registered StartActivityInterface instead of the callback. It also
 * covers a 500 code when the server is down, PreferencesUtil typing, ModelParser on bad JSON, file
 * upload, percent progress from a replaced HttpTools, and progress dialogs closing.
 */
package com.nordaza.code.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.nordaza.code.TestApp;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;
import com.nordaza.server.Reply;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The request path: NetLoading -> NetRequest -> HttpTools -> the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetLoadingTest {
    private StubServer server;
    private Activity activity;
    private final List<String> results = new ArrayList<String>();
    /**
     * Records each reply as code:body, so a 200 with a JSON body gives "200:{...}"; the exception
     * and flag arguments are dropped.
     */
    private final RequestInfo.NetRequestCallback callback = new RequestInfo.NetRequestCallback() {
        @Override
        public void requestSuccess(Exception e, int code, String result, boolean flag) {
            results.add(code + ":" + result);
        }
    };

    @Before
    public void setUp() {
        server = TestApp.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The login hook is set through a static method on NetRequest, so it is cleared here to
        // keep a later test from getting this test's recording hook.
        NetRequest.setStartActivityInterface(null);
        TestApp.stopServer();
    }

    /**
     * Waits for the first reply, requires a 200 code and parses the body after the four-character
     * "200:" prefix into a UserMsgModel.
     */
    private UserMsgModel login(String account, String password) {
        NetLoading.getInstance().getUserLogin(activity, 1, account, password, callback);
        TestApp.waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("200:"));
        return ModelParser.parseModel(results.get(0).substring(4), UserMsgModel.class);
    }

    @Test
    public void seededAccountLogsIn() {
        UserMsgModel model = login("student01", "123456");
        assertTrue(model.CheckCode());
        assertEquals("1001", model.data.getId());
    }

    @Test
    public void wrongPasswordFails() {
        assertFalse(login("student01", "654321").CheckCode());
    }

    @Test
    public void staleLoginClearsUserAndOpensLogin() {
        // Stores the logged-in user so that the stale reply has something to clear.
        UserMsgModel user = login("student01", "123456").data;
        user.putUserMsg();
        results.clear();
        final List<Context> loginStarts = new ArrayList<Context>();
        NetRequest.setStartActivityInterface(new NetRequest.StartActivityInterface() {
            @Override
            public void startLoginActivity(Context context, boolean isRequest) {
                loginStarts.add(context);
            }
        });
        // Throwing Reply.Stale makes the stub server give its stale-login answer for this route.
        server.route("test/stale", req -> {
            throw new Reply.Stale();
        });
        NetRequest.getInstance().request(new RequestInfo(activity, false, 0, 0, "test/stale", "", null, callback));
        TestApp.waitFor(() -> !loginStarts.isEmpty());
        // The callback must not fire for a stale reply: the login hook runs instead, and the
        // stored id and Token login are cleared.
        assertTrue(results.isEmpty());
        assertEquals("", PreferencesUtil.getPreferences("USER_ID_LOGIN", ""));
        assertFalse(Token.getInstance().isUserLogin());
    }

    @Test
    public void unreachableServerReports500() {
        TestApp.stopServer();
        NetLoading.getInstance().getUserLogin(activity, 1, "student01", "123456", callback);
        TestApp.waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0).startsWith("500:"));
    }

    @Test
    public void preferencesAreTypedByTheirDefault() {
        // Reads are typed by their default: the int under k_int asked for with the String default
        // "x" returns "x", and a missing key returns its default.
        PreferencesUtil.putPreferences("k_int", 3);
        PreferencesUtil.putPreferences("k_str", "a");
        PreferencesUtil.putPreferences("k_bool", true);
        assertEquals(3, (int) PreferencesUtil.getPreferences("k_int", 0));
        assertEquals("a", PreferencesUtil.getPreferences("k_str", ""));
        assertTrue(PreferencesUtil.getPreferences("k_bool", false));
        assertEquals("d", PreferencesUtil.getPreferences("k_absent", "d"));
        assertEquals("x", PreferencesUtil.getPreferences("k_int", "x"));
        // Malformed JSON parses to null instead of throwing.
        assertNull(ModelParser.parseModel("{not json", UserMsgModel.class));
    }

    /**
     * Writes a three-byte file into the activity's files directory for the upload and progress
     * tests.
     */
    private File take() throws Exception {
        File file = new File(activity.getFilesDir(), "take.wav");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        return file;
    }

    @Test
    public void uploadAsTheFirstCallReachesTheServer() throws Exception {
        // The route answers true only for a non-empty body, so a "data":true reply shows the file
        // bytes reached the server.
        server.route("test/upload", req -> req.body().length > 0);
        NetLoading.getInstance().upLoadFile(activity, "test/upload", take().getPath(), callback);
        TestApp.waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("200:") && results.get(0).contains("\"data\":true"));
    }

    @Test
    public void aSmallFileShowsItsProgressInPercent() throws Exception {
        // a client that reports part of a 50-byte file, as the SDK does while loading
        KutingshuoLibrary.getInstance().kts = new HttpTools(activity, server.baseUrl()) {
            @Override
            public void download(String url, String savePath, boolean isResume, final HttpCallback cb) {
                new Handler(Looper.getMainLooper()).post(() -> cb.onLoading(50, 20));
            }

            @Override
            public void upload(String url, Map<String, ?> params, final HttpCallback cb) {
                new Handler(Looper.getMainLooper()).post(() -> cb.onLoading(50, 30));
            }
        };
        String path = take().getPath();
        NetRequest.getInstance().downLoadFile(new FileLoadInfo(activity, "small", path, "", callback));
        // Progress is shown as a percentage: 20 of 50 bytes gives 40, and later 30 of 50 gives 60.
        TestApp.settle(50);
        assertEquals(40, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.percnet_progress_bar)).getProgress());
        // Dismissed so that the dialog read after the upload is the upload's own.
        ShadowDialog.getLatestDialog().dismiss();
        NetRequest.getInstance().upLoadFile(new FileLoadInfo(activity, "small", path, "", callback));
        TestApp.settle(50);
        assertEquals(60, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.percnet_progress_bar)).getProgress());
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void twoRequestsWithABarLeaveNoDialogShowing() {
        server.route("test/ping", req -> "pong");
        // Two requests with the bar flag set run at the same time; once both replies are in, no
        // dialog may still be showing.
        NetRequest.getInstance().request(new RequestInfo(activity, true, 0, 0, "test/ping", "", null, callback));
        NetRequest.getInstance().request(new RequestInfo(activity, true, 0, 0, "test/ping", "", null, callback));
        TestApp.waitFor(() -> results.size() == 2);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
