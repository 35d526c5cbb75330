/*
 * Runs the remote initializer against local HTTP servers and checks which handler class it
 * installs for each manufacturer. It also checks that a device with no host gets no handler. Each
 * case first installs a default handler, then sets a device and starts initialization. The
 * handler's class changing away from the default shows that the work is done.
 */
package app.remote;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;

import kupnp.controlpoint.Device;
import philips.remote.AndroidTvCommandSender;
import philips.remote.DefaultHandler;
import philips.remote.IpRemoteControl;
import philips.remote.PanasonicHandler;
import philips.remote.PanasonicRemote;
import philips.remote.PhilipsAndroidRemote2;
import philips.remote.PhilipsCommandSender;
import philips.remote.PhilipsXmlRemote;
import philips.remote.PortCommandSender;
import philips.remote.SonyIrccCommandSender;

@RunWith(RobolectricTestRunner.class)
public class RemoteInitializerTest extends FreshState {

    @Test
    public void aSearchedTvGetsTheHandlerItsProbeOrItsManufacturerTells() throws Exception {
        // A one-element array, so the server lambdas read the status that the current case sets.
        int[] status = {0};
        HttpServer[] tv = new HttpServer[3];
        int[] ports = {1925, 80, 55000};
        for (int i = 0; i < ports.length; i++) {
            // One server on each fixed local port. Every request gets status[0] and no body
            // (length -1).
            tv[i] = HttpServer.create(new InetSocketAddress("127.0.0.1", ports[i]), 0);
            tv[i].createContext("/", ex -> {
                ex.sendResponseHeaders(status[0], -1);
                ex.close();
            });
            tv[i].start();
        }
        // Each row holds a manufacturer, the status the servers answer, and the expected handler
        // class. A 0 status marks rows the test expects to be decided by the manufacturer alone.
        Object[][] cases = {
                {"Philips", 200, PhilipsCommandSender.class}, {"Philips", 404, PhilipsAndroidRemote2.class},
                {"Sony", 404, SonyIrccCommandSender.class}, {"Sony", 200, AndroidTvCommandSender.class},
                {"Panasonic", 200, PanasonicRemote.class}, {"Panasonic", 400, PanasonicHandler.class},
                {"access", 0, PhilipsXmlRemote.class}, {"ultralogic", 0, IpRemoteControl.class},
                {"continental", 0, PortCommandSender.class}};
        try {
            for (Object[] c : cases) {
                status[0] = (Integer) c[1];
                // The default handler is the marker that the wait loop below watches for.
                RemoteInitializer.INSTANCE.setRemote(new DefaultHandler());
                RemoteInitializer.INSTANCE.setDevice(new Device((String) c[0], null, null, null, "127.0.0.1", null));
                RemoteInitializer.INSTANCE.initRemote(RuntimeEnvironment.getApplication(), false);
                // Up to 250 rounds of 20 ms, pumping the main looper so that results posted there
                // land.
                for (int i = 0; i < 250 && RemoteInitializer.INSTANCE.getRemote() instanceof DefaultHandler; i++) {
                    Thread.sleep(20);
                    ShadowLooper.idleMainLooper();
                }
                // On failure, the message names the row's manufacturer and status.
                assertEquals(c[0] + " " + c[1], c[2], RemoteInitializer.INSTANCE.getRemote().getClass());
            }
        } finally {
            // Runs even after a failed assertion, so the fixed ports are freed for later tests and
            // no handler is left behind.
            for (HttpServer server : tv) server.stop(0);
            RemoteInitializer.INSTANCE.reset(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void aTvToProbeWithoutAHostGetsNoHandler() {
        for (String manufacturer : new String[] {"Panasonic", "Philips", "Sony"}) {
            RemoteInitializer.INSTANCE.setRemote(new DefaultHandler());
            // With no host, no probe can be made.
            RemoteInitializer.INSTANCE.setDevice(new Device(manufacturer, null, null, null, null, null));
            RemoteInitializer.INSTANCE.initRemote(RuntimeEnvironment.getApplication(), false);
            // One pump lets anything already posted run before the handler is checked.
            ShadowLooper.idleMainLooper();
            assertEquals(manufacturer, DefaultHandler.class, RemoteInitializer.INSTANCE.getRemote().getClass());
        }
    }
}
