/*
 * Checks with Robolectric that launching the package opens Tabs with five tabs in a fixed order,
 * each with its own icon and screen. The four arrays are read together by index, so index i gives
 * one tab's tag, icon, screen class and shown name. The first test walks the tabs by index and
 * checks the tag and indicator icon. The second looks each tab up by tag, checks which class its
 * content intent targets, then builds that activity and reads its text.
 */
package com.norretra.my_dentist_integrative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * TAGS.length bounds both loops, so the other three arrays must keep the same length and
     * order.
     */
    private static final String[] TAGS = {"home", "specials", "directions", "our_office", "contact"};
    private static final int[] ICONS = {R.drawable.tab_home, R.drawable.tab_specials,
            R.drawable.tab_directions, R.drawable.tab_our_office, R.drawable.tab_contact};
    private static final Class<?>[] SCREENS = {Home.class, Specials.class, Directions.class,
            Office.class, Contact.class};
    private static final String[] NAMES = {"Home", "Specials", "Directions", "Our Office", "Contact"};

    // Starts the app as the launcher does: the package's launch intent opens Tabs.
    private TabHost start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() carries Tabs through create, start and resume, so the tab host is fully built
        // when it is returned.
        return Robolectric.buildActivity(Tabs.class, launch).setup().get().getTabHost();
    }

    @Test
    public void opensFiveTabsInOrderWithHomeCurrentAndTheirIcons() {
        TabHost tabHost = start();
        // Checked before any setCurrentTab call, so this is the tab current at launch.
        assertEquals("home", tabHost.getCurrentTabTag());
        for (int i = 0; i < TAGS.length; i++) {
            tabHost.setCurrentTab(i);
            assertEquals(TAGS[i], tabHost.getCurrentTabTag());
            // The indicator is the tab spec's own view, and the icon is found in it by its id.
            ImageView icon = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getIndicatorAsView()
                    .findViewById(R.id.TabImageView);
            // The drawable is compared by the resource it was created from, not by its pixels.
            assertEquals(ICONS[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void eachTabOpensItsOwnScreenShowingItsName() throws Exception {
        TabHost tabHost = start();
        for (int i = 0; i < TAGS.length; i++) {
            // The lookup is by tag, so this loop does not depend on which tab is current.
            Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(TAGS[i])).getContentAsIntent();
            assertEquals(SCREENS[i].getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(SCREENS[i].asSubclass(Activity.class), intent).setup().get();
            ViewGroup content = screen.findViewById(android.R.id.content);
            // Each screen sets a bare TextView as its content, so the text is the first child of
            // the content frame.
            assertEquals(NAMES[i], ((TextView) content.getChildAt(0)).getText().toString());
        }
    }
}
