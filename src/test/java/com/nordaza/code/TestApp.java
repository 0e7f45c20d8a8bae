package com.nordaza.code;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.ext.tools.HttpTools;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.Token;
import com.nordaza.server.Store;
import com.nordaza.server.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a fresh server stand-in per test, the address setting written as the debug panel
 * does, the permissions granted as a user would, and waiting for the stand-in's answers.
 */
public class TestApp {
    private static StubServer server;

    /** Starts the stand-in on a free port and points the app at it. */
    public static StubServer startServer() {
        stopServer();
        server = StubServer.start(0);
        resetSingletons();
        ApplicationConfig.setServerUrl(server.baseUrl(), server.baseUrl() + "files/");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        return server;
    }

    /** Stores the seeded account's login, as the login screen stores it. */
    public static void login(String account) {
        Store.User user = server.store().userByAccount(account);
        UserMsgModel model = new UserMsgModel();
        model.id = user.id;
        model.name = user.name;
        model.password = user.password;
        model.type = user.type;
        model.mobile = user.mobile;
        model.nickname = user.nickname;
        model.putUserMsg();
    }

    public static void stopServer() {
        KutingshuoLibrary app = KutingshuoLibrary.getInstance();
        if (app != null && app.kts != null) {
            // The client's worker threads would outlive the test.
            try {
                Field queue = HttpTools.class.getDeclaredField("queue");
                queue.setAccessible(true);
                ((RequestQueue) queue.get(app.kts)).stop();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            app.kts = null;
        }
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The app's singletons outlive a Robolectric test; a new test starts them afresh. */
    public static void resetSingletons() {
        setStatic(Token.class, "token", null);
    }

    public static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on worker threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper for a while, for answers that change nothing a test can poll. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
