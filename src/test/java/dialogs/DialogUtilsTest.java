/*
 * Checks the dialog that points to another remote app. With a lower-case brand, the title is
 * capitalized and the message names both brands. The positive button opens the store page for the
 * given package, and with an empty package it starts nothing.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void marketDialogNamesBothBrandsAndOpensThePackagePageUnlessEmpty() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        new DialogUtils(app).showMarketDialog("samsung", "com.samremote.view");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title capitalizes the first letter of the given brand.
        assertEquals("Samsung", shadowOf(dialog).getTitle());
        assertEquals("This Philips remote cannot control your Samsung TV. Get the Samsung remote app?",
                shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's start is recorded after a looper pump.
        ShadowLooper.idleMainLooper();
        // The store URI carries the package id that was passed in.
        assertEquals("market://details?id=com.samremote.view",
                shadowOf(app).getNextStartedActivity().getDataString());

        new DialogUtils(app).showMarketDialog("toshiba", "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Null shows that the press with an empty package started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
