/*
 * Runs a single shop screen that loads the item list from the server in pages, shows each item as
 * a bubble with a buy command, and handles the purchase, purchase-result and item-use packets. The
 * static fields (items, itemInfos, pageOffset, pendingItem, pendingResult, lastPurchaseTime) are
 * shared between the static packet parsers and the instance. setListener starts the flow: it
 * registers the instance with PacketDispatcher, builds the page and sends the account requests.
 * onPacket then fills items from the 753 pages, builds the list once pageOffset reaches the total,
 * and moves the purchase along as the button handler in visit and the 755/757/763 replies arrive.
 * Pressing backButton's label hands control back and calls release, which unregisters the screen
 * and resets pageOffset.
 */
package com.game.client.app.shop;

import com.game.sdk.update.GameConfig;
import com.game.sdk.update.RecordData;
import com.b.a.coupon.HallScreen;
import com.game.core.app.hall.HallManager;
import com.game.engine.app.messaging.MessageListener;
import com.game.engine.app.messaging.MessageSender;
import com.game.engine.app.messaging.PacketDispatcher;
import com.b.a.quest.protocol.PacketHeader;
import com.b.a.game.ui.ByteTest;
import com.b.a.game.ui.PopupUtil;
import com.b.a.game.ui.SpeechBubble;
import com.b.a.log.DebugPanel;
import com.b.a.log.Logger;
import com.game.platform.DeviceInfo;
import com.b.a.io.PacketReader;
import com.b.a.io.PacketWriter;
import com.b.a.packet.Packet;
import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.ScrollContainer;
import com.app.draw.TextStyle;
import com.app.draw.visitor.LayoutVisitor;
import com.app.draw.layout.LinearLayout;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

import java.io.UnsupportedEncodingException;

public final class ShopScreen implements MessageListener, ByteTest, LayoutVisitor {
    /**
     * Indexed by each bubble's mode; its length is fixed by the first page's total, and slots left
     * null are skipped when bubbles are built.
     */
    public static PacketHeader[] items = null;
    /**
     * Rows of [id as a decimal string, info text], filled from 771 pages and searched by
     * getItemInfo.
     */
    private static String[][] itemInfos = null;
    public static String playerName = null;
    public static String playerId = null;
    /**
     * Replaced by the string read from a 771 packet whose flag byte is 1.
     */
    public static String serverCode = "10086";
    private static ShopScreen instance = null;
    private ByteTest listener;
    private TextWidget confirmButton;
    private TextWidget buyButton;
    private TextWidget backButton;
    /**
     * Number of item slots consumed across 753 pages; the list is complete when it equals the
     * page's total, and release resets it to 0.
     */
    private static int pageOffset = 0;
    /**
     * Index of the next itemInfos row to fill; it grows by each 771 page's count and is not reset
     * by release.
     */
    private int infoCount;
    /**
     * Last value read from a 6 packet with status byte 0, shown in the page title.
     */
    private int points;
    private TextStyle dialog;
    private DecoratedPanel page;
    /**
     * Header from a 763 packet matched against pendingResult; the use-label branch of visit reads
     * its attribute and serverTime.
     */
    private PacketHeader selectedItem;
    /**
     * Long read from the buy result, passed back in the trade request.
     */
    private static long lastPurchaseTime = 0L;
    private int unusedR;
    /**
     * Computed once, on the first bubble built, as medium font height + 8 by the page's inner
     * width, and kept for later pages.
     */
    private int bubbleWidth;
    private int bubbleHeight;
    /**
     * -1 until the buy label is handled; the 755 handler uses it to reopen the confirmation for
     * the same item.
     */
    private int selectedIndex;
    /**
     * Item of the last buy press; its extraTime is set by PurchaseCallback and cleared by
     * onBuyResult, which also nulls this field.
     */
    private static PacketHeader pendingItem = null;
    /**
     * Int from the last buy result, compared with the attribute of a 763 header; -1 before any
     * result.
     */
    private static int pendingResult = -1;
    /**
     * Created on the first buy press that passes the one-hour check, then reused for every
     * confirmation.
     */
    private LayoutVisitor purchaseCallback;

