package philips.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlenex.tv.view.HomeTelec;
import com.norlenex.tv.view.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import app.remote.FreshState;
import app.remote.RemoteInitializer;
import kupnp.controlpoint.Device;

/**
 * Each brand's handler, made by RemoteInitializer for the chosen TV, gets the remote screen's
 * presses and sends the key its protocol defines to a TV on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest extends FreshState {
    private HomeTelec activity;
    private LoopbackTv tv;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(HomeTelec.class).setup().get();
        // Runs the tasks that setup posted to the main looper, so the remote screen's buttons
        // exist before a test chooses a TV.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopTv() {
        // tv stays null if a test ends before it is assigned, so the close is guarded.
        if (tv != null) {
            tv.close();
        }
        // The singleton outlives the test, so it is reset here; otherwise the next test's choose
        // would start with this test's device and remote.
        RemoteInitializer.INSTANCE.reset(activity);
    }

    /** Picks the TV as the search would (probes) or as the manual choice would (known brand). */
    private void choose(String manufacturer, boolean knownBrand) {
        RemoteInitializer.INSTANCE.setDevice(new Device(manufacturer, null, null, "TV", "127.0.0.1", null));
        RemoteInitializer.INSTANCE.initRemote(activity, knownBrand);
        // Lets the work that initRemote posted to the main thread run, so getRemote and the first
        // press see the new remote.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Blocks in tv.next() until the TV has recorded a request, then returns its request line, a
     * space and its body. Each press must cause exactly one request, or the next press would read
     * a leftover one.
     */
    private String press(int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        return tv.next();
    }

    @Test
    public void ipRemoteControlSendsKeyPackages() throws Exception {
        // 200 is the HTTP status the TV answers with; the Roku test later changes it to make a key
        // fail.
        tv = LoopbackTv.http(8085, 200);
        choose("Ultralogic", true);
        assertTrue(RemoteInitializer.INSTANCE.getRemote() instanceof IpRemoteControl);

        // A GET has an empty body, so the recorded text ends with the space that joins the request
        // line and the body.
        assertEquals("GET /sendrcpackage?keyid=-2534&keysymbol=-3998 ", press(R.id.philips_exit));
        assertEquals("GET /sendrcpackage?keyid=-2542&keysymbol=-3979 ", press(R.id.philips_retour));
        assertEquals("GET /sendrcpackage?keyid=-2548&keysymbol=-4015 ", press(R.id.philips_play));
        assertEquals("GET /sendrcpackage?keyid=-2480&keysymbol=-4086 ", press(R.id.philips_pause));
        assertEquals("GET /sendrcpackage?keyid=-2545&keysymbol=-4014 ", press(R.id.philips_stop));
    }

    @Test
    public void portCommandSenderSendsKeyPackagesToAContinentalTv() throws Exception {
        tv = LoopbackTv.http(8085, 200);
        // The unknown-brand path gives PortCommandSender, which sends the same packages on the
        // same port as IpRemoteControl.
        choose("Continental Edison", false);
        assertTrue(RemoteInitializer.INSTANCE.getRemote() instanceof PortCommandSender);

        assertEquals("GET /sendrcpackage?keyid=-2506&keysymbol=-4079 ", press(R.id.philips_home));
        assertEquals("GET /sendrcpackage?keyid=-2547&keysymbol=-4078 ", press(R.id.philips_options));
    }

    @Test
    public void httpRemoteControlCallsItsFixedHost() throws Exception {
        // The port matters only to the proxy below, which reads tv.port, because this remote
        // addresses its own fixed host.
        tv = LoopbackTv.http(0, 200);
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(toTv());
        try {
            choose("Free", false);
            assertEquals("GET http://hd1.freebox.fr/pub/remote_control?code=123&key=prgm_inc ", press(R.id.philips_chainePlus));
            assertEquals("GET http://hd1.freebox.fr/pub/remote_control?code=123&key=up ", press(R.id.philips_arrowUp));
        } finally {
            // Restored even when an assertion fails; otherwise later tests would send their HTTP
            // through this closed TV.
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void tcpRemoteControlWritesXmlLines() throws Exception {
        // A raw TCP listener records each written line, so only its keyCode attribute is checked.
        tv = LoopbackTv.tcp(4123);
        choose("TCL", true);

        assertTrue(press(R.id.philips_home).contains("keyCode=\"TR_KEY_SMARTTV\""));
        assertTrue(press(R.id.philips_options).contains("keyCode=\"TR_KEY_MAINMENU\""));
        assertTrue(press(R.id.philips_exit).contains("keyCode=\"TR_KEY_EXIT\""));
    }

    @Test
    public void tcpRemoteControlConnectsOnceTheTvIsOn() throws Exception {
        choose("TCL", true); // no TV listens yet: the first connect is refused
        // Waits for the refused connect to end before the TV starts listening, so the key below
        // must reach a connection made after the refusal.
        untilNoThreadRunsIn(TcpRemoteControl.class);
        tv = LoopbackTv.tcp(4123);

        assertTrue(press(R.id.philips_home).contains("keyCode=\"TR_KEY_SMARTTV\""));
    }

    @Test
    public void sonyIrccPostsSoap() throws Exception {
        tv = LoopbackTv.http(80, 200);
        choose("Sony", true);

        String request = press(R.id.philips_chainePlus);
        assertTrue(request, request.startsWith("POST /sony/IRCC "));
        assertTrue(request.contains("<IRCCCode>AAAAAQAAAAEAAAAQAw==</IRCCCode>"));
        assertTrue(request.endsWith("\"urn:schemas-sony-com:service:IRCC:1#X_SendIRCC\""));
        assertTrue(press(R.id.philips_arrowUp).contains("<IRCCCode>AAAAAQAAAAEAAAB0Aw==</IRCCCode>"));
    }

    @Test
    public void philipsCommandSenderPostsJsonKeysAfterTheProbe() throws Exception {
        tv = LoopbackTv.http(1925, 200);
        choose("Philips", false);
        // Setting up the Philips remote probes /1/system and then /6/system before any press. Both
        // probes are read off here so that each press below is matched with its own request.
        assertEquals("GET /1/system ", tv.next());
        assertEquals("GET /6/system ", tv.next());
        assertTrue(RemoteInitializer.INSTANCE.getRemote() instanceof PhilipsCommandSender);

        // Keys are posted as JSON to the /6/ path, the version of the second probe.
        assertEquals("POST /6/input/key {\"key\":\"ChannelStepUp\"}", press(R.id.philips_chainePlus));
        assertEquals("POST /6/input/key {\"key\":\"CursorUp\"}", press(R.id.philips_arrowUp));
    }

    @Test
    public void philipsXmlRemoteFindsItsPortThenPostsKeys() throws Exception {
        tv = LoopbackTv.http(56789, 200);
        choose("Access", true);
        // Choosing this brand posts a key to /apps/SmartCenter as a probe, recorded before any
        // button is pressed.
        assertEquals("POST /apps/SmartCenter <?xml version=\"1.0\" ?> <remote><key code=\"1016\"/></remote>", tv.next());
        // Keys pressed before the probe's answer has filled in the port are dropped.
        PhilipsXmlRemote remote = (PhilipsXmlRemote) RemoteInitializer.INSTANCE.getRemote();
        // Waiting until the base URL holds port 56789 makes sure the press below is sent rather
        // than dropped.
        until(() -> remote.getBaseUrl().equals("http://127.0.0.1:56789"));

        assertTrue(press(R.id.philips_volumePlus).startsWith("POST /apps/SmartCenter "));
    }

    @Test
    public void panasonicRemoteSendsSoapKeys() throws Exception {
        tv = LoopbackTv.http(55000, 200);
        choose("Panasonic", true);

        String request = press(R.id.philips_stop);
        assertTrue(request, request.startsWith("POST /nrc/control_0 "));
        assertTrue(request.contains("<X_KeyEvent>NRC_STOP-ONOFF</X_KeyEvent>"));
        assertTrue(request.endsWith("\"urn:panasonic-com:service:p00NetworkControl:1#X_SendKey\""));
        assertTrue(press(R.id.philips_pause).contains("<X_KeyEvent>NRC_PAUSE-ONOFF</X_KeyEvent>"));
    }

    @Test
    public void rokuRemoteRetriesAFailedKeyAsAnInstall() throws Exception {
        tv = LoopbackTv.http(8060, 200);
        choose("Roku", false);
        assertEquals("POST /keypress/home ", press(R.id.philips_home));

        // From here on every request is answered with 404, so the back key fails.
        tv.status = 404;
        assertEquals("POST /keypress/back ", press(R.id.philips_retour));
        // The failed key is sent once more with the same request line, and nothing else is queued
        // after it.
        assertEquals("POST /keypress/back ", tv.next());
        assertTrue(tv.received.isEmpty());
    }

    private ProxySelector toTv() {
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", tv.port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        };
    }
}
