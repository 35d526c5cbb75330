/*
 * Pairs with a device over TLS by exchanging framed protobuf messages and reporting progress
 * through a callback. pair opens the socket, starts a PairingPacketParser that queues each reply,
 * then sends request, option and configuration messages, each checked by takeResponse. After
 * onCodeRequested, pair blocks until submitPairingCode queues the secret. submitPairingCode runs
 * on another thread once pair has opened the socket, and derives the secret from the entered code
 * and both session certificates. pair then sends the secret and waits for the final reply.
 */
package com.veltavo.atv.pairing.v2;

import android.content.Context;

import com.veltavo.atv.pairing.PairingException;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class PairingClient implements core.PairingConnection
{

    /**
     * The parser thread and submitPairingCode put messages in, and takeResponse removes them in
     * arrival order.
     */
    private final BlockingQueue<Pairingmessage$PairingMessage> incomingMessages =
            new LinkedBlockingDeque<Pairingmessage$PairingMessage>();
    private core.PairingCallback callback;
    private SSLSocket socket;
    private final PairingMessageBuilder messageBuilder = new PairingMessageBuilder();

    @Override
    public void submitPairingCode(String attestationCode)
            throws PairingException, InterruptedException {
        // The first two characters are dropped before hex decoding, so a code "AB12CD" leaves
        // "12CD".
        attestationCode = attestationCode.substring(2);

        core.PairingCipher cipher = new core.PairingCipher(
                transport.PairingUtils.getLocalCertificate(socket.getSession()),
                transport.PairingUtils.getPeerCertificate(socket.getSession())
        );

        byte[] code = transport.PairingUtils.hexToBytes(attestationCode);

        cipher.verifyCode(code);

        byte[] clientHash = cipher.computeSecret(code);

        Pairingmessage$PairingMessage message = new PairingMessageBuilder().wrapSecret(clientHash);

        // Handed to the pairing flow, which is waiting for it in takeResponse()
        incomingMessages.put(message);
    }

    @Override
    public void pair(Context context, String host, int port, core.PairingCallback callback)
            throws PairingException, IOException, InterruptedException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        this.callback = callback;

        transport.PairingKeyStore keyStore = new transport.PairingKeyStore(context);

        SSLContext sslContext = SSLContext.getInstance("TLS");

        // Keys are generated only when the store has none, so an existing key pair is kept across
        // pairings.
        if (!keyStore.hasKeys()) {
            keyStore.generateKeys();
        }

        sslContext.init(
                keyStore.getKeyManagers(),
                new TrustManager[]{ new transport.PairingTrustManager() },
                new SecureRandom()
        );

        socket = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port);

        // This parser feeds incomingMessages with each reply packet, and with a non-OK marker when
        // the stream closes.
        new PairingPacketParser(socket.getInputStream(), incomingMessages).start();

        OutputStream outputStream = socket.getOutputStream();


        outputStream.write(messageBuilder.buildRequestMessage(
            device.DeviceIdentity.getInstance().getServiceName(),
            device.DeviceIdentity.getInstance().getClientName()
        ));

        logStatus(takeResponse().toString());

        outputStream.write(new PairingMessageBuilder().buildOptionMessage());

        logStatus(takeResponse().toString());

        outputStream.write(new PairingMessageBuilder().buildConfigurationMessage());

        logStatus(takeResponse().toString());

        // The callback prompts for the code, and the next take blocks until submitPairingCode
        // queues the secret message.
        this.callback.onCodeRequested();

        Pairingmessage$PairingMessage responseMessage = takeResponse();

        // The queued message is unframed, so encodeMessage packs it before it goes on the wire.
        outputStream.write(messageBuilder.encodeMessage(responseMessage));

        logStatus(takeResponse().toString());

        // This line is reached only when every reply had STATUS_OK; any other status leaves pair
        // through a PairingException.
        this.callback.onPaired();

    }

    void logStatus(String status){

    }

    @Override
    public void close() {
        // Exceptions are swallowed, so if pair never ran and socket is null, onError is not
        // reported.
        try {
            socket.close();
            callback.onError("Bad code");

        } catch (Exception ignored) {
        }
    }


    Pairingmessage$PairingMessage takeResponse() throws PairingException, InterruptedException {
        Pairingmessage$PairingMessage message = incomingMessages.take();
        if (message.getStatus() != Pairingmessage$PairingMessage.Status.STATUS_OK) {
            throw new PairingException(message.toString());
        }
        return message;
    }
}
