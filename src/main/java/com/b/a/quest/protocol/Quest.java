/*
 * Parses one quest record from a little-endian, length-prefixed packet: a header, then any number
 * of typed sections holding ids, conditions, rewards and steps. The record length becomes the
 * reader's limit, and sections are read until that many bytes are consumed. findStep and
 * describeRewards supply the step targets and reward text that QuestGroup uses in its progress
 * strings.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class Quest {
    private int[] ids;
    private QuestCondition[] conditions;
    private RewardItem[] rewards;
    private QuestStep[] steps;
    public QuestHeader header;

    public Quest()
    {
    }

    public Quest(PacketReader packetReader)
    {
        if(packetReader == null)
            return;
        packetReader.setBigEndian(false);
        packetReader.skipToLimit();
        short i = packetReader.readShort();
        // The record length read just before becomes the reader's limit, and skipToLimit is called
        // again after the sections, bracketing the record.
        packetReader.setLimit(i);
        header = new QuestHeader(this, packetReader);
        do
        {
            // Reading stops once consumedSinceMark reaches the length; with length 40 and 40 bytes
            // consumed, the loop ends. Each pass reads a section type and its table.
            if(i - packetReader.consumedSinceMark() <= 0)
                break;
            short word1 = packetReader.readShort();
            readSection(packetReader, word1);
        } while(true);
        packetReader.skipToLimit();
    }

    public final String toString()
    {
        StringBuffer obj = new StringBuffer();
        // Requires header to be set; the no-argument constructor and a null reader leave it null.
        obj.append("\u4F60\u63A5\u5230\u3010").append(header.name).append("\u3011\u4EFB\u52A1.").append(header.description);
        return obj.toString();
    }

    /**
     * Linear scan that returns the first step with a matching id, skipping null slots. Returns
     * null when there is no steps section or no match.
     */
    public final QuestStep findStep(int n)
    {
        if(steps == null)
            return null;
        int i = steps.length;
        for(int j = 0; j < i; j++)
        {
            if(steps[j] == null)
                continue;
            if(steps[j].stepId == n)
                return steps[j];
        }

        return null;
    }

    /**
     * Returns null when no rewards section was read; otherwise a fixed prefix followed by each
     * non-null reward's toString.
     */
    public final String describeRewards()
    {
        if(rewards == null)
            return null;
        StringBuffer stringbuffer = new StringBuffer("\u5956\u52B1\uFF1A");
        int i = rewards.length;
        for(int j = 0; j < i; j++)
        {
            RewardItem rewarditem;
            if((rewarditem = rewards[j]) != null)
                stringbuffer.append(rewarditem.toString());
        }

        return stringbuffer.toString();
    }

    // The section type selects which table follows; each table is prefixed by its entry count.
    private void readSection(PacketReader packetReader, short word1)
    {
        short word2;
        // A zero or negative count ends the section after the count itself. A later section of the
        // same type replaces the earlier array.
        if((word2 = packetReader.readShort()) <= 0)
            return;
        switch(word1)
        {
        case 4: // '\004'
            ids = new int[word2];
            int k = 0;
            while(k < word2) 
            {
                ids[k] = packetReader.readInt();
                k++;
            }
            break;

        case 1: // '\001'
            conditions = new QuestCondition[word2];
            int i = 0;
            while(i < word2) 
            {
                conditions[i] = new QuestCondition(this, packetReader);
                i++;
            }
            break;

        case 2: // '\002'
            rewards = new RewardItem[word2];
            int j = 0;
            while(j < word2) 
            {
                rewards[j] = new RewardItem(packetReader);
                j++;
            }
            break;

        case 3: // '\003'
            steps = new QuestStep[word2];
            int l = 0;
            while(l < word2) 
            {
                steps[l] = new QuestStep(this, packetReader);
                l++;
            }
            break;
        }
    }
}
