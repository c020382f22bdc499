/*
 * Reads one quest step definition, a step id and a target count, as little-endian ints.
 * Quest.findStep matches on stepId, and QuestGroup compares entry progress with target.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class QuestStep {
    int stepId;
    int target;

    public QuestStep(Quest quest, PacketReader packetReader)
    {
        if(packetReader == null)
            return;
        packetReader.setBigEndian(false);
        stepId = packetReader.readInt();
        target = packetReader.readInt();
    }
}
