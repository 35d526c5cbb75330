/*
 * Checks that a press on the remote page asks for Wi-Fi when there is none. The shadow
 * connectivity service reports a mobile network that is available but disconnected. The activity
 * starts, the remote state is cleared and the OK button is pressed. The newest alert dialog must
 * then carry the Wi-Fi title.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norlenex.tv.view.HomeTelec;
import com.norlenex.tv.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The search dialog (no TV chosen) is tried in SearchActivityTest, on the way to the search. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest extends FreshState {

    @Test
    public void withoutWifiAPressShowsTheWifiDialog() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The arguments are the detailed state, the mobile type, subtype 0, available, and
        // disconnected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        HomeTelec home = Robolectric.buildActivity(HomeTelec.class).setup().get();
        // Cleared after setup, so the press meets no chosen TV whatever the activity's start did.
        RemoteInitializer.INSTANCE.reset(home);

        home.findViewById(R.id.philips_arrowOk).performClick();
        assertEquals(home.getString(R.string.wifiTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
