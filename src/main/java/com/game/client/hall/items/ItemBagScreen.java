/*
 * A singleton screen that fetches the player's item list from the server, shows it as a scrolling
 * column of rows, and drives the use-item exchange. initView registers the screen with
 * PacketDispatcher. When no list is cached, it also sends a list request, and onPacket then builds
 * the list from paged replies and calls showItems. Pressing a row's use button either opens a
 * confirmation at once or first asks the server for the item's description. The confirm button
 * sends the use request, and its result comes back through onPacket as well. items, selectedIndex
 * and selectedItem are shared between the button handler and the packet handler, and they carry
 * the state from one step to the next.
 */
package com.game.client.hall.items;

import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.MessageQueue;
import com.app.draw.ScrollContainer;
import com.app.draw.TextStyle;
import com.app.draw.layout.LinearLayout;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.sdk.update.GameConfig;
import com.b.a.coupon.CouponPage;
import com.b.a.coupon.HallScreen;
import com.game.core.app.hall.HallManager;
import com.game.engine.app.messaging.MessageListener;
import com.game.engine.app.messaging.MessageSender;
import com.game.engine.app.messaging.PacketDispatcher;
import com.b.a.quest.protocol.MessageInfo;
import com.b.a.quest.protocol.PacketHeader;
import com.cymetec.client.app.table.MessageRouter;
import com.game.client.app.shop.ShopScreen;
import com.b.a.game.ui.ByteTest;
import com.b.a.game.ui.PopupUtil;
import com.b.a.game.ui.SpeechBubble;
import com.b.a.io.PacketReader;
import com.b.a.io.PacketWriter;
import com.b.a.log.DebugPanel;
import com.b.a.packet.Packet;

/**
 * Item bag screen: lists the player's items and handles using one.
 */
public final class ItemBagScreen implements MessageListener, LayoutVisitor, ByteTest {
    /**
     * Created lazily by getInstance and never reset here; peekInstance gives the package listeners
     * access to it without creating one.
     */
    private static ItemBagScreen instance = null;

    /**
     * Null means the list has not been fetched yet or was invalidated, and initView sends a fetch
     * only in that case. Slots stay null until a page fills them.
     */
    private PacketHeader[] items = null;
    private DecoratedPanel panel;
    /**
     * Row size, set once from the first panel's inner width and from the medium font height plus
     * 8. close does not reset it, so later shows reuse it.
     */
    private int bubbleWidth = 0, bubbleHeight = 0;
    private TextWidget shopButton, backButton, useButton, 
            shopDialogButton, backDialogButton, confirmUseButton, cancelUseButton;
    /**
     * Index of the row whose use was pressed while its description was missing. The description
     * reply opens the confirmation for that row, and confirmUseItem sets it back to -1.
     */
    private int selectedIndex = -1;
    /**
     * Item shown in the latest confirmation. The confirm button and the use-result messages read
     * its fields.
     */
    private PacketHeader selectedItem;
    /**
     * Kept from the first show call until close clears it, so a later show with a different screen
     * does not replace it.
     */
    private ByteTest parentScreen;
    /**
     * Entries already stored from earlier 763 pages of the current fetch. It goes back to 0 once
     * the list is complete or the screen closes.
     */
    private int loadedCount = 0;

    private ItemBagScreen() {
    }

    /**
     * The first call creates the screen; later calls return the same object, along with whatever
     * list and buttons it still holds.
     */
    public static ItemBagScreen getInstance() {
        if (instance == null) {
            instance = new ItemBagScreen();
        }
        return instance;
    }

    public final void show(ByteTest backScreen) {
        if (parentScreen == null) {
            parentScreen = backScreen;
        }
        initView();
    }

