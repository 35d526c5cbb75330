/*
 * Tests two end-to-end paths from the remote page to a chosen TV. The first runs the network
 * search against a local HTTP server that serves device descriptions. A UDP socket on the SSDP
 * port answers the first search datagram with four locations. The second path picks a brand from
 * the hand-chosen list, with no network. Both end by pausing and resuming the home activity. After
 * that, the remote initializer holds the handler for the choice and the action bar shows its name.
 */
package com.veltavo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.ListView;

import com.norlenex.tv.view.HomeTelec;
import com.norlenex.tv.view.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import app.remote.FreshState;
import app.remote.RemoteInitializer;
import philips.remote.IpRemoteControl;
import philips.remote.PhilipsXmlRemote;
import philips.remote.RokuRemote;
import settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends FreshState {
    /**
     * One store for the application, shared by all tests in this JVM.
     */
    private final SettingsStore store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());

    @Before
    @After
    public void reset() {
        RemoteInitializer.INSTANCE.reset(RuntimeEnvironment.getApplication());
        // The address the search targets, which the brand pick also keeps as the device host.
        store.setValue("telec_philips", "ip", "127.0.0.1");
    }

    /** No TV yet: OK on the remote page shows the search dialog, whose button opens the search. */
    @Test
    public void theSearchListsTheSupportedTvsAndThePickedOneBecomesTheRemote() throws Exception {
        // Manual mode, with Wi-Fi reported, so the press is not stopped by the Wi-Fi dialog that
        // DeviceHelperTest checks.
        store.setValue("telec_philips", "wifi", "Manu");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Port 0 lets the system pick a free port, and the answers below read it back.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> { // the TV, an Orange decoder, an LG TV, then a device the app does not support
            String path = ex.getRequestURI().getPath();
            // The path picks the maker. Only the decoder path gets a remote-control service type,
            // and the rest get a print service.
            String maker = path.equals("/tv") ? "Roku" : path.equals("/decoder") ? "Orange" : path.equals("/lg") ? "LG" : "Acme";
            String service = path.equals("/decoder") ? "urn:orange-com:service:X_RemoteControl:1" : "urn:acme-com:service:Print:1";
            byte[] body = ("<root><device><manufacturer>" + maker + "</manufacturer><friendlyName>Living room</friendlyName>"
                    + "<serviceList><service><serviceType>" + service + "</serviceType></service></serviceList></device></root>").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // Port 1900, bound on the loopback address.
        DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 1900));
        // Waits for one search datagram, then sends all four answers back to its sender. If no
        // search came, closing the socket in finally ends the wait with an exception, which is
        // swallowed.
        new Thread(() -> {
            try {
                DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
                ssdp.receive(search);
                for (String path : new String[] {"/tv", "/decoder", "/lg", "/printer"}) {
                    byte[] answer = ("HTTP/1.1 200 OK\r\nLOCATION: http://127.0.0.1:" + http.getAddress().getPort() + path + "\r\n\r\n").getBytes();
                    ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        }).start();
        try {
            ActivityController<HomeTelec> home = Robolectric.buildActivity(HomeTelec.class).setup();
            // No TV is chosen yet, so OK opens the search dialog.
            home.get().findViewById(R.id.philips_arrowOk).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(home.get().getString(R.string.searchTitle), shadowOf(dialog).getTitle().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Pumped so that the button's start of the search is recorded.
            ShadowLooper.idleMainLooper();
            Intent opened = shadowOf(home.get()).getNextStartedActivity();
            // The search is handed the stored manual address.
            assertEquals("127.0.0.1", opened.getStringExtra("IP"));
            // Built from the recorded intent, since the shadow only records starts.
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
            ListView list = search.findViewById(R.id.search_list);
            // Up to 400 rounds of 20 ms, eight seconds, for the answers to arrive and be
            // described.
            for (int i = 0; i < 400 && list.getAdapter() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // Three of the four answers: the device the app does not support is left out.
            assertEquals(3, list.getAdapter().getCount());
            // Rows are maps, and this finds the row whose maker is the TV's, wherever that answer
            // landed in the list.
            int roku = 0;
            while (!"Roku".equals(((java.util.Map<?, ?>) list.getAdapter().getItem(roku)).get("maker"))) roku++;
            shadowOf(list).performItemClick(roku);
            // A pick closes the search.
            assertTrue(search.isFinishing());

            // The home page takes up the pick when it resumes.
            home.pause().resume();
            ShadowLooper.idleMainLooper();
            assertTrue(RemoteInitializer.INSTANCE.getRemote() instanceof RokuRemote);
            // The title is the friendlyName from the device's description.
            assertEquals("Living room", home.get().getSupportActionBar().getTitle());
        } finally {
            // Closing the socket first also ends the answering thread if it is still waiting.
            ssdp.close();
            http.stop(0);
        }
    }

    /** The refresh item of the remote page opens the brand list when the settings say so. */
    @Test
    public void theBrandChosenByHandGetsItsRemoteWithoutAProbe() {
        // "1" switches refresh from the network search to the brand list.
        store.setValue("telec_philips", "selection", "1");
        ActivityController<HomeTelec> home = Robolectric.buildActivity(HomeTelec.class).setup();
        for (Object[] c : new Object[][] {{"Telefunken", PhilipsXmlRemote.class}, {"Grundig", IpRemoteControl.class}}) {
            // Called on the content fragment directly, with a fake menu item, rather than through
            // the activity's menu.
            home.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)
                    .onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
            Intent opened = shadowOf(home.get()).getNextStartedActivity();
            SelectActivity select = Robolectric.buildActivity(SelectActivity.class, opened).setup().get();
            ListView list = select.findViewById(R.id.select_list);
            // Items are the brand names, and the loop finds this case's brand.
            int position = 0;
            while (!c[0].equals(list.getAdapter().getItem(position))) position++;
            shadowOf(list).performItemClick(position);
            assertTrue(select.isFinishing());

            home.pause().resume();
            ShadowLooper.idleMainLooper();
            // The handler comes from the brand alone, and no server runs in this test.
            assertEquals(c[1], RemoteInitializer.INSTANCE.getRemote().getClass());
            // The host is the address stored by reset.
            assertEquals("127.0.0.1", RemoteInitializer.INSTANCE.getDevice().getHost());
            assertEquals(c[0], home.get().getSupportActionBar().getTitle());
        }
    }
}
