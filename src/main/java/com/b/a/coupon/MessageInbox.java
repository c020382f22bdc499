/*
 * Keeps a list of chat messages without duplicate texts, persists it in a record store and shows
 * it in a hall panel with two tabbed pages. Incoming messages arrive through loadMessages, which
 * first pulls stored ones into the shared static list. show lazily builds the panel, the menu and
 * the first page, and visit handles the close, switch and link commands. Each page is filled from
 * the list, newest first, holding chatType 1 or the other messages' type 0. reset writes the list
 * back and drops all state, including the singleton, so later use reloads from storage.
 */
package com.b.a.coupon;

import com.game.sdk.update.GameConfig;
import com.game.core.app.hall.HallManager;
import com.b.a.quest.protocol.ChatInfo;
import com.b.a.game.ui.ByteTest;
import com.b.a.game.ui.PopupUtil;
import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.ScrollContainer;
import com.app.draw.layout.LinearLayout;
import com.b.a.j.scheduler.TaskQueue;
import com.app.draw.visitor.ChildPredicate;
import com.app.draw.visitor.LayoutVisitor;
import com.app.draw.visitor.NodeFilter;
import com.b.a.j.widget.ItemList;
import com.b.a.j.widget.TabItem;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.b.a.io.PacketReader;
import com.b.a.io.PacketWriter;
import com.b.a.store.RecordStoreManager;
import com.app.core.util.StringUtils;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class MessageInbox implements LayoutVisitor {
    private static MessageInbox instance = null;
    private DecoratedPanel display = null;
    private ScrollContainer systemPage = null;
    private ScrollContainer personalPage = null;
    private TextWidget closeCommand = null;
    private TextWidget switchCommand = null;
    private String switchLabel = "切换";
    private ByteTest callback = null;
    /**
     * Shared static list. Null means nothing has been loaded since startup or the last reset,
     * which is what makes loadMessages and show call loadFromStore.
     */
    private static TaskQueue messages = null;
    /**
     * Number of messages still flagged unread. Loads raise it, and showPage lowers it as each
     * unread message is displayed.
     */
    private static int unreadTotal = 0;
    /**
     * Scratch counter that addMessage raises for each unread message it adds. Every batch zeroes
     * it before and after use.
     */
    private static int newCount = 0;
    /**
     * Cached store name. reset clears it, so it is rebuilt from GameConfig on next use.
     */
    private static String storeName = null;
    private ItemList menu = null;
    private NodeFilter keyListener = null;
    private ChildPredicate pointerListener = null;
    /**
     * Last shown tab, -1 before any. The switch command increments it and takes it modulo 2.
     */
    private byte currentTab = -1;
    private static TextWidget linkCommand = null;

    /**
     * Lazily creates the singleton. Once reset nulls it, the next call returns a new instance with
     * empty view state.
     */
    public static MessageInbox getInstance() {
        if (instance == null) {
            instance = new MessageInbox();
        }
        return instance;
    }

    /**
     * Merges server messages into the list, and a null or empty array changes nothing. Example: a
     * store with 2 unread gives unreadTotal 2, then A (new, unread), B (new, read) and C (text
     * already stored) raise it to 3.
     */
    public static void loadMessages(ChatInfo[] infos) {
        if (infos == null || infos.length <= 0) {
            return;
        }
        if (messages == null) {
            loadFromStore();
        }
        // newCount counts only the messages added in this call that have unread set, and the sum
        // is added to unreadTotal.
        newCount = 0;
        for (int i = 0; i < infos.length; i++) {
            addMessage(infos[i]);
        }
        unreadTotal += newCount;
        newCount = 0;
    }

    /**
     * Messages are keyed by text. A null or empty text is skipped, and a later message with
     * the same text is dropped, so the first one is kept.
     */
    private static void addMessage(ChatInfo info) {
        if (info == null || info.text == null || info.text.length() == 0) {
            return;
        }
        if (messages == null) {
            messages = new TaskQueue(8);
        }
        for (int i = 0; i < messages.size(); i++) {
            ChatInfo existing;
            Object obj = messages.elementAt(i);
            if (obj != null && info.text.equals((existing = (ChatInfo) obj).text)) {
                return;
            }
        }
        // showPage clears unread once the message is displayed.
        if (info.unread) {
            newCount++;
        }
        messages.addElement(info);
    }

    private static String getStoreName() {
        if (storeName == null) {
            // Appends the GameConfig data count to msg_box, so count 3 gives msg_box3 and each
            // count value uses its own store.
            storeName = new StringBuffer("msg_box").append(GameConfig.getInstance().getData().count).toString();
        }
        return storeName;
    }

    /**
     * Rebuilds the list from records numbered 1 through the record count, decoding each with
     * ChatInfo and dropping duplicates through addMessage.
     */
    private static void loadFromStore() {
        newCount = 0;
        RecordStoreManager mgr = new RecordStoreManager(getStoreName());
        for (int i = 1; i <= mgr.getRecordCount(); i++) {
            byte[] rec;
            PacketReader reader = (rec = mgr.getRecordQuietly(i)) == null ? null : new PacketReader(rec);
            ChatInfo info = new ChatInfo(reader);
            addMessage(info);
        }
        unreadTotal = newCount;
        newCount = 0;
        mgr.closeStore();
    }

    /**
     * Opens a wait notice whose cancel action runs CancelClickListener. It then either puts the
     * inbox panel on screen or, when there is nothing to show, reports 1 to the callback, resets
     * and shows a no-messages notice.
     */
    public final void show(ByteTest cb) {
        this.callback = cb;
        PopupUtil.showNoticeWithCallback("请稍候..", new CancelClickListener(this));
        if (messages == null) {
            loadFromStore();
        }
        if (messages != null && messages.size() != 0) {
            display = HallManager.getInstance().openHallPanelWithLogo();
            if (closeCommand == null) {
                closeCommand = new TextWidget("关闭");
            }
            if (switchCommand == null) {
                switchCommand = new TextWidget(switchLabel);
            }
            if (menu == null) {
                menu = new MessageMenu(this, display);
                TabItem item1 = menu.createItem(0, "系统消息", menu.getRenderer().getFontHeight() + 4);
                TabItem item2 = menu.createItem(1, "个人消息", menu.getRenderer().getFontHeight() + 4);
                menu.addChild(item1);
                menu.addChild(item2);
                Widget.attachChain(item1, menu);
                keyListener = new MessageSelectListener(this);
                pointerListener = new MessageItemListener(this);
                // Must run here so that systemPage exists before it is added to the panel below.
                showPage(0);
            }
            menu.layout();
            display.setHeader(menu);
            display.layout();
            display.setCommands(switchCommand, closeCommand);
            display.setListener(this);
            display.addChild(systemPage);
            GameScreen.getInstance().setView1(display);
            PopupUtil.closeDialog();
            return;
        }
        // Reached when no message could be loaded. The caller gets 1 and the inbox resets before
        // the notice appears.
        if (this.callback != null) {
            this.callback.onReturn((byte) 1);
            reset();
        }
        PopupUtil.showMessage("还没有任何消息可以查看！");
    }

    /**
     * Switches the panel to a tab: 1 is the personal page and any other value the system page. A
     * page already built is re-shown with its focus title. A new page is filled only once, so
     * later messages appear only after reset rebuilds it.
     */
    private void showPage(int i) {
        currentTab = (byte) i;
        ScrollContainer container;
        if (i == 1) {
            if (personalPage != null) {
                display.setTitle(new StringBuffer().append(personalPage.focusIndex + 1).append("/").append(personalPage.getChildCount()).toString(), false);
                display.removeAllChildren();
                display.addChild(personalPage);
                display.repaint();
                return;
            }
            personalPage = new ScrollContainer();
            container = personalPage;
            display.addChild(personalPage);
            display.repaint();
        } else {
            if (systemPage != null) {
                display.setTitle(new StringBuffer().append(systemPage.focusIndex + 1).append("/").append(systemPage.getChildCount()).toString(), false);
                display.removeAllChildren();
                display.addChild(systemPage);
                display.repaint();
                return;
            }
            systemPage = new ScrollContainer();
            container = systemPage;
            display.addChild(systemPage);
            display.repaint();
        }
        Vector msgs = messages;
        if (msgs.size() == 0) {
            display.setTitle("", false);
            return;
        }
        // These listeners keep the title in step with focus as the user moves through the page.
        container.setKeyListener(this.keyListener);
        container.setPointerListener(this.pointerListener);
        container.dragEnabled = true;
        container.setFlags((byte) 1);
        container.setLinearLayout(new LinearLayout(1, 1));
        container.drawsBackground = true;
        container.drawsBorder = true;
        container.backgroundColor = 11594751;
        if (linkCommand == null) {
            linkCommand = new TextWidget("http");
        }
        // Newest messages first; showing a message clears its unread flag
        for (int i3 = msgs.size() - 1; i3 >= 0; i3--) {
            Object obj = msgs.elementAt(i3);
            ChatInfo msg = null;
            if (obj != null) {
                msg = (ChatInfo) obj;
            }
            // Only messages of this tab's chatType with non-empty text become items.
            if (msg != null && msg.chatType == i && msg.text.length() != 0) {
                if (msg.unread) {
                    unreadTotal--;
                    msg.unread = false;
                }
                // Text "abc>hello" gives the label abc and the body hello, while "hello" gives a
                // null label and the body hello. With more than one ">", any parts after the
                // second are dropped.
                String[] split = StringUtils.splitToArray(msg.text, ">");
                String str = split.length > 1 ? split[0] : null;
                String str2 = split.length > 1 ? split[1] : split[0];
                Widget item = new LinkItem(this, str, str2, display.width, msg);
                item.setCommand(linkCommand);
                item.setListener(this);
                container.addChild(item);
            }
        }
        GameScreen.getInstance().focusTopView();
        // Shows the focus position over the item count, so focusIndex 0 of 4 items gives 1/4.
        display.setTitle(new StringBuffer().append(container.focusIndex + 1).append("/").append(container.getChildCount()).toString(), false);
    }

    @Override
    public final void visit(TextWidget source, Widget parent) {
        // Close returns control. A callback gets 1 and is cleared; otherwise the hall screen is
        // shown. Either way, reset saves the list and tears the inbox down.
        if ("关闭".equals(source.name)) {
            if (callback != null) {
                callback.onReturn((byte) 1);
                callback = null;
            } else {
                HallScreen.getInstance().show();
            }
            reset();
            return;
        }
        // Alternates tabs. currentTab 0 becomes 1, the personal page; 1 becomes 2, and 2 % 2
        // selects the system page again.
        if (source.name.equals(switchLabel)) {
            currentTab++;
            int page = currentTab % 2;
            menu.selectIndex(page);
            showPage(page);
            return;
        }
        Widget item;
        // The focused item's label is offered for the browser. Items whose text had no ">" carry
        // a null label and do nothing.
        if (source.equals(linkCommand) && (item = (LinkItem) ((ScrollContainer) display.getChild(0)).getFocusedChild()).label != null) {
            PopupUtil.confirmOpenBrowser(item.label);
        }
    }

    /**
     * Persists the list, then releases both pages and clears the view state, the store name and
     * the singleton. The static linkCommand and unreadTotal keep their values.
     */
    public final void reset() {
        // Write the inbox back to its record store before dropping it
        if (messages != null) {
            // Deleting first means the store afterwards holds only the records written below. A
            // missing store is only logged.
            try {
                RecordStore.deleteRecordStore(getStoreName());
            } catch (RecordStoreNotFoundException e) {
                e.printStackTrace();
            } catch (RecordStoreException e2) {
                e2.printStackTrace();
            }
            RecordStoreManager mgr = new RecordStoreManager(getStoreName());
            for (int i = 0; i < messages.size(); i++) {
                Object obj = messages.elementAt(i);
                ChatInfo msg = null;
                if (obj != null) {
                    msg = (ChatInfo) obj;
                }
                if (msg != null) {
                    // Record layout is category byte, unread byte (1 or 0), text string, kind
                    // byte, then time int. loadFromStore hands these records to ChatInfo, so the
                    // order must stay aligned.
                    PacketWriter writer = new PacketWriter(false);
                    writer.writeByte(msg.chatType);
                    writer.writeByte(msg.unread ? 1 : 0);
                    writer.writeString(msg.text);
                    writer.writeByte(msg.channel);
                    writer.writeInt(msg.serial);
                    mgr.addRecord(writer.toByteArray());
                }
            }
            mgr.closeStore();
        }
        // messages is nulled last, so the next load reads back the records just written.
        newCount = 0;
        display = null;
        if (systemPage != null) {
            systemPage.release();
            systemPage.removeAllChildren();
            systemPage = null;
        }
        if (personalPage != null) {
            personalPage.release();
            personalPage.removeAllChildren();
            personalPage = null;
        }
        closeCommand = null;
        switchCommand = null;
        callback = null;
        menu = null;
        keyListener = null;
        pointerListener = null;
        storeName = null;
        instance = null;
        messages = null;
    }

    /**
     * Package accessors that let the listener classes reach these private fields.
     */
    static ByteTest getCallback(MessageInbox inbox) {
        return inbox.callback;
    }

    static void showPageFor(MessageInbox inbox, int tab) {
        inbox.showPage(tab);
    }

    static DecoratedPanel getDisplay(MessageInbox inbox) {
        return inbox.display;
    }
}
