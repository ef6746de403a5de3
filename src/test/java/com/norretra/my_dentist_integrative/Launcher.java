package com.norretra.my_dentist_integrative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as the Android host: `mvn -B -q test -Dtest=Launcher`.
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        TabHost tabHost = Robolectric.buildActivity(Tabs.class, launch).setup().get().getTabHost();
        for (int i = 0; i < 5; i++) { // the five tabs that Tabs adds
            tabHost.setCurrentTab(i);
            Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
            Class<? extends Activity> screenClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ViewGroup content = Robolectric.buildActivity(screenClass, intent).setup().get().findViewById(android.R.id.content);
            System.out.println(tabHost.getCurrentTabTag() + ": " + ((TextView) content.getChildAt(0)).getText());
        }
    }
}
