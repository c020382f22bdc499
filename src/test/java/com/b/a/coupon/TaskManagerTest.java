/*
 * Checks that TaskManager handles status packet (40,6) while no quest group is current. The
 * little-endian body is framed by Packet and then split back into its 12-byte header and a reader
 * over the rest, the way a received packet is built.
 */
package com.b.a.coupon;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.b.a.io.PacketReader;
import com.b.a.io.PacketWriter;
import com.b.a.packet.Packet;

public class TaskManagerTest {

    @Test
    public void aStatusBeforeAnyQuestGroupIsHandled() {
        // Clears the current group so that the handler meets the case with none.
        TaskManager.current = null;
        PacketWriter body = new PacketWriter(false);
        body.writeInt(0);
        body.writeInt(1);
        body.writeByte(2);
        byte[] wire = new Packet((short) 40, (short) 6, body).toBytes();
        PacketReader reader = new PacketReader(Arrays.copyOfRange(wire, 12, wire.length));
        reader.setBigEndian(false);
        Packet status = new Packet(Arrays.copyOfRange(wire, 0, 12), reader);
        assertTrue(TaskManager.getInstance().onPacket(status));
    }
}
