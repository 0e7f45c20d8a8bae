/*
 * Drives the app one activity at a time under Robolectric. launch builds the launcher activity,
 * then repeatedly takes the next started intent from the application's queue and builds that
 * activity, until none arrives within the wait. Each built activity goes through show, which
 * prints its visible texts and draws its decor view into a fixed-size bitmap written as a PNG. The
 * screen field numbers both the printed lines and the files.
 */
package com.nordaza.code;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the server stand-in, the address setting, the permissions,
 * SplashActivity from the launcher, then every activity the app starts in turn. Each screen is
 * printed (activity and visible texts) and saved as target/screens/NN-Activity.png.
 * With -Dlogin=ACCOUNT that seeded account's login is stored first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Incremented before each capture, so the first screen is 1 and the files sort in capture
     * order.
     */
    private int screen = 0;

    @Test
    public void launch() throws Exception {
        TestApp.startServer();
        String account = System.getProperty("login");
        // A login is seeded only when the login system property is set and non-empty.
        if (account != null && !account.isEmpty()) {
            TestApp.login(account);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        show(current);
        Intent next;
        // The loop ends once no activity with a component is started within the 8-second wait.
        while ((next = waitForNextActivity()) != null) {
            // The component class name is loaded by reflection; asSubclass throws if it is not an
            // Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
            TestApp.settle(1500);
            show(current);
        }
        System.out.println("Ended on " + current.getClass().getSimpleName());
        TestApp.stopServer();
    }

    private Intent waitForNextActivity() {
        // Polls every 100 ms for up to 8000 ms.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            TestApp.settle(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are taken off the queue and dropped, so they never end
            // the wait.
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // For an ActivityGroup the inner current activity is named too, since the printed class is
        // the group's.
        if (activity instanceof ActivityGroup && ((ActivityGroup) activity).getCurrentActivity() != null) {
            System.out.println("  showing tab " + ((ActivityGroup) activity).getCurrentActivity().getClass().getSimpleName());
        }
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        screen++;
        System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName() + " " + texts);
        int width = 720;
        int height = 1280;
        // Measured and laid out at exactly 720 by 1280, so every screenshot has the same size
        // whatever size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, screen 3 of SplashActivity is saved as 03-SplashActivity.png.
        FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", screen,
                activity.getClass().getSimpleName())));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void collectTexts(View view, List<String> texts) {
        // Invisible or gone views are skipped with all their children, so only shown text is
        // listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
