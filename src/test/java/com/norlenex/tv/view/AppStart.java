/*
 * Runs the real app start on the JVM and writes a screenshot. Settings are written first, then the
 * launcher activity is looked up and built, and the main looper is pumped in timed steps. When an
 * address is given, the run goes on through the refresh menu, the search or brand list, the pick
 * and the button presses. The decor view is then drawn into a bitmap and saved.
 */
package com.norlenex.tv.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;

import settings.SettingsStore;

/**
 * The app's start on this machine (README): launches the manifest's launcher activity under
 * Robolectric, lets it settle and saves what it shows as a PNG. Not part of the test suite.
 * For a try with the stand-in TV: -Dip=ADDRESS searches the TV there and picks the first one listed
 * (with -Dbrand=NAME the brand is chosen by hand instead), then -Dpress=id,id... presses those
 * buttons of the remote screen (R.id names), two seconds apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        String ip = System.getProperty("ip");
        String brand = System.getProperty("brand");
        // Written before the activity is built, so its start reads these values.
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        if (ip != null) {
            settings.setValue(SettingsStore.PREF, "wifi", "Manu");
            settings.setValue(SettingsStore.PREF, "ip", ip);
            // "0" lets the network search list the TV, and "1" opens the brand list instead.
            settings.setValue(SettingsStore.PREF, SettingsStore.SELECTION, brand == null ? "0" : "1");
            // This machine's network stands for the phone's Wi-Fi.
            ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), wifi);
        }
        // The launcher activity comes from the manifest, so its class is not named here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<? extends Activity> app = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Activity activity = app.get();
        // settle(1000) is 20 rounds of 50 ms.
        settle(1000);

        if (ip != null) {
            // Refresh opens the search list or the brand list, whichever the selection setting
            // asks for.
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            // The list page is only recorded as started, so it is built by hand from the same
            // intent.
            Intent choose = shadowOf(activity).getNextStartedActivity();
            Activity chooser = Robolectric.buildActivity(
                    Class.forName(choose.getComponent().getClassName()).asSubclass(Activity.class), choose).setup().get();
            ListView list = chooser.findViewById(brand == null ? R.id.search_list : R.id.select_list);
            // Waits up to 100 × 100 ms, ten seconds, for the list to fill.
            for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
                settle(100);
            }
            int position = 0;
            // Compares the item's string form without regard to case. Without a brand, position
            // stays 0, the first entry.
            while (brand != null && !brand.equalsIgnoreCase(String.valueOf(list.getAdapter().getItem(position)))) {
                position++;
            }
            shadowOf(list).performItemClick(position);
            // The pause and resume let the remote screen take up the choice made in the list.
            app.pause().resume();
            settle(2000);
            // The default "" splits into one empty name, which is skipped, so no property means no
            // presses.
            for (String button : System.getProperty("press", "").split(",")) {
                if (!button.isEmpty()) {
                    // Looks up the R.id field by name through reflection, and an unknown name
                    // throws.
                    activity.findViewById(R.id.class.getField(button).getInt(null)).performClick();
                    settle(2000);
                }
            }
        }

        View root = activity.getWindow().getDecorView();
        // At the fixed qualifiers, 411 × 891 dp with xxhdpi's factor of 3, the bitmap is about
        // 1233 × 2673 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come from the class's native graphics mode.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File out = new File("target/app-start.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
    }

    /** Runs the main looper while the app's background work goes on. */
    private static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            // Each round runs everything due on the main looper and then sleeps so that background
            // threads move on. millis is rounded up to whole 50 ms steps.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