    private ShopScreen() {
        super();
        this.listener = null;
        this.infoCount = 0;
        this.dialog = null;
        this.unusedR = 0;
        this.bubbleWidth = 0;
        this.bubbleHeight = 0;
        this.selectedIndex = -1;
        this.purchaseCallback = null;
    }

    /**
     * Created on the first call and reused after that. setListener() and onReturn() rebuild the
     * page on this one object.
     */
    public static ShopScreen getInstance() {
        if (ShopScreen.instance == null) {
            ShopScreen.instance = new ShopScreen();
        }
        return ShopScreen.instance;
    }

    /**
     * Init runs before the requests so that the instance is registered with PacketDispatcher
     * before any reply can arrive; listener later receives onReturn(3) when the user leaves.
     */
    public final void setListener(final ByteTest listener) {
        this.listener = listener;
        this.init();
        sendPurchaseRequest();
    }

    /**
     * Runs again from onReturn: the three buttons and dialog are made only once, while the hall
     * panel is fetched anew each call, so the item list is rebuilt on the new page.
     */
    private void init() {
        PacketDispatcher.getInstance().addListener(ShopScreen.instance);
        if (this.confirmButton == null) {
            this.confirmButton = new TextWidget("\u786e\u5b9a");
            this.buyButton = new TextWidget("\u8d2d\u4e70");
            this.backButton = new TextWidget("\u8fd4\u56de");
        }
        if (this.dialog == null) {
            (this.dialog = new TextStyle()).setFont(TextStyle.smallBoldFont);
        }
        this.page = HallManager.getInstance().openHallPanelWithLogo();
        GameScreen.getInstance().focusTopView();
        this.page.setRightCommand(this.backButton);
        this.page.setListener(ShopScreen.instance);
        this.page.layout();
        // Without loaded items it shows a notice and pings; the list is built later by the 753
        // handler once pageOffset reaches the total.
        if (ShopScreen.items == null) {
            PopupUtil.showNoticeWithCallback("\u5237\u65b0\u5546\u54c1\u5217\u8868...", ShopScreen.instance);
            MessageSender.getInstance().sendPing();
        }
        else {
            this.refreshItemList();
        }
        GameScreen.getInstance().setView1(this.page);
        this.page.repaint();
    }

    /**
     * Does nothing without config data; otherwise sends 18/18 carrying the data's count, then
     * either starts a login and stops, or sends 18/5 with the count, user id and key.
     */
    private static void sendPurchaseRequest() {
        final RecordData data;
        if ((data = GameConfig.getInstance().getData()) == null) {
            return;
        }
        final MessageSender instance = MessageSender.getInstance();
        final int count = data.count;
        final MessageSender messageSender = instance;
        final PacketWriter writer;
        (writer = new PacketWriter()).writeIntEndian(count, false);
        messageSender.send(new Packet((short)18, (short)18, writer));
        final String propUserId = LoginManager.propUserId;
        final String propKey = LoginManager.propKey;
        if (!LoginManager.isLoggedIn()) {
            DeviceInfo.isDebug();
            LoginManager.getInstance().login();
            return;
        }
        final MessageSender instance2 = MessageSender.getInstance();
        final int count2 = data.count;
        final String s = propKey;
        final String s2 = propUserId;
        final int n = count2;
        final MessageSender messageSender2 = instance2;
        final PacketWriter writer2;
        (writer2 = new PacketWriter()).writeIntEndian(n, false);
        writer2.writeByteString(s2);
        writer2.writeByteString(s);
        messageSender2.send(new Packet((short)18, (short)5, writer2));
    }

