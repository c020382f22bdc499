/*
 * Runs the match sign-up page as one shared instance. enter() shows a wait notice, registers the
 * page for incoming packets and sends the first request. onPacket() then fills in the match
 * description, reward, player counts, the user's record and the countdown as type 201 replies
 * arrive. The page becomes visible only when the reward reply (subtype 105) arrives; that reply
 * builds the scrolling detail panel and starts a periodic refresh. Button and list choices reach
 * visit(), which sends sign-up, quit or leave requests, and the replies set the signed-up flag
 * that decides whether the sign-up command is shown. exitScreen() and leave() unregister the page,
 * stop both tasks, release the widgets and clear the singleton.
 */
package com.b.a.coupon;

import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.ScrollContainer;
import com.app.draw.layout.LinearLayout;
import com.b.a.j.scheduler.TaskScheduler;
import com.b.a.j.scheduler.ThrottledTask;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.sdk.update.GameConfig;
import com.game.sdk.update.RecordData;
import com.game.core.app.hall.HallManager;
import com.app.net.session.LoginScreen;
import com.game.engine.app.messaging.MessageListener;
import com.game.engine.app.messaging.MessageSender;
import com.game.engine.app.messaging.PacketDispatcher;
import com.b.a.quest.protocol.PlayerStatus;
import com.b.a.game.ui.ByteTest;
import com.b.a.game.ui.PopupUtil;
import com.b.a.game.ui.TextPanel;
import com.b.a.io.PacketReader;
import com.b.a.io.PacketWriter;
import com.b.a.packet.Packet;
import com.app.core.util.StringUtils;

/**
 * 比赛报名页面.
 */
public final class SignUpScreen implements MessageListener, ByteTest, LayoutVisitor {
    /** 单例. */
    private static SignUpScreen instance = null;
    /**比赛信息面板.*/
    private DecoratedPanel matchInfo = null;
    /** 详情滚动面板. */
    private ScrollContainer detailPanel = null;

    /**
     * 报名按钮.
     */
    private TextWidget signUpButton = null;
    /**
     * The menu, confirm and cancel buttons are created anew on every enter() and compared with
     * equals in visit() to route a click; releaseResources() releases them and sets them to null.
     */
    private TextWidget menuButton = null;
    private TextWidget confirmButton = null;
    private TextWidget cancelButton = null;
    /**返回时的事件通知者.*/
    private ByteTest listener = null;
    
    /** 比赛规则. */
    private TextPanel rulesItem = null;
    /**战绩信息.*/
    private TextPanel achievementItem = null;
    /**报名状态.*/
    private TextPanel statusItem = null;
    
    /**是否已经报名.*/
    private boolean signedUp = false;
    /**报名人数.*/
    private int signedCount = 0;
    /** 报名费用选项. */
    private ItemInfo[] slots = null;
    /**定时刷新.*/
    private ThrottledTask refreshTimer = null;
    /** 各档位报名标志. */
    private byte[][] slotFlags = null;
    /**最大人数.*/
    private int maxPlayers;
    /**
     * Lower bound of the player range shown in timed mode, read from the match info reply right
     * after maxPlayers.
     */
    private int minPlayers;
    /** 服务器下发的等待标识. */
    private int pendingId;
    /**游戏标题.*/
    private String title;
    /** 比赛编号. */
    private short seasonId = 0;
    /** 子编号. */
    private short subId = 0;
    /**是否定时模式.*/
    private boolean timedMode = false;
    /** 定时模式下,开始日期. */
    private int startTime;
    /** 定时模式下,距离开始秒数. */
    private int countdownSeconds;
    /**奖励信息.*/
    private String rewardText;
    /** Recurring ticker for countdown display. */
    private ThrottledTask countdownTask = null;
    /** Cached status text showing condition/cost/reward. */
    private String statusText = null;
    /**
     * 消息监听句柄.
     */
    private ByteTest errorHandler = null;
    /** Shared StringBuffer for all refreshInfo() output. */
    private StringBuffer infoBuffer = new StringBuffer();

