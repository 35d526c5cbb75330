/*
 * Checks, one handler at a time, that a button press becomes the exact bytes or request its
 * protocol expects, against a loopback fake on that protocol's fixed port. HTTP and WebSocket
 * fakes are MockWebServer instances made by tv, whose dispatcher answers through a per-test
 * function; WebSocket fakes built by socket push what they receive into got, read in order with
 * next. Some tests select a Device and let HomeTelec build the handler, others construct the
 * handler directly. After each test every fake is shut down and RemoteInitializer is reset, so
 * ports and the chosen device do not carry over.
 */
package philips.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.norlenex.tv.view.HomeTelec;
import com.norlenex.tv.view.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import app.remote.DeviceHelper;
import app.remote.FreshState;
import app.remote.RemoteControl;
import app.remote.RemoteInitializer;
import dialogs.DialogCloser;
import kupnp.controlpoint.Device;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Each handler's keys reach a loopback TV on its protocol's fixed port, in that protocol's form. */
@RunWith(RobolectricTestRunner.class)
public class BrandHandlersTest extends FreshState {
    /**
     * Every fake started by tv, kept so stop can shut all of them down even when a test fails part
     * way.
     */
    private final List<MockWebServer> tvs = new ArrayList<>();
    /** What the TVs' WebSockets received, in order. */
    private final BlockingQueue<String> got = new LinkedBlockingQueue<>();

    @After
    public void stop() throws Exception {
        for (MockWebServer tv : tvs) tv.shutdown();
        // RemoteInitializer is shared by all tests, so the device and remote a test chose are
        // cleared here.
        RemoteInitializer.INSTANCE.reset(RuntimeEnvironment.getApplication());
    }

    private MockWebServer tv(int port, Function<RecordedRequest, MockResponse> answer) throws Exception {
        MockWebServer tv = new MockWebServer();
        tv.setDispatcher(new Dispatcher() {
            // Every request, WebSocket upgrades included, goes to the test's function, which may
            // pick its reply from the path or headers.
            @Override public MockResponse dispatch(RecordedRequest request) { return answer.apply(request); }
        });
        tv.start(InetAddress.getByName("127.0.0.1"), port);
        tvs.add(tv);
        return tv;
    }

