/*
 * Opens the settings page through a view intent, ticks its three boxes, enters an IP and pauses
 * the activity. It then checks that SettingsStore holds each value and that a newly built activity
 * shows them again.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norlenex.tv.view.HomeTelec;
import com.norlenex.tv.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import settings.SettingsStore;
import app.remote.FreshState;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends FreshState {

    private HomeTelec openSettings(ActivityController<HomeTelec> home) {
        // Settings are reached through a deep link handled as a view intent; idling commits the
        // page so its views can be found.
        home.get().handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mdPhilips://Reglages")));
        ShadowLooper.idleMainLooper();
        return home.get();
    }

    @Test
    public void theSettingsPageStoresEachValueAndShowsItAgain() {
        ActivityController<HomeTelec> home = Robolectric.buildActivity(HomeTelec.class).setup();
        HomeTelec page = openSettings(home);
        int[] boxes = {R.id.settings_vibe, R.id.settings_manual_ip, R.id.settings_selection};
        // Each box gets one click; the second page expects all three to be checked.
        for (int id : boxes) page.findViewById(id).performClick();
        ((EditText) page.findViewById(R.id.settings_ip)).setText(" 127.0.0.1 ");
        // Values are read only after pause, the point at which the page is expected to have stored
        // them.
        home.pause();

        SettingsStore store = SettingsStore.getInstance(page);
        assertEquals("1", store.getValue("telec_philips", "vibe"));
        assertEquals("Manu", store.getValue("telec_philips", "wifi"));
        assertEquals("127.0.0.1", store.getValue("telec_philips", "ip"));
        assertTrue(store.useDeviceSelection());

        // A new activity shows values read back from the store, not the old page's views.
        page = openSettings(Robolectric.buildActivity(HomeTelec.class).setup());
        for (int id : boxes) assertTrue(((CheckBox) page.findViewById(id)).isChecked());
        assertEquals("127.0.0.1", ((EditText) page.findViewById(R.id.settings_ip)).getText().toString());
    }
}
