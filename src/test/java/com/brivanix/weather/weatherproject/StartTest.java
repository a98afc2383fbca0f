package com.brivanix.weather.weatherproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import com.brivanix.weather.weatherproject.activity.MainAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentStartsMainAppActivityUnderMyApplication() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainAppActivity.class.getName(), launch.getComponent().getClassName());

        MainAppActivity activity = Robolectric.buildActivity(MainAppActivity.class, launch).setup().get();
        assertSame(MyApplication.instance, activity.getApplication());
        assertSame(app, MyApplication.appContext);
    }
}