    /**
     * Registers for packets and builds new button widgets on every call. visit compares buttons by
     * identity, so only the widgets from the latest call are recognised.
     */
    private void initView() {
        PacketDispatcher.getInstance().addListener(this);
        shopButton = new TextWidget("\u5546\u57ce");
        backButton = new TextWidget("\u8fd4\u56de");
        useButton = new TextWidget("\u4f7f\u7528");
        shopDialogButton = new TextWidget("\u5546\u57ce");
        backDialogButton = new TextWidget("\u8fd4\u56de");
        // With no cached list, a cancellable waiting popup is shown and the list request is sent;
        // the 763 pages that answer it end in showItems. Otherwise the cached list is drawn at
        // once.
        if (items == null) {
            String waitMessage = "\u6b63\u5728\u83b7\u53d6\u9053\u5177...";
            TextWidget waitButton = new TextWidget("\u53d6\u6d88");
            PopupUtil.showPopupWithCallback(waitMessage, waitButton, new CloseButtonListener(this, waitButton));
            // The player id comes from the count field of the config data, the same value that
            // every request in this class sends.
            int playerId = GameConfig.getInstance().getData().count;
            items = null;
            MessageSender.getInstance().sendChatTarget(playerId, 0);
        } else {
            showItems();
        }
    }

    private void showItems() {
        HallManager hallManager = HallManager.getInstance();
        // Each call opens a new hall panel and makes this screen its listener, so the shop and
        // back buttons arrive in visit.
        panel = hallManager.openHallPanelWithLogo();
        panel.setListener(this);
        panel.setCommands(shopButton, backButton);
        GameScreen.getInstance().focusTopView();
        if (items != null && items.length != 0) {
            ScrollContainer scrollContainer = new ScrollContainer();
            scrollContainer.dragEnabled = true;
            LinearLayout linearLayout = new LinearLayout(1, 2);
            scrollContainer.setLinearLayout(linearLayout);
            scrollContainer.setFlags((byte) 1);
            scrollContainer.setBounds(panel.innerX, panel.innerY, panel.innerWidth, panel.innerHeight);
            int i = 0;
            while (i < items.length) {
                PacketHeader info = items[i];
                // Each row's mode holds its array index, so visit can map a pressed row back to
                // its item.
                int mode = i;
                if (bubbleWidth == 0) {
                    bubbleWidth = panel.innerWidth;
                    bubbleHeight = TextStyle.mediumFont.getHeight() + 8;
                }
                SpeechBubble speechBubble = new SpeechBubble(bubbleWidth, bubbleHeight);
                speechBubble.showIcon = false;
                speechBubble.mode = mode;
                speechBubble.showMessage(info.title);
                // The count text is the item's length field after an x, so a length of 3 reads x3.
                speechBubble.setText("x" + info.length);
                speechBubble.setCommand(useButton);
                speechBubble.setCommands(useButton, backButton);
                speechBubble.setListener(this);
                speechBubble.layout();
                scrollContainer.addChild(speechBubble);
                ++i;
            }
            scrollContainer.layout();
            panel.addChild(scrollContainer);
            GameScreen.getInstance().setView1(panel);
        } else {
            // A missing or empty list adds no rows and asks whether to go to the shop;
            // ShopRedirectListener handles the answer.
            String string = "\u60a8\u73b0\u5728\u8fd8\u6ca1\u6709\u4efb\u4f55\u9053\u5177\uff0c\u662f\u5426\u53bb\u5546\u57ce\u901b\u4e00\u4e0b\uff1f";
            TextWidget confirmButton = new TextWidget("\u786e\u5b9a");
            TextWidget textWidget = new TextWidget("\u53d6\u6d88");
            ShopRedirectListener shopRedirectListener = new ShopRedirectListener(this, confirmButton);
            PopupUtil.showConfirm("\u63d0\u793a", string, confirmButton, textWidget, shopRedirectListener);
            panel.removeAllChildren();
        }
    }

