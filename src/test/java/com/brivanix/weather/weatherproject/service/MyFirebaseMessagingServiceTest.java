/*
 * Robolectric tests that hand MyFirebaseMessagingService a push-message intent and check what
 * follows: the topic taken from the "from" extra, whether BackService gets started, and the posted
 * notification's text and tap target. The second test reports BackService as already running, so
 * no service start may be recorded.
 */
package com.brivanix.weather.weatherproject.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.brivanix.weather.weatherproject.TestEnv;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Run before each test so static state left by an earlier test cannot change the outcome.
        TestEnv.resetStatics();
    }

    /** Delivers a push message the way Firebase does: starts the service its action resolves to. */
    private void deliver(Intent message) {
        // The action plus the package is what resolveService matches against this app's declared
        // services.
        message.setAction("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(message, 0);
        // Fails when the action resolves to another service; when none resolves, info is null and
        // the test errors here.
        assertEquals(MyFirebaseMessagingService.class.getName(), info.serviceInfo.name);
        // The message becomes the service's start intent, delivered with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private Notification posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 0 is read, so the service must post under that id.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void aPushMessagePostsItsNotificationAndStartsTheService() {
        // Cleared first, so the contains check below proves this delivery added the topic.
        FirebaseMessaging.getInstance().topics.clear();
        deliver(new Intent().putExtra("from", "/topics/weather").putExtra("gcm.notification.body", "Storm tonight"));

        assertTrue(FirebaseMessaging.getInstance().topics.contains("weather"));
        assertEquals(BackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Notification notification = posted();
        assertEquals("Storm tonight", shadowOf(notification).getContentText());
        // The intent wrapped in the PendingIntent, which must name MainAppActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainAppActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aRunningBackServiceIsNotStartedAgain() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BackService.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(Collections.singletonList(running));

        deliver(new Intent().putExtra("from", "/topics/weather").putExtra("body", "refresh")
                .putExtra("gcm.notification.body", "Sunny tomorrow"));

        // Null means no service start was recorded at all.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Sunny tomorrow", shadowOf(posted()).getContentText());
    }
}
