// Stand-in TV (a test and try-out fake, not a real device) for the remote app: it listens on 127.0.0.1
// on the ports the app's brand handlers use, answers their probes, a unicast SSDP search and the
// JointSpace v6 pairing (HTTP on 1925, and HTTPS on 1926 with a self-signed key made by keytool at start),
// and prints every key it receives as "KEY <port> <path-or-tcp> <key>".
//
// Run:  java stubs/tv/FakeTv.java <manufacturer> [modelName] [friendlyName]
//            [--android] [--secret <base64>] [--service <urn>]... [--desc-port <port>]
//   --android   the TV runs Android TV: the Sony probe on :80 answers 200 (Android TV sender, not
//               IRCC), the Philips probe on :1925 answers 404, and /N/input/key on :1925 needs the
//               HTTP Digest credentials obtained by pairing (else 401). /N/input/key on the HTTPS
//               port 1926 (an Android Philips TV's) always needs them. The Android TV remote
//               protocol v2 is served too: TLS pairing on 6467 (prints CODE <6 hex digits>, then
//               PAIRED or DENIED) and the TLS remote channel on 6466 for paired clients (KEY 6466 atv <key>).
//               For Panasonic: the newer set that refuses the plain X_SendKey and pairs with a PIN
//               (the encrypted remote).
//   --secret    Base64 shared secret of the pairing signature (default DEFAULT_SECRET below).
//   --service   extra serviceType for the description's serviceList (repeatable).
// A Samsung manufacturer takes :55000 for the 2010-2013 TCP remote (else Panasonic's SOAP) and :8080
// for the 2014-2015 pairing (else the Orange decoder); the model name picks the app's Samsung remote
// (UE40F6400 TCP, UE40H6400 pairing, UE40KU6000 Tizen). An Orange decoder: a manufacturer no brand
// matches and a serviceType holding "orange", e.g. Orange Livebox --service urn:orange-com:service:X_RemoteControl:1
// stdout: KEY/PIN/CODE/PAIRED/DENIED lines only (flushed); notes and warnings go to stderr.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.util.function.Function;

public class FakeTv {
    // The shared secret published in JointSpace v6 protocol descriptions.
    static final String DEFAULT_SECRET = "ZmVam1DWFRFbHwfM5Pm84noSVTYciM4hN4HnmjQKx9VAu6kIsMJQ/QDp4nacpiwNPHWaYc0U3SSWaCkcurtQeX==";
    static final String HOST = "127.0.0.1";
    static final String REALM = "XTV";
    static final SecureRandom RANDOM = new SecureRandom();
    static final ExecutorService POOL = Executors.newCachedThreadPool();

    static String manufacturer, modelName, friendlyName, uuid;
    static String secret = DEFAULT_SECRET;
    static boolean android;
    static int descPort = 49152;
    static final List<String> services = new ArrayList<>();

