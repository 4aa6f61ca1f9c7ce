/*
 * Launches the package's launch intent as MainActivity under Robolectric with native graphics, so
 * the decor view can really be drawn into a bitmap. The web server runs around each test, so calls
 * made during start-up get answers. The test checks that the sign-in activity is requested,
 * collects the visible texts depth-first and saves the drawn window as a PNG.
 */
package com.pridelio.maddj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridelio.maddj.ui.login.LoginActivity;
import com.pridelio.maddj.webapi.WebApiServer;

import org.junit.After;
import org.junit.Before;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README's start command, J1): launches the manifest's launcher activity with the
 * replacement web server running, prints the texts the first screen shows and writes a screenshot
 * to the path in the system property start.screenshot (default target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Started before each test, so requests made while the activity starts reach it.
     */
    @Before
    public void startServer() throws Exception {
        WebApiServer.start();
    }

    @After
    public void stopServer() {
        // @After runs even when the test fails, so the server is stopped each time.
        WebApiServer.stop();
    }

    @Test
    public void launcherShowsFirstScreenAndAsksForSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start, resume and visible, so the window is laid out with a real size
        // before it is drawn.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirms the launch intent targets MainActivity, which buildActivity above assumed.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // On the first run the sign-in screen is asked for with request code 100.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("First screen texts: " + texts);
        assertTrue(texts.contains("My Jukebox"));

        // Parent folders are made so a fresh output folder works; mkdirs on an existing folder
        // only returns false.
        File file = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
        file.getAbsoluteFile().getParentFile().mkdirs();
        // The bitmap takes the laid-out decor view's size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE is skipped together with all its
     * children, and empty texts are left out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
