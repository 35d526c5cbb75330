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
            // Only STATUS_OK messages are queued. Other statuses, unparsable packets and
            // interrupts are only printed, so a caller blocked in takeResponse keeps waiting.
            if (message.getStatus() == Pairingmessage$PairingMessage.Status.STATUS_OK) {
                messageQueue.put(message);
            }
        } catch (InterruptedException | InvalidProtocolBufferException e) {
            System.out.println("PairingPacketParser exception: "+e);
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
