package com.nordaza.code.net;

import android.app.Activity;
import android.content.Context;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.TestApp;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.server.Reply;
import com.nordaza.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
        NetRequest.setStartActivityInterface(null);
        TestApp.stopServer();
    }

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
        server.route("test/stale", req -> {
            throw new Reply.Stale();
        });
        NetRequest.getInstance().request(new RequestInfo(activity, false, 0, 0, "test/stale", "", null, callback));
        TestApp.waitFor(() -> !loginStarts.isEmpty());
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
        PreferencesUtil.putPreferences("k_int", 3);
        PreferencesUtil.putPreferences("k_str", "a");
        PreferencesUtil.putPreferences("k_bool", true);
        assertEquals(3, (int) PreferencesUtil.getPreferences("k_int", 0));
        assertEquals("a", PreferencesUtil.getPreferences("k_str", ""));
        assertTrue(PreferencesUtil.getPreferences("k_bool", false));
        assertEquals("d", PreferencesUtil.getPreferences("k_absent", "d"));
        assertEquals("x", PreferencesUtil.getPreferences("k_int", "x"));
        assertNull(ModelParser.parseModel("{not json", UserMsgModel.class));
    }
}
