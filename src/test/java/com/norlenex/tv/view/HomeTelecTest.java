/*
 * Tests the home activity under Robolectric: its start (drawer, titles, orientation, first-run
 * hint, rating prompt), its drawer pages, and the menu and back keys. Several tests start the
 * activity more than once, because what a start shows depends on what earlier starts stored.
 * Through FreshState, every test begins with a new broadcast bus and no chosen TV.
 */
package com.norlenex.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ui.SettingsFragment;
import ui.ShareFragment;
import ui.TermsFragment;
import remote.ui.FeedbackFragment;
import app.remote.FreshState;

@RunWith(RobolectricTestRunner.class)
public class HomeTelecTest extends FreshState {

    /**
     * Builds through resume and pumps the looper once, so that work posted at start, such as the
     * hint, appears.
     */
    private HomeTelec start() {
        HomeTelec activity = Robolectric.buildActivity(HomeTelec.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Walks the view tree depth-first. It reports whether any view's class comes from the
     * tap-target prompt library, going by package name.
     */
    private static boolean showsPrompt(View view) {
        if (view.getClass().getName().contains("materialtaptargetprompt")) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsPrompt(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startsWithTheDrawerTheHomePageAndTheSearchHintOnce() {
        HomeTelec activity = start();

        ListView drawer = activity.findViewById(R.id.left_drawer_list);
        // Six entries, including the rate entry at index 3.
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals("Not connected", activity.getSupportActionBar().getTitle());
        assertEquals("Remote", activity.getSupportActionBar().getSubtitle());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(showsPrompt(activity.getWindow().getDecorView()));

        // A second start in the same test shows no prompt, so the first start's showing was
        // remembered.
        assertFalse(showsPrompt(start().getWindow().getDecorView()));
    }

    @Test
    public void tabletsAndTelevisionsAreHeldInLandscape() {
        // setQualifiers changes the configuration that the next start reads. "large" passes the
        // size check, and "normal-television" passes the UI-mode check with a normal size.
        RuntimeEnvironment.setQualifiers("large");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("normal-television");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start().getRequestedOrientation());
    }

    @Test
    public void everyDrawerEntryOpensItsPageWithItsTitle() {
        HomeTelec activity = start();
        ListView drawer = activity.findViewById(R.id.left_drawer_list);
        // Index 0 is the remote page, already shown, and index 3 is the rate entry, which opens a
        // dialog, so both are skipped.
        Class<?>[] pages = {null, SettingsFragment.class, FeedbackFragment.class, null, ShareFragment.class, TermsFragment.class};
        String[] titles = {"Remote", "Settings", "Suggestion", null, "Share", "Terms of use"};

        for (int i = 1; i < pages.length; i++) {
            if (pages[i] == null) {
                continue;
            }
            // Passes the clicked child's view and its position, and the id is just the position.
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            ShadowLooper.idleMainLooper();
            // The page replaces the one in the content frame, and the subtitle names it.
            assertEquals(pages[i], activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
            assertEquals(titles[i], activity.getSupportActionBar().getSubtitle());
        }

        // The share page starts the chooser in its onCreate, so this is the activity started
        // during the loop.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the app's store-page id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.norlenex.tv.view"));
    }

    @Test
    public void rateEntryOpensTheRatingDialogAndTheStartAsksOnTheThirdSession() {
        // The rating prompt counts starts: none on the first two, shown on the third.
        start();
        assertNull(ShadowDialog.getLatestDialog());
        start();
        assertNull(ShadowDialog.getLatestDialog());
        start();
        Dialog atStart = ShadowDialog.getLatestDialog();
        assertTrue(atStart instanceof RatingDialog && atStart.isShowing());
        // Dismissed so that the dialog the entry opens below can be told apart from it.
        atStart.dismiss();

        HomeTelec activity = start();
        ListView drawer = activity.findViewById(R.id.left_drawer_list);
        assertEquals("Rate the app", ((model.DrawerItem) drawer.getAdapter().getItem(3)).getTitle());
        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        Dialog rating = ShadowDialog.getLatestDialog();
        // It must be a new dialog, not the one from the start.
        assertTrue(rating instanceof RatingDialog && rating != atStart && rating.isShowing());
    }

    /** The drawer's state changes while the menu key is pressed with the drawer open or not. */
    private static List<Integer> pressMenu(boolean drawerOpen) {
        // No looper pump here, unlike in start.
        HomeTelec activity = Robolectric.buildActivity(HomeTelec.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        if (drawerOpen) {
            // Opened without animation and before the listener is added, so only the key's effect
            // is recorded.
            drawer.openDrawer(GravityCompat.START, false);
        }
        List<Integer> states = new ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                states.add(state);
            }
        });
        // Passed straight to onKeyDown rather than through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The drawer's open state has not changed yet, because the slide never ends.
        assertEquals(drawerOpen, drawer.isDrawerOpen(GravityCompat.START));
        return states;
    }

    @Test
    public void menuKeyTogglesTheDrawerAndBackClosesTheApp() {
        // An animation never settles here: the drawer is seen starting to slide, in or out.
        assertEquals(List.of(DrawerLayout.STATE_SETTLING), pressMenu(false));
        assertEquals(List.of(DrawerLayout.STATE_SETTLING), pressMenu(true));

        HomeTelec activity = start();
        // The back press is consumed without finishing, and the finish comes on key up.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
