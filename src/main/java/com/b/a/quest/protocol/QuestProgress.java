/*
 * Reads one length-prefixed progress record and reports it as a percentage. read keeps score,
 * maxValue and currentValue, skips a leading byte and a trailing byte and string, and leaves rank
 * at -1.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class QuestProgress {
    public long score;
    public int maxValue;
    public int currentValue;
    public short rank;

    /**
     * -1 in every field marks a record that has not been read.
     */
    protected QuestProgress()
    {
        score = -1L;
        maxValue = -1;
        currentValue = -1;
        rank = -1;
    }

    public static QuestProgress read(PacketReader packetReader)
    {
        QuestProgress questprogress;
        // All three local names refer to the one new record that is returned.
        QuestProgress questprogress1 = questprogress = new QuestProgress();
        PacketReader packetreader1 = packetReader;
        QuestProgress questprogress2 = questprogress1;
        packetreader1.skipToLimit();
        short i = packetreader1.readShort();
        // The record length becomes the reader's limit; the final skipToLimit passes over any
        // bytes within it that were not read.
        packetreader1.setLimit(i);
        packetreader1.readByte();
        questprogress2.score = packetreader1.readLong();
        questprogress2.maxValue = packetreader1.readInt();
        questprogress2.currentValue = packetreader1.readInt();
        packetreader1.readByte();
        packetreader1.readByteString();
        packetreader1.skipToLimit();
        return questprogress;
    }

    public final int getPercent()
    {
        // Integer percentage: 3 of 8 gives 300 / 8 = 37. A max of zero or less returns 0 instead
        // of dividing by it.
        return maxValue <= 0 ? 0 : (currentValue * 100) / maxValue;
    }
}
