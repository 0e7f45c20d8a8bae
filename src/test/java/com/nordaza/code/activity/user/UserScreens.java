/*
 * Static helpers that the user-screen tests share: type sets an EditText's text, click performs a
 * click, and the wait helpers poll through TestApp.waitFor until an expected started activity or
 * toast appears, because server replies arrive asynchronously.
 */
package com.nordaza.code.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.nordaza.code.TestApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Typing, clicking and waiting on the user screens. */
public class UserScreens {

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The next activity the app starts, once the stand-in's answer has led to it. */
    public static Intent nextStarted() {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Peeks so that polling does not consume the intent, then takes it off the queue, so each
        // call returns the next started activity in turn.
        TestApp.waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    public static void assertNextStarted(Class<?> expected) {
        assertEquals(expected.getName(), nextStarted().getComponent().getClassName());
    }

    public static void waitForToast(final String text) {
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
