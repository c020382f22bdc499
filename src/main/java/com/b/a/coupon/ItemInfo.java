/*
 * Holds a type byte, an index and a text, all read from a packet. Two entries match when type and
 * index are equal; the text is not compared.
 */
package com.b.a.coupon;

import com.b.a.io.PacketReader;

/**
 * 用来存放类型、序号和名称等信息.
 * 
 */
final class ItemInfo
{
    private byte type = -1;
    private int index = -1;
    private String text = null;

    public ItemInfo(SignUpScreen page, PacketReader reader)
    {
        // Reads byte, int, then byte string; this order must match the order the packet was
        // written in.
        type = reader.readByte();
        index = reader.readInt();
        text = reader.readByteString();
    }

    public final String getText()
    {
        return text;
    }

    public final boolean matches(ItemInfo info)
    {
        if (info == null)
        {
            return false;
        }
        if (info.type != type || info.index != index)
        {
            return false;
        }
        return true;
    }

    static byte getType(ItemInfo info)
    {
        return info.type;
    }
}