    /**
     * Adds one bubble per non-null item to a new scroll container; n records whether any was
     * added, choosing buy plus back commands or back alone. Example: items of length 3 with slot 1
     * null gives two bubbles with mode 0 and 2.
     */
    private void refreshItemList() {
        this.page.layout();
        int n;
        if (ShopScreen.items == null || ShopScreen.items.length == 0) {
            PopupUtil.showMessage("\u6682\u65f6\u6ca1\u6709\u9053\u5177\uff01");
            PopupUtil.closeDialog();
            n = 0;
        }
        else {
            PopupUtil.showNotice("\u8bf7\u7a0d\u5019...");
            final ScrollContainer scrollContainer;
            (scrollContainer = new ScrollContainer()).dragEnabled = true;
            scrollContainer.setFlags((byte)1);
            scrollContainer.setBounds(this.page.innerX, this.page.innerY - 1, this.page.innerWidth, this.page.innerHeight);
            scrollContainer.setLinearLayout(new LinearLayout(1, 2, true));
            scrollContainer.locked = false;
            scrollContainer.layout();
            int childCount = 0;
            for (int i = 0; i < ShopScreen.items.length; ++i) {
                if (ShopScreen.items[i] != null) {
                    final PacketHeader packetHeader = ShopScreen.items[i];
                    if (this.bubbleWidth == 0) {
                        this.bubbleHeight = TextStyle.mediumFont.getHeight() + 8;
                        this.bubbleWidth = this.page.innerWidth;
                    }
                    final SpeechBubble speechBubble;
                    (speechBubble = new SpeechBubble(this.bubbleWidth, this.bubbleHeight)).showIcon = false;
                    speechBubble.showMessage(packetHeader.title);
                    speechBubble.setText(new StringBuffer("\u4ef7\u683c\uff1a").append(packetHeader.sequence).append("\u70b9").toString());
                    // Mode keeps the items index, not the bubble position, so visit can read
                    // items[mode] even when null slots were skipped.
                    speechBubble.mode = i;
                    speechBubble.setCommand(this.buyButton);
                    speechBubble.setListener(ShopScreen.instance);
                    speechBubble.layout();
                    scrollContainer.addChild(speechBubble);
                    ++childCount;
                }
            }
            if (childCount == 0) {
                PopupUtil.showMessage("\u6682\u65f6\u6ca1\u6709\u9053\u5177\uff01");
                PopupUtil.closeDialog();
                n = 0;
            }
            else {
                scrollContainer.layout();
                this.page.addChild(scrollContainer);
                GameScreen.getInstance().setView1(this.page);
                PopupUtil.closeDialog();
                n = 1;
            }
        }
        if (n != 0) {
            this.page.setCommands(this.buyButton, this.backButton);
        }
        else {
            this.page.setCommands(null, this.backButton);
        }
        this.page.repaint();
    }