    /**
     * Only group 17 packets are handled. The method returns true for the four sub-types below and
     * false for anything else, including packets from other groups.
     */
    public final boolean onPacket(Packet packet) {
        if (packet == null || packet.getFirst() != 17) {
            return false;
        }
        switch (packet.getSecond()) {
            // Result of using an item: the result code and, in message, optional text
            // from the server.
            case 781: {
                // A packet with no stream still counts as handled, but nothing is shown.
                PacketReader packetReader = packet.getStream();
                if (packetReader != null) {
                    MessageInfo info = new MessageInfo(packetReader);
                    int n = info.resultCode;
                    String messageText = info.message;
                    DebugPanel.appendLog("\u4f7f\u7528\u7ed3\u679c\u662f\uff1a" + n + ":" + messageText);
                    long n2 = info.timestamp;
                    // MessageRouter splits the timestamp into fields; only the first field is
                    // used, in the code-32 test below.
                    int[] unpackFields = MessageRouter.unpackFields(n2);
                    int msgType = info.extraType;
                    // Closes the open dialog, such as the waiting notice from the confirm button,
                    // before the reply is shown.
                    PopupUtil.closeDialog();
                    // Code 0 drops the cached list and requests it again so that counts are
                    // redrawn. It does not return, so the result message below is still shown.
                    if (n == 0) {
                        MessageSender.getInstance().sendServerInfo();
                        int playerId;
                        items = null;
                        String string = "\u6b63\u5728\u5237\u65b0\u9053\u5177...";
                        PopupUtil.showNotice(string);
                        playerId = GameConfig.getInstance().getData().count;
                        MessageSender.getInstance().sendChatTarget(playerId, 0);
                    } else if (n == 81) {
                        // Looked up in the cached list by message id; the result is null if no row
                        // matches.
                        PacketHeader byId = findItem(info.messageId);
                        switch (msgType) {
                            case 2: {
                                CouponPage.getInstance().open(this, byId, info);
                                return true;
                            }
                        }
                    } else if (n == 32 && unpackFields[0] == 50) {
                        String string = "\u4f60\u8fd8\u6ca1\u6709\u6b64\u9053\u5177\uff0c\u662f\u5426\u9700\u8981\u8d2d\u4e70\u4e00\u4e2a\uff1f";
                        TextWidget textWidget = new TextWidget("\u8d2d\u4e70");
                        TextWidget textWidget2 = new TextWidget("\u53d6\u6d88");
                        UseItemConfirmListener useItemConfirmListener = new UseItemConfirmListener(this, textWidget, info);
                        PopupUtil.showConfirm("\u63d0\u793a", string, textWidget, textWidget2, useItemConfirmListener);
                        return true;
                    }
                    // Server text, when present and non-empty, takes the place of the built-in
                    // text for every code.
                    if (messageText != null && messageText.length() > 0) {
                        PopupUtil.showMessage(messageText);
                    } else {
                        String itemResultMessage;
                        // Built-in text chosen by result code. Codes 36 and 0, and any code not
                        // listed, build the text from the selected item's title.
                        switch (n) {
                            case 165:
                                itemResultMessage = "\u9053\u5177\u6570\u4e0d\u8db3";
                                break;
                            case 37:
                                itemResultMessage = "\u60a8\u5df2\u664b\u7ea7,\u4e0d\u80fd\u4f7f\u7528\u590d\u6d3b\u5377";
                                break;
                            case 38:
                                itemResultMessage = "\u60a8\u8fd8\u672a\u5728\u6bd4\u8d5b\u4e2d\u664b\u7ea7\uff0c\u65e0\u6cd5\u4f7f\u7528\u6b64\u9053\u5177\u3002";
                                break;
                            case 4:
                                itemResultMessage = "\u53c2\u6570\u4e0d\u5b8c\u6574";
                                break;
                            case 36: {
                                itemResultMessage = new StringBuffer().append(selectedItem.title).append("\u9053\u5177\u4f7f\u7528\u5931\u8d25").toString();
                                break;
                            }
                            case 32: {
                                itemResultMessage = "\u8be5\u9053\u5177\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528";
                                break;
                            }
                            case 0: {
                                itemResultMessage = new StringBuffer().append(selectedItem.title).append("\u4f7f\u7528\u6210\u529f").toString();
                                break;
                            }
                            default: {
                                itemResultMessage = new StringBuffer().append(selectedItem.title).append("\u4f7f\u7528\u5931\u8d25").toString();
                                break;
                            }
                        }
                        String string9 = "\u4f7f\u7528\u7ed3\u679c";
                        PopupUtil.showMessage(string9, itemResultMessage);
                    }
                }
                return true;
            }
            case 765: {
                PacketReader packetReader = packet.getStream();
                if (packetReader != null) {
                    // The reply carries an item id and a description. The id is compared with each
                    // item's attribute, and the text is stored on every row that matches.
                    int n = packetReader.readInt();
                    String string = packetReader.readUTF();
                    if (items != null) {
                        for (int i = 0; i < items.length; ++i) {
                            PacketHeader info2 = items[i];
                            if (info2 != null && info2.attribute == n) {
                                info2.description = string;
                            }
                        }
                    }
                    // If a use press was waiting for this description, the confirmation for that
                    // row opens now.
                    if (selectedIndex != -1) {
                        PacketHeader info = items[selectedIndex];
                        confirmUseItem(info);
                    }
                }
                return true;
            }
            case 763: {
                PopupUtil.closeDialog();
                PacketReader packetReader = packet.getStream();
                if (packetReader != null) {
                    // Page data is little-endian: a total count, the number of entries in this
                    // page, then those entries.
                    packetReader.setBigEndian(false);
                    short totalCount = packetReader.readShort();
                    short pageCount = packetReader.readShort();
                    // The first page of a fetch sets the array size. Later pages reuse the same
                    // array because items is no longer null.
                    if (items == null) {
                        items = new PacketHeader[totalCount];
                    }
                    // Items arrive in pages; the list is shown once all of them have been read.
                    for (int i = 0; i < pageCount; ++i) {
                        // Stops writing once the array is full, so a page that reports more
                        // entries than remain is cut short.
                        if (loadedCount + i >= totalCount) break;
                        PacketHeader info = PacketHeader.parseHeader(packetReader);
                        items[loadedCount + i] = info;
                    }
                    // For a total of 5 sent as pages of 3 and 2, the first page fills slots 0 to 2
                    // and leaves loadedCount at 3. The second fills slots 3 and 4, loadedCount
                    // reaches 5, and the list is shown.
                    loadedCount += pageCount;
                    if (loadedCount == totalCount) {
                        loadedCount = 0;
                        showItems();
                    }
                }
                return true;
            }
            // Accepted and marked as handled, with no action.
            case 761: {
                return true;
            }
        }
        return false;
    }

