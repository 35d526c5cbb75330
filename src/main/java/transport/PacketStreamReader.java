/*
 * Reads length-prefixed packets on a daemon thread until the stream ends. run loops over the
 * static readPacket and hands each packet to the subclass's onPacketReceived on this thread. It
 * calls onStreamClosed once at the end, whatever ended the loop.
 */
package transport;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads varint-length-framed packets from the TV on its own thread and hands each to
 * onPacketReceived. When the stream ends or fails, onStreamClosed runs once; by default it runs
 * the onClosed given (none when null).
 */
public abstract class PacketStreamReader extends Thread {
    private final InputStream stream;
    private final Runnable onClosed;

    public PacketStreamReader(InputStream stream, Runnable onClosed) {
        this.stream = stream;
        this.onClosed = onClosed;
        // A daemon thread does not keep the process alive while it blocks on a read.
        setDaemon(true);
    }

    public abstract void onPacketReceived(byte[] packet);

    public void onStreamClosed() {
        if (onClosed != null) {
            onClosed.run();
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                onPacketReceived(readPacket(stream));
            }
        } catch (IOException ignored) {
        } finally {
            // Runs after an end of stream, a read error or an exception thrown by
            // onPacketReceived; such an exception still propagates afterwards.
            onStreamClosed();
        }
    }

    /**
     * One packet: a varint length, then that many bytes. Throws EOFException at the end of the stream.
     */
    public static byte[] readPacket(InputStream stream) throws IOException {
        int length = 0;
        for (int shift = 0; ; shift += 7) {
            int b = stream.read();
            if (b < 0) {
                throw new EOFException();
            }
            // Seven bits per byte, lowest first, and a set high bit means another byte follows:
            // 0xAC, 0x02 gives 44 + 2 × 128 = 300.
            length |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        byte[] packet = new byte[length];
        int read = 0;
        while (read < length) {
            // read may return fewer bytes than asked, so the loop runs until the packet is full; a
            // zero length gives an empty packet.
            int n = stream.read(packet, read, length - read);
            if (n < 0) {
                throw new EOFException();
            }
            read += n;
        }
        return packet;
    }
}