    /**
     * Dispatches on the pressed button's label; a bubble's own buy command passes the bubble as w,
     * while the page command falls back to the currently selected view.
     */
    public final void visit(final TextWidget tw, final Widget w) {
        // confirmButton's label: pings again while items are still null, otherwise rebuilds the
        // list.
        if (tw.name.equals("\u786e\u5b9a")) {
            if (ShopScreen.items == null) {
                PopupUtil.showNotice("\u5237\u65b0\u5546\u54c1\u4fe1\u606f...");
                MessageSender.getInstance().sendPing();
                return;
            }
            this.refreshItemList();
        }
        else if (tw.name.equals("\u8d2d\u4e70")) {
            SpeechBubble speechBubble;
            if (w instanceof SpeechBubble) {
                speechBubble = (SpeechBubble)w;
            }
            else {
                final Widget selectedView;
                if ((selectedView = GameScreen.getInstance().getSelected()) instanceof SpeechBubble) {
                    speechBubble = (SpeechBubble)selectedView;
                }
                else {
                    speechBubble = null;
                }
            }
            if (speechBubble != null) {
                final PacketHeader item = ShopScreen.items[speechBubble.mode];
                // Switching to a different item with the same length field clears the old item's
                // timestamp, so only the newest pick stays blocked. Example: pending code 4, new
                // code 7, equal length, so item 4 gets extraTime 0.
                if (ShopScreen.pendingItem != null && item != null && ShopScreen.pendingItem.code != item.code && ShopScreen.pendingItem.length == item.length) {
                    ShopScreen.pendingItem.extraTime = 0L;
                }
                this.selectedIndex = speechBubble.mode;
                ShopScreen.pendingItem = item;
                // a repeated purchase of the same item is blocked for one hour until the result arrives
                if (System.currentTimeMillis() - ShopScreen.pendingItem.extraTime < 3600000L) {
                    PopupUtil.showMessage("\u4eb2\uff0c\u4e3a\u907f\u514d\u60a8\u91cd\u590d\u8d2d\u4e70\uff0c\u8bf7\u6536\u5230\u53cd\u9988\u7ed3\u679c\u540e\uff0c\u518d\u4e8c\u6b21\u8d2d\u4e70\u5427\u3002");
                }
                else {
                    // Reached when extraTime is 0 or more than an hour old, which holds for any
                    // item not yet confirmed.
                    if (this.purchaseCallback == null) {
                        this.purchaseCallback = new PurchaseCallback(this);
                    }
                    // With a description the confirmation opens at once; otherwise sendRoomEnter
                    // asks for it by code, and the 755 handler stores it and opens the same
                    // confirmation.
                    if (ShopScreen.items[this.selectedIndex].description != null) {
                        PopupUtil.confirmPurchase(ShopScreen.items[this.selectedIndex], this.purchaseCallback);
                    }
                    else {
                        PopupUtil.showNotice("\u8bf7\u7a0d\u5019...");
                        MessageSender.getInstance().sendRoomEnter(ShopScreen.items[this.selectedIndex].code);
                    }
                }
            }
        }
        else if (tw.name.equals("\u8fd4\u56de") || tw.name.equals("\u53d6\u6d88")) {
            // backButton's label or one other label: leaves through listener or the hall screen,
            // then unregisters.
            PopupUtil.closeDialog();
            if (this.listener != null) {
                this.listener.onReturn((byte)3);
            }
            else {
                HallScreen.getInstance().show();
            }
            this.release();
        }
        else if (!"\u5173\u95ed".equals(tw.name) && "\u4f7f\u7528".equals(tw.name)) {
            PopupUtil.refreshHall();
            final int count;
            final RecordData data = GameConfig.getInstance().getData();
            count = data.count;
            MessageSender.getInstance().sendTradeRequest(count, this.selectedItem.attribute, this.selectedItem.serverTime, 0, ShopScreen.lastPurchaseTime);
        }
    }

    /**
     * Items are kept, so the next init skips the ping and rebuilds straight from them; pageOffset
     * starts at 0 for any later page sequence.
     */
    private void release() {
        PacketDispatcher.getInstance().removeListener(ShopScreen.instance);
        ShopScreen.pageOffset = 0;
        System.gc();
    }

    /**
     * Any failure releases the screen and reports the failure as not handled.
     */
    public final boolean onFailure(final int n, final String s) {
        this.release();
        return false;
    }

