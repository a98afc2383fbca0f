package com.brivanix.weather.weatherproject;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.core.AdAppHelper;
import ads.core.ForecastStore;
import standin.StandInServer;

/**
 * What the tests share: the stand-in server the app's requests reach, a fresh database handle for
 * each test's new application, and waiting for the app's answers.
 */
public final class TestEnv {

    /**
     * Started once per JVM and shared by every test class.
     */
    private static StandInServer server;

    private TestEnv() {
    }

    /** Starts the stand-in server once and points this JVM's HTTP and HTTPS at it. */
    public static StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
        }
        // Re-applied on every call, because tests change the proxy properties between calls.
        server.useAsProxy();
        return server;
    }

    /**
     * Each test has a new application, so what is kept statically for the last one (the
     * database handle, the ads) is dropped.
     */
    public static void resetStatics() {
        // The fields are found by name; renaming either one makes every test fail here with an
        // AssertionError.
        setStatic(ForecastStore.class, "database");
        setStatic(AdAppHelper.class, "instance");
    }

    private static void setStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Does what Android does for the services that the app has started since the last call (those
     * of the given classes, or all): creates each one and hands it its start intent, before
     * anything that its onCreate posts runs. Returns them, for the test to end them.
     */
    @SafeVarargs
    public static List<Service> runStartedServices(Class<? extends Service>... only) {
        List<Service> started = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // With no classes given, the list stays empty and every started service is run.
        for (Class<? extends Service> type : only) {
            names.add(type.getName());
        }
        Intent intent;
        // getNextStartedService removes the intent from the queue, so services skipped by the
        // filter are consumed and a later call will not see them.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!names.isEmpty() && !names.contains(name)) {
                continue;
            }
            try {
                // The controller's get() runs no lifecycle, so onCreate and onStartCommand below
                // are each called exactly once, in that order.
                Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).get();
                service.onCreate();
                // Every service is started with flags 0 and start id 1.
                service.onStartCommand(intent, 0, 1);
                started.add(service);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return started;
    }

    /** Runs the main looper until one of the actions has been broadcast, and returns it. */
    public static Intent awaitBroadcast(String... actions) {
        List<String> wanted = Arrays.asList(actions);
        // Gives up after 15 seconds of real time and fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Broadcasts sent before the last clear still match, so callers clear first when the
            // same action may already be there.
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (wanted.contains(intent.getAction())) {
                    return intent;
                }
            }
            // Sleeping gives worker threads time to finish and post their answers to the main
            // looper.
            sleep(20);
        }
        fail("no broadcast of " + wanted);
        return null;
    }

    /** Runs the main looper for a while of real time, so answers from worker threads land. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** The app's notification of that id as the shade draws it; null when none is posted. */
    public static View notificationView(int id) {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    /** A finger pulls the view down from its top. */
    public static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // A 290 px downward drag over 150 ms, starting 10 px from the view's top.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }
}
