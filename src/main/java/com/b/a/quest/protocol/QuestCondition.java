/*
 * Reads one condition entry: a skipped short, two lengths and two fixed strings of those lengths.
 * The strings are consumed but not kept, so toString always returns "[]".
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class QuestCondition {
    private short firstLength;
    private short secondLength;

    public QuestCondition(Quest quest, PacketReader packetReader)
    {
        if(packetReader == null)
            return;
        packetReader.setBigEndian(false);
        packetReader.readShort();
        firstLength = packetReader.readShort();
        secondLength = packetReader.readShort();
        packetReader.readFixedString(firstLength);
        packetReader.readFixedString(secondLength);
    }

    public final String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append('[');
        stringbuffer.append(']');
        return stringbuffer.toString();
    }
}