    /**
     * This screen never claims a failure.
     */
    public final boolean onFailure(int n, String string) {
        return false;
    }

    /**
     * Returns the first non-null item whose attribute equals n. It returns null when there is no
     * list, the list is empty or nothing matches.
     */
    public final PacketHeader findItem(int n) {
        if (items == null || items.length == 0) {
            return null;
        }
        for (int i = 0; i < items.length; ++i) {
            if (items[i] == null || items[i].attribute != n) continue;
            PacketHeader info = items[i];
            return info;
        }
        return null;
    }

    /**
     * A null item is ignored and leaves selectedIndex unchanged.
     */
    private void confirmUseItem(PacketHeader itemInfo) {
        if (itemInfo == null) {
            return;
        }
        PopupUtil.closeDialog();
        selectedItem = itemInfo;
        // New confirm and cancel widgets are made each time. visit tests them by identity, so only
        // the latest dialog's buttons act.
        confirmUseButton = new TextWidget("\u4f7f\u7528");
        cancelUseButton = new TextWidget("\u53d6\u6d88");
        String title = "\u9053\u5177\u540d\u79f0\uff1a" + itemInfo.title + "\n\u9053\u5177\u63cf\u8ff0\uff1a" + itemInfo.description + "\n\u60a8\u786e\u5b9a\u4f7f\u7528\u6b64\u9053\u5177\u5417\uff1f";
        PopupUtil.showConfirm("\u63d0\u793a", title, confirmUseButton, cancelUseButton, this);
        // Clearing the index ends any wait for a description, so a later description reply does
        // not reopen this dialog.
        selectedIndex = -1;
    }

    /**
     * Returns to the parent screen with onReturn(2), or to the hall when there is none. It then
     * unregisters and drops state, so the next show fetches the list again.
     */
    private void close() {
        if (parentScreen != null) {
            parentScreen.onReturn((byte)2);
        } else {
            HallScreen.getInstance().show();
        }
        PacketDispatcher.getInstance().removeListener(instance);
        if (shopButton != null) {
            shopButton.release();
            shopButton = null;
        }
        if (backButton != null) {
            backButton.release();
            backButton = null;
        }
        items = null;
        loadedCount = 0;
        shopDialogButton = null;
        backDialogButton = null;
        selectedItem = null;
        confirmUseButton = null;
        useButton = null;
        cancelUseButton = null;
        // Clearing parentScreen lets the next show accept a new screen to go back to.
        parentScreen = null;
    }

