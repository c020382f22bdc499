package com.b.a.coupon;

import com.b.a.j.widget.TextLabel;
import com.b.a.quest.protocol.ChatInfo;

/**
 * A row of the inbox: the message text, wrapped to the page width, with the address its link
 * command opens in label (null when the message has none).
 */
final class LinkItem extends TextLabel {

    final ChatInfo message;

    LinkItem(MessageInbox inbox, String url, String text, int width, ChatInfo message) {
        super(width);
        this.message = message;
        this.label = url;
        setText(text);
        setCustomSize(prefWidth, prefHeight);
        setInteractive(true);
    }
}