    /** @return 单例. */
    public static SignUpScreen getInstance() {
        // releaseResources() sets the instance back to null, so after the page is left this builds
        // a new page with fresh fields, while an older reference still points at the released one.
        if (instance == null) {
            instance = new SignUpScreen();
        }
        return instance;
    }
    /**
     * Enter this page.
     *
     * @param cb receives notification when the user leaves the page.
     */
    public void enter(final ByteTest cb) {
        PopupUtil.setPanelVisible(true);
        // The widgets are created on each entry because releaseResources() released and cleared
        // the ones from the previous visit.
        signUpButton = new TextWidget("报名");
        menuButton = new TextWidget("菜单");
        confirmButton = new TextWidget("确定");
        cancelButton = new TextWidget("取消");
        this.listener = cb;
        
        // matchInfo stays set until releaseResources(). The reward reply adds the detail panel to
        // it, and the sign-up helpers change its right command, so those paths need it to be
        // present.
        matchInfo = HallManager.getInstance().openHallPanelWithLogo();
        statusText = null; // reset for fresh entry
        // The hall stops listening while this page is up (its events come through onPacket), so a
        // hall list the server sends meanwhile does not land in the hidden room list.
        HallScreen.getInstance().reset();
        // Registered after the hall reset so replies to the request below reach onPacket(); only
        // releaseResources() removes it.
        PacketDispatcher.getInstance().addListener(this);
        // The wait notice stays up until the reward reply closes it.
        PopupUtil.showNoticeWithCallback("请稍候...", new OpenPageListener(this));
        com.b.a.quest.protocol.ItemInfo hall = GameConfig.getInstance().getItemInfo();
        // Nothing is requested when the config has no current item; otherwise its expireTime goes
        // out as one little-endian long in a 201/101 packet.
        if (hall != null) {
            PacketWriter writer = new PacketWriter();
            writer.setBigEndian(false);
            writer.writeLong(hall.expireTime);
            MessageSender.getInstance().send(new Packet((short) 201,
                (short) 101, writer));
        }
    }
    /**
     * The menu command opens a list whose middle entry reads 退出比赛 or 报名, depending on signedUp.
     * The sign-up command signs up directly, confirm acts on the chosen caption, and cancel does
     * nothing itself. Only confirm and cancel fall through to show the panel again at the end;
     * menu and sign-up return early, and any other command returns without changes.
     */
    public void visit(final TextWidget command, final Widget item) {
        if (command.equals(menuButton)) {
            String signUpText = signedUp ? "退出比赛" : "报名";
            PopupUtil.showListDialog(new String[] {"比赛详情",
                    signUpText, "返回"}, confirmButton, cancelButton,
                    this);
            return;
        } else if (command.equals(signUpButton)) {
            signUp();
            return;
        } else if (command.equals(cancelButton)) {
            // NOP
        } else if (command.equals(confirmButton)) {
            // Spaces are stripped from the chosen entry's name before it is matched; a null item
            // or an empty name matches no entry.
            String caption = item == null ? null : item.name;
            if (caption != null && caption.length() > 0) {
                caption = StringUtils.removeChars(caption, " ");
            } else {
                caption = null;
            }
            if (caption != null) {
                if (caption.equals("比赛详情")) {
                    // Zero is the field's value until the match info reply sets it, and any id of
                    // zero or below gets a notice instead of a link.
                    if (seasonId <= 0) {
                        PopupUtil.showMessage("暂未开放！");
                    } else {
                        StringBuffer buf = new StringBuffer();
                        GameConfig config = GameConfig.getInstance();
                        // The link is the config's redirect URL for the season, with 'subid=' and
                        // the sub id appended directly after it.
                        String url = config.buildRedirectUrl(seasonId);
                        buf.append(url);
                        buf.append("subid=").append(subId);
                        url = buf.toString();
                        PopupUtil.confirmOpenBrowser(url);
                    }
                } else if (caption.equals("退出比赛")) {
                    quitMatch();
                } else if (caption.equals("报名")) {
                    signUp();
                } else if (caption.equals("返回")) {
                    // 显示退出提示框
                    if (signedUp && !timedMode) {
                        TextWidget confirm = new TextWidget("确定");
                        TextWidget cancel = new TextWidget("取消");
                        PopupUtil.showConfirm("退出提示",
                                "现在退出，将会自动退出比赛，是否继续？", confirm,
                                cancel, new ButtonActionListener(this,
                                        confirm, cancel));
                    } else {
                        exitScreen();
                    }
                }
            }
        } else {
            return;
        }
        PopupUtil.setPanelVisible(true);
    }
    /**
     * 报名.
     */
    public void signUp() {
        // Does nothing until a current match record exists and the match info reply has set slots.
        // With no fee options, or no slot flags yet, it signs up with type 0. With one option it
        // uses that option's type. With several it lists only the options whose flag is non-zero.
        int recordId = getCurrentMatchId();
        if (recordId == -1 || slots == null) {
            return;
        }
        if (slots.length == 0 || slotFlags == null) {
            sendSignUpRequest(0);
        } else if (slots.length == 1) {
            if (slots[0] != null) {
                sendSignUpRequest(ItemInfo.getType(slots[0]));
            }
        } else {
            ScrollContainer cont = new ScrollContainer();
            cont.setFlags((byte) 1);
            cont.dragEnabled = true;
            cont.setLinearLayout(new LinearLayout(1, 2));
            // 列出可选的报名费
            for (int i = 0; i < slots.length; ++i) {
                if (slots[i] == null) {
                    continue;
                }
                // slotFlags rows come from the record reply and use the same index as slots; a
                // zero second byte hides that fee option from the list.
                if (slotFlags[i][1] == 0) {
                    continue;
                }
                cont.addChild(new MenuItem(this, slots[i]));
            }
            // If every option was filtered out, the first option is sent directly instead of
            // showing an empty chooser; for example, three slots all flagged 0 send slot 0's type.
            if (cont.getChildCount() <= 0 && slots[0] != null) {
                sendSignUpRequest(ItemInfo.getType(slots[0]));
                return;
            }
            TextWidget confirm = new TextWidget("确定");
            TextWidget cancel = new TextWidget("取消");
            // The selection listener is given the confirm widget and the option list, together
            // with this page.
            PopupUtil.showPanel("选择报名费", cont, confirm, cancel,
                    new SelectionListener(this,
                    confirm, cont), cancel, -1L);
        }
    }
    /**
     * 离开报名页面，返回上一页面.
     */
    private void exitScreen() {
        // When a record exists, a 201/106 packet with its count goes out first. Resources are
        // released before the callback runs, so a callback that calls getInstance() gets a new
        // page. The callback receives 1 and is cleared so it fires only once; with no callback the
        // hall is shown instead.
        RecordData ext = GameConfig.getInstance().getData();
        if (ext != null) {
            PacketWriter writer = new PacketWriter();
            writer.setBigEndian(false);
            writer.writeInt(ext.count);
            MessageSender.getInstance().send(new Packet((short) 201,
                    (short) 106, writer));
        }
        releaseResources();
        PopupUtil.closeDialog();
        if (listener != null) {
            listener.onReturn((byte) 1);
            this.listener = null;
        } else {
            HallScreen.getInstance().show();
        }
    }
    /**
     * 获取报名状态.
     * @return 报名状态
     */
    private String getSignUpStatus() {
        // This text forms the first line of both refreshInfo() layouts.
        return (signedUp ? "已报名" : "未报名");
    }
    /**
     * free resources.
     */
    private void releaseResources() {
        // Unregisters first so no later reply reaches a half-released page. Both tasks are
        // finished and set to null so they stop calling back, and the widgets are released and
        // cleared. Counters and match data are reset, and the instance is cleared so getInstance()
        // builds a new page. infoBuffer is set to null too; refreshInfo() creates it again when
        // needed.
        PacketDispatcher.getInstance().removeListener(this);
        if (countdownTask != null) {
            countdownTask.finish();
            countdownTask = null;
        }
        if (rulesItem != null) {
            rulesItem.release();
            rulesItem = null;
        }
        if (achievementItem != null) {
            achievementItem.release();
            achievementItem = null;
        }
        if (statusItem != null) {
            statusItem.release();
            statusItem = null;
        }
        signedUp = false;
        signedCount = 0;
        slots = null;
        slotFlags = null;
        maxPlayers = 0;
        matchInfo = null;
        if (refreshTimer != null) {
            refreshTimer.finish();
            refreshTimer = null;
        }
        if (detailPanel != null) {
            detailPanel.release();
            detailPanel = null;
        }
        if (signUpButton != null) {
            signUpButton.release();
            signUpButton = null;
        }
        if (menuButton != null) {
            menuButton.release();
            menuButton = null;
        }
        if (confirmButton != null) {
            confirmButton.release();
            confirmButton = null;
        }
        if (cancelButton != null) {
            cancelButton.release();
            cancelButton = null;
        }
        startTime = 0;
        countdownSeconds = 0;
        rewardText = null;
        statusText = null;
        infoBuffer = null;
        instance = null;
    }
    /**
     * 处理连接错误.
     * @param code 错误码
     * @param reason 错误描述
     * @return 总是返回true
     */
    public boolean onFailure(final int code, final String reason) {
        // Codes 56 and 64 close the dialogs, refresh the hall, start a relogin with its pending
        // flag set and make this page the hall's callback. Every code, handled or not, is reported
        // as consumed.
        switch (code) {
        case 64:
        case 56:
            PopupUtil.closeDialog();
            PopupUtil.refreshHall();
            LoginScreen.getInstance().reLogin();
            LoginScreen.getInstance().reloginPending = true;
            HallScreen.getInstance().setCallback(this);
            return true;
        default:
            return true;
        }
    }
    /**
     * 绑定消息接收.
     * @param packet 回调数据包
     * @return true表示已经有满足条件的监听器消费了该事件.
     */
    public boolean onPacket(final Packet packet) {
        PacketReader reader = null;
        // Only main type 201 is handled here, and each known subtype returns true. Unknown
        // subtypes and other main types fall through to the end, where the hall may take them.
        switch (packet.getFirst()) {
        case 201:
            switch (packet.getSecond()) {
            case 102:
                {
                    // A zero result keeps the page open; any other result shows the server's text
                    // for 5 s and leaves the page.
                    reader = packet.getStream();
                    if (reader != null) {
                        byte result = reader.readByte();
                        String desc = reader.readByteString();
                        if (result != 0) {
                            PopupUtil.showTimedMessage("提示", desc, 5000L);
                            exitScreen();
                        }
                    }
                }
                return true;
            case 304:
                handleResultMessage(packet);
                return true;
            case 103:
                // 游戏报名信息.
                reader = packet.getStream();
                if (reader != null) {
                    // The two leading bytes give the sizes of the title and rules strings, which
                    // come after the fixed numeric header.
                    reader.setBigEndian(false);
                    byte titleSize = reader.readByte();
                    byte ruleSize = reader.readByte();
                    seasonId = reader.readShort();
                    subId = reader.readShort();
                    // 二进制数据，小字节序
                    reader.readShort();
                    maxPlayers = reader.readInt();
                    minPlayers = reader.readInt();
                    int validity = reader.readInt();
                    reader.readShort();
                    byte conditionCount = reader.readByte();
                    byte costCount = reader.readByte();
                    // Any non-zero validity switches to timed mode. That changes the refreshInfo()
                    // layout and skips the leave confirmation in visit().
                    timedMode = (validity != 0);
                    title = reader.readFixedString(titleSize);
                    // The rules text is read only to move the reader past it.
                    reader.readFixedString(ruleSize);
                    // 报名条件
                    ItemInfo[] conditions = null;
                    // Conditions come before fee options in the stream, and each ItemInfo reads
                    // its own bytes from the reader; a negative count leaves conditions null.
                    if (conditionCount >= 0) {
                        conditions = new ItemInfo[conditionCount];
                        for (int i = 0; i < conditionCount; ++i) {
                            conditions[i] = new ItemInfo(this, reader);
                        }
                    }
                    // 报名费用
                    if (costCount >= 0) {
                        this.slots = new ItemInfo[costCount];
                        for (int i = 0; i < costCount; ++i) {
                            this.slots[i] = new ItemInfo(this, reader);
                        }
                    }
                    boolean signupOnly = false;
                    // If any condition matches the first fee option, the fee line is left out; for
                    // example, a condition equal to slots[0] yields only the '报名条件：' line.
                    if (conditions != null && this.slots != null) {
                        if (this.slots.length > 0) {
                            for (int i = 0; i < conditions.length; ++i) {
                                if (conditions[i] != null
                                        && conditions[i].matches(this.slots[0])) {
                                    signupOnly = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (signupOnly) {
                        statusText = new StringBuffer("报名条件：").append(
                                formatConditions(conditions, 1)).toString();
                    } else {
                        statusText = new StringBuffer("报名条件：").append(
                                formatConditions(conditions, 1)).append("\n报名费用：")
                                .append(formatConditions(this.slots, 2))
                                .toString();
                    }
                }
                return true;
            case 105:
                // 奖励配置.
                reader = packet.getStream();
                if (reader == null) {
                    return true;
                }
                // Each '#' becomes a line break with a four-space indent, so every reward item
                // lines up under its heading.
                rewardText = reader.readUTF();
                rewardText = StringUtils.replaceAll(rewardText, "#", "\n    ");
                // This appends to the text built by the match info reply, so that reply has to
                // arrive first for the rules panel to list the conditions.
                statusText += new StringBuffer("\n奖励内容：\n    ")
                        .append(rewardText == null ? "无" : rewardText)
                        .toString();
                // 关闭正在打开的窗口
                PopupUtil.closeDialog();
                // 绘制菜单
                if (matchInfo != null) {
                    // The sign-up command set here is the one that setSignedUp() and
                    // sendSignUpRequest() later hide or restore through setRightCommand().
                    matchInfo.setCommands(menuButton, signUpButton);
                    matchInfo.setListener(this);
                    matchInfo.drawsBackground = true;
                    // The detail panel is built once per page. It takes the hall panel's inner
                    // height, its three text panels take the inner width, and they appear as
                    // status, then rules, then record.
                    if (detailPanel == null && matchInfo != null) {
                        int w = matchInfo.innerHeight;
                        detailPanel = new ScrollContainer();
                        detailPanel.prefHeight = w;
                        detailPanel.setFlags((byte) 1);
                        detailPanel.dragEnabled = true;
                        w = matchInfo.innerWidth;
                        rulesItem = new TextPanel("比赛规则", statusText, w);
                        achievementItem = new TextPanel("我的战绩", null, w);
                        statusItem = new TextPanel("报名状态", null, w);
                        detailPanel.setLinearLayout(new LinearLayout(1, 4));
                        detailPanel.addChild(statusItem);
                        detailPanel.addChild(rulesItem);
                        detailPanel.addChild(achievementItem);
                        detailPanel.layout();
                    }
                    matchInfo.addChild(detailPanel);
                    // 放置至游戏画布
                    GameScreen.getInstance().setView1(matchInfo);
                    // 刷新比赛信息
                    int interval = 3000;
                    // The match info is refreshed every 3000 ms until releaseResources() finishes
                    // the timer. A timer still running from an earlier reply is finished first.
                    if (refreshTimer != null) {
                        refreshTimer.finish();
                    }
                    refreshTimer = new DelayedTask(this,
                            (byte) 3, -1, interval);
                    TaskScheduler.getInstance().schedule(refreshTimer);
                    // Fills the status panel now rather than waiting for the first timer tick.
                    refreshInfo();
                }
                PopupUtil.closeDialog();
                return true;
            case 202:
                {
                    // 报名结果
                    reader = packet.getStream();
                    if (reader == null) {
                        return true;
                    }
                    // Results 0 and 2 mark the user as signed up; any other value clears the flag
                    // and brings back the sign-up command.
                    byte result = reader.readByte();
                    switch (result) {
                    case 0:
                    case 2:
                        setSignedUp(true);
                        break;
                    default:
                        setSignedUp(false);
                        break;
                    }
                    refreshInfo();
                    String desc = reader.readByteString();
                    PopupUtil.showTimedMessage("提示", desc, 5000L);
                    // 重新查询报名状态
                    requestStatusRefresh();
                }
                return true;
            case 204:
                {
                    reader = packet.getStream();
                    if (reader == null) {
                        return true;
                    }
                    // Only a zero result clears the signed-up flag; any other result keeps the
                    // flag and just shows the server's text.
                    byte result = reader.readByte();
                    if (result == 0) {
                        setSignedUp(false);
                    }
                    String desc = reader.readByteString();
                    PopupUtil.showTimedMessage("提示", desc, 5000L);
                    // 重新查询报名状态
                    requestStatusRefresh();
                }
                return true;
            case 205:
                reader = packet.getStream();
                if (reader != null) {
                    // Reads the waiting identifier the same way the record reply does for users in
                    // state 3 or above.
                    sendPendingRequest(reader);
                }
                return true;
            case 206:
                PopupUtil.showTimedMessage("报名等待超时！", null, 5000L);
                return true;
            case 302:
                // 已报名人数
                reader = packet.getStream();
                if (reader != null) {
                    reader.readInt();
                    // The first int is skipped; the second is the signed-up count that both status
                    // layouts show.
                    signedCount = reader.readInt();
                    refreshInfo();
                }
                return true;
            case 305:
                reader = packet.getStream();
                if (reader != null) {
                    reader.readByte();
                    PopupUtil.showMessage(reader.readUTF());
                }
                return true;
            case 306:
                // 原样回复服务器
                MessageSender.getInstance().send(
                        new Packet((short) 201, (short) 306));
                return true;
            case 307:
                {
                    // 连接提示
                    reader = packet.getStream();
                    if (reader == null) {
                        return true;
                    }
                    // Only values 1 and 2 show a prompt, and each offers just the back button,
                    // which its ConfirmListener handles; other values are ignored.
                    byte param = reader.readByte();
                    TextWidget back = new TextWidget("返回");
                    ConfirmListener listener2 = new ConfirmListener(this, back);
                    switch (param) {
                    case 1:
                        PopupUtil.showConfirm("连接提示", "连接失败，请返回游戏列表重新尝试！",
                                null, back, listener2);
                        break;
                    case 2:
                        PopupUtil.showConfirm("连接提示", "连接断开，请返回游戏列表重新尝试！",
                                null, back, listener2);
                        break;
                    default:
                        break;
                    }
                }
                return true;
            case 308:
                // 开赛时间与倒计时.
                reader = packet.getStream();
                if (reader == null) {
                    return true;
                }
                // A new countdown always replaces the old task. A count of zero or below only
                // stops the old task, so no ticker runs and refreshInfo() leaves out the 距离开赛
                // line.
                startTime = reader.readInt();
                countdownSeconds = reader.readInt();
                if (countdownTask != null) {
                    countdownTask.finish();
                    countdownTask = null;
                }
                if (countdownSeconds <= 0) {
                    return true;
                }
                countdownTask = new CountdownTask(this);
                TaskScheduler.getInstance().schedule(countdownTask);
                return true;
            default:
                break;
            }
            break;
        default:
            break;
        }
        // 无匹配消息
        if (errorHandler == null) {
            errorHandler = new ClosePageListener(this);
        }
        if (HallScreen.getInstance().handleEvent(packet, errorHandler)) {
            return true;
        }
        return false;
    }
    /**
     * 处理参赛结果.
     * @param packet 回调数据包
     */
    private void handleResultMessage(final Packet packet) {
        // Reads the user's record and sign-up state. Only state 2 sets the signed-up flag here;
        // lower states leave it unchanged. States 3 and above also read the waiting identifier
        // that follows the slot flags.
        PacketReader reader = packet.getStream();
        if (reader == null) {
            return;
        }
        int rank = reader.readInt();
        int finals = reader.readInt();
        int played = reader.readInt();
        // 报名状态
        byte userState = reader.readByte();
        byte skipCount = reader.readByte();
        byte level = reader.readByte();
        if (userState == 2) {
            setSignedUp(true);
        }
        // 跳过每项两字节的数据
        reader.skip(skipCount << 1);
        // The flag table is rebuilt on every reply, with one two-byte row per level; signUp()
        // reads the second byte of row i for fee option i.
        slotFlags = new byte[level][2];
        for (int i = 0; i < level; ++i) {
            slotFlags[i][0] = reader.readByte();
            // 非0表示该档位可报名
            slotFlags[i][1] = reader.readByte();
        }
        // The waiting identifier follows the flag table in the stream, so it has to be read after
        // the loop.
        if (userState >= 3) {
            sendPendingRequest(reader);
        }
        // A rank of zero or below shows 未获得名次, and a played count of zero or below shows 未参赛; for
        // example, rank 5 with played 0 gives '第5 名' and '未参赛'. Finals are always printed as a
        // count.
        if (achievementItem != null) {
            StringBuffer buf = new StringBuffer();
            String text = (rank <= 0 ? "未获得名次" : "第" + rank + " 名");
            String text2 = (played <= 0 ? "未参赛" : played + " 次");
            String text3 = finals + " 次";
            buf.append("最佳名次：").append(text).append("\n");
            buf.append("参赛次数：").append(text2).append("\n");
            buf.append("决赛次数：").append(text3);
            achievementItem.setText(buf.toString());
        }
        GameScreen.getInstance().repaint();
    }
    /**
     * 刷新报名信息.
     */
    private void refreshInfo() {
        // Does nothing before the detail panel exists. The shared buffer is created again if
        // release cleared it, or emptied otherwise. It is then filled with one of two layouts,
        // chosen by timedMode, and emptied again after use.
        if (statusItem == null) {
            return;
        }
        if (this.infoBuffer == null) {
            this.infoBuffer = new StringBuffer();
        } else {
            this.infoBuffer.delete(0, this.infoBuffer.length());
        }
        // 信息标签
        if (timedMode) {
            String timeText;
            // Zero or below means the match has ended. Otherwise the decimal digits of startTime
            // are read as yymmddhhmm: a ten-digit value of that shape becomes '20yy年mm月dd日hh:mm',
            // and fewer than ten digits show 未知.
            if (startTime <= 0) {
                timeText = "比赛已结束";
            } else {
                StringBuffer buf = new StringBuffer(startTime + "");
                if (buf.length() < 10) {
                    timeText = "未知";
                } else {
                    buf.insert(0, "20");
                    buf.insert(4, "年");
                    buf.insert(7, "月");
                    buf.insert(10, "日");
                    buf.insert(13, ":");
                    timeText = buf.toString();
                }
            }
            this.infoBuffer.append("报名状态：").append(getSignUpStatus());
            this.infoBuffer.append("\n人数限制：").append(minPlayers).append("-")
                    .append(maxPlayers).append(" 人");
            this.infoBuffer.append("\n已报名人数：").append(signedCount).append(" 人");
            this.infoBuffer.append("\n开赛时间：").append(timeText);
            if (countdownSeconds > 0) {
                // Seconds are turned into milliseconds for the formatter.
                timeText = StringUtils.formatDuration(countdownSeconds * 1000);
                this.infoBuffer.append("\n距离开赛：").append(timeText);
            }
        } else {
            // 还需人数
            int needer = maxPlayers - signedCount;
            if (needer < 0) {
                needer = 0;
            }
            this.infoBuffer.append("报名状态：").append(getSignUpStatus());
            this.infoBuffer.append("\n当前人数：").append(signedCount).append(" 人");
            this.infoBuffer.append("\n还需人数：").append(needer).append(" 人");
        }
        // 设置文本
        String text = this.infoBuffer.toString();
        this.infoBuffer.delete(0, this.infoBuffer.length());
        statusItem.setText(text);
    }
    /**
     * 请求报名等待数量.
     * @param reader 数据流
     */
    private void sendPendingRequest(final PacketReader reader) {
        // Reads three ints and keeps only the first as pendingId. That value becomes the online
        // count of a new PlayerStatus with flags 64, which is stored in the config and sent as a
        // level query.
        pendingId = reader.readInt();
        reader.readInt();
        reader.readInt();
        PlayerStatus pcd = new PlayerStatus();
        pcd.onlineCount = pendingId;
        pcd.flags = 64;
        GameConfig.getInstance().setPlayerStatus(pcd);
        MessageSender.getInstance().sendLevelQuery(pendingId);
    }
    /** @return the title. */
    public String getTitle() {
        // Falls back to the current config item's name when the match info reply gave no title,
        // and returns null if neither exists.
        if (title == null || (title.length() <= 0)) {
            String result = null;
            com.b.a.quest.protocol.ItemInfo hall = GameConfig.getInstance().getItemInfo();
            if (hall != null) {
                result = hall.name;
            }
            return result;
        }
        return title;
    }
    /**
     * formatting game fee.
     * @param slots 档位
     * @param mode 1-报名条件；其他-报名费用
     * @return 格式化后的文本
     */
    private static String formatConditions(final ItemInfo[] slots,
            final int mode) {
        // Empty or null input gives 无 in condition mode and 免费 in fee mode, and a single entry is
        // just its text in either mode. Several conditions form one indented line joined by 、,
        // such as '    A、B'. Several fees each go on their own indented line, numbered 选择1：, 选择2：
        // and so on.
        if (slots == null || (slots.length <= 0)) {
            if (mode == 1) {
                return "无";
            } else {
                return "免费";
            }
        } else {
            String space = "";
            String space2 = "";
            StringBuffer text = new StringBuffer();
            final int len = slots.length;
            final String separator = "、";
            String prefix = "";
            String postfix = "";
            if (mode == 1) {
                if (len != 1) {
                    text.append("    ");
                    postfix = separator;
                }
            } else if (len != 1) {
                space = "\n    ";
            }
            for (int i = 0; i < len; ++i) {
                if (mode != 1 && len != 1) {
                    space2 = new StringBuffer("选择").append(i + 1).append("：")
                            .toString();
                }
                text.append(slots[i] == null ? prefix : space + space2)
                        .append(slots[i].getText());
                // The separator goes only between entries, never after the last one, and it is
                // empty in fee mode.
                if (i + 1 < len) {
                    text.append(postfix);
                }
            }
            return text.toString();
        }
    }
    /**
     * 发送报名请求.
     * @param record 报名类型
     */
    private void sendSignUpRequest(final int record) {
        // 当前比赛标识
        int recordId = getCurrentMatchId();
        // Without a current record nothing is sent. Otherwise the sign-up command is hidden while
        // the request is pending, and setSignedUp(false) restores it on a failed reply; matchInfo
        // must be set here.
        if (recordId == -1) {
            return;
        }
        // 隐藏报名按钮
        matchInfo.setRightCommand(null);
        // The type is narrowed to one byte and sent after the little-endian record id in a 201/201
        // packet.
        byte type = (byte) record;
        
        PacketWriter writer = new PacketWriter();
        writer.setBigEndian(false);
        //报名的比赛ID
        writer.writeInt(recordId);
        //报名类型
        writer.writeByte(type);
        MessageSender.getInstance().send(new Packet((short) 201,
                (short) 201, writer));
    }
    /**
     * @param state 报名状态
     */
    private void setSignedUp(final boolean state) {
        // Signed up hides the sign-up command and not signed up shows it again, so matchInfo must
        // be set whenever a sign-up, quit or record reply arrives.
        signedUp = state;
        if (signedUp) {
            matchInfo.setRightCommand(null);
        } else {
            matchInfo.setRightCommand(signUpButton);
        }
        // 刷新外观
        if (detailPanel != null) {
            detailPanel.repaint();
        }
    }
    /**
     * 获取当前比赛标识.
     * @return 当前比赛标识, 如果不包含有效数据, 则返回<b>-1</b>
     */
    private static int getCurrentMatchId() {
        // The record's count serves as the match id. -1 marks the absence of a record, and
        // signUp(), sendSignUpRequest() and quitMatch() each check for it.
        RecordData record = GameConfig.getInstance().getData();
        return record == null ? -1 : record.count;
    }
    /**
     * 请求赛事列表.
     */
    public static void requestMatchList() {
        // Static, so it works without an open page; it sends an empty 2/913 packet.
        Packet pack = new Packet((short) 2, (short) 913);
        MessageSender.getInstance().send(pack);
    }
    /**
     * 取消报名.
     */
    private void quitMatch() {
        // 取消报名
        int recordId = getCurrentMatchId();
        // Sends nothing without a current record; the handler for subtype 204 processes the
        // outcome.
        if (recordId != -1) {
            PacketWriter writer = new PacketWriter();
            writer.setBigEndian(false);
            writer.writeInt(recordId);
            MessageSender.getInstance().send(new Packet((short) 201,
                    (short) 203, writer));
        }
    }
    /**
     * 页面离开事件.
     */
    public void leave() {
        // Unlike exitScreen(), this quits the match first and neither sends the 106 notice nor
        // calls back the caller.
        quitMatch();
        releaseResources();
    }
    /**
     * 接收Widget事件，回调结果.
     * @param data 接收的事件
     * @return 总是返回true
     */
    public boolean onReturn(final byte data) {
        // Value 5 re-enters the page with the hall screen as the return callback; other values are
        // ignored.
        if (data == 5) {
            // 重新显示
            enter(HallScreen.getInstance());
        }
        return true;
    }
    /**
     * 请求比赛状态.
     */
    public static void requestStatusRefresh() {
        // Sent after each sign-up and quit reply so the record and status are read again.
        Packet packet = new Packet((short) 201, (short) 301);
        MessageSender.getInstance().send(packet);
    }

    /**
     * These package-private static bridges let other classes in this package call private methods
     * of a given page and read or set its private fields.
     */
    static void exitScreen(SignUpScreen page) {
        page.exitScreen();
    }

    static void triggerRelease(SignUpScreen page) {
        page.releaseResources();
    }

    /**
     * Sets errorHandler to the given value, null included; with null, onPacket() creates a new
     * ClosePageListener for the next unmatched packet.
     */
    static void clearErrorHandler(SignUpScreen page, ByteTest handler) {
        page.errorHandler = handler;
    }

    /**
     * Subtracts the elapsed seconds. Once the value reaches zero or below, refreshInfo() drops the
     * countdown line.
     */
    static void decrementCountdown(SignUpScreen page, int seconds) {
        page.countdownSeconds -= seconds;
    }

    static int getCountdown(SignUpScreen page) {
        return page.countdownSeconds;
    }

    static void triggerRefresh(SignUpScreen page) {
        page.refreshInfo();
    }

    static void clearCountdownTask(SignUpScreen page, ThrottledTask task) {
        page.countdownTask = task;
    }

    /**
     * The byte is widened to int here and narrowed back in sendSignUpRequest(), so the type value
     * arrives unchanged.
     */
    static void triggerSignUp(SignUpScreen page, byte type) {
        page.sendSignUpRequest(type);
    }
}
