/*
 * Holds a player's quest progress parsed from a packet: a list of groups, each with a group id, a
 * status and step entries. advance and setStatus change progress and status in place. toString,
 * describe and describeRemaining look up each group's quest definition through
 * TaskManager.findItem by group id. Each of these text methods builds its text from the first
 * entry that qualifies and returns at once, so one call describes at most one quest.
 */
package com.b.a.quest.protocol;

import com.b.a.coupon.TaskManager;
import com.b.a.io.PacketReader;

public final class QuestGroup {
    private QuestGroupItem entries[];
    public short count;

    public QuestGroup()
    {
    }

    public QuestGroup(PacketReader packetReader)
    {
        if(packetReader == null)
            return;
        packetReader.setBigEndian(false);
        // A leading int is skipped; the count then sizes the array and bounds every loop over it.
        packetReader.readInt();
        count = packetReader.readShort();
        // A zero or negative count leaves entries null, and every method here then does nothing or
        // returns its empty result.
        if(count <= 0)
            return;
        entries = new QuestGroupItem[count];
        for(int i = 0; i < count; i++)
            entries[i] = new QuestGroupItem(this, packetReader);

    }

    /**
     * Adds n2 to the progress of each entry whose step id is n, but only in groups with status 1.
     * If two active groups both hold step n, both rise by n2.
     */
    public final void advance(int n, int n2)
    {
        if(entries == null)
            return;
        for(int i = 0; i < count; i++)
        {
            QuestGroupItem questgroupitem;
            if((questgroupitem = entries[i]) == null)
                continue;
            if(questgroupitem.status != 1)
                continue;
            for(int j = 0; j < questgroupitem.count; j++)
            {
                QuestEntry questentry;
                if((questentry = questgroupitem.steps[j]) == null)
                    continue;
                if(questentry.stepId == n)
                    questentry.progress += n2;
            }

        }

    }

    /**
     * Every group whose id is n receives the new status. With no groups, count is zero or less, so
     * the loop never touches the null array.
     */
    public final void setStatus(int n, byte byte0)
    {
        for(int i = 0; i < count; i++)
        {
            QuestGroupItem questgroupitem;
            if((questgroupitem = entries[i]) == null)
                continue;
            if(questgroupitem.groupId == n)
                questgroupitem.status = byte0;
        }

    }

    /**
     * Returns the description of the quest for the first entry with zero progress whose group's
     * quest is known, or null when there is none.
     */
    public final String toString()
    {
        int k;
        QuestGroupItem questgroupitem;
        if(entries == null || entries.length == 0)
            return null;
        k = entries.length;
        for(int i = 0; i < k; i++)
        {
            if((questgroupitem = entries[i]) == null || questgroupitem.steps == null)
                continue;
            for(int j = 0; j < questgroupitem.count; j++)
            {
                QuestEntry questentry;
                Quest quest;
                if((questentry = questgroupitem.steps[j]).progress == 0 && (quest = TaskManager.findItem(questgroupitem.groupId)) != null)
                    return quest.header.description;
            }

        }

        return null;
    }

    /**
     * For the first entry whose quest and step are both found, builds a fixed prefix, a label
     * chosen by step id, "(progress/target) " and the rewards text. Progress 3 toward target 5
     * gives "(3/5) ". Returns "" when no entry qualifies.
     */
    public final String describe()
    {
        StringBuffer stringbuffer = new StringBuffer();
        if(entries == null || entries.length == 0)
            return "";
        int k = entries.length;
        for(int i = 0; i < k; i++)
        {
            QuestGroupItem questgroupitem;
            if((questgroupitem = entries[i]) == null || questgroupitem.steps == null)
                continue;
            for(int j = 0; j < questgroupitem.count; j++)
            {
                QuestEntry questentry = questgroupitem.steps[j];
                Quest quest;
                QuestStep queststep;
                if((quest = TaskManager.findItem(questgroupitem.groupId)) == null || questentry == null || (queststep = quest.findStep(questentry.stepId)) == null)
                    continue;
                stringbuffer.append("\u4EFB\u52A1\uFF1A");
                StringBuffer stringbuffer1 = new StringBuffer();
                String s;
                // Step id 2 picks one label; 1 and any other id pick the other.
                switch(queststep.stepId)
                {
                case 2: // '\002'
                    s = "\u8D62\u5C40";
                    break;

                case 1: // '\001'
                default:
                    s = "\u5C40\u6570";
                    break;
                }
                stringbuffer.append(stringbuffer1.append(s).append("(").append(questentry.progress).append("/").append(queststep.target).append(") ").toString());
                stringbuffer.append(quest.describeRewards());
                return stringbuffer.toString();
            }

        }

        return "";
    }

    /**
     * Fills the quest's reward template with the amount still to go, target minus progress, for
     * the first entry that qualifies.
     */
    public final String describeRemaining()
    {
        StringBuffer stringbuffer = new StringBuffer();
        if(entries == null || entries.length == 0)
            return null;
        int k = entries.length;
        for(int i = 0; i < k; i++)
        {
            QuestGroupItem questgroupitem;
            if((questgroupitem = entries[i]) == null || questgroupitem.steps == null)
                continue;
            for(int j = 0; j < questgroupitem.count; j++)
            {
                QuestEntry questentry = questgroupitem.steps[j];
                Quest quest;
                QuestStep queststep;
                if((quest = TaskManager.findItem(questgroupitem.groupId)) == null || questentry == null || (queststep = quest.findStep(questentry.stepId)) == null)
                    continue;
                int l;
                // A remainder of exactly zero returns null at once, without checking later
                // entries. A negative remainder, such as target 5 with progress 7, is inserted as
                // -2.
                if((l = queststep.target - questentry.progress) == 0)
                    return null;
                String s;
                // A null template yields an empty string.
                if((s = quest.header.reward) != null)
                {
                    // the template's placeholder is replaced by the remaining amount
                    int i1 = s.indexOf("%d");
                    int j1 = s.indexOf("%");
                    if(i1 == -1 && j1 == -1)
                        return s;
                    // Keeps the text before the first "%d", then the remainder, then the text from
                    // two characters after the first "%".
                    // Target 10 with progress 4 inserts 6.
                    if(i1 != -1)
                        stringbuffer.append(s.substring(0, i1));
                    stringbuffer.append(l);
                    if(j1 != -1)
                        stringbuffer.append(s.substring(j1 + 2));
                }
                return stringbuffer.toString();
            }

        }

        return null;
    }
}
