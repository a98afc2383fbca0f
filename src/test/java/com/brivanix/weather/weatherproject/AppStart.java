/*
 * Starts the app under Robolectric and records what it shows. main runs the nested Launch test
 * through JUnitCore, prints each failure's trace, and exits with 0 only when the run succeeded, so
 * a shell caller can check the exit code. Launch routes the JVM's HTTP traffic to StandInServer
 * and builds whichever activity the launcher intent names. It then runs the started services and
 * waits for a weather answer. Finally it prints the window's texts and draws the whole window into
 * a PNG.
 */
package com.brivanix.weather.weatherproject;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Starts the app under Robolectric as the launcher would: the stand-in server for the web
 * services, MyApplication, then the activity that the launcher intent names, which locates a new
 * user by IP; once the weather has come, the texts on the screen are printed and a screenshot is
 * saved.
 * Run with: mvn -q test-compile exec:exec@start
 */
public class AppStart {

    /**
     * The path is relative, so the file lands under target in the directory the JVM was started
     * from.
     */
    public static final String SCREENSHOT = "target/screenshot.png";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics makes the final draw produce real pixels. The qualifiers fix a 360 by 1100
     * dp screen, so the page lays out tall.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h1100dp")
    public static class Launch {
        @Test
        public void launch() throws Exception {
            // Routing has to come before the activity is built, because building the activity
            // already sends requests.
            StandInServer.start(0).useAsProxy();
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Runs every service started so far, whatever its class.
            TestEnv.runStartedServices();
            // Either action ends the wait, so a failed load still gets its texts printed and a
            // screenshot. If neither arrives within 15 seconds, the test fails.
            TestEnv.awaitBroadcast("weather_success_action", "weather_fail_action");
            TestEnv.settle(500);
            View root = activity.getWindow().getDecorView();
            System.out.println("Started " + activity.getClass().getSimpleName() + " in " + app.getClass().getSimpleName());
            printTexts(root);
            // setup has laid out the decor view, so its size is the window's size. A zero width or
            // height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(SCREENSHOT)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + SCREENSHOT);
        }

        /**
         * Walks the tree depth-first. A view that is not VISIBLE is skipped together with its
         * whole subtree, and empty texts print nothing.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
