/*
 * Reads one group: an int group id, a short entry count, a byte status, then that many step
 * entries. A non-positive count leaves steps null, which the QuestGroup text methods check before
 * looping. Status 1 is the value QuestGroup.advance requires.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

final class QuestGroupItem {
    int groupId;
    short count;
    byte status;
    QuestEntry steps[];

    public QuestGroupItem(QuestGroup questgroup, PacketReader packetReader)
    {
        if(packetReader == null)
            return;
        packetReader.setBigEndian(false);
        groupId = packetReader.readInt();
        count = packetReader.readShort();
        status = packetReader.readByte();
        if(count <= 0)
            return;
        steps = new QuestEntry[count];
        for(int i = 0; i < count; i++)
            steps[i] = new QuestEntry(questgroup, packetReader);

    }
}