    /** A WebSocket that records what it receives and answers with reply (null: nothing). */
    private MockResponse socket(Function<String, String> reply) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            // Opening is fed through onMessage as "open" so the reply function can greet the
            // client first; "open" itself is never recorded.
            @Override public void onOpen(WebSocket ws, Response response) { onMessage(ws, "open"); }
            @Override public void onMessage(WebSocket ws, String text) {
                if (!text.equals("open")) got.add(text);
                String answer = reply.apply(text);
                if (answer != null) ws.send(answer);
            }
        });
    }

    private String next() throws InterruptedException {
        // Gives an empty string after five seconds instead of null, so a missing message fails the
        // comparison or JSON parse that follows.
        String text = got.poll(5, TimeUnit.SECONDS);
        return text == null ? "" : text;
    }

    private static void device(String manufacturer, String model, String... services) {
        // The name becomes the action bar title tests wait for; services is the device's list of
        // service types and may be empty.
        RemoteInitializer.INSTANCE.setDevice(new Device(manufacturer, model, null, "Salon", "127.0.0.1", Arrays.asList(services)));
    }

    /** Types the PIN in the pairing dialog, which DialogCloser holds, and presses OK. */
    private static void enterPin() throws Exception {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must also be the one DialogCloser holds, so a test fails if the app shows
        // some other dialog.
        assertEquals(dialog, DialogCloser.INSTANCE.getDialog());
        ((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String unBase64(String text) {
        return new String(Base64.getDecoder().decode(text));
    }

    private static String tag(String xml, String name) {
        // Takes the text between the first opening and first closing tag: for "<a>xy</a>" and name
        // "a" it starts at 0 + 1 + 2 = 3 and returns "xy"; a missing tag makes indexOf give -1 and
        // the substring wrong or failing.
        return xml.substring(xml.indexOf("<" + name + ">") + name.length() + 2, xml.indexOf("</" + name + ">"));
    }

    @Test
    public void liveboxButtonSendsTheDecodersKeyCode() throws Exception {
        // Every request gets an empty JSON object, so only the recorded path is checked.
        MockWebServer tv = tv(8080, r -> new MockResponse().setBody("{}"));
        device("Orange", "Livebox", "urn:orange-com:service:X_RemoteControl:1");
        HomeTelec home = Robolectric.buildActivity(HomeTelec.class).setup().get();
        // Runs the work the activity posted while starting, so the handler for the chosen device
        // is in place before the click.
        ShadowLooper.idleMainLooper();

        home.findViewById(R.id.philips_arrowUp).performClick();

        assertEquals("/remoteControl/cmd?operation=01&key=103&mode=0", tv.takeRequest(5, TimeUnit.SECONDS).getPath());
    }

    @Test
    public void samsungOsRegistersThenSendsKeyPackets() throws Exception {
        // Backlog of one: the handler connects in its constructor, and that connection waits in
        // the backlog until accept.
        try (ServerSocket tv = new ServerSocket(55000, 1, InetAddress.getByName("127.0.0.1"))) {
            RemoteControl remote = new SamsungOsHandler(RuntimeEnvironment.getApplication(), "127.0.0.1");
            DataInputStream in = new DataInputStream(tv.accept().getInputStream());
            byte[] registration = packet(in);
            remote.volumeUp();
            byte[] key = packet(in);

            // The registration payload must begin with 0x64, and the key payload, after its first
            // five bytes, must be the base64 of the key name.
            assertEquals(0x64, registration[0]);
            assertEquals("KEY_VOLUP", unBase64(new String(key, 5, key.length - 5)));
        }
    }

    @Test
    public void samsungOsConnectsOnceTheTvIsOn() throws Exception {
        RemoteControl remote = new SamsungOsHandler(RuntimeEnvironment.getApplication(), "127.0.0.1");
        // The handler is built while nothing listens on 55000; waiting until no thread runs in its
        // class lets that first attempt fail before the fake starts.
        untilNoThreadRunsIn(SamsungOsHandler.class);
        try (ServerSocket tv = new ServerSocket(55000, 1, InetAddress.getByName("127.0.0.1"))) {
            // accept gives up after five seconds, so a handler that never tries again fails the
            // test instead of hanging it.
            tv.setSoTimeout(5000);
            // Pressing a key with no connection must connect, register and then send the key, in
            // that order.
            remote.volumeUp();
            DataInputStream in = new DataInputStream(tv.accept().getInputStream());
            assertEquals(0x64, packet(in)[0]);
            byte[] key = packet(in);
            assertEquals("KEY_VOLUP", unBase64(new String(key, 5, key.length - 5)));
        }
    }

    /** 0x00, then the app string and the payload (returned), each after its little-endian length. */
    private static byte[] packet(DataInputStream in) throws Exception {
        in.readByte();
        // Lengths are two bytes, low byte first: 0x05 0x00 gives 5 and 0x00 0x01 gives 256; the
        // app string is read and dropped.
        in.readNBytes(in.readUnsignedByte() | in.readUnsignedByte() << 8);
        return in.readNBytes(in.readUnsignedByte() | in.readUnsignedByte() << 8);
    }

    @Test
    public void tyzenFallsBackToThePlainSocketAndKeepsTheToken() throws Exception {
        device("Samsung", "UE40KU6000");
        // On open the fake sends a connect event carrying token 4242 and answers nothing else.
        MockWebServer tv = tv(8001, r -> socket(t -> t.equals("open") ? "{\"event\":\"ms.channel.connect\",\"data\":{\"token\":\"4242\"}}" : null));
        RemoteControl remote = new SamsungTyzenHandler("127.0.0.1");
        // The first connection's path ends with an empty token, since none is saved yet.
        assertTrue(tv.takeRequest(5, TimeUnit.SECONDS).getPath().endsWith("token="));

        remote.ok();

        assertEquals("KEY_ENTER", new JSONObject(next()).getJSONObject("params").getString("DataOfCmd"));
        // The handler stores the token it received in DeviceHelper; the second handler's path
        // below must carry it.
        until(() -> DeviceHelper.INSTANCE.getToken().equals("4242"));
        new SamsungTyzenHandler("127.0.0.1");
        assertTrue(tv.takeRequest(5, TimeUnit.SECONDS).getPath().endsWith("token=4242"));
    }

    @Test
    public void lgRegistersTitlesTheTvAndSendsButtonsAndRequests() throws Exception {
        device("LG Electronics", "OLED55C1");
        MockWebServer tv = tv(3000, r -> socket(text -> {
            // The pointer socket and the opening greeting get no reply; register gets client key
            // k1, and the pointer request gets the path of a pointer socket on this same fake.
            if (r.getPath().equals("/pointer") || text.equals("open")) return null;
            if (text.contains("\"type\":\"register\"")) return "{\"type\":\"registered\",\"payload\":{\"client-key\":\"k1\"}}";
            // As webOS, only getPointerInputSocket is answered with a socket path.
            return text.contains("getPointerInputSocket") ? "{\"type\":\"response\",\"payload\":{\"socketPath\":\"ws://127.0.0.1:3000/pointer\"}}" : null;
        }));
        HomeTelec home = Robolectric.buildActivity(HomeTelec.class).setup().get();
        // Building the activity starts the handler, whose first message is a register asking for
        // the prompt pairing type.
        assertTrue(next().contains("\"pairingType\":\"PROMPT\""));
        until(() -> "Salon".contentEquals(home.getSupportActionBar().getTitle()));
        assertTrue(next().contains("getPointerInputSocket"));

        home.findViewById(R.id.philips_volumePlus).performClick();
        assertEquals("ssap://audio/volumeUp", new JSONObject(next()).getString("uri"));
        // Two requests mean both the main socket and the pointer socket are open, so the arrow can
        // be sent.
        until(() -> tv.getRequestCount() == 2);
        home.findViewById(R.id.philips_arrowUp).performClick();
        // Pointer-socket messages are plain lines ending in a blank line, not JSON.
        assertEquals("type:button\nname:UP\n\n", next());

        // Drops anything left from the first connection so next returns the new handler's register
        // message.
        got.clear();
        new LgHandler(home, "127.0.0.1");
        // The new handler's register carries client key k1, saved from the first registration.
        assertEquals("k1", new JSONObject(next()).getJSONObject("payload").getString("client-key"));
    }

    @Test
    public void panasonicRefusingThePlainKeyPairsWithThePinThenSendsEncryptedCommands() throws Exception {
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        tv(55000, r -> {
            // Every body is recorded in arrival order, and the reply is chosen by the SOAPACTION
            // header.
            String action = r.getHeader("SOAPACTION"), body = r.getBody().readUtf8();
            commands.add(body);
            String result = action.contains("X_DisplayPinCode") ? "<X_ChallengeKey>Y2hhbGxlbmdl</X_ChallengeKey>"
                    : action.contains("X_RequestAuth") ? "<X_AuthResult>" + Base64.getEncoder().encodeToString(
                            "<X_ApplicationId>app1</X_ApplicationId><X_Keyword>a2V5</X_Keyword>".getBytes()) + "</X_AuthResult>"
                    : "<X_EncResult>" + Base64.getEncoder().encodeToString("<X_SessionId>7</X_SessionId>".getBytes()) + "</X_EncResult>";
            // Only plain key sends get status 500; every other action succeeds with its canned
            // result.
            return new MockResponse().setResponseCode(action.contains("X_SendKey") ? 500 : 200).setBody("<s:Envelope><s:Body>" + result + "</s:Body></s:Envelope>");
        });
        device("Panasonic", "TX-55GZ950");
        HomeTelec home = Robolectric.buildActivity(HomeTelec.class).setup().get();
        enterPin();
        until(() -> "Salon".contentEquals(home.getSupportActionBar().getTitle()));

        home.findViewById(R.id.philips_volumeMute).performClick();

        // Commands arrive in this order: a refused plain key send, the request to display the PIN,
        // the auth request carrying the PIN typed in enterPin, one more request left unchecked,
        // then the encrypted mute command.
        assertTrue(commands.take().contains("<X_KeyEvent>NRC_VOLUP-ONOFF</X_KeyEvent>"));
        assertTrue(commands.take().contains("<u:X_DisplayPinCode"));
        assertEquals("<X_PinCode>1234</X_PinCode>", unBase64(tag(commands.take(), "X_AuthInfo")));
        commands.take();
        String command = commands.poll(5, TimeUnit.SECONDS);
        assertTrue(command.contains("<u:X_EncryptedCommand") && command.contains("<X_ApplicationId>app1</X_ApplicationId>"));
        // The test reads X_EncInfo through unBase64 and expects the session id 7 from the fake's
        // reply, sequence number 00000002 and the original mute SendKey.
        assertEquals("<X_SessionId>7</X_SessionId><X_SequenceNumber>00000002</X_SequenceNumber><X_OriginalCommand>"
                + "<u:X_SendKey xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\"><X_KeyEvent>NRC_MUTE-ONOFF</X_KeyEvent>"
                + "</u:X_SendKey></X_OriginalCommand>", unBase64(tag(command, "X_EncInfo")));
    }

    @Test
    public void transitionPairsWithThePinThenSendsSocketIoEvents() throws Exception {
        // Only pairing steps 1 and 2 return auth_data, a JSON string that holds session id 9;
        // every other request gets an empty object.
        MockWebServer pairing = tv(8080, r -> new MockResponse().setBody(!r.getPath().contains("step=1") && !r.getPath().contains("step=2") ? "{}"
                : "{\"auth_data\":\"{\\\"request_id\\\":\\\"0\\\",\\\"GeneratorClientHello\\\":\\\"01\\\",\\\"ClientAckMsg\\\":\\\"02\\\",\\\"session_id\\\":\\\"9\\\"}\"}"));
        // The handshake answers with session id sid5, after which the client must open the
        // WebSocket at the path built from it; any other path gets 404.
        tv(8000, r -> r.getPath().startsWith("/socket.io/1/?t=") ? new MockResponse().setBody("sid5:60:60:websocket")
                : r.getPath().equals("/socket.io/1/websocket/sid5") ? socket(t -> null) : new MockResponse().setResponseCode(404));
        device("Samsung", "UE40H6400");
        HomeTelec home = Robolectric.buildActivity(HomeTelec.class).setup().get();
        enterPin();
        until(() -> got.peek() != null);
        // The first WebSocket message must be the namespace connect, before any key.
        assertEquals("1::/com.samsung.companion", next());

        home.findViewById(R.id.philips_arrowOk).performClick();

        String event = next();
        assertTrue(event.startsWith("5::/com.samsung.companion:{\"name\":\"callCommon\",\"args\":[{\"Session_Id\":9,\"body\":\"["));
        StringBuilder command = new StringBuilder();
        // The event's body is a list of character codes; each comma-separated number becomes one
        // char again, so "75,69" rebuilds "KE".
        for (String b : event.substring(event.indexOf("\"[") + 2, event.indexOf("]\"")).split(",")) command.append((char) Integer.parseInt(b));
        assertEquals("KEY_ENTER", new JSONObject(command.toString()).getJSONObject("body").getString("param3"));
        // takeRequest returns pairing requests in order: step 0, the PIN page, then the request
        // whose body carries the server hello.
        assertEquals("/ws/pairing?step=0&type=1&app_id=12345&device_id=7e509404-9d7c-46b4-8f6a-e2a9668ad184", pairing.takeRequest().getPath());
        assertEquals("/ws/apps/CloudPINPage", pairing.takeRequest().getPath());
        String hello = new JSONObject(pairing.takeRequest().getBody().readUtf8()).getJSONObject("auth_Data").getString("GeneratorServerHello");
        // The hello, once hex-decoded, must read "654321:1234", ending with the PIN typed in
        // enterPin.
        assertEquals("654321:1234", new String(java.util.HexFormat.of().parseHex(hello)));
    }
}