    // JointSpace v6 pairing state: client id -> pending request, client id -> granted auth_key.
    record Pending(String authKey, String pin, long timestamp) {}
    static final Map<String, Pending> pending = new ConcurrentHashMap<>();
    static final Map<String, String> paired = new ConcurrentHashMap<>();
    static final Set<String> nonces = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        List<String> positional = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--android" -> android = true;
                case "--secret" -> secret = args[++i];
                case "--service" -> services.add(args[++i]);
                case "--desc-port" -> descPort = Integer.parseInt(args[++i]);
                default -> positional.add(args[i]);
            }
        }
        if (positional.isEmpty()) {
            System.err.println("usage: java FakeTv.java <manufacturer> [modelName] [friendlyName] [--android] [--secret b64] [--service urn]... [--desc-port n]");
            System.exit(2);
        }
        manufacturer = positional.get(0);
        modelName = positional.size() > 1 ? positional.get(1) : "FakeTV-1000";
        friendlyName = positional.size() > 2 ? positional.get(2) : manufacturer + " " + modelName;
        uuid = UUID.nameUUIDFromBytes((manufacturer + "/" + modelName).getBytes(StandardCharsets.UTF_8)).toString();
        Base64.getDecoder().decode(secret); // fail early on a malformed secret

        ipRemote8085();
        freeboxAndSony80();
        tcl4123();
        xmlRemote5678x();
        roku8060();
        if (samsung()) samsungLegacy55000(); else panasonic55000();
        if (samsung()) samsungPairing8080(); else livebox8080();
        samsungSocketIo8000();
        tizen8001And8002();
        lg3000();
        jointSpace1925();
        jointSpace1926();
        androidTv6466And6467();
        description();
        ssdp1900();
        note("FakeTv up: manufacturer=" + manufacturer + " model=" + modelName + " android=" + android);
    }

    // ---- ports: one small method each ------------------------------------------------------

    /** IpRemoteControl / PortCommandSender: GET /sendrcpackage?keyid=..&keysymbol=.. */
    static void ipRemote8085() {
        http(8085, ex -> {
            Map<String, String> q = query(ex);
            if (!ex.getRequestURI().getPath().equals("/sendrcpackage") || !q.containsKey("keyid")) {
                reply(ex, 404, "text/plain", "not found");
                return;
            }
            key(8085, "/sendrcpackage", "keyid=" + q.get("keyid") + "&keysymbol=" + q.get("keysymbol"));
            reply(ex, 200, "text/plain", "OK");
        });
    }

    /** HttpRemoteControl (GET /pub/remote_control?code=..&key=..), Sony probe and IRCC. */
    static void freeboxAndSony80() {
        http(80, ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/pub/remote_control")) {
                Map<String, String> q = query(ex);
                if (q.containsKey("key")) key(80, path, q.get("key"));
                reply(ex, 200, "text/plain", "OK");
            } else if (ex.getRequestMethod().equals("POST")) {
                String body = body(ex);
                String code = tag(body, "IRCCCode");
                key(80, path, code != null ? code : body);
                reply(ex, 200, "text/xml", "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:X_SendIRCCResponse xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"/></s:Body></s:Envelope>");
            } else {
                // The Sony probe: 404 picks the IRCC handler, anything else the Android TV one.
                note("probe :80 " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + (android ? 200 : 404));
                if (android) reply(ex, 200, "application/json", "{}");
                else reply(ex, 404, "text/plain", "not found");
            }
        });
    }

    /** TcpRemoteControl: one XML document per line, keyCode="TR_KEY_.." */
    static void tcl4123() {
        ServerSocket server = bindTcp(4123);
        if (server == null) return;
        POOL.submit(() -> {
            while (true) {
                Socket s = server.accept();
                POOL.submit(() -> {
                    try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                        for (String line; (line = in.readLine()) != null; ) {
                            if (line.isBlank()) continue;
                            String code = attr(line, "keyCode");
                            key(4123, "tcp", code != null ? code : line.trim());
                        }
                    }
                    return null;
                });
            }
        });
    }

    /** PhilipsXmlRemote: probes these ports with a POSTed <remote><key code=".."/></remote>. */
    static void xmlRemote5678x() {
        for (int port : new int[]{56789, 56791, 56793, 56795, 56797}) {
            http(port, ex -> {
                String body = body(ex);
                String code = attr(body, "code");
                key(port, ex.getRequestURI().getPath(), code != null ? code : body);
                reply(ex, 200, "text/xml", "<?xml version=\"1.0\" ?><remote><result>OK</result></remote>");
            });
        }
    }

    /** RokuRemote (ECP): POST /keypress/<key>, or /launch|/install/<id> on retry. */
    static void roku8060() {
        http(8060, ex -> {
            String path = ex.getRequestURI().getPath();
            body(ex);
            key(8060, path, path.substring(path.lastIndexOf('/') + 1));
            reply(ex, 200, "text/plain", "");
        });
    }

    /** PanasonicRemote and its probe: SOAP X_SendKey, POST /nrc/control_0; 200 picks PanasonicRemote. */
    static void panasonic55000() {
        http(55000, ex -> {
            String body = body(ex);
            if (android) {
                panasonicEncrypted(ex, body);
                return;
            }
            String code = tag(body, "X_KeyEvent");
            key(55000, ex.getRequestURI().getPath(), code != null ? code : body);
            reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:X_SendKeyResponse xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\"/></s:Body></s:Envelope>");
        });
    }

    /** JointSpace: probe/system (GET), POST /N/input/key, and the v6 pairing /N/pair/request|grant. */
    static void jointSpace1925() {
        http(1925, ex -> {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET")) {
                // The probe: 200 picks PhilipsCommandSender, anything else the Android Philips remote.
                note("probe :1925 GET " + path + " -> " + (android ? 404 : 200));
                if (android) reply(ex, 404, "text/plain", "not found");
                else reply(ex, 200, "application/json", "{\"api_version\":{\"Major\":6,\"Minor\":4,\"Patch\":0},"
                        + "\"apiVersion\":{\"number\":6},\"name\":" + quote(friendlyName) + ",\"model\":" + quote(modelName) + "}");
                return;
            }
            String body = body(ex);
            if (path.endsWith("/pair/request")) pairRequest(ex, body);
            else if (path.endsWith("/pair/grant")) pairGrant(ex, body);
            else if (path.endsWith("/input/key")) inputKey(ex, 1925, path, body, android);
            else reply(ex, 404, "text/plain", "not found");
        });
    }

    /** JointSpace v6 of an Android Philips TV: HTTPS on 1926, POST /N/pair/request|grant and /N/input/key (Digest). */
    static void jointSpace1926() {
        try {
            char[] pass = "faketv".toCharArray();
            File store = File.createTempFile("faketv", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "faketv",
                    "-alias", "tv", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOST, "-ext", "SAN=ip:" + HOST).redirectErrorStream(true).start();
            String log = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + log.trim());
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) { keys.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 1926), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                try {
                    String body = body(ex);
                    if (path.endsWith("/pair/request")) pairRequest(ex, body);
                    else if (path.endsWith("/pair/grant")) pairGrant(ex, body);
                    else if (path.endsWith("/input/key")) inputKey(ex, 1926, path, body, true);
                    else reply(ex, 404, "text/plain", "not found");
                } catch (Exception e) {
                    System.err.println("error on :1926 " + path + ": " + e);
                    try { reply(ex, 500, "text/plain", "error"); } catch (IOException ignored) { }
                } finally {
                    ex.close();
                }
            });
            server.setExecutor(POOL);
            server.start();
        } catch (Exception e) {
            warn(1926, e);
        }
    }

    static void pairRequest(HttpExchange ex, String body) throws IOException {
        String id = jsonString(body, "id");
        if (id == null || id.isEmpty()) {
            reply(ex, 400, "application/json", "{\"error_id\":\"INVALID_REQUEST\"}");
            return;
        }
        byte[] raw = new byte[16];
        RANDOM.nextBytes(raw);
        Pending p = new Pending(HexFormat.of().formatHex(raw), String.format("%04d", RANDOM.nextInt(10000)),
                System.currentTimeMillis() / 1000);
        pending.put(id, p);
        out("PIN " + p.pin());
        reply(ex, 200, "application/json", "{\"error_id\":\"SUCCESS\",\"error_text\":\"Authorization required\",\"auth_key\":\""
                + p.authKey() + "\",\"timestamp\":" + p.timestamp() + ",\"timeout\":60}");
    }

    static void pairGrant(HttpExchange ex, String body) throws IOException {
        String id = jsonString(body, "id");
        Pending p = id == null ? null : pending.get(id);
        String pin = jsonString(body, "pin");
        String signature = jsonString(body, "auth_signature");
        boolean ok = p != null && p.pin().equals(pin) && hmacSha1(p.authKey() + p.pin()).equals(signature);
        if (ok) {
            pending.remove(id);
            paired.put(id, p.authKey());
            out("PAIRED " + id);
            reply(ex, 200, "application/json", "{\"error_id\":\"SUCCESS\",\"error_text\":\"Pairing completed\"}");
        } else {
            out("DENIED " + id);
            reply(ex, 200, "application/json", "{\"error_id\":\"INVALID_PIN\",\"error_text\":\"Invalid pin\"}");
        }
    }

    static void inputKey(HttpExchange ex, int port, String path, String body, boolean digest) throws IOException {
        if (digest && !digestOk(ex)) {
            byte[] raw = new byte[16];
            RANDOM.nextBytes(raw);
            String nonce = HexFormat.of().formatHex(raw);
            nonces.add(nonce);
            ex.getResponseHeaders().add("WWW-Authenticate",
                    "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", qop=\"auth\", algorithm=MD5");
            reply(ex, 401, "text/plain", "unauthorized");
            return;
        }
        String k = jsonString(body, "key");
        if (k != null && !k.isEmpty()) key(port, path, k); // {"key":""} is the app's status check
        reply(ex, 200, "application/json", "");
    }

    /**
     * Android TV remote v2 (with --android). Both ports are TLS and ask for the client's
     * certificate. 6467 pairs: request, option and configuration are acknowledged, then a code is
     * printed: the first byte of SHA-256(client modulus, client exponent, TV modulus, TV exponent,
     * two random bytes) and those two bytes, in hex. The client's secret must be that hash; a wrong
     * one gets status 402 and the channel is closed. 6466 accepts only paired certificates: it sends
     * configure, set-active and a ping, and prints each key_inject.
     */
    static void androidTv6466And6467() {
        if (!android) return;
        try {
            KeyManager[] keys = atvServerKeys();
            SSLContext pairingTls = SSLContext.getInstance("TLS");
            pairingTls.init(keys, new TrustManager[]{atvTrust(false)}, null);
            SSLContext remoteTls = SSLContext.getInstance("TLS");
            remoteTls.init(keys, new TrustManager[]{atvTrust(true)}, null);
            atvServe(pairingTls, 6467, FakeTv::atvPairing);
            atvServe(remoteTls, 6466, FakeTv::atvRemote);
        } catch (Exception e) {
            warn(6467, e);
        }
    }

    // ---- Android TV remote v2 helpers -------------------------------------------------------

    /** Public keys (Base64) of the client certificates that paired on 6467. */
    static final Set<String> atvPaired = ConcurrentHashMap.newKeySet();
    static final Map<Integer, String> ATV_KEYS = new HashMap<>();
    static {
        String names = "3 HOME 4 BACK 7 0 8 1 9 2 10 3 11 4 12 5 13 6 14 7 15 8 16 9 19 DPAD_UP 20 DPAD_DOWN 21 DPAD_LEFT "
                + "22 DPAD_RIGHT 23 DPAD_CENTER 24 VOLUME_UP 25 VOLUME_DOWN 26 POWER 66 ENTER 82 MENU 85 MEDIA_PLAY_PAUSE "
                + "86 MEDIA_STOP 91 MUTE 126 MEDIA_PLAY 127 MEDIA_PAUSE 130 MEDIA_RECORD 164 VOLUME_MUTE 166 CHANNEL_UP "
                + "167 CHANNEL_DOWN 178 TV_INPUT 183 PROG_RED 184 PROG_GREEN 185 PROG_YELLOW 186 PROG_BLUE "
                + "272 MEDIA_SKIP_FORWARD 273 MEDIA_SKIP_BACKWARD";
        String[] parts = names.split(" ");
        for (int i = 0; i < parts.length; i += 2) ATV_KEYS.put(Integer.parseInt(parts[i]), "KEYCODE_" + parts[i + 1]);
    }

    interface TlsHandler { void handle(SSLSocket s) throws Exception; }

    /** The TV's own key and self-signed certificate, made by keytool into a temporary PKCS12 file. */
    static KeyManager[] atvServerKeys() throws Exception {
        char[] password = "faketv".toCharArray();
        java.nio.file.Path store = java.nio.file.Files.createTempFile("faketv", ".p12");
        java.nio.file.Files.delete(store);
        store.toFile().deleteOnExit();
        Process p = new ProcessBuilder(java.nio.file.Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "tv", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=FakeTv", "-storetype", "PKCS12", "-keystore", store.toString(),
                "-storepass", "faketv", "-keypass", "faketv").redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + log);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = java.nio.file.Files.newInputStream(store)) { keyStore.load(in, password); }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password);
        return factory.getKeyManagers();
    }

    /** Trusts any client certificate on 6467, only paired ones on 6466. */
    static X509TrustManager atvTrust(boolean pairedOnly) {
        return new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (pairedOnly && !atvPaired.contains(atvKeyId(chain[0]))) {
                    note("6466: refused an unpaired certificate");
                    throw new CertificateException("not paired");
                }
            }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
    }

    static String atvKeyId(Certificate certificate) {
        return Base64.getEncoder().encodeToString(certificate.getPublicKey().getEncoded());
    }

    static void atvServe(SSLContext tls, int port, TlsHandler handler) throws IOException {
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        try {
            server.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
        } catch (IOException e) {
            warn(port, e);
            return;
        }
        server.setNeedClientAuth(true);
        POOL.submit(() -> {
            while (true) {
                SSLSocket s = (SSLSocket) server.accept();
                POOL.submit(() -> {
                    try (s) {
                        handler.handle(s);
                    } catch (Exception e) {
                        note(port + ": connection ended: " + e);
                    }
                    return null;
                });
            }
        });
    }

    static void atvPairing(SSLSocket s) throws Exception {
        s.startHandshake();
        Certificate client = s.getSession().getPeerCertificates()[0];
        Certificate tv = s.getSession().getLocalCertificates()[0];
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        byte[] expected = null;
        String clientName = "?";
        for (byte[] frame; (frame = atvRead(in)) != null; ) {
            Map<Integer, Object> msg = pbRead(frame);
            if (msg.containsKey(10)) {
                Object name = pbRead((byte[]) msg.get(10)).get(2);
                if (name != null) clientName = new String((byte[]) name, StandardCharsets.UTF_8);
                atvWrite(out, pb(1, 2, 2, 200, 11, pb(1, friendlyName)));
            } else if (msg.containsKey(20)) {
                atvWrite(out, pb(1, 2, 2, 200, 20, pb(1, pb(1, 3, 2, 6), 3, 1)));
            } else if (msg.containsKey(30)) {
                byte[] nonce = new byte[2];
                RANDOM.nextBytes(nonce);
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                for (Certificate c : new Certificate[]{client, tv}) {
                    RSAPublicKey key = (RSAPublicKey) c.getPublicKey();
                    sha.update(unsigned(key.getModulus()));
                    sha.update(unsigned(key.getPublicExponent()));
                }
                sha.update(nonce);
                expected = sha.digest();
                atvWrite(out, pb(1, 2, 2, 200, 31, new byte[0]));
                out("CODE " + HexFormat.of().withUpperCase().formatHex(new byte[]{expected[0], nonce[0], nonce[1]}));
            } else if (msg.containsKey(40)) {
                Object secret = pbRead((byte[]) msg.get(40)).get(1);
                if (expected != null && secret != null && Arrays.equals(expected, (byte[]) secret)) {
                    atvPaired.add(atvKeyId(client));
                    out("PAIRED atv " + clientName);
                    atvWrite(out, pb(1, 2, 2, 200, 41, pb(1, expected)));
                } else {
                    out("DENIED atv " + clientName);
                    atvWrite(out, pb(1, 2, 2, 402));
                    return;
                }
            } else {
                atvWrite(out, pb(1, 2, 2, 400));
            }
        }
    }

    static void atvRemote(SSLSocket s) throws Exception {
        s.startHandshake();
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        note("6466: remote channel open");
        atvWrite(out, pb(1, pb(1, 622, 2, pb(1, modelName, 2, manufacturer, 3, 1, 4, "1", 5, "faketv", 6, "1"))));
        atvWrite(out, pb(2, pb(1, 622)));
        POOL.submit(() -> {
            // A ping every 5 s, as the TV checks that the remote is still there.
            for (int i = 1; !s.isClosed(); i++) {
                atvWrite(out, pb(8, pb(1, i, 2, 0)));
                Thread.sleep(5000);
            }
            return null;
        });
        for (byte[] frame; (frame = atvRead(in)) != null; ) {
            Map<Integer, Object> msg = pbRead(frame);
            if (msg.containsKey(10)) {
                Map<Integer, Object> inject = pbRead((byte[]) msg.get(10));
                long code = (Long) inject.getOrDefault(1, 0L);
                long direction = (Long) inject.getOrDefault(2, 0L);
                String name = ATV_KEYS.getOrDefault((int) code, String.valueOf(code));
                key(6466, "atv", direction == 3 ? name : name + (direction == 1 ? " START_LONG" : " END_LONG"));
            } else if (msg.containsKey(1)) {
                note("6466: remote configured");
            } else if (msg.containsKey(2)) {
                note("6466: remote active");
            }
        }
    }

    static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes.length > 1 && bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    /** One varint-length-prefixed frame, or null at the end of the stream. */
    static byte[] atvRead(InputStream in) throws IOException {
        int length = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.read();
            if (b < 0) return null;
            length |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) break;
        }
        byte[] frame = in.readNBytes(length);
        return frame.length == length ? frame : null;
    }

    static void atvWrite(OutputStream out, byte[] message) throws IOException {
        synchronized (out) {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            varint(frame, message.length);
            frame.writeBytes(message);
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    /** A protobuf message from (field number, value) pairs: Integer/Long as varint, byte[]/String length-delimited. */
    static byte[] pb(Object... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            int number = (Integer) fields[i];
            Object value = fields[i + 1];
            if (value instanceof Number n) {
                varint(out, number << 3);
                varint(out, n.longValue());
            } else {
                byte[] bytes = value instanceof String str ? str.getBytes(StandardCharsets.UTF_8) : (byte[]) value;
                varint(out, number << 3 | 2);
                varint(out, bytes.length);
                out.writeBytes(bytes);
            }
        }
        return out.toByteArray();
    }

    /** The top-level fields of a protobuf message: varints as Long, length-delimited as byte[]. */
    static Map<Integer, Object> pbRead(byte[] data) {
        // A field number seen twice keeps only its last value, where protobuf merges embedded
        // messages and keeps every element of a repeated field; groups (wire types 3 and 4) throw.
        Map<Integer, Object> fields = new HashMap<>();
        int[] pos = {0};
        while (pos[0] < data.length) {
            long tag = readVarint(data, pos);
            int number = (int) (tag >>> 3);
            switch ((int) (tag & 7)) {
                case 0 -> fields.put(number, readVarint(data, pos));
                case 2 -> {
                    int length = (int) readVarint(data, pos);
                    fields.put(number, Arrays.copyOfRange(data, pos[0], pos[0] + length));
                    pos[0] += length;
                }
                case 5 -> pos[0] += 4;
                case 1 -> pos[0] += 8;
                default -> throw new IllegalArgumentException("wire type " + (tag & 7));
            }
        }
        return fields;
    }

    static long readVarint(byte[] data, int[] pos) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = data[pos[0]++] & 0xFF;
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    static void varint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    /** UPnP device description over HTTP on descPort (or any free port if that one is taken). */
    static void description() {
        Handler h = ex -> {
            if (!ex.getRequestURI().getPath().equals("/description.xml")) {
                reply(ex, 404, "text/plain", "not found");
                return;
            }
            reply(ex, 200, "text/xml; charset=utf-8", descriptionXml());
        };
        HttpServer s = http(descPort, h);
        if (s == null) {
            s = http(0, h);
            if (s != null) descPort = s.getAddress().getPort();
        }
        note("description at http://" + HOST + ":" + descPort + "/description.xml");
    }

    /** SSDP: answers a unicast M-SEARCH on 127.0.0.1:1900. */
    static void ssdp1900() {
        DatagramSocket socket;
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), 1900));
        } catch (IOException e) {
            warn(1900, e);
            return;
        }
        POOL.submit(() -> {
            byte[] buf = new byte[4096];
            while (true) {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                String msg = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                if (!msg.startsWith("M-SEARCH")) continue;
                String st = header(msg, "ST");
                String answerSt = answerSt(st);
                note("M-SEARCH from " + in.getSocketAddress() + " st=" + st + (answerSt == null ? " (ignored)" : ""));
                if (answerSt == null) continue;
                String usn = answerSt.startsWith("uuid:") ? answerSt : "uuid:" + uuid + "::" + answerSt;
                String answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                        + "LOCATION: http://" + HOST + ":" + descPort + "/description.xml\r\n"
                        + "SERVER: Linux/1.0 UPnP/1.0 FakeTv/1.0\r\nST: " + answerSt + "\r\nUSN: " + usn + "\r\n\r\n";
                byte[] data = answer.getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(data, data.length, in.getSocketAddress()));
            }
        });
    }

    /**
     * Panasonic's encrypted remote (with --android: the newer sets that refuse the plain
     * X_SendKey, so the probe gets a SOAP fault): the PIN pairing (X_DisplayPinCode prints the PIN,
     * X_RequestAuth checks it), the session (X_GetEncryptSessionId) and X_EncryptedCommand. The
     * payloads are only Base64, as the app's stand-in PanasonicCrypto writes them.
     */
    static String panasonicPin;

    static void panasonicEncrypted(HttpExchange ex, String body) throws IOException {
        String action = String.valueOf(first("#(\\w+)", String.valueOf(ex.getRequestHeaders().getFirst("SOAPACTION"))));
        String result;
        switch (action) {
            case "X_DisplayPinCode" -> {
                panasonicPin = String.format("%04d", RANDOM.nextInt(10000));
                out("PIN " + panasonicPin);
                result = "<X_ChallengeKey>" + b64("challenge-key-16") + "</X_ChallengeKey>";
            }
            case "X_RequestAuth" -> {
                String pin = tag(unb64(tag(body, "X_AuthInfo")), "X_PinCode");
                if (pin == null || !pin.equals(panasonicPin)) {
                    out("DENIED " + pin);
                    soapFault(ex, 600, "Invalid PIN");
                    return;
                }
                out("PAIRED FakeTvApp");
                result = "<X_AuthResult>" + b64("<X_ApplicationId>FakeTvApp</X_ApplicationId><X_Keyword>"
                        + b64("session-keyword!") + "</X_Keyword>") + "</X_AuthResult>";
            }
            case "X_GetEncryptSessionId" -> result = "<X_ApplicationId>FakeTvApp</X_ApplicationId><X_EncResult>"
                    + b64("<X_SessionId>1</X_SessionId><X_SessionSeqNum>1</X_SessionSeqNum>") + "</X_EncResult>";
            case "X_EncryptedCommand" -> {
                String command = unb64(tag(body, "X_EncInfo"));
                String code = tag(command, "X_KeyEvent");
                key(55000, ex.getRequestURI().getPath(), code != null ? code : command);
                result = "<X_EncResult>" + b64("<X_SessionId>1</X_SessionId>") + "</X_EncResult>";
            }
            default -> {
                note("refused plain " + action + " (encrypted TV)");
                soapFault(ex, 401, "Unauthorized");
                return;
            }
        }
        reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><u:" + action + "Response xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\">" + result
                + "</u:" + action + "Response></s:Body></s:Envelope>");
    }

    static void soapFault(HttpExchange ex, int code, String description) throws IOException {
        reply(ex, 500, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode><errorDescription>"
                + description + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>");
    }

    /**
     * SamsungOsHandler (2010-2013 sets, chosen by a Samsung manufacturer): TCP packets of 0x00, the
     * app string and the payload, each after a two-byte little-endian length. A payload 0x64 0x00
     * registers the remote (its Base64 IP, MAC and name, printed PAIRED); 0x00 0x00 0x00 carries a
     * Base64 KEY_ name. Each packet is answered as the TV does (granted / key taken).
     */
    static void samsungLegacy55000() {
        ServerSocket server = bindTcp(55000);
        if (server == null) return;
        POOL.submit(() -> {
            while (true) {
                Socket s = server.accept();
                POOL.submit(() -> {
                    try (s; DataInputStream in = new DataInputStream(s.getInputStream())) {
                        OutputStream answer = s.getOutputStream();
                        while (true) {
                            in.readUnsignedByte();
                            in.readNBytes(le16(in));
                            DataInputStream payload = new DataInputStream(new java.io.ByteArrayInputStream(in.readNBytes(le16(in))));
                            int first = payload.readUnsignedByte();
                            payload.readNBytes(first == 0x64 ? 1 : 2);
                            List<String> fields = new ArrayList<>();
                            while (payload.available() > 0) fields.add(unb64(new String(payload.readNBytes(le16(payload)), StandardCharsets.US_ASCII)));
                            if (first == 0x64) out("PAIRED " + String.join(" ", fields));
                            else if (!fields.isEmpty()) key(55000, "tcp", fields.get(0));
                            byte[] app = "iapp.samsung".getBytes(StandardCharsets.US_ASCII);
                            byte[] status = first == 0x64 ? new byte[]{0x64, 0x00, 0x01, 0x00} : new byte[]{0x00, 0x00, 0x00, 0x00};
                            answer.write(new byte[]{0x00, (byte) app.length, 0x00});
                            answer.write(app);
                            answer.write(new byte[]{(byte) status.length, 0x00});
                            answer.write(status);
                            answer.flush();
                        }
                    }
                });
            }
        });
    }

    static int le16(DataInputStream in) throws IOException { return in.readUnsignedByte() | in.readUnsignedByte() << 8; }

    /** LiveboxHandler (Orange TV decoder): GET /remoteControl/cmd?operation=01&key=<code>&mode=0. */
    static void livebox8080() {
        http(8080, ex -> {
            Map<String, String> q = query(ex);
            if (!ex.getRequestURI().getPath().equals("/remoteControl/cmd") || !"01".equals(q.get("operation"))) {
                reply(ex, 404, "text/plain", "not found");
                return;
            }
            key(8080, "/remoteControl/cmd", q.getOrDefault("key", ""));
            reply(ex, 200, "application/json", "{\"result\":{\"responseCode\":\"0\",\"message\":\"ok\",\"data\":{}}}");
        });
    }

    /**
     * SamsungTransitionHandler (2014-2015 sets, chosen by a Samsung manufacturer): the pairing on
     * 8080. Opening the PIN page prints the PIN; step 1 checks the ServerHello, which the app's
     * stand-in SmartCrypto writes as "userId:pin" in hex; step 2 gives the session id.
     */
    static String samsungPin;

    static void samsungPairing8080() {
        http(8080, ex -> {
            String path = ex.getRequestURI().getPath(), body = body(ex), step = query(ex).get("step");
            if (path.equals("/ws/apps/CloudPINPage") && ex.getRequestMethod().equals("POST")) {
                samsungPin = String.format("%04d", RANDOM.nextInt(10000));
                out("PIN " + samsungPin);
                reply(ex, 201, "text/plain", "http://" + HOST + ":8080/ws/apps/CloudPINPage/run");
            } else if (path.equals("/ws/pairing") && "1".equals(step)) {
                String hello = new String(HexFormat.of().parseHex(String.valueOf(jsonString(body, "GeneratorServerHello"))), StandardCharsets.UTF_8);
                if (!hello.endsWith(":" + samsungPin)) {
                    out("DENIED " + hello);
                    reply(ex, 400, "application/json", "{}");
                    return;
                }
                reply(ex, 200, "application/json", "{\"auth_data\":" + quote("{\"auth_type\":\"SPC\",\"request_id\":\"0\",\"GeneratorClientHello\":\""
                        + HexFormat.of().formatHex("client-hello".getBytes(StandardCharsets.UTF_8)) + "\"}") + "}");
            } else if (path.equals("/ws/pairing") && "2".equals(step)) {
                out("PAIRED " + query(ex).get("device_id"));
                reply(ex, 200, "application/json", "{\"auth_data\":" + quote("{\"auth_type\":\"SPC\",\"request_id\":\"0\",\"ClientAckMsg\":\""
                        + HexFormat.of().formatHex("client-ack".getBytes(StandardCharsets.UTF_8)) + "\",\"session_id\":\"1\"}") + "}");
            } else {
                reply(ex, 200, "application/json", "{}"); // step 0, closing the PIN page
            }
        });
    }

    /**
     * SamsungTransitionHandler: Socket.IO 0.9 on 8000, the handshake GET then its WebSocket. A key
     * is a callCommon event on /com.samsung.companion whose body lists the command's bytes (plain,
     * as the app's stand-in SmartCrypto sends them); param3 is the key.
     */
    static void samsungSocketIo8000() {
        webSocket(8000, false, path -> path.startsWith("/socket.io/1/") ? "faketv1:60:60:websocket" : null,
                (ws, path) -> ws.send("1::"), (ws, text) -> {
                    if (text.startsWith("1::/com.samsung.companion")) ws.send("1::/com.samsung.companion");
                    String bytes = first("\"body\"\\s*:\\s*\"\\[([0-9,]*)\\]", text);
                    if (!text.startsWith("5::/com.samsung.companion:") || bytes == null) return;
                    StringBuilder command = new StringBuilder();
                    for (String b : bytes.split(",")) if (!b.isEmpty()) command.append((char) Integer.parseInt(b));
                    String k = jsonString(command.toString(), "param3");
                    key(8000, "ws", k != null ? k : command.toString());
                });
    }

    /**
     * SamsungTyzenHandler (2016 on): the WebSocket remote, wss on 8002 (a self-signed certificate
     * keytool makes at start) and plain ws on 8001 (the 2016 sets). On 8002 a connection without
     * this run's token is first allowed by the viewer (printed PAIRED), and ms.channel.connect
     * carries the token.
     */
    static final String TIZEN_TOKEN = String.valueOf(10000000 + RANDOM.nextInt(90000000));

    static void tizen8001And8002() {
        for (int port : new int[]{8001, 8002}) {
            webSocket(port, port == 8002, null, (ws, path) -> {
                String token = "";
                if (port == 8002) {
                    if (!TIZEN_TOKEN.equals(first("[?&]token=([^&]*)", path))) out("PAIRED " + unb64(first("[?&]name=([^&]*)", path)));
                    token = ",\"token\":\"" + TIZEN_TOKEN + "\"";
                }
                ws.send("{\"event\":\"ms.channel.connect\",\"data\":{\"id\":\"" + UUID.randomUUID() + "\",\"clients\":[]" + token + "}}");
            }, (ws, text) -> {
                String k = jsonString(text, "DataOfCmd");
                if (k != null) key(port, "ws", k);
            });
        }
    }

    /**
     * LgHandler: webOS SSAP on 3000. register with a client-key this run gave registers at once;
     * otherwise the TV asks the viewer (printed PAIRED) and gives a new key. getPointerInputSocket
     * answers a path on this port, whose socket takes "type:button\nname:UP\n\n"; other requests
     * print their ssap URI.
     */
    static final Set<String> lgKeys = ConcurrentHashMap.newKeySet();

    static void lg3000() {
        webSocket(3000, false, null, (ws, path) -> { }, (ws, text) -> {
            if (ws.path.endsWith("netinput.pointer.sock")) {
                String name = first("name:(\\S+)", text);
                if (name != null) key(3000, "ws", name);
                return;
            }
            String id = String.valueOf(jsonString(text, "id"));
            if ("register".equals(jsonString(text, "type"))) {
                String clientKey = jsonString(text, "client-key");
                if (clientKey == null || !lgKeys.contains(clientKey)) {
                    ws.send("{\"type\":\"response\",\"id\":" + quote(id) + ",\"payload\":{\"pairingType\":\"PROMPT\",\"returnValue\":true}}");
                    clientKey = UUID.randomUUID().toString().replace("-", "");
                    lgKeys.add(clientKey);
                    out("PAIRED " + clientKey);
                }
                ws.send("{\"type\":\"registered\",\"id\":" + quote(id) + ",\"payload\":{\"client-key\":" + quote(clientKey) + "}}");
                return;
            }
            String uri = String.valueOf(jsonString(text, "uri")).replace("\\/", "/");
            String payload = "{\"returnValue\":true}";
            if (uri.endsWith("/getPointerInputSocket")) {
                payload = "{\"returnValue\":true,\"socketPath\":\"ws://" + HOST + ":3000/resources/" + uuid.replace("-", "") + "/netinput.pointer.sock\"}";
            } else {
                key(3000, "ws", uri);
            }
            ws.send("{\"type\":\"response\",\"id\":" + quote(id) + ",\"payload\":" + payload + "}");
        });
    }

    // ---- SSDP / description helpers ---------------------------------------------------------

    static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";

    static List<String> serviceTypes() {
        List<String> all = new ArrayList<>(List.of("urn:schemas-upnp-org:service:RenderingControl:1",
                "urn:schemas-upnp-org:service:ConnectionManager:1"));
        all.addAll(services);
        return all;
    }

    static String answerSt(String st) {
        if (st == null) return null;
        // ssdp:all gets a single upnp:rootdevice answer here, where a UPnP device answers it once
        // for its root, once for its uuid, once for its device type and once for each service
        // type.
        if (st.equals("ssdp:all") || st.equals("upnp:rootdevice")) return "upnp:rootdevice";
        if (st.equals(DEVICE_TYPE) || st.equals("uuid:" + uuid) || serviceTypes().contains(st)) return st;
        return null;
    }

    static String descriptionXml() {
        StringBuilder list = new StringBuilder();
        for (String type : serviceTypes()) {
            String name = type.replaceAll(".*:service:([^:]+).*", "$1");
            String idDomain = type.replaceAll("^urn:([^:]+):.*", "$1");
            // The SCPDURL, controlURL and eventSubURL named here get 404, since the description
            // server serves only /description.xml, unlike a UPnP device, which serves each
            // service's description and control.
            list.append("<service><serviceType>").append(xml(type)).append("</serviceType>")
                    .append("<serviceId>urn:").append(xml(idDomain)).append(":serviceId:").append(xml(name)).append("</serviceId>")
                    .append("<SCPDURL>/").append(xml(name)).append(".xml</SCPDURL>")
                    .append("<controlURL>/control/").append(xml(name)).append("</controlURL>")
                    .append("<eventSubURL>/event/").append(xml(name)).append("</eventSubURL></service>");
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>" + DEVICE_TYPE + "</deviceType>"
                + "<friendlyName>" + xml(friendlyName) + "</friendlyName>"
                + "<manufacturer>" + xml(manufacturer) + "</manufacturer>"
                + "<modelDescription>" + xml(manufacturer + " stand-in TV") + "</modelDescription>"
                + "<modelName>" + xml(modelName) + "</modelName>"
                + "<UDN>uuid:" + uuid + "</UDN>"
                + "<serviceList>" + list + "</serviceList></device></root>\n";
    }

    // ---- JointSpace crypto ------------------------------------------------------------------

    /** Base64(HMAC-SHA1(key = Base64-decode(secret), data)) */
    static String hmacSha1(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(secret), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 2617 Digest check: user = a paired client id, password = its auth_key. */
    static boolean digestOk(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Digest ", 0, 7)) return false;
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))").matcher(auth.substring(7));
        while (m.find()) p.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        String user = p.get("username"), password = user == null ? null : paired.get(user);
        // The uri value is hashed as sent, not matched against the request line, and a nonce stays
        // valid for the whole run with no nc check, where a Digest server checks both; a response
        // without qop is also taken, though the challenge sets qop=auth.
        if (password == null || !nonces.contains(p.get("nonce")) || !REALM.equals(p.get("realm")) || p.get("uri") == null)
            return false;
        String ha1 = md5(user + ":" + REALM + ":" + password);
        String ha2 = md5(ex.getRequestMethod() + ":" + p.get("uri"));
        String expected = p.get("qop") == null ? md5(ha1 + ":" + p.get("nonce") + ":" + ha2)
                : md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2);
        return expected.equalsIgnoreCase(p.get("response"));
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- WebSocket (RFC 6455) plumbing -------------------------------------------------------

    interface WsHandler { void handle(Ws ws, String text) throws Exception; }

    /** One WebSocket connection: the path it was opened on, and text frames out. */
    static final class Ws {
        final String path;
        final OutputStream out;

        Ws(String path, OutputStream out) { this.path = path; this.out = out; }

        void send(String text) throws IOException { frame(0x81, text.getBytes(StandardCharsets.UTF_8)); }

        synchronized void frame(int first, byte[] data) throws IOException {
            out.write(first);
            if (data.length < 126) out.write(data.length);
            else if (data.length < 65536) out.write(new byte[]{126, (byte) (data.length >> 8), (byte) data.length});
            else {
                out.write(127);
                for (int i = 7; i >= 0; i--) out.write((int) ((long) data.length >> (8 * i)));
            }
            out.write(data);
            out.flush();
        }
    }

    /**
     * A WebSocket server on 127.0.0.1:port, over TLS when tls. onOpen gets each connection with its
     * path, onText each text frame; a plain GET gets http's text for its path (null, or no http:
     * 404).
     */
    static void webSocket(int port, boolean tls, Function<String, String> http, WsHandler onOpen, WsHandler onText) {
        ServerSocket server = tls ? bindTls(port) : bindTcp(port);
        if (server == null) return;
        POOL.submit(() -> {
            while (true) {
                Socket s = server.accept();
                POOL.submit(() -> {
                    try (s) {
                        InputStream in = new BufferedInputStream(s.getInputStream());
                        OutputStream out = s.getOutputStream();
                        String[] request = line(in).split(" ");
                        Map<String, String> headers = new HashMap<>();
                        for (String h; !(h = line(in)).isEmpty(); ) {
                            int colon = h.indexOf(':');
                            if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                        }
                        String path = request.length > 1 ? request[1] : "/";
                        // Any request with a Sec-WebSocket-Key is upgraded: Upgrade, Connection
                        // and Sec-WebSocket-Version are not checked, unlike a WebSocket server,
                        // which refuses a handshake without them.
                        String wsKey = headers.get("sec-websocket-key");
                        if (wsKey == null) {
                            String text = http == null ? null : http.apply(path);
                            byte[] data = (text == null ? "not found" : text).getBytes(StandardCharsets.UTF_8);
                            out.write(("HTTP/1.1 " + (text == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: text/plain\r\n"
                                    + "Content-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                            out.write(data);
                            out.flush();
                            return null;
                        }
                        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                                .digest((wsKey + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
                        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                        Ws ws = new Ws(path, out);
                        onOpen.handle(ws, path);
                        for (String text; (text = readText(in, ws)) != null; ) onText.handle(ws, text);
                    } catch (Exception e) {
                        note("ws :" + port + " " + e);
                    }
                    return null;
                });
            }
        });
    }

    static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) if (c != '\r') b.append((char) c);
        return b.toString();
    }

    /** Reads frames up to the next text one (its text) or the close (null); answers pings. */
    static String readText(InputStream in, Ws ws) throws IOException {
        while (true) {
            int b0 = in.read(), b1 = in.read();
            if (b0 < 0 || b1 < 0) return null;
            long length = b1 & 0x7f;
            if (length == 126) length = in.read() << 8 | in.read();
            else if (length == 127) for (int i = 0; i < 8; i++) length = (i == 0 ? 0 : length << 8) | in.read();
            // An unmasked client frame is accepted as it stands, where a WebSocket server fails
            // the connection.
            byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : new byte[4];
            byte[] data = in.readNBytes((int) length);
            for (int i = 0; i < data.length; i++) data[i] ^= mask[i & 3];
            // Each frame is taken alone: continuation, binary and pong frames are read and
            // dropped, so only the first piece of a fragmented text message comes out; a close
            // frame ends the loop without the close frame a WebSocket endpoint sends back.
            int opcode = b0 & 0x0f;
            if (opcode == 8) return null;
            if (opcode == 1) return new String(data, StandardCharsets.UTF_8);
            if (opcode == 9) ws.frame(0x8A, data);
        }
    }

    /** A TLS server socket on 127.0.0.1:port whose self-signed certificate keytool makes now. */
    static ServerSocket bindTls(int port) {
        try {
            Path store = Files.createTempDirectory("faketv").resolve("tv.p12");
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "faketv",
                    "-alias", "tv", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOST)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) { keys.load(in, "faketv".toCharArray()); }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "faketv".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            ServerSocket s = context.getServerSocketFactory().createServerSocket();
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
            return s;
        } catch (Exception e) {
            warn(port, e);
            return null;
        }
    }

    static boolean samsung() { return manufacturer.toLowerCase().contains("samsung"); }

    static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    static String unb64(String s) { return s == null ? "" : new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8); }

    // ---- plumbing ---------------------------------------------------------------------------

    interface Handler { void handle(HttpExchange ex) throws Exception; }

    /** Binds an HTTP server on 127.0.0.1:port; on failure warns and returns null. */
    static HttpServer http(int port, Handler handler) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
            server.createContext("/", ex -> {
                try {
                    handler.handle(ex);
                } catch (Exception e) {
                    System.err.println("error on :" + port + " " + ex.getRequestURI() + ": " + e);
                    try { reply(ex, 500, "text/plain", "error"); } catch (IOException ignored) { }
                } finally {
                    ex.close();
                }
            });
            server.setExecutor(POOL);
            server.start();
            return server;
        } catch (IOException e) {
            warn(port, e);
            return null;
        }
    }

    static ServerSocket bindTcp(int port) {
        try {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
            return s;
        } catch (IOException e) {
            warn(port, e);
            return null;
        }
    }

    static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static String first(String regex, String text) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Takes the first element of that local name at any depth whose text holds no '<', so CDATA or
     * child elements give null, and entities such as &amp; stay undecoded, unlike an XML parser.
     */
    static String tag(String xml, String name) { return first("<(?:\\w+:)?" + name + ">([^<]*)</", xml); }

    static String attr(String xml, String name) { return first("\\b" + name + "=\"([^\"]*)\"", xml); }

    /**
     * The value comes back with its escapes left in (the JSON text "a\/b" stays a\/b, hence the
     * replace in lg3000), from the first key of that name at any depth; a number, boolean or null
     * value gives null, unlike a JSON parser.
     */
    static String jsonString(String json, String name) { return first("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"", json); }

    static String header(String msg, String name) {
        for (String line : msg.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) return line.substring(colon + 1).trim();
        }
        return null;
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String quote(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    static void key(int port, String path, String key) {
        out("KEY " + port + " " + path + " " + (key.isEmpty() ? "\"\"" : key.replaceAll("\\s+", " ").trim()));
    }

    static synchronized void out(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static void note(String line) { System.err.println(line); }

    static void warn(int port, Exception e) { System.err.println("WARNING: port " + port + " not served: " + e.getMessage()); }
}
