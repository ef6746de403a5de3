package com.norretra.my_dentist_integrative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PracticeWebServer;

/**
 * Starts the app with Robolectric as the Android host: `mvn -B -q test -Dtest=Launcher`.
 * The stand-in web server in stubs/ serves the sample site for the "about" page update.
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpServer server = PracticeWebServer.start(context.getString(R.string.url_about_path), new File("stubs/site"));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The server must be listening before Tabs is built, because building Tabs starts the
        // update that downloads from it.
        Tabs tabs = Robolectric.buildActivity(Tabs.class, launch).setup().get();
        TabHost tabHost = tabs.getTabHost();
        for (int i = 0; i < 5; i++) { // the five tabs that Tabs adds
            tabHost.setCurrentTab(i);
            // A tab's content is only an intent, so each screen has to be built from it
            // separately.
            Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
            Class<? extends Activity> screenClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ViewGroup content = Robolectric.buildActivity(screenClass, intent).setup().get().findViewById(android.R.id.content);
            System.out.println(tabHost.getCurrentTabTag() + ": " + ((TextView) content.getChildAt(0)).getText());
        }
        // Wait for the update to end before stopping the server, or the download can break off
        // midway.
        tabs.updateTask.get();
        server.stop(0);
        Path files = tabs.getFilesDir().toPath();
        // Files.walk fails if the update never created the about folder.
        try (Stream<Path> paths = Files.walk(files.resolve("about"))) {
            paths.filter(Files::isRegularFile).forEach(path -> System.out.println(files.relativize(path) + ": " + path.toFile().length() + " bytes"));
        }
    }
}
