/*
 * Writes the length prefix that PacketStreamReader.readPacket reads back.
 */
package transport;

import java.io.ByteArrayOutputStream;

/**
 * Frames a serialized message for the TV: its length as a varint, then its bytes.
 */
public class PairingCodec {
    protected byte[] packMessage(byte[] message) {
        // An int's varint is at most five bytes, so the buffer never needs to grow.
        ByteArrayOutputStream frame = new ByteArrayOutputStream(message.length + 5);
        int length = message.length;
        while ((length & ~0x7F) != 0) {
            // Low seven bits first, with the high bit set while more follow: 300 goes out as 0xAC,
            // 0x02.
            frame.write((length & 0x7F) | 0x80);
            // >>> shifts in zeros, so the loop ends for any length.
            length >>>= 7;
        }
        frame.write(length);
        frame.write(message, 0, message.length);
        return frame.toByteArray();
    }
}
