/*
 * Reads a notice: skips a short, keeps an int id, skips two bytes and an int, and keeps a
 * byte-prefixed title. A counted list of byte strings is then joined into text, each line followed
 * by a newline; null or empty lines are dropped, and text stays null if none remain. Unlike the
 * other readers here, it neither sets the byte order nor accepts a null reader.
 */
package com.b.a.quest.protocol;

import com.b.a.io.PacketReader;

public final class QuestNotice {
    public int id;
    public String title;
    public String text;

    public QuestNotice(PacketReader packetReader)
    {
        text = null;
        packetReader.readShort();
        id = packetReader.readInt();
        packetReader.readByte();
        packetReader.readByte();
        packetReader.readInt();
        title = packetReader.readByteString();
        byte byte0 = packetReader.readByte();
        for(int i = 0; i < byte0; i++)
        {
            String s;
            if((s = packetReader.readByteString()) != null && s.length() > 0)
            {
                if(text == null)
                    text = "";
                text = (new StringBuffer()).append(text).append(s).append("\n").toString();
            }
        }

    }
}