    /**
     * Takes only packets whose first id is 17 or 18 and dispatches on the second; true means
     * handled, and unknown second ids return false.
     */
    public final boolean onPacket(final Packet packet) {
        if (packet == null || (packet.getFirst() != 17 && packet.getFirst() != 18)) {
            return false;
        }
        switch (packet.getSecond()) {
            // Only status byte 0 carries a short, then the points shown in the title; other
            // statuses are consumed with no change.
            case 6: {
                final PacketReader stream;
                if ((stream = packet.getStream()) != null) {
                    switch (stream.readByte()) {
                        case 0: {
                            stream.readShort();
                            this.points = stream.readInt();
                            this.page.setTitle(new StringBuffer("\u70b9\u6570\uff1a").append(this.points).toString(), false);
                            break;
                        }
                        default:
                            break;
                    }
                }
                return true;
            }
            // Consumed: the int after a 0 status byte is read and dropped.
            case 19: {
                final PacketReader stream;
                if ((stream = packet.getStream()) != null && stream.readByte() == 0) {
                    stream.readInt();
                }
                return true;
            }
            case 751: {
                return true;
            }
            // Once every slot is counted the list is built and a 17/770 request is sent with int 0
            // and short 1. Example: total 25 in pages of 10, 10 and 5 brings pageOffset to 10, 20,
            // then 25, so only the third page triggers it.
            case 753: {
                final int total = onItemList(packet);
                if (ShopScreen.pageOffset == total) {
                    this.refreshItemList();
                    PopupUtil.closeDialog();
                    final MessageSender messageSender = MessageSender.getInstance();
                    final PacketWriter writer;
                    (writer = new PacketWriter()).setBigEndian(false);
                    writer.writeInt(0);
                    writer.writeShort(1);
                    messageSender.send(new Packet((short)17, (short)770, writer));
                }
                return true;
            }
            // Stores the description on every item with the code, then reopens the confirmation
            // for the item at selectedIndex.
            case 755: {
                final PacketReader stream;
                final int code = (stream = packet.getStream()).readInt();
                final String description = stream.readUTF();
                if (ShopScreen.items != null) {
                    for (int i = ShopScreen.items.length - 1; i >= 0; --i) {
                        final PacketHeader packetHeader;
                        if ((packetHeader = ShopScreen.items[i]) != null && packetHeader.code == code) {
                            packetHeader.description = description;
                        }
                    }
                }
                PopupUtil.closeDialog();
                if (ShopScreen.items != null && this.selectedIndex >= 0) {
                    PopupUtil.confirmPurchase(ShopScreen.items[this.selectedIndex], this.purchaseCallback);
                }
                return true;
            }
            case 757: {
                return ShopScreen.onBuyResult(packet);
            }
            // After two skipped shorts, a header whose attribute equals pendingResult and has a
            // description and title opens the use dialog with this screen as listener; a
            // non-matching non-zero attribute shows the failure message.
            case 763: {
                final PacketReader stream;
                if ((stream = packet.getStream()) != null) {
                    stream.setBigEndian(false);
                    stream.readShort();
                    stream.readShort();
                    final PacketHeader header = PacketHeader.parseHeader(stream);
                    if (ShopScreen.pendingResult == header.attribute) {
                        if (header != null) {
                            this.selectedItem = header;
                            final TextWidget textWidget = new TextWidget("\u4f7f\u7528");
                            final TextWidget textWidget2 = new TextWidget("\u5173\u95ed");
                            final String description;
                            if ((description = header.description) != null && header.title != null) {
                                PopupUtil.showConfirm("\u4f7f\u7528", new StringBuffer("\u9053\u5177\u540d\u79f0\uff1a").append(this.selectedItem.title).append("\n\u9053\u5177\u63cf\u8ff0\uff1a").append(description).append("\n\u60a8\u786e\u5b9a\u4f7f\u7528\u6b64\u9053\u5177\u5417?").toString(), textWidget, textWidget2, ShopScreen.instance, null, 10000L);
                            }
                        }
                    }
                    else if (header != null && header.attribute != 0) {
                        PopupUtil.showMessage("\u4f7f\u7528\u5931\u8d25\uff0c\u9053\u5177\u5df2\u653e\u5165\u80cc\u5305\u3002");
                    }
                }
                return true;
            }
            // An optional record when the flag byte is 1 carries server code, name and id; then
            // come total, count and count records of (id, info), each read between setLimit with
            // its leading byte and skipToLimit.
            case 771: {
                final PacketReader stream;
                if ((stream = packet.getStream()) == null) {
                    return true;
                }
                stream.readShort();
                if (stream.readByte() == 1) {
                    stream.skipToLimit();
                    stream.setLimit(stream.readByte());
                    ShopScreen.serverCode = stream.readByteString();
                    ShopScreen.playerName = stream.readUTF();
                    ShopScreen.playerId = stream.readUTF();
                    stream.skipToLimit();
                }
                final short total = stream.readShort();
                final short count = stream.readShort();
                // Sized by the first page's total only; later totals are ignored.
                if (ShopScreen.itemInfos == null) {
                    ShopScreen.itemInfos = new String[Math.max(total, 0)][2];
                }
                // Fills rows from infoCount, capped by the array length, while infoCount still
                // grows by the full count. Example: total 5, pages of 3 and 3 fill rows 0-2 and
                // 3-4, leaving infoCount at 6.
                for (int j = Math.max(this.infoCount, 0); j < this.infoCount + count && j < ShopScreen.itemInfos.length; ++j) {
                    stream.skipToLimit();
                    stream.setLimit(stream.readByte());
                    final int id = stream.readInt();
                    final String info = stream.readByteString();
                    ShopScreen.itemInfos[j][0] = String.valueOf(id);
                    ShopScreen.itemInfos[j][1] = info;
                    stream.skipToLimit();
                }
                this.infoCount += count;
                return true;
            }
            case 781: {
                return ShopScreen.onUseResult(packet);
            }
            default:
                return false;
        }
    }

