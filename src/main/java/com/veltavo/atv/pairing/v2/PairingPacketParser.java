package com.veltavo.atv.pairing.v2;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.InputStream;
import java.util.concurrent.BlockingQueue;

public class PairingPacketParser extends transport.PacketStreamReader {

    private final BlockingQueue<Pairingmessage$PairingMessage> messageQueue;

    public PairingPacketParser(InputStream stream, BlockingQueue<Pairingmessage$PairingMessage> messageQueue) {
        super(stream,null);
        this.messageQueue = messageQueue;
    }

    @Override
    public void onPacketReceived(byte[] packet) {
        try {
            Pairingmessage$PairingMessage message = Pairingmessage$PairingMessage.parseFrom(packet);
            // Every reply is queued: takeResponse rejects one whose status is not OK, such as
            // STATUS_BAD_SECRET after a wrong code.
            messageQueue.put(message);
        } catch (InterruptedException | InvalidProtocolBufferException e) {
            System.out.println("PairingPacketParser exception: "+e);
            // An empty message, whose status is not OK, ends the wait in takeResponse
            messageQueue.offer(Pairingmessage$PairingMessage.getDefaultInstance());
        }
    }

    /**
     * A TV that refuses the secret closes the channel: an empty message, whose status is not OK,
     * ends the wait in takeResponse with a PairingException.
     */
    @Override
    public void onStreamClosed() {
        messageQueue.offer(Pairingmessage$PairingMessage.getDefaultInstance());
    }
}
