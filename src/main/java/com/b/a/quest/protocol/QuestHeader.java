/*
 * Reads a quest header: an int id, then five length fields and a short count, then five
 * fixed-length strings in the order of their lengths. It keeps the name, the description and the
 * reward template that QuestGroup.describeRemaining fills in, and consumes the third and fifth
 * strings without keeping them.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class QuestHeader {
    private byte nameLength;
    private short descLength;
    private byte thirdLength;
    private byte rewardLength;
    private byte fifthLength;
    private short extraCount;
    public int id;
    public String name;
    public String description;
    public String reward;

    public QuestHeader(Quest quest, PacketReader packetReader)
    {
        if(packetReader == null)
            return;
        packetReader.setBigEndian(false);
        id = packetReader.readInt();
        nameLength = packetReader.readByte();
        descLength = packetReader.readShort();
        thirdLength = packetReader.readByte();
        rewardLength = packetReader.readByte();
        fifthLength = packetReader.readByte();
        extraCount = packetReader.readShort();
        // Each string is read with the length read in the same position above, so the field order
        // must match the packet exactly.
        name = packetReader.readFixedString(nameLength);
        description = packetReader.readFixedString(descLength);
        packetReader.readFixedString(thirdLength);
        reward = packetReader.readFixedString(rewardLength);
        packetReader.readFixedString(fifthLength);
    }
}
