/*
 * Runs the update that Tabs starts against PracticeWebServer serving a chosen folder, then checks
 * what lands in the app's files folder. Each test optionally serves a site, calls update() to
 * build Tabs and block on updateTask, and reads files under files/about. The server binds the host
 * and port taken from url_about_path, and stopServer frees that port after each test so the next
 * test can bind it again.
 */
package com.norretra.my_dentist_integrative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PracticeWebServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTaskTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * page is where a finished update leaves the downloaded about.html.
     */
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();
    private final File page = new File(files, "about/about.html");
    private HttpServer server;

    @After
    public void stopServer() {
        // server stays null in a test that never serves, such as the first half of
        // failedUpdateSwapsNothingIn.
        if (server != null) {
            // A delay of 0 stops the server at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    private void serve(File site) throws Exception {
        server = PracticeWebServer.start(RuntimeEnvironment.getApplication().getString(R.string.url_about_path), site);
    }

    // Starts Tabs, which starts its update, and waits for the update to end.
    private void update() throws Exception {
        Robolectric.buildActivity(Tabs.class).setup().get().updateTask.get();
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing parents, so nested paths such as assets/style.css can be written into an
        // empty temporary folder.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void updateLandsPageListAndEveryAssetAndRemovesLeftovers() throws Exception {
        File site = new File("stubs/site");
        serve(site);
        // A directory named like about plus a suffix; the test expects the update to remove it.
        File leftover = new File(files, "about.123");
        leftover.mkdirs();
        update();
        File about = new File(files, "about");
        assertArrayEquals(Files.readAllBytes(new File(site, "about.html").toPath()), Files.readAllBytes(page.toPath()));
        assertTrue(new File(about, "complete").isFile());
        // The list is split on ", ", the same separator the server uses, and its length must equal
        // the number of files in site/assets.
        String[] listed = read(new File(about, "asset_list.txt")).split(", ");
        assertEquals(new File(site, "assets").list().length, listed.length);
        for (String name : listed) {
            assertArrayEquals(Files.readAllBytes(new File(site, "assets/" + name).toPath()),
                    Files.readAllBytes(new File(about, "assets/" + name).toPath()));
        }
        assertFalse(leftover.exists());
    }

    @Test
    public void secondUpdateReplacesPageAndKeepsTheFirstAsOld() throws Exception {
        File site = temp.getRoot();
        write(new File(site, "assets/style.css"), "h1 {}");
        write(new File(site, "about.html"), "first");
        serve(site);
        update();
        // Only the served page changes between the two updates; the asset stays the same.
        write(new File(site, "about.html"), "second");
        update();
        assertEquals("second", read(page));
        // The copy landed by the first update is expected under about.old after the second.
        assertEquals("first", read(new File(files, "about.old/about.html")));
    }

    @Test
    public void failedUpdateSwapsNothingIn() throws Exception {
        write(page, "shown");
        update(); // no server answers
        assertEquals("shown", read(page));

        File site = temp.getRoot();
        write(new File(site, "assets/style.css"), "h1 {}");
        write(new File(site, "about.html"), "new");
        write(new File(site, "x"), "outside the assets");
        serve(site);
        // HttpServer routes each request to the context with the longest matching path prefix, so
        // this replaces the site's asset list for this one path only.
        server.createContext("/update-assets.php", exchange -> {
            // The second name leads out of the assets folder; the test expects the page already
            // shown to survive this update.
            byte[] list = "style.css, ../x".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        update();
        assertEquals("shown", read(page));
    }
}
