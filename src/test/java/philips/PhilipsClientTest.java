/*
 * Drives the app's Android TV remote end to end under Robolectric: a test picks a device through
 * RemoteInitializer, the app opens the pairing channel to an in-process Tv on 6467, the code in
 * the dialog is taken from the Tv's codes queue and typed back, and paired buttons arrive on 6466
 * as strings in keys. Tv runs on daemon threads while the test thread polls through await, which
 * runs the main looper so work the connection posts gets done. start must run first because it
 * creates both the activity and the Tv. tearDown disconnects, waits for PhilipsClient.connect
 * threads, resets the shared RemoteInitializer and closes both ports.
 */
package philips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.remote.FreshState;
import app.remote.RemoteInitializer;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.norlenex.tv.view.HomeTelec;
import com.norlenex.tv.view.R;
import com.veltavo.atv.pairing.v2.Pairingmessage$PairingMessage;
import com.veltavo.atv.remote.RemoteMessages;
import core.PairingCipher;
import kupnp.controlpoint.Device;
import philips.remote.AndroidTvCommandSender;
import philips.remote.DefaultHandler;
import philips.remote.PhilipsAndroidRemote2;
import transport.PacketStreamReader;
import transport.PairingKeyStore;
import transport.PairingTrustManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/** The Android TV remote as the remote screen uses it, against a loopback TV on 6467 and 6466. */
@RunWith(RobolectricTestRunner.class)
public class PhilipsClientTest extends FreshState {
    /**
     * Kept so tearDown can pause, stop and destroy the activity after each test.
     */
    private ActivityController<HomeTelec> controller;
    private HomeTelec activity;
    /**
     * Created by start; its server sockets stay bound until tearDown closes them.
     */
    private Tv tv;

    @Test
    public void printedCodePairsThenTheRemoteButtonReachesTheTv() throws Exception {
        AlertDialog dialog = connectUntilCodeDialog("Philips");
        // take blocks until the Tv's pair handler has published the code for this connection, so
        // typing never runs ahead of the handshake.
        type(dialog, tv.codes.take());
        // The action bar shows the device's name once the remote channel is up, which is the sign
        // that pairing succeeded.
        await(() -> activity.getSupportActionBar().getTitle().equals("Living room"));

        activity.findViewById(R.id.philips_arrowOk).performClick();
        await(() -> !tv.keys.isEmpty());
        // The Tv records each injected key as its key code and its second enum joined by a slash,
        // so the OK arrow must arrive as exactly this pair.
        assertEquals("66/3", tv.keys.take());
        assertTrue(RemoteInitializer.INSTANCE.getRemote() instanceof PhilipsAndroidRemote2);
    }

    @Test
    public void wrongCodeIsRefusedAndResetsTheRemote() throws Exception {
        AlertDialog dialog = connectUntilCodeDialog("Philips");
        String code = tv.codes.take();
        // Keeps the first two characters of the printed code and replaces the four after them; the
        // test expects the Tv to refuse the secret and never add the client certificate to paired.
        type(dialog, code.substring(0, 2) + "0000");
        await(() -> RemoteInitializer.INSTANCE.getRemote() instanceof DefaultHandler);
        assertTrue(tv.paired.isEmpty());
    }

    @Test
    public void aTvThatRefusesTheCodeAndKeepsTheChannelOpenResetsTheRemote() throws Exception {
        AlertDialog dialog = connectUntilCodeDialog("Philips");
        // Set before typing: the pair handler reads the flag only after the secret arrives, so
        // this refused connection holds the channel open, and the client must reset without the Tv
        // hanging up.
        tv.keepsRefusedChannel = true;
        type(dialog, tv.codes.take().substring(0, 2) + "0000");
        await(() -> RemoteInitializer.INSTANCE.getRemote() instanceof DefaultHandler);
    }

    @Test
    public void cancellingTheCodeDialogResetsTheRemote() throws Exception {
        AlertDialog dialog = connectUntilCodeDialog("Philips");
        // Cancelling posts its work to the main looper; idling it runs that work, so the reset can
        // be checked at once without polling.
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(RemoteInitializer.INSTANCE.getRemote() instanceof DefaultHandler);
        assertNull(RemoteInitializer.INSTANCE.getDevice());
    }

    @Test
    public void aConnectionThatFailsAfterAnotherTvWasChosenKeepsThatTv() throws Exception {
        connectUntilCodeDialog("Philips");
        PhilipsAndroidRemote2 first = (PhilipsAndroidRemote2) RemoteInitializer.INSTANCE.getRemote();
        // A second device; choosing it and calling initRemote replaces the selection while the
        // first connection still waits for its code.
        Device other = new Device("Roku", null, null, "Bedroom", "127.0.0.1", null);
        RemoteInitializer.INSTANCE.setDevice(other);
        RemoteInitializer.INSTANCE.initRemote(activity, false);

        // awaitConnections lets the failing first connection finish its reset before checking that
        // the newer device is still selected.
        first.disconnect(); // the first TV's pairing ends, and its connection fails
        awaitConnections();
        assertSame(other, RemoteInitializer.INSTANCE.getDevice());
    }

