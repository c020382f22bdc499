/*
 * Stand-in game server (not the real server): the client's wire format, written from the client's
 * own reading and writing code. A frame is a 12-byte header (u16 total length, byte 0, byte 65,
 * four zero bytes, s16 main and s16 sub command) and a body; numbers are little-endian, "str"
 * strings have a 2-byte length and "bstr" strings a 1-byte length, both UTF-8.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Frames, and the little-endian reader and writer of their bodies. */
public final class Wire {

    private Wire() {
    }

    /** A received or built frame. */
    public static final class Frame {
        public final int main;
        public final int sub;
        public final byte[] body;

        public Frame(int main, int sub, byte[] body) {
            this.main = main;
            this.sub = sub;
            this.body = body;
        }

        public In in() {
            return new In(body);
        }

        @Override
        public String toString() {
            return "(" + main + "," + sub + ")" + body.length;
        }
    }

    public static Frame read(DataInputStream in) throws IOException {
        byte[] header = new byte[12];
        in.readFully(header);
        ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int length = b.getShort(0) & 0xffff;
        if (length < 12) {
            throw new IOException("bad frame length " + length);
        }
        byte[] body = new byte[length - 12];
        in.readFully(body);
        return new Frame(b.getShort(8), b.getShort(10), body);
    }

    public static void write(OutputStream out, int main, int sub, byte[] body) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(12 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) (12 + body.length)).put((byte) 0).put((byte) 65).putInt(0);
        b.putShort((short) main).putShort((short) sub).put(body);
        out.write(b.array());
        out.flush();
    }

    /** Little-endian body reader. */
    public static final class In {
        private final ByteBuffer b;

        public In(byte[] body) {
            b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        }

        public int remaining() {
            return b.remaining();
        }

        public byte b() {
            return b.get();
        }

        public short s() {
            return b.getShort();
        }

        public int i() {
            return b.getInt();
        }

        public long l() {
            return b.getLong();
        }

        public byte[] bytes(int n) {
            byte[] out = new byte[n];
            b.get(out);
            return out;
        }

        /** 1-byte length string. */
        public String bstr() {
            return new String(bytes(b.get() & 0xff), StandardCharsets.UTF_8);
        }

        /** 2-byte length string. */
        public String str() {
            return new String(bytes(b.getShort() & 0xffff), StandardCharsets.UTF_8);
        }
    }

    /** Little-endian body writer. */
    public static final class Out {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Out b(int v) {
            out.write(v);
            return this;
        }

        public Out s(int v) {
            return b(v).b(v >> 8);
        }

        public Out i(int v) {
            return s(v).s(v >> 16);
        }

        public Out l(long v) {
            return i((int) v).i((int) (v >> 32));
        }

        public Out bytes(byte[] v) {
            out.write(v, 0, v.length);
            return this;
        }

        public Out bstr(String v) {
            byte[] u = v.getBytes(StandardCharsets.UTF_8);
            return b(u.length).bytes(u);
        }

        public Out str(String v) {
            byte[] u = v.getBytes(StandardCharsets.UTF_8);
            return s(u.length).bytes(u);
        }

        /** Raw UTF-8 with no length. */
        public Out raw(String v) {
            return bytes(v.getBytes(StandardCharsets.UTF_8));
        }

        /** A record: a short length, then what the builder wrote. */
        public Out record(Out inner) {
            byte[] r = inner.toBytes();
            return s(r.length).bytes(r);
        }

        public byte[] toBytes() {
            return out.toByteArray();
        }
    }
}