    /**
     * Reads two skipped ints, the result code, an optional long when bytes remain, and a message;
     * a null message gets the default success text for code 0 or failure text otherwise.
     */
    public static boolean onUseResult(final Packet packet) {
        final PacketReader stream;
        if ((stream = packet.getStream()) == null) {
            return true;
        }
        stream.setBigEndian(false);
        stream.readInt();
        stream.readInt();
        final int int1 = stream.readInt();
        if (stream.available() > 0) {
            stream.readLong();
        }
        String message = stream.readByteString();
        DebugPanel.appendLog(new StringBuffer("\u4f7f\u7528\u7ed3\u679c\uff1a").append(int1).append(",\u63d0\u793a\u4fe1\u606f\uff1a").append(message).toString());
        if (message == null) {
            if (int1 == 0) {
                message = "\u9053\u5177\u4f7f\u7528\u6210\u529f";
            }
            else {
                message = "\u9053\u5177\u4f7f\u7528\u5931\u8d25";
            }
        }
        stream.readLong();
        PopupUtil.showMessage(message);
        return true;
    }

    /**
     * Reads two skipped ints, result byte n, message, lastPurchaseTime, points byte and
     * pendingResult. n 0 opens a dialog whose UseCallback carries points and pendingResult; other
     * codes show the message with n in parentheses.
     */
    public static boolean onBuyResult(final Packet packet) {
        PopupUtil.refreshHall();
        final PacketReader stream;
        (stream = packet.getStream()).readInt();
        stream.readInt();
        final byte n = stream.readByte();
        final String utf8 = stream.readUTF();
        ShopScreen.lastPurchaseTime = stream.readLong();
        final byte points = stream.readByte();
        ShopScreen.pendingResult = stream.readInt();
        DebugPanel.appendLog(new StringBuffer("\u8d2d\u4e70\u7ed3\u679c\uff1a").append(n).append(",\u63d0\u793a\u4fe1\u606f\uff1a").append(utf8).toString());
        TextWidget textWidget = null;
        TextWidget textWidget2 = null;
        if (n == 0) {
            textWidget = new TextWidget("\u786e\u5b9a");
            textWidget2 = new TextWidget("\u8fd4\u56de");
        }
        if (textWidget != null) {
            final int pendingResult = ShopScreen.pendingResult;
            PopupUtil.showConfirm("\u8d2d\u4e70\u7ed3\u679c", utf8, textWidget, textWidget2, new UseCallback(points, pendingResult), textWidget2, 10000L);
        }
        else {
            PopupUtil.showMessage("\u8d2d\u4e70\u7ed3\u679c", new StringBuffer().append(utf8).append("(").append(n).append(")").toString());
        }
        // Results 0 and 48 resend the account requests; every result then asks for server info and
        // unblocks the pending item.
        if (n == 0 || n == 48) {
            sendPurchaseRequest();
        }
        MessageSender.getInstance().sendServerInfo();
        if (ShopScreen.pendingItem != null) {
            ShopScreen.pendingItem.extraTime = 0L;
            ShopScreen.pendingItem = null;
        }
        return true;
    }

