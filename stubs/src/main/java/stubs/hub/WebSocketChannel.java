package stubs.hub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Stand-in part of the RouteThink hub replacement: the server side of one WebSocket (RFC 6455),
 * enough for the SignalR client's text frames. Reads the client's masked frames (joining
 * continuations, answering pings) and writes unmasked text frames.
 */
final class WebSocketChannel {

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final DataInputStream in;
    private final OutputStream out;
    private boolean closed;

    WebSocketChannel(InputStream in, OutputStream out) {
        this.in = new DataInputStream(in);
        this.out = out;
    }

    /** The Sec-WebSocket-Accept value for a client's Sec-WebSocket-Key. */
    static String acceptKey(String key) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1")
                    .digest((key.trim() + GUID).getBytes(StandardCharsets.US_ASCII));
            return Base64.getEncoder().encodeToString(sha1);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Next whole text (or binary) message, or null once the peer closed. */
    String read() throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int b0 = in.read();
            if (b0 < 0) return null;
            int b1 = in.readUnsignedByte();
            boolean fin = (b0 & 0x80) != 0;
            int opcode = b0 & 0x0F;
            long length = b1 & 0x7F;
            if (length == 126) length = in.readUnsignedShort();
            else if (length == 127) length = in.readLong();
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) in.readFully(mask);
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
            switch (opcode) {
                case 0x8: // close: echo it and stop
                    writeFrame(0x8, payload);
                    return null;
                case 0x9: // ping
                    writeFrame(0xA, payload);
                    continue;
                case 0xA: // pong
                    continue;
                default: // text, binary or continuation
                    message.write(payload);
                    if (fin) return new String(message.toByteArray(), StandardCharsets.UTF_8);
            }
        }
    }

    void send(String text) throws IOException {
        writeFrame(0x1, text.getBytes(StandardCharsets.UTF_8));
    }

    void close() {
        try {
            writeFrame(0x8, new byte[0]);
        } catch (IOException ignored) {
            // the peer is gone already
        }
    }

    private synchronized void writeFrame(int opcode, byte[] payload) throws IOException {
        if (closed) throw new IOException("closed");
        if (opcode == 0x8) closed = true;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else if (payload.length <= 0xFFFF) {
            frame.write(126);
            frame.write(payload.length >>> 8);
            frame.write(payload.length & 0xFF);
        } else {
            frame.write(127);
            for (int shift = 56; shift >= 0; shift -= 8) frame.write((int) (((long) payload.length >>> shift) & 0xFF));
        }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }
}
