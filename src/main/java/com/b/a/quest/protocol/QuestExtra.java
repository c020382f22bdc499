/*
 * Reads a length-prefixed record: after a skipped int it keeps a short code, a byte kind, an int
 * value and a byte-prefixed string, then skips any bytes still left within the length.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class QuestExtra {
    public short code;
    public byte kind;
    public int value;
    public String text;

    public QuestExtra()
    {
        code = 0;
        kind = 0;
        value = 0;
        text = null;
    }

    public QuestExtra(PacketReader packetReader)
    {
        code = 0;
        kind = 0;
        value = 0;
        text = null;
        // A null reader leaves the zero and null defaults set just above.
        if(packetReader == null)
        {
            return;
        } else
        {
            packetReader.skipToLimit();
            short i = packetReader.readShort();
            packetReader.setLimit(i);
            packetReader.readInt();
            code = packetReader.readShort();
            kind = packetReader.readByte();
            value = packetReader.readInt();
            text = packetReader.readByteString();
            packetReader.skipToLimit();
            return;
        }
    }
}
