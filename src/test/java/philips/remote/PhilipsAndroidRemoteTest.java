package philips.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.norlenex.tv.view.HomeTelec;
import com.norlenex.tv.view.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import app.remote.AdConfig;
import app.remote.DeviceHelper;
import app.remote.FreshState;
import app.remote.RemoteInitializer;
import kupnp.controlpoint.Device;
import settings.SettingsStore;

/** A Philips TV chosen by brand pairs over JointSpace v6 (HTTPS, port 1926) with a loopback TV. */
@RunWith(RobolectricTestRunner.class)
public class PhilipsAndroidRemoteTest extends FreshState {
    /**
     * The base64 HMAC-SHA1 key the TV checks grant signatures with; the first test expects the
     * app's signatures to match it.
     */
    static final String SECRET = "ZmVam1DWFRFbHwfM5Pm84noSVTYciM4hN4HnmjQKx9VAu6kIsMJQ/QDp4nacpiwNPHWaYc0U3SSWaCkcurtQeX==";
    /**
     * PIN is the only grant the TV accepts; AUTH_KEY is returned for every pair request and is the
     * Digest password of paired ids.
     */
    static final String PIN = "4711", AUTH_KEY = "0123abcd";
    /**
     * Built once by tls and shared by every test in the JVM.
     */
    static SSLContext tls;

