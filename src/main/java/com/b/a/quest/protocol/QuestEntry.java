/*
 * Reads one progress entry, a step id and its progress, as little-endian ints. QuestGroup.advance
 * adds to progress, and QuestGroup's describe methods compare it with the step's target.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

final class QuestEntry {
    int stepId;
    int progress;

    public QuestEntry(QuestGroup questgroup, PacketReader packetReader)
    {
        if(packetReader == null)
            return;
        packetReader.setBigEndian(false);
        stepId = packetReader.readInt();
        progress = packetReader.readInt();
    }
}
