/*
 * Checks the packet wire format against fixed bytes. The format is a 12-byte header, then a body
 * whose numbers are little-endian and whose strings carry a 2-byte or 1-byte length before their
 * UTF-8 bytes. One test compares the built bytes, one reads them back through Packet and
 * PacketReader as a received packet, and one checks big-endian order when it is asked for.
 */
package com.b.a.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

import com.b.a.packet.Packet;

public class PacketFramingTest {

    /**
     * Three hundred x characters, more than 255, so the string's 2-byte length uses both bytes:
     * 0x2C, 0x01 is 300.
     */
    private static final String LONG_TEXT = new String(new char[300]).replace('\0', 'x');

    /** A body as the game writes it: little-endian numbers, 2- and 1-byte-length strings. */
    private static PacketWriter body() {
        PacketWriter writer = new PacketWriter(false);
        writer.writeInt(0x01020304);
        writer.writeShort(-2);
        writer.writeLong(0x0102030405060708L);
        writer.writeByte(0x7F);
        writer.writeString("斗地主");
        writer.writeByteString("牌 ok");
        writer.writeString(LONG_TEXT);
        return writer;
    }

    @Test
    public void headerAndNumbersAreLittleEndianOnTheWire() throws Exception {
        PacketWriter writer = body();
        int bodyLength = writer.size();
        byte[] wire = new Packet((short) 0x0102, (short) -3, writer).toBytes();

        // The header starts with the total length, header included, low byte first. Six fixed
        // bytes follow as given, then the two codes, also low byte first: 0x0102 gives 02 01 and
        // -3 gives FD FF.
        int total = 12 + bodyLength;
        assertEquals(total, wire.length);
        assertArrayEquals(new byte[] { (byte) total, (byte) (total >> 8), 0, 65, 0, 0, 0, 0,
                0x02, 0x01, (byte) 0xFD, (byte) 0xFF }, Arrays.copyOfRange(wire, 0, 12));
        // The body starts at 12 with the int reversed, the short -2 as FE FF, the long reversed
        // and then 0x7F. That is 4 + 2 + 8 + 1 = 15 bytes, ending before 27.
        assertArrayEquals(new byte[] { 4, 3, 2, 1, (byte) 0xFE, (byte) 0xFF,
                8, 7, 6, 5, 4, 3, 2, 1, 0x7F }, Arrays.copyOfRange(wire, 12, 27));
        byte[] utf8 = "斗地主".getBytes("UTF-8");
        assertEquals(9, utf8.length);
        // Each of the three characters takes 3 UTF-8 bytes, so the 2-byte length at 27 and 28 is 9
        // (09 00) and the text fills 29 to 37.
        assertArrayEquals(new byte[] { 9, 0 }, Arrays.copyOfRange(wire, 27, 29));
        assertArrayEquals(utf8, Arrays.copyOfRange(wire, 29, 38));
        // The byte string has a single length byte at 38, so its text starts at 39.
        assertEquals("牌 ok".getBytes("UTF-8").length, wire[38]);
        int longAt = 39 + wire[38];
        assertArrayEquals(new byte[] { 0x2C, 0x01 }, Arrays.copyOfRange(wire, longAt, longAt + 2));
        // The packet ends right after the 300 text bytes, so nothing follows the last string.
        assertEquals(wire.length, longAt + 2 + 300);
    }

    @Test
    public void wireBytesReadBackThroughPacketAndReader() throws Exception {
        // A second code of 300 does not fit in one byte, so reading it back checks both bytes of
        // that header field.
        byte[] wire = new Packet((short) 7, (short) 300, body()).toBytes();
        byte[] head = Arrays.copyOfRange(wire, 0, 12);

        // As SocketClient does: the header apart, then the body streamed into a reader.
        PacketReader reader = new PacketReader(
                new ByteArrayInputStream(wire, 12, wire.length - 12), wire.length - 12);
        // Read little-endian, as PacketWriter(false) wrote the body.
        reader.setBigEndian(false);
        Packet received = new Packet(head, reader);
        assertEquals(7, received.getFirst());
        assertEquals(300, received.getSecond());
        // The data length is the wire length without the 12 header bytes.
        assertEquals(wire.length - 12, received.getDataLength());

        PacketReader in = received.getStream();
        assertEquals(0x01020304, in.readInt());
        assertEquals(-2, in.readShort());
        assertEquals(0x0102030405060708L, in.readLong());
        assertEquals(0x7F, in.readByte());
        assertEquals("斗地主", in.readUTF());
        assertEquals("牌 ok", in.readByteString());
        assertEquals(LONG_TEXT, in.readUTF());
        // Nothing is left over, so the reads took exactly what body() wrote.
        assertEquals(0, in.available());

        // A received packet turns back into the same bytes.
        Packet echoed = new Packet(head, new PacketReader(Arrays.copyOfRange(wire, 12, wire.length)));
        // The reader here gets no byte-order call, and the packet still turns back into the
        // original bytes.
        assertArrayEquals(wire, echoed.toBytes());
    }

    @Test
    public void bigEndianWhenTheCallerAsksForIt() {
        PacketWriter built = new PacketWriter(true);
        built.writeInt(0x01020304);
        // Passing true to the constructor writes the high byte first.
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, built.toByteArray());

        PacketWriter set = new PacketWriter(false);
        set.setBigEndian(true);
        set.writeShort(0x0102);
        assertArrayEquals(new byte[] { 1, 2 }, set.toByteArray());

        PacketReader reader = new PacketReader(new byte[] { 1, 2, 3, 4 });
        reader.setBigEndian(true);
        assertEquals(0x01020304, reader.readInt());
    }
}
