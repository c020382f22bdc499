/*
 * Claims only packets with codes 40 and 3, and a missing body still counts as handled. Otherwise
 * the body becomes a QuestGroup stored in TaskManager.current. Its description fills the hall's
 * getTaskInfo widget, or the title 暂无任务 is set when the description is null or empty.
 */
package com.b.a.coupon;

import com.game.engine.app.messaging.MessageFilter;
import com.b.a.quest.protocol.QuestGroup;
import com.b.a.io.PacketReader;
import com.b.a.packet.Packet;

final class TaskPacketHandler extends MessageFilter {
    private final HallScreen owner;

    TaskPacketHandler(HallScreen screen, short[][] data) {
        super(data);
        this.owner = screen;
    }

    @Override
    public final boolean handle(Packet packet) {
        if (packet.getFirst() != 40 || packet.getSecond() != 3) {
            return false;
        }
        PacketReader reader = packet.getStream();
        if (reader == null) {
            return true;
        }
        QuestGroup group = new QuestGroup(reader);
        TaskManager.current = group;
        String text = group.describe();
        if (text != null && text.length() > 0) {
            HallScreen.getTaskInfo(this.owner).setText(text);
            return true;
        }
        HallScreen.getTaskInfo(this.owner).setTitle("暂无任务");
        return true;
    }
}