    // the item list arrives in pages; items whose code is already known are skipped
    public static int onItemList(final Packet packet) {
        final PacketReader stream;
        final short total = (stream = packet.getStream()).readShort();
        final short count = stream.readShort();
        if (ShopScreen.items == null) {
            ShopScreen.items = new PacketHeader[Math.max(total, 0)];
        }
        // Writes entry i to slot pageOffset + i, bounded by count, total and the array length; a
        // duplicate code leaves its slot null but still advances pageOffset. Example: pageOffset
        // 10, count 5, entry 2 a duplicate fills slots 10, 11, 13 and 14, leaving pageOffset 15.
        for (int i = 0; i < count && ShopScreen.pageOffset + i >= 0 && ShopScreen.pageOffset + i < total && ShopScreen.pageOffset + i < ShopScreen.items.length; ++i) {
            final PacketHeader header = PacketHeader.parseShortHeader(stream);
            boolean isNew = true;
            for (int j = 0; j < ShopScreen.items.length; ++j) {
                if (ShopScreen.items[j] != null && ShopScreen.items[j].code == header.code) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                ShopScreen.items[ShopScreen.pageOffset + i] = header;
            }
        }
        ShopScreen.pageOffset += count;
        return total;
    }

    /**
     * A screen opened from here returns to a rebuilt page; the byte is not read.
     */
    public final boolean onReturn(final byte b) {
        this.init();
        return true;
    }

    /**
     * Linear search of rows with a non-empty id, parsed with Integer.valueOf; unfilled rows hold
     * null ids and are skipped, and no match returns null.
     */
    public static String getItemInfo(final int n) {
        if (ShopScreen.itemInfos == null) {
            return null;
        }
        for (int length = ShopScreen.itemInfos.length, i = 0; i < length; ++i) {
            if (ShopScreen.itemInfos[i] != null && ShopScreen.itemInfos[i].length == 2 && ShopScreen.itemInfos[i][0] != null && ShopScreen.itemInfos[i][0].length() != 0) {
                final int intValue = Integer.valueOf(ShopScreen.itemInfos[i][0]);
                if (intValue == n) {
                    return ShopScreen.itemInfos[i][1];
                }
            }
        }
        return null;
    }

    /**
     * First item whose code matches, or null when items is unloaded or nothing matches.
     */
    public static PacketHeader findItem(final int n) {
        if (ShopScreen.items == null) {
            return null;
        }
        for (int i = 0; i < ShopScreen.items.length; ++i) {
            if (ShopScreen.items[i] != null && ShopScreen.items[i].code == n) {
                return ShopScreen.items[i];
            }
        }
        return null;
    }

    /**
     * Asks for server info, then sends 18/22 whose body is the UTF-8 bytes of a small XML request
     * naming bean; if the encoding fails it logs and sends nothing.
     */
    public static void requestUserInfo() {
        MessageSender.getInstance().sendServerInfo();
        final PacketWriter writer;
        (writer = new PacketWriter()).setBigEndian(false);
        final StringBuffer sb;
        (sb = new StringBuffer()).append("<r>");
        sb.append("<p n=\"").append("bean").append("\"/>");
        sb.append("</r>");
        byte[] bytes;
        try {
            bytes = sb.toString().getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            bytes = null;
            ex.printStackTrace();
        }
        if (bytes == null) {
            Logger.logDiagnose("\u67e5\u8be2\u7528\u6237\u4fe1\u606f\u5931\u8d25");
            return;
        }
        writer.write(bytes, 0, bytes.length);
        MessageSender.getInstance().send(new Packet((short)18, (short)22, writer));
    }

    /**
     * Returns pendingItem, which is null before any buy press and after each buy result.
     */
    static PacketHeader getSelectedItem() {
        return ShopScreen.pendingItem;
    }
}
