/*
 * Builds protocol packets for bidding, the kick-or-pull choice, trustee, playing cards and
 * passing, and hands each one to the shared MessageSender through send. All of them use main type
 * 100, and the subtype selects the action. Every action method except sendTrustee runs only while
 * the static enabled flag is set. Once enabled is cleared, further calls do nothing until other
 * code sets it back to true.
 */
package com.app.ui.net;

import com.game.engine.app.messaging.MessageSender;
import com.b.a.io.PacketWriter;
import com.b.a.packet.Packet;

public final class PacketSender {
    // Cleared after each guarded send so that an action goes out only once
    public static boolean enabled = true;
    private static PacketSender instance;

    /**
     * Creates the single shared instance on first use and returns it afterwards.
     */
    public static PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }

        return instance;
    }

    private void send(Packet packet) {
        MessageSender.getInstance().send(packet, true);
    }

    public final void sendBid(byte value) {
        if (!enabled) {
            return;
        }

        // The payload is one byte holding the bid value, sent as subtype 1.
        byte[] data = {value};
        send(new Packet((short) 100, (short) 1, data));
        enabled = false;
    }

    public final void sendNoBid() {
        // Same packet as sendBid, with the value 255.
        if (enabled) {
            byte[] data;
            (data = new byte[1])[0] = (byte) 255;
            send(new Packet((short) 100, (short) 1, data));
            enabled = false;
        }
    }

    public final void sendKickOrPull(boolean flag) {
        if (enabled) {
            // The payload is one byte: 1 when flag is true, otherwise 0. It is sent as subtype 5.
            byte[] data;
            (data = new byte[1])[0] = flag ? (byte) 1 : 0;
            send(new Packet((short) 100, (short) 5, data));
            enabled = false;
        }
    }

    /**
     * Unlike the other actions, this is not gated by enabled and does not clear it. The payload is
     * the short written with big-endian off, then 1 or 0 for flag, then a trailing 0, sent as
     * subtype 4.
     */
    public final void sendTrustee(short value, boolean flag) {
        PacketWriter writer;
        (writer = new PacketWriter()).setBigEndian(false);
        writer.writeShort(value);
        if (flag) {
            writer.write(1);
        } else {
            writer.write(0);
        }

        writer.write(0);
        send(new Packet((short) 100, (short) 4, writer));
    }

    public final void sendPlay(byte length, byte[] bytes) {
        if (!enabled) {
            return;
        }

        // The payload is the count followed by the first length cards. For example, length 2 and
        // bytes {a, b, c} give {2, a, b}. bytes must hold at least length entries, or arraycopy
        // throws.
        byte[] data;
        (data = new byte[length + 1])[0] = length;
        System.arraycopy(bytes, 0, data, 1, length);
        send(new Packet((short) 100, (short) 2, data));
        enabled = false;
    }

    public final void sendPass() {
        if (enabled) {
            // Pass is the only action sent without a payload, as subtype 3.
            Packet packet = new Packet((short) 100, (short) 3);
            send(packet);
            enabled = false;
        }
    }
}