    HttpsServer tv;
    final List<String> pairRequests = new CopyOnWriteArrayList<>();
    /**
     * Each grant as its PIN followed by whether its signature matched.
     */
    final List<String> grants = new CopyOnWriteArrayList<>(); // "pin signed?"
    /**
     * Each authenticated post as the Digest user followed by the request's key field.
     */
    final List<String> keys = new CopyOnWriteArrayList<>();   // "user key"
    /**
     * Client id to Digest password; filled only by a successful grant or by a test.
     */
    final Map<String, String> paired = new ConcurrentHashMap<>();
    /**
     * Every nonce the TV issued; digestUser accepts only these.
     */
    final List<String> nonces = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The remote's credentials are static, so they are cleared here to keep one test's pairing
        // out of the next; lastSuccessTime 0 puts the last pair request far in the past.
        for (String f : new String[] {"clientId", "authKey", "authTimestamp", "pin"}) companion(f, "");
        companion("lastSuccessTime", 0L);
        RemoteInitializer.INSTANCE.setDevice(new Device("Philips", "55PUS", null, "TV", "127.0.0.1", null));
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setValue("telec_philips", "selection", "1");
        SSLContext context = tls();
        tv = HttpsServer.create(new InetSocketAddress("127.0.0.1", 1926), 0);
        tv.setHttpsConfigurator(new HttpsConfigurator(context));
        tv.createContext("/", this::answer);
        tv.start();
    }

    @After
    public void tearDown() {
        tv.stop(0);
    }

    @Test
    public void wrongPinShowsTheErrorThenThePrintedPinPairsAndTheButtonsReachTheTv() {
        HomeTelec activity = Robolectric.buildActivity(HomeTelec.class).setup().get();
        // A non-empty auth key means the pair request was answered and the PIN dialog is up.
        waitFor(() -> !PhilipsAndroidRemote.Companion.getAuthKey().isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, pairRequests.size());

        submit(dialog, "1234");
        waitFor(() -> grants.size() == 1);
        // A refused grant leaves the dialog open, showing the error and an empty field for another
        // try.
        waitFor(() -> message(dialog).contains(activity.getString(R.string.pairingError)));
        assertTrue(dialog.isShowing());
        assertEquals("", input(dialog).getText().toString());

        submit(dialog, PIN);
        // Success is seen as PhilipsAndroid saved in the prefs, and by then the dialog has closed.
        waitFor(() -> AdConfig.Companion.getPrefs().contains("PhilipsAndroid"));
        assertFalse(dialog.isShowing());
        // The TV checked each grant's HMAC-SHA1 signature against the PIN it carried.
        assertEquals(List.of("1234 signed", PIN + " signed"), grants);

        activity.findViewById(R.id.philips_volumePlus).performClick();
        // Keys are posted as the client id from the first pair request, which is the Digest user
        // the grant paired.
        waitFor(() -> keys.contains(pairRequests.get(0) + " VolumeUp"));
    }

    @Test
    public void pairDeviceSendsOnePairRequestAMinute() throws Exception {
        ActivityController<HomeTelec> controller = Robolectric.buildActivity(HomeTelec.class).setup();
        waitFor(() -> !PhilipsAndroidRemote.Companion.getAuthKey().isEmpty());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

        // Within a minute of the last pair request a reconnect shows a new dialog but sends no new
        // request.
        controller.pause().resume(); // a new connect within the minute shows the dialog again
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        // The short sleep gives a stray second request time to arrive before the count is checked.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, pairRequests.size());

        // Backdating the last request by 61 s, past the one-minute limit, lets the next resume
        // send a second pair request.
        companion("lastSuccessTime", System.currentTimeMillis() - 61_000);
        controller.pause().resume();
        waitFor(() -> pairRequests.size() == 2);
    }

    @Test
    public void aLaterStartReusesTheSavedCredentials() throws Exception {
        // Pre-pairs the id so its Digest answers pass without any grant.
        paired.put("Saved0123456789a", AUTH_KEY);
        PhilipsAndroidRemote saved = new PhilipsAndroidRemote("127.0.0.1");
        saved.setClientId("Saved0123456789a");
        saved.setAuthKey(AUTH_KEY);
        RemoteInitializer.INSTANCE.setRemote(saved);
        // Saves the remote as it would stand after pairing, so the activity starts from these
        // credentials instead of pairing.
        DeviceHelper.INSTANCE.saveObject("PhilipsAndroid");

        HomeTelec activity = Robolectric.buildActivity(HomeTelec.class).setup().get();
        // An entry with nothing after the space is a post whose key field is an empty string, sent
        // before any button.
        waitFor(() -> keys.contains("Saved0123456789a "));
        activity.findViewById(R.id.philips_volumePlus).performClick();
        waitFor(() -> keys.contains("Saved0123456789a VolumeUp"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(pairRequests.isEmpty());
    }

    // ---- the loopback TV -------------------------------------------------------------------

    void answer(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String reply = "{}";
        if (path.equals("/6/pair/request")) {
            // Records the client id; a later grant pairs whichever id asked last.
            pairRequests.add(json(body, "id"));
            reply = "{\"error_id\":\"SUCCESS\",\"auth_key\":\"" + AUTH_KEY + "\",\"timestamp\":1700000000,\"timeout\":60}";
        } else if (path.equals("/6/pair/grant")) {
            String pin = json(body, "pin");
            // Signed means auth_signature equals the HMAC of AUTH_KEY followed by the PIN, so a
            // wrong PIN with a good signature is still recorded as signed.
            boolean signed = hmacSha1(AUTH_KEY + pin).equals(json(body, "auth_signature"));
            grants.add(pin + (signed ? " signed" : " unsigned"));
            boolean ok = signed && PIN.equals(pin);
            if (ok) paired.put(pairRequests.get(pairRequests.size() - 1), AUTH_KEY);
            reply = "{\"error_id\":\"" + (ok ? "SUCCESS" : "INVALID_PIN") + "\"}";
        } else {
            String user = digestUser(ex);
            // Without a valid Digest answer the TV sends a 401 challenge with a fresh nonce taken
            // from the clock, and the client must repeat the request with its answer.
            if (user == null) {
                String nonce = Long.toHexString(System.nanoTime());
                nonces.add(nonce);
                ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"XTV\", nonce=\"" + nonce + "\", qop=\"auth\"");
                code = 401;
            } else {
                // json gives null when the body has no string key field, which records "user
                // null".
                keys.add(user + " " + json(body, "key"));
            }
        }
        // Every reply carries a body, the 401 included: the pairing JSON or an empty object.
        byte[] data = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    /** The user of a valid RFC 2617 Digest answer (qop=auth) to our challenge, else null. */
    String digestUser(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) return null;
        Map<String, String> p = new HashMap<>();
        // Captures each name=value pair, quoted or not, up to the next quote or comma, so a value
        // containing a comma is cut short.
        Matcher m = Pattern.compile("(\\w+)=\"?([^\",]*)").matcher(auth);
        while (m.find()) p.put(m.group(1), m.group(2));
        String user = p.get("username"), password = paired.get(user);
        // Unknown users and nonces the TV never issued are refused before any hashing.
        if (password == null || !nonces.contains(p.get("nonce"))) return null;
        // HA1 uses the fixed realm XTV and the stored password; HA2 fixes the method to POST, so
        // an answer made for any other method never matches.
        String ha1 = md5(user + ":XTV:" + password), ha2 = md5("POST:" + p.get("uri"));
        String expected = md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2);
        return expected.equals(p.get("response")) ? user : null;
    }

    static String json(String body, String name) {
        // Finds the first string-valued field with that name anywhere in the body; a number, a
        // boolean or a missing field gives null.
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    static String hmacSha1(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(SECRET), "HmacSHA1"));
            // The signature is the base64 of the raw MAC, compared as a string with the grant's
            // auth_signature.
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        try {
            // Lowercase hex, the form the Digest hashes are compared in.
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A self-signed key for 127.0.0.1, made once by the JDK's keytool. */
    static SSLContext tls() throws Exception {
        // Returns the cached context, so keytool runs only for the first test.
        if (tls != null) return tls;
        File store = File.createTempFile("jointspace", ".p12");
        // The empty temp file is removed so keytool creates the store itself at that path.
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "tv",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1").redirectErrorStream(true).start();
        // Reading the merged output first keeps keytool from blocking on a full pipe before
        // waitFor.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) { keys.load(in, "secret".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        tls = SSLContext.getInstance("TLS");
        // No trust managers are given, since the TV never asks for client certificates.
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    // ---- the app side ----------------------------------------------------------------------

    static void companion(String name, Object value) throws Exception {
        // The field must be declared on PhilipsAndroidRemote itself, and set with a null target
        // works only for a static field.
        Field f = PhilipsAndroidRemote.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static EditText input(AlertDialog dialog) {
        // The shadow returns the view the app set on the dialog, the PIN field.
        return (EditText) shadowOf(dialog).getView();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void submit(AlertDialog dialog, String pin) {
        input(dialog).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void waitFor(BooleanSupplier condition) {
        // Up to 250 rounds of 20 ms, about five seconds, running main-looper work each round; an
        // interrupt becomes an assertion failure.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
