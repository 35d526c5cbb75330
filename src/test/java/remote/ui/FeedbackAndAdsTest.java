/*
 * Drives HomeTelec through Robolectric to check two behaviours. The suggestion page rejects blank
 * text with a toast and otherwise starts a chooser around a prefilled mail intent. The
 * interstitial ad opens only after a set number of counted presses. AdConfig keeps the press delay
 * for the whole run, so @After puts it back to 8.
 */
package remote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdActivity;
import com.norlenex.tv.view.HomeTelec;
import com.norlenex.tv.view.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.remote.AdConfig;
import app.remote.FreshState;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndAdsTest extends FreshState {

    @After
    public void defaultDelay() {
        AdConfig.Companion.setAdDelay(8.0);
    }

    @Test
    public void suggestionGoesToTheMailChooserAndAnEmptyOneShowsTheToast() {
        HomeTelec activity = Robolectric.buildActivity(HomeTelec.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer_list);
        // Position 2 is the third drawer row; idling lets the page it opens commit, so R.id.text
        // can be found.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();
        EditText text = activity.findViewById(R.id.text);

        // Text made only of whitespace counts as empty: a toast appears and no activity is
        // started.
        text.setText("  ");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        assertEquals("Please write your suggestion first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        text.setText(" More buttons please ");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        // The started activity is a chooser that wraps the mail intent under EXTRA_INTENT; the
        // address is the scheme-specific part of that intent's data.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The text arrives trimmed and followed by a signature and version details. Only the
        // prefix is checked, because the model comes after it.
        assertTrue(body, body.startsWith("More buttons please\n\nSent from the TV Remote app\n\n( AppVersion : 1, OsVersion : 35, Model : "));
    }

    /** Presses a button n times and returns whether an ad page was opened. */
    private static boolean adAfter(ActivityController<HomeTelec> app, int button, int presses) {
        // Idles first so that an ad load posted to the main looper has been delivered before the
        // presses.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < presses; i++) {
            app.get().findViewById(button).performClick();
        }
        // getNextStartedActivity removes the start from the queue, so each call sees only the
        // starts caused by its own presses.
        Intent next = shadowOf(app.get()).getNextStartedActivity();
        return next != null && AdActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void interstitialShowsAfterTheCountedPressesAndTheNextLoads() {
        ActivityController<HomeTelec> app = Robolectric.buildActivity(HomeTelec.class).setup();

        // With a delay of 8, eight volume presses and eight digit presses open nothing, so those
        // buttons are not counted. Seven home presses open nothing, and the eighth opens the ad.
        assertTrue(!adAfter(app, R.id.philips_volumePlus, 8) && !adAfter(app, R.id.philips_pad1, 8));
        assertTrue(!adAfter(app, R.id.philips_home, 7) && adAfter(app, R.id.philips_home, 1));
        // The page closed, the screen resumes and a new ad is loaded for the next round.
        app.pause().resume();
        // The count starts over: eight more presses open the newly loaded ad, since each ad shows
        // only once.
        assertTrue(adAfter(app, R.id.philips_home, 8));

        AdConfig.Companion.setAdDelay(100.0);
        app.pause().resume();
        assertTrue(!adAfter(app, R.id.philips_home, 100));
    }
}