    /**
     * Re-entry point when the shop closes: the list is fetched again, as a purchase may have
     * changed it.
     */
    public final boolean onReturn(byte b) {
        this.items = null;
        this.initView();
        return true;
    }

    /**
     * Single command handler for the panel, row and dialog buttons; each branch compares the
     * pressed widget by identity with a stored button field.
     */
    public final void visit(TextWidget button, Widget widget) {
        if (button == shopButton) {
            // When the bag was opened from the shop, the shop button acts like back and returns to
            // that shop through close.
            if (parentScreen instanceof ShopScreen) {
                this.visit(backButton, null);
            } else {
                // Otherwise the shop screen is given this screen as its listener.
                ShopScreen shopScreen = ShopScreen.getInstance();
                shopScreen.setListener(instance);
            }
        } else if (button == confirmUseButton) {
            PopupUtil.refreshHall();
            // The use request carries the item's attribute as its id, together with the player id
            // and the item's serverTime.
            int itemId = selectedItem.attribute;
            int playerId = GameConfig.getInstance().getData().count;
            PopupUtil.showNotice("\u8bf7\u7a0d\u5019...");
            int useType = 0;
            // Bit 0 of rawKey[1] selects use type 100. For rawKey[1] = 5, bit 0 is set and the
            // type becomes 100; for rawKey[1] = 4 it stays 0.
            if ((selectedItem.rawKey[1] >> 0 & 1) == 1) {
                useType = 100;
            } else if ((selectedItem.rawKey[1] >> 2 & 1) != 1) {
                if ((selectedItem.rawKey[1] >> 0 & 1) == 1) {
                    MessageSender sender = MessageSender.getInstance();
                    PacketWriter writer = new PacketWriter();
                    writer.setBigEndian(false);
                    writer.writeInt(playerId);
                    writer.writeInt(itemId);
                    sender.send(new Packet((short) 17, (short) 400, writer));
                    return;
                }
            }
            MessageSender.getInstance().sendTradeRequest(playerId, itemId, selectedItem.serverTime, useType, 0L);
            // The result of the request arrives as a 781 packet and is handled in onPacket.
            MessageQueue.getInstance().dismissCurrent();
        } else if (button == cancelUseButton) {
            MessageQueue.getInstance().dismissCurrent();
        } else if (button == backButton) {
            close();
        } else if (button == useButton) {
            PopupUtil.refreshHall();
            // Only presses that come from a row carry a row index; a use press from any other
            // widget does nothing.
            if (widget instanceof SpeechBubble) {
                selectedIndex = ((SpeechBubble)widget).mode;
                // If the description is already stored, the confirmation can open at once.
                if (items[selectedIndex].description != null) {
                    PacketHeader info = items[selectedIndex];
                    confirmUseItem(info);
                } else {
                    // The description is not loaded yet; request it before asking for confirmation.
                    PopupUtil.showNotice("\u8bf7\u7a0d\u5019...");
                    MessageSender sender = MessageSender.getInstance();
                    // The request holds only the item id, little-endian. The 765 reply fills in
                    // the description and then continues through selectedIndex.
                    int itemId = items[selectedIndex].attribute;
                    PacketWriter writer = new PacketWriter();
                    writer.setBigEndian(false);
                    writer.writeInt(itemId);
                    sender.send(new Packet((short) 17, (short) 764, writer));
                }
            }
        } else if (button == shopDialogButton) {
            ShopScreen shopScreen = ShopScreen.getInstance();
            shopScreen.setListener(instance);
            PopupUtil.refreshHall();
        } else if (button == backDialogButton) {
            PopupUtil.refreshHall();
        }
    }

    /**
     * Package-level hook that lets the popup listeners close this screen.
     */
    static void closeFrom(ItemBagScreen screen) {
        screen.close();
    }

    /**
     * Returns the singleton without creating it, so the result is null if getInstance has never
     * been called.
     */
    static ItemBagScreen peekInstance() {
        return instance;
    }
}
