package com.b.a.coupon;

import com.game.engine.app.messaging.MessageListener;
import com.b.a.game.ui.PopupUtil;
import com.b.a.io.PacketReader;
import com.b.a.log.Logger;
import com.b.a.packet.Packet;
import com.b.a.quest.protocol.Quest;
import com.b.a.quest.protocol.QuestGroup;

import java.io.IOException;

/**
 * Handles packets whose first id is 40, and the second id picks the action. The item list and
 * current group are static, so they stay shared until reset.
 */
public final class TaskManager implements MessageListener
{
    private static Quest[] items = null;

    public static QuestGroup current = null;
    private int count = 0;
    private static TaskManager instance = null;

    private TaskManager()
    {
    }

    public static TaskManager getInstance()
    {
        if (instance == null)
        {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * The listener for handle error.
     * 
     * @param code  the error code
     * @param error  the description of error
     * @return always returns false
     * @see MessageListener#onFailure(int, String)
     */
    public final boolean onFailure(int code, String error)
    {
        return false;
    }

    /**
     * The listener for handle packet.
     * 
     * @param message  the message packet
     * @return true if the packet is handleded
     * @see MessageListener#onPacket(Packet)
     */
    public final boolean onPacket(Packet message)
    {
        // Packets with any other first id, or a null packet, are reported as not handled.
        if (message == null || message.getFirst() != 40)
        {
            return false;
        }
        switch (message.getSecond())
        {
            case 2:
            {
                return readItems(message);
            }
            case 3:
            {
                final PacketReader reader;
                if ((reader = message.getStream()) != null)
                {
                    // Replaces the current group. A message is shown only when the new group has a
                    // count above zero.
                    current = null;
                    current = new QuestGroup(reader);
                    if (current != null && current.count > 0)
                    {
                        PopupUtil.showMessage(current.toString());
                    }
                }
                return true;
            }
            case 6:
            {
                final PacketReader reader;
                reader = message.getStream();
                // The first int is read and not used; reading it moves the reader to the item id.
                reader.readInt();
                final int itemId;
                itemId = reader.readInt();
                final byte status;
                status = reader.readByte();
                // Applies only once an earlier packet with second id 3 has set current.
                if (current != null)
                {
                    current.setStatus(itemId, status);
                }
                return true;
            }
            case 7:
            {
                final PacketReader reader;
                final String s;
                s = ((reader = message.getStream()).readUTF());

                PopupUtil.showMessage(s);
                return true;
            }
            case 8:
            {
                // Second id 8 is consumed with no action.
                return true;
            }
            case 9:
            {
                final PacketReader reader;
                if ((reader = message.getStream()) != null)
                {
                    final int itemId;
                    // The item id is read only to reach the counts that follow it.
                    itemId = reader.readInt();
                    final int counts;
                    counts = reader.readInt();
                    final int owns;
                    owns = reader.readInt();
                    if (current != null)
                    {
                        current.advance(counts, owns);
                    }
                }
                return true;
            }
        }
        // Unknown second ids are reported as not handled.
        return false;
    }

    /**
     * Read the content of vote items.
     * 
     * @param message  a packet contains items
     * @return true if the items are retrieved
     */
    private boolean readItems(Packet message)
    {
        final PacketReader reader;
        if ((reader = message.getStream()) == null)
        {
            // A packet without a stream still counts as handled.
            return true;
        }
        final int size = reader.readShort();
        //总集合大小
        final int totalSize = reader.readShort();
        // A negative page size drops the packet but still counts it as handled.
        if (size < 0)
        {
            return true;
        }
        if (items == null)
        {
            items = new Quest[totalSize];
        }
        try
        {
            // The index bound stops writes past the array, yet count still grows by the full page
            // size.
            for (int idx = 0; idx < size && this.count + idx < totalSize; idx++)
            {
                items[this.count + idx] = new Quest(reader);
            }

            this.count += size;
            reader.close();
        }
        catch (IOException e)
        {
            Logger.logError("" + e);
        }

        return true;

    }

    /**
     * Linear scan by header.id. Slots not yet filled are null and are skipped. Returns
     * null before any list has arrived.
     */
    public static Quest findItem(int id)
    {
        if (items == null)
        {
            return null;
        }
        Quest item;
        final int len = items.length;

        for (int i = 0; i < len; i++)
        {
            item = items[i];
            if (item != null && item.header.id == id)
            {
                return item;
            }
        }
        return null;
    }

    /**Reset all data and ready for next operation. */
    public final void reset()
    {
        // The next list packet will allocate a new array sized by its own total.
        items = null;
        current = null;
        this.count = 0;
    }

    /**
     * @return true if the current group has a non-empty description
     */
    public static boolean hasContent()
    {
        if (current == null)
        {
            return false;
        }
        else if (current.count <= 0)
        {
            return false;
        }
        else if (current.describe() == null || current.describe().trim().length() == 0)
        {
            return false;
        }
        return true;
    }
}
