/*
 * Drives the main activity's drawer and toolbar under Robolectric. The first test walks six drawer
 * items through three parallel arrays and checks the shown fragment and title for each. The second
 * opens the profile detail with the fab and returns by Back and then by the toolbar button.
 * Helpers find the toolbar's navigation ImageButton, read the fragment in R.id.content and play
 * the drawer's slide with settle.
 */
package com.garbera;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each drawer item shows its screen under its title; the toolbar's navigation button opens
 * the drawer on the list screens and turns into Back on the detail, and Back from a detail returns
 * to the list.
 */
public class DrawerNavigationTest extends AppTestBase {

    @Test
    public void drawerItemsShowTheirScreensAndTitles() {
        MainAutoReplyActivity activity = startApp();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The items, screens and titles arrays are indexed together, so they must keep the same
        // length and order. Home comes last, so the loop ends back on the profile list.
        int[] items = {R.id.menuActionHistory, R.id.menuActionSetting, R.id.menuActionPurchase,
                R.id.menuActionDiagnosis, R.id.menuActionAbout, R.id.menuActionHome};
        Class<?>[] screens = {HistoryFragment.class, SettingFragment.class, PurchaseFragment.class,
                DiagnosisFragment.class, AboutUsFragment.class, ProfileFragment.class};
        int[] titles = {R.string.histories_fragment_title, R.string.setting_fragment_title, R.string.purchase_fragment_title,
                R.string.diagnosis_fragment_title, R.string.about_us_fragment_title, R.string.profile_fragment_title};
        for (int i = 0; i < items.length; i++) {
            navigationButton(toolbar).performClick();
            // isDrawerOpen is true only once the slide has finished, so the animation must be
            // played out before asserting.
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(items[i], 0);
            idle();
            assertEquals(screens[i], shownScreen(activity).getClass());
            assertEquals(activity.getString(titles[i]), toolbar.getTitle());
            // Selecting an item closes the drawer; settling again makes the closed state
            // observable.
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void backFromDetailReturnsToTheList() {
        MainAutoReplyActivity activity = startApp();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // A progress of 0 draws the three-bar icon and 1 draws the back arrow; the same drawable
        // is checked across both screens.
        DrawerArrowDrawable icon = (DrawerArrowDrawable) toolbar.getNavigationIcon();

        activity.findViewById(R.id.fab).performClick();
        idleFor(600);
        assertTrue(shownScreen(activity) instanceof ProfileDetailFragment);
        assertEquals(activity.getString(R.string.profile_detail_fragment_title), toolbar.getTitle());
        // On the detail screen the icon has fully turned into the arrow.
        assertEquals(1f, icon.getProgress(), 0.01f);

        activity.onBackPressed();
        idleFor(600);
        assertTrue(shownScreen(activity) instanceof ProfileFragment);
        assertEquals(activity.getString(R.string.profile_fragment_title), toolbar.getTitle());
        // Back on the list, the icon has returned to the three bars.
        assertEquals(0f, icon.getProgress(), 0.01f);

        // The navigation button of the detail goes back too.
        activity.findViewById(R.id.fab).performClick();
        idleFor(600);
        // On the detail the navigation button acts as Back, so it returns to the list and the
        // drawer stays shut.
        navigationButton(toolbar).performClick();
        settle(drawer);
        assertTrue(shownScreen(activity) instanceof ProfileFragment);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    // Plays the drawer's slide frame by frame, as drawing the screen would.
    private static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms each is about 960 ms of clock. Each computeScroll advances the
        // drawer's pending slide one step, as drawing would.
        for (int frame = 0; frame < 60; frame++) {
            idleFor(16);
            drawer.computeScroll();
        }
    }

    private static Fragment shownScreen(MainAutoReplyActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Returns the first ImageButton child of the toolbar, which is its navigation button, or null
     * when there is none.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        return null;
    }
}