    @Test
    public void sonyTvThatKnowsTheCertificateGetsKeysWithoutACode() throws Exception {
        // This Tv accepts any client certificate on 6466, and the app's own keys are generated
        // first so the client presents a certificate without pairing on 6467.
        start(true);
        new PairingKeyStore(activity).generateKeys();
        initRemote("Sony");
        await(() -> activity.getSupportActionBar().getTitle().equals("Living room"));
        assertTrue(RemoteInitializer.INSTANCE.getRemote() instanceof AndroidTvCommandSender);

        activity.findViewById(R.id.philips_arrowUp).performClick();
        await(() -> !tv.keys.isEmpty());
        assertEquals("19/3", tv.keys.take());
        // No code was published, which shows the pairing port was never used.
        assertTrue(tv.codes.isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        // Each remote type has its own disconnect; a DefaultHandler left by a refused pairing has
        // nothing to close.
        if (RemoteInitializer.INSTANCE.getRemote() instanceof PhilipsAndroidRemote2) {
            ((PhilipsAndroidRemote2) RemoteInitializer.INSTANCE.getRemote()).disconnect();
        } else if (RemoteInitializer.INSTANCE.getRemote() instanceof AndroidTvCommandSender) {
            ((AndroidTvCommandSender) RemoteInitializer.INSTANCE.getRemote()).disconnect();
        }
        // Connection threads reset the remote when they end, so they are joined first and their
        // reset cannot land after the reset below.
        awaitConnections();
        RemoteInitializer.INSTANCE.reset(activity);
        controller.pause().stop().destroy();
        // Closing the server sockets makes accept throw, ends the serve loops and frees 6467 and
        // 6466 for the next test.
        tv.pairing.close();
        tv.remote.close();
    }

    /** A connection whose pairing was cancelled or refused resets the remote when its thread ends. */
    private static void awaitConnections() throws InterruptedException {
        // Scans every live thread's stack for a frame inside PhilipsClient.connect and joins each
        // such thread for up to five seconds; a thread already finished is not listed.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(PhilipsClient.class.getName()) && frame.getMethodName().equals("connect")) {
                    thread.join(5000);
                }
            }
        }
    }

    private void start(boolean tvKnowsEveryone) throws Exception {
        // setup runs create, start and resume, so the activity is on screen before the network is
        // faked.
        controller = Robolectric.buildActivity(HomeTelec.class).setup();
        activity = controller.get();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Gives the active network Wi-Fi transport, so any check of the connection type sees
        // Wi-Fi.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // Binds both ports now, so the app's first connect finds them listening.
        tv = new Tv(tvKnowsEveryone);
    }

    /** Picks the TV as the search does; the probes on 1925 (Philips) and 80 (Sony) find nothing. */
    private void initRemote(String manufacturer) {
        RemoteInitializer.INSTANCE.setDevice(new Device(manufacturer, "ATV", null, "Living room", "127.0.0.1", null));
        RemoteInitializer.INSTANCE.initRemote(activity, false);
    }

    private AlertDialog connectUntilCodeDialog(String manufacturer) throws Exception {
        start(false);
        initRemote(manufacturer);
        // Polls until a dialog is showing; the cast assumes the newest dialog is the code prompt.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(AlertDialog dialog, String code) {
        // Depth-first search of the dialog's views; setText would throw if the window held no
        // EditText.
        findEditText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        // The loop condition also tests instanceof, so a plain View ends the search at once and
        // yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds; each round runs pending main-looper work,
        // because app callbacks are posted there.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle and check, so a condition that turned true during the final sleep still
        // passes and one that never did fails the test.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /** The TV's side: pairing on 6467 with a code, then the remote channel on 6466 for paired keys. */
    private class Tv {
        /**
         * The code for each pairing is put here by the Tv's thread and taken by the test thread.
         */
        final BlockingQueue<String> codes = new LinkedBlockingQueue<>();
        final BlockingQueue<String> keys = new LinkedBlockingQueue<>();
        /**
         * DER encodings of client certificates that sent the right secret; the trust manager on
         * 6466 consults this set.
         */
        final Set<ByteString> paired = ConcurrentHashMap.newKeySet();
        final SSLServerSocket pairing;
        final SSLServerSocket remote;
        /** After STATUS_BAD_SECRET the TV waits (20 s) for the client to close, instead of closing. */
        volatile boolean keepsRefusedChannel;

        Tv(boolean knowsEveryone) throws Exception {
            // A fresh temporary directory gives the Tv its own key store, apart from the keys the
            // app keeps for the activity.
            File dir = Files.createTempDirectory("tv").toFile();
            // Only getFilesDir is redirected, so PairingKeyStore writes the Tv's keys into dir.
            PairingKeyStore keyStore = new PairingKeyStore(new ContextWrapper(activity) {
                @Override
                public File getFilesDir() {
                    return dir;
                }
            });
            keyStore.generateKeys();
            pairing = listen(keyStore, 6467, new PairingTrustManager());
            remote = listen(keyStore, 6466, new PairingTrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // Throwing fails the TLS handshake on 6466, so an unpaired client never
                    // reaches remote; knowsEveryone skips the check.
                    if (!knowsEveryone && !paired.contains(ByteString.copyFrom(chain[0].getEncoded()))) {
                        throw new CertificateException("not paired");
                    }
                }
            });
            serve(pairing, this::pair);
            serve(remote, this::remote);
        }

        SSLServerSocket listen(PairingKeyStore keyStore, int port, TrustManager trust) throws Exception {
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyStore.getKeyManagers(), new TrustManager[]{trust}, null);
            SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket();
            // Set before bind so a port left in TIME_WAIT by the previous test can be bound again.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            // Makes the client present its certificate, which pair hashes and the trust manager on
            // 6466 checks.
            server.setNeedClientAuth(true);
            return server;
        }

        void serve(SSLServerSocket server, Handler handler) {
            // Serves one connection at a time: the socket closes when the handler returns or
            // throws, every exception is dropped (including the one accept throws after close),
            // and the loop then checks isClosed again.
            Thread thread = new Thread(() -> {
                while (!server.isClosed()) {
                    try (SSLSocket socket = (SSLSocket) server.accept()) {
                        socket.startHandshake();
                        handler.handle(socket);
                    } catch (Exception ignored) {
                    }
                }
            });
            // Daemon, so a loop blocked in accept never keeps the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }

        void pair(SSLSocket socket) throws Exception {
            InputStream in = socket.getInputStream();
            Pairingmessage$PairingMessage ok = Pairingmessage$PairingMessage.newBuilder()
                    .setStatus(Pairingmessage$PairingMessage.Status.STATUS_OK).setProtocolVersion(2).build();
            // Answers the client's first three messages with STATUS_OK whatever they contain; the
            // code is published only after the third reply.
            for (int step = 0; step < 3; step++) {
                Pairingmessage$PairingMessage.parseDelimitedFrom(in);
                ok.writeDelimitedTo(socket.getOutputStream());
            }
            Certificate client = socket.getSession().getPeerCertificates()[0];
            // The expected secret comes from the client's certificate, the Tv's own certificate
            // and the two bytes 0x5A 0x3C.
            byte[] hash = new PairingCipher(client, socket.getSession().getLocalCertificates()[0])
                    .computeSecret(new byte[]{0x5A, 0x3C});
            // The printed code is the first hash byte as two hex digits followed by "5A3C": a hash
            // starting with 0x7F gives "7F5A3C".
            codes.put(String.format("%02X5A3C", hash[0]));
            ByteString secret = Pairingmessage$PairingMessage.parseDelimitedFrom(in).getPairingSecret().getSecret();
            // On a match the client's certificate is remembered, which is what later lets it
            // through on 6466.
            if (secret.equals(ByteString.copyFrom(hash))) {
                paired.add(ByteString.copyFrom(client.getEncoded()));
                ok.writeDelimitedTo(socket.getOutputStream());
            } else {
                Pairingmessage$PairingMessage.newBuilder().setProtocolVersion(2)
                        .setStatus(Pairingmessage$PairingMessage.Status.STATUS_BAD_SECRET).build()
                        .writeDelimitedTo(socket.getOutputStream());
                if (keepsRefusedChannel) {
                    // read returns when the client closes, or throws after 20 s; either way the
                    // handler ends and the socket closes.
                    socket.setSoTimeout(20_000);
                    in.read();
                }
            }
        }

        void remote(SSLSocket socket) throws Exception {
            // Configure and set-active are sent before any read, so the client sees a ready
            // channel at once.
            socket.getOutputStream().write(RemoteMessages.INSTANCE.configure("ATV", "TV", "tv", "1"));
            socket.getOutputStream().write(RemoteMessages.INSTANCE.setActive());
            while (true) {
                byte[] packet = PacketStreamReader.readPacket(socket.getInputStream());
                // Packets other than key injections are skipped; the loop ends only when reading
                // or queueing throws, for example after the client closes.
                if (RemoteMessages.INSTANCE.kind(packet) != RemoteMessages.KEY_INJECT) continue;
                CodedInputStream message = CodedInputStream.newInstance(packet);
                // The key-inject payload is a nested message: the outer tag is skipped, its bytes
                // become a new stream, and its first two fields are read in that order as enums,
                // the key code and then the second value.
                message.readTag();
                CodedInputStream inject = CodedInputStream.newInstance(message.readByteArray());
                inject.readTag();
                int code = inject.readEnum();
                inject.readTag();
                keys.put(code + "/" + inject.readEnum());
            }
        }
    }

    /**
     * Lets serve take pair and remote as method references, although both throw checked
     * exceptions.
     */
    private interface Handler {
        void handle(SSLSocket socket) throws Exception;
    }
}
