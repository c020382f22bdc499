/*
 * Runs the game hall screen. It shows a scrollable list of zones and expands a chosen zone into
 * its rooms. It sends room-list, join, sit-down and quit requests, and a quick-game search that
 * collects every zone's rooms before picking one. Server replies reach onPacket through the
 * PacketDispatcher registration; onPacket routes them by first and second code and passes anything
 * it does not match to handleEvent. User commands reach visit, which leads to enterRoom, joinRoom,
 * the quick-game search or a dialog. A single shared instance keeps its widgets, selection and the
 * `state` byte between calls: reset releases commands and unregisters the listener, and show
 * rebuilds them.
 */
package com.b.a.coupon;

import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.ScrollContainer;
import com.app.draw.layout.LinearLayout;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.game.sdk.update.GameConfig;
import com.game.sdk.update.RecordData;
import com.app.net.session.GameConnection;
import com.game.core.app.hall.HallManager;
import com.game.engine.app.messaging.MessageListener;
import com.game.engine.app.messaging.MessageSender;
import com.game.engine.app.messaging.PacketDispatcher;
import com.b.a.quest.protocol.ActionInfo;
import com.b.a.quest.protocol.ItemInfo;
import com.b.a.quest.protocol.PlayerStatus;
import com.b.a.quest.protocol.QuestProgress;
import com.cymetec.client.app.table.MessageRouter;
import com.b.a.game.ui.ByteTest;
import com.b.a.game.ui.PopupUtil;
import com.b.a.game.ui.SpeechBubble;
import com.b.a.game.ui.TextPanel;
import com.b.a.image.ImageLoader;
import com.b.a.io.PacketReader;
import com.b.a.io.PacketWriter;
import com.b.a.log.Logger;
import com.game.core.app.GameManager;
import com.b.a.packet.Packet;
import com.game.platform.DeviceInfo;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 游戏大厅界面
 */
public final class HallScreen implements MessageListener, ByteTest,
		LayoutVisitor {
	/**
	 * Created on first getInstance call; clearInstance sets it back to null, so the next
	 * getInstance builds a fresh screen.
	 */
	private static HallScreen instance = null;
	private DecoratedPanel panel = null;
	private ScrollContainer roomList = null;
	private ScrollContainer resultMenu = null;
	private TextWidget exitCmd = null;
	private TextWidget mainMenuCmd = null;
	private TextWidget listCmd = null;
	private TextWidget continueCmd = null;
	private TextWidget backCmd = null;
	private TextWidget menuCmd = null;
	private TextWidget resumeCmd = null;
	/**
	 * Listed by the dialog that the menu command opens on the room-info screen, and returned by
	 * getTabTitles.
	 */
	private final String[] tabTitles = { "比赛详情", "比赛排名", "返回分区" };
	private int itemWidth = 0;
	private int itemHeight = 0;
	private ItemInfo selectedRoom = null;
	private SpeechBubble selectedItem = null;
	private Image offImage = null;
	private Image onImage = null;
	/**
	 * Listed by the main-menu command's dialog; MainMenuListener receives the choice.
	 */
	private final String[] mainMenuItems = { "快速游戏", "商城", "背包", "消息", "设置",
			"服务", "个人资料", "注销登录", "退出" };
	/**
	 * Static, so reset and new instances keep its value; nothing in this class sets it back to
	 * false.
	 */
	private static boolean exitRequested = false;
	/**
	 * Set to 5 by show, joinRoom and reset, 2 by enterWaiting, 3 when an entry reply is parsed, 4
	 * after a quick-join reply and 1 after a user-status packet. Only the user-status branch reads
	 * it, and it requires 2.
	 */
	private byte state = 5;
	private TextPanel taskInfo;
	/**
	 * True only after enterRoom picks a room of mode 2, and cleared when a list item is clicked.
	 * It chooses what the continue command and the entry reply do.
	 */
	private boolean waiting = false;
	// 比赛战况
	private TextPanel battleInfo;
	// 我的战绩
	private TextPanel recordInfo;
	// 可快速加入的房间
	private Vector quickRooms = null;
	// 大厅所有房间
	private ItemInfo[] rooms = null;
	/**
	 * While true, room-list replies are collected into quickRooms for the search instead of being
	 * drawn in the list.
	 */
	private boolean quickGame = false;
	// 快速游戏时尚未返回的房间请求数
	private int pendingQuickJoins = 0;
	/**
	 * Both url ids come from the battle-info reply; a value of zero or less makes the open methods
	 * show a "not open" message.
	 */
	private short rankingUrlId;
	private short detailUrlId;
	/**
	 * Set by onGameData so the next 14,1 notice packet is consumed without a prompt; enterRoom
	 * clears it.
	 */
	private boolean skipNextPrompt = false;
	/**
	 * One-shot return target: onGameData calls it with 1 and then sets it to null, whether or not
	 * the call throws.
	 */
	private ByteTest callback = null;
	private Image itemIcon = null;
	/**
	 * Remembered by enterRoom and joinRoom so show can restore the focus chain when it reuses the
	 * list.
	 */
	private Widget focusedItem = null;

	public static HallScreen getInstance() {
		if (instance == null) {
			instance = new HallScreen();
		}
		return instance;
	}

	/**
	 * 显示大厅界面
	 */
	public final void show() {
		// The panel is rebuilt on every show, while the images, listCmd and a non-empty roomList
		// carry over because reset never clears them.
		this.panel = HallManager.getInstance().openHallPanelWithLogo();
		PacketDispatcher.getInstance().addListener(this);
		state = 5;
		resumeCmd = new TextWidget("继续");
		menuCmd = new TextWidget("菜单");
		exitCmd = new TextWidget("退出");
		mainMenuCmd = new TextWidget("菜单");
		continueCmd = new TextWidget("继续");
		backCmd = new TextWidget("返回");
		if (offImage == null) {
			offImage = ImageLoader.loadImage("hall_listoff");
		}
		if (onImage == null) {
			onImage = ImageLoader.loadImage("hall_liston");
		}
		if (listCmd == null) {
			listCmd = new TextWidget("列表");
		}

		// Only pointer devices get the quick-game header. It sits at the right of the title bar: x
		// = panel width − header width − 2, so a 240-wide panel and an 80-wide header give x 158.
		if (GameScreen.getInstance().hasPointerEvents()) {
			HeaderPanel header = new HeaderPanel(this, "快速游戏");
			header.drawsBorder = true;
			header.borderColor = 0x548f;
			header.drawsBackground = true;
			header.setCommand(new TextWidget("快速游戏"));
			header.setListener(instance);
			header.layout();
			this.panel.setOverlay(header);
			header.offsetX = ((this.panel.width - header.prefWidth) - 2);
			header.offsetY = ((this.panel.getTitleHeight() - header.prefHeight) - 2);
			header.posX = header.offsetX;
			header.posY = header.offsetY;
		}
		this.panel.setListener(this);
		this.panel.addChild(this.roomList);
		this.panel.setCommands(this.mainMenuCmd, this.exitCmd);
		this.panel.setTitle("按[*]快速游戏", false);
		// An empty or absent list is built again and a hall request is sent. Otherwise the
		// existing list is shown again and its focus chain is reattached to the item focused
		// before leaving.
		if ((roomList == null) || roomList.getChildCount() == 0) {
			roomList = new ScrollContainer();
			roomList.setKeyCodes(new int[] { 6, 1, 2, 5, 42 });
			roomList.setKeyListener(new KeyListener(this));
			roomList.setFlags((byte) 1);
			int i;
			// Screens with code 9 or more pass 8 as the layout's second argument, others 4.
			if (DeviceInfo.screenCode >= 9) {
				i = 8;
			} else {
				i = 4;
			}
			roomList.setLinearLayout(new LinearLayout(1, i, false));
			roomList.dragEnabled = true;
			roomList.prefWidth = panel.innerWidth;

			itemWidth = roomList.prefWidth;
			// One text line plus 8 pixels, so a 16-pixel font gives 24-pixel items.
			itemHeight = (roomList.getRenderer().getFontHeight() + 8);

			final RecordData recordData = GameConfig.getInstance().getData();
			final int gameType = recordData.count;
			// The "please wait" notice stays up until a reply handler calls closeDialog.
			PopupUtil.showNotice("请稍候...");
			MessageSender.getInstance().sendHallRequest(gameType, 100);
			panel.addChild(roomList);
			GameScreen.getInstance().setView1(panel);
		} else {
			PopupUtil.closeDialog();
			panel.addChild(roomList);
			GameScreen.getInstance().setView1(panel);
			Widget.attachChain(focusedItem, roomList);
		}
		GameScreen.getInstance().setSelectedView(
				this.roomList.getFocusedChild());
	}

	public final boolean onFailure(int errorCode, String message) {
		return false;
	}

	/**
	 * Returns true when a packet is handled here; any code left unmatched goes on to handleEvent,
	 * so its result decides the return value.
	 */
	public final boolean onPacket(Packet packet) {
		if (packet == null) {
			return false;
		}

		switch (packet.getFirst()) {
		case 0x02:// 2,xx
			switch (packet.getSecond()) {
			case 101: // 用户状态
				// The user-status packet is accepted only after enterWaiting has set state 2. The
				// listener is removed before MessageRouter takes the packet, and reset then clears
				// the hall.
				if (this.state != 2) {
					Logger.logDiagnose("意外解析用户状态协议");
					return false;
				}
				PacketDispatcher.getInstance().removeListener(this);
				this.state = 1;
				MessageRouter.handleSeatMove(null, packet);
				this.reset();
				return true;
			case 103: // 操作结果
			{
				// The server's text is shown in a confirm dialog, and RefreshListener receives the
				// OK.
				PacketReader reader = packet.getStream();
				if (reader != null) {
					PopupUtil.closeDialog();
					PopupUtil.showConfirm("提示", reader.readUTF(),
							new TextWidget("确定"), null, new RefreshListener(
									this));
				}
			}
				return true;
			case 921: // 比赛战况
				return this.showBattleInfo(packet);
			case 922: // 我的战绩
				return this.showRecordInfo(packet);
			default:
				break;
			}
			break;
		case 0x0C:// 12,xx
			switch (packet.getSecond()) {
			case 10: {
				PacketReader reader = packet.getStream();
				if (reader != null) {
					// The result byte and the message are both read before branching. Results
					// other than 0 and 1 are handled silently.
					byte result = reader.readByte();
					String message = reader.readByteString();
					if (result == 0) {
						// exitRequested is static, and both sendQuit() and onGameData() set it.
						// The first success therefore sends sendQuit(), which sets the flag, and
						// the next success takes the sendRoomListRequest branch.
						if (exitRequested) {
							MessageSender.getInstance().sendRoomListRequest(0,
									(short) 100, (byte) 0);
						} else {
							this.sendQuit();
						}
					} else if (result == 1) {
						PopupUtil.closeDialog();
						PopupUtil.showMessage(message);
					}
				}
			}
				return true;
			default:
				break;
			}
			break;
		case 0x0E:// 14,xx
			switch (packet.getSecond()) {
			case 0x0009:
				onGameData(packet);
				return true;
			default:
				break;
			}
			break;
		case 0x10:// 16,xx
			switch (packet.getSecond()) {
			case 2:
				onQuickJoin(packet);
				return true;
			default:
				break;
			}
			break;
		case 0x12:// 18,xx
			switch (packet.getSecond()) {
			case 0x0:// 显示消息
				return MessageRouter.handleKickMessage(null, packet);
			default:
				break;
			}
			break;
		case 0x16:// 22,xx
		{
			switch (packet.getSecond()) {
			case 2: // 房间列表
				PacketReader reader = packet.getStream();
				if (reader != null) {
					// The room list is read little-endian.
					reader.setBigEndian(false);
					int i = 0;
					short n = reader.readShort();
					// An empty list still counts as one finished zone reply during a quick search;
					// outside it, the empty reply tells the user the zone is not open.
					if (n <= 0) {
						if (this.quickGame) {
							this.pendingQuickJoins--;
							if (this.pendingQuickJoins <= 0) {
								this.quickJoinNext();
							}
						} else {
							PopupUtil.closeDialog();
							PopupUtil.showTimedMessage("提示", "此分区暂未开放",
									3000L);
						}
						return true;
					}
					final ItemInfo[] data = new ItemInfo[n];
					for (i = 0; i < data.length; i++) {
						data[i] = new ItemInfo(reader);
						// Every parsed room is appended here unfiltered; quickJoinNext does the
						// filtering.
						if (this.quickGame) {
							this.quickRooms.addElement(data[i]);
						}
					}
					Logger.logDiagnose("isQuickGame=" + this.quickGame);
					if (this.quickGame) {
						// Each zone reply lowers the counter. With 3 zones requested, the third
						// reply brings it to 0 and the room is chosen.
						if (--this.pendingQuickJoins <= 0) {
							this.quickJoinNext();
						}
					} else {
						SpeechBubble bubble = (SpeechBubble) this.roomList
								.getFocusedChild();
						// A focused bubble makes the reply the sub-rooms of that zone; without one
						// the reply fills the top-level list.
						if (bubble == null) {
							// 顶层分区列表，跳过约战房间
							for (i = 0; i < n; i++) {
								// Null, non-tradeable, unnamed and "约战" entries are nulled in data
								// itself, so rooms keeps those gaps and quickGame skips them.
								if ((data[i] == null)
										|| (!data[i].isTradeable())
										|| (((data[i].name == null) || (data[i].name
												.indexOf("约战") != -1)))) {
									data[i] = null;
								} else {
									// Each top-level zone gets itemId 100, the same value show
									// passes to sendHallRequest; enterRoom later sends it back
									// with the zone's room-list request.
									data[i].itemId = 100;
									SpeechBubble item = this
											.createRoomItem(data[i]);
									item.drawsBackground = true;
									item.backgroundColor = 0x92D9FF;
									item.topColor = 0xB5E6FF;
									item.foregroundColor = 0x66A1;
									item.getRenderer().setColor(item.foregroundColor);
									this.applyRoomImages(item);
									this.alignItem(null, null, item);
									this.roomList.addChild(item);
								}
							}
							PopupUtil.closeDialog();
							// Kept for quickGame, which requests sub-rooms for every zone stored
							// here.
							this.rooms = data;
							this.roomList.layout();
							this.roomList.repaint();
							GameScreen.getInstance().focusTopView();
						} else {
							// 在选中的分区下展开子房间
							bubble.clearGroup();
							ScrollContainer subList = new ScrollContainer();
							subList.setLinearLayout(new LinearLayout(1, 4, false));
							bubble.addChild(subList);
							subList.offsetX = (bubble.offsetX + 8);
							final ItemInfo zone = (ItemInfo) bubble.payload;
							if (zone == null) {
								PopupUtil.showTimedMessage("提示", "请重试(2)",
										3000L);
							} else {
								// Zones with count 0 draw a background behind their sub-list.
								if (zone.count == 0) {
									subList.drawsBackground = true;
								} else {
									subList.drawsBackground = false;
								}
								SpeechBubble firstItem = null;
								for (i = 0; i < n; i++) {
									if ((data[i] == null)
											|| (!data[i].isTradeable())) {
									} else {
										// Sub-rooms take the zone's itemId.
										data[i].itemId = zone.itemId;
										SpeechBubble item = this
												.createRoomItem(data[i]);
										// firstItem is the first entry that passes the filter.
										if (firstItem == null) {
											firstItem = item;
										}
										this.applyRoomImages(item);
										this.alignItem(zone, bubble, item);
										bubble.addChild(item);
									}
								}
								bubble.setExpanded(true);
								// Focus chains from the first sub-room that passed the filter, or
								// from null when none did.
								Widget.attachChain(firstItem, bubble.getGroup());
								this.roomList.repaint();
								PopupUtil.closeDialog();
							}
						}
					}
				}
				return true;
			default:
				break;
			}
		}
			break;
		default:
			break;
		}
		if (handleEvent(packet, null)) {
			return true;
		}
		return false;
	}

	/**
	 * 处理服务器命令
	 * 
	 * @param packet
	 *            服务器命令包
	 * @param callback
	 *            回调
	 * @return 是否已处理
	 */
	public final boolean handleEvent(final Packet packet,
			final ByteTest callback) {
		// Only first codes 3 and 14 go on to the 0x64 check below. Every other first code returns
		// false at once.
		switch (packet.getFirst()) {
		case 0x03:
			break;
		case 0x0e:// 14
			switch (packet.getSecond()) {
			case 0:// 请求进入房间
			{
				PacketReader in = packet.getStream();
				if (in != null) {
					final RecordData recordData = GameConfig.getInstance()
							.getData();
					// The reply is parsed into the shared RecordData, and TaskManager starts
					// receiving packets.
					RecordData.parseFrom(in, recordData);
					PacketDispatcher.getInstance().addListener(
							TaskManager.getInstance());
					this.state = 3;
					// Seat states 2, 3 and 5 leave the room at once. Any other state branches on
					// online status and on whether the room asked for waiting.
					if ((recordData.seatState == 2)
							|| (recordData.seatState == 3)
							|| (recordData.seatState == 5)) {
						reset();
						PopupUtil.closeDialog();
						leaveRoom(callback);
					} else {
						// 已连接
						if (GameConfig.getInstance().getPlayerStatus().isOnline()) {
							if (this.waiting) {
								PopupUtil.closeDialog();
								this.panel = HallManager.getInstance()
										.openHallPanelWithLogo();
								this.panel.setListener(this);
								if (this.resultMenu != null) {
									this.resultMenu.release();
									this.resultMenu.removeAllChildren();
									this.resultMenu = null;
								}
								this.resultMenu = new ScrollContainer();
								this.resultMenu.setFlags((byte) 1);
								this.resultMenu.dragEnabled = true;
								this.resultMenu.setLinearLayout(new LinearLayout(1, 2));
								// 从房间说明中解析标题<MT>与正文<BD1>
								String[] infos = null;
								// Title and body come from the <MT> and <BD1> sections. For
								// "<MT>A</MT><BD1>B</BD1>" the title starts at 0+4=4 and ends at
								// 5, giving "A", and the body starts at 10+5=15 and ends at 16,
								// giving "B". If either part comes out empty, the title becomes
								// "游戏场" and the body the whole text.
								String infoTxt = this.selectedRoom.infoText;
								if ((infoTxt != null) && (infoTxt.length() != 0)) {
									infos = new String[2];
									int start = infoTxt.indexOf("<MT>") + 4;
									int end = infoTxt.indexOf("</MT>");
									if ((start < 0) || (end < 0)
											|| (start > end)) {
										infos[0] = "";
									} else {
										infos[0] = infoTxt
												.substring(start, end);
									}
									start = infoTxt.indexOf("<BD1>") + 5;
									end = infoTxt.indexOf("</BD1>");
									if ((start < 0) || (end < 0)
											|| (start > end)) {
										infos[0] = "";
									} else {
										infos[1] = infoTxt
												.substring(start, end);
									}
									if ((infos[0] == null)
											|| (infos[0].length() == 0)
											|| (infos[1] == null)
											|| (infos[1].length() == 0)) {
										infos[0] = "游戏场";
										infos[1] = infoTxt;
									}
								}
								// A null or empty infoText leaves both title and body null.
								if ((infos == null) || (infos.length < 2)) {
									infos = new String[2];
								}
								final TextPanel p = new TextPanel(infos[0],
										infos[1], this.itemWidth);
								this.battleInfo = new TextPanel("比赛战况",
										"暂无", this.itemWidth);
								this.recordInfo = new TextPanel("我的战绩",
										"暂无", this.itemWidth);
								this.resultMenu.addChild(p);
								this.resultMenu.addChild(this.battleInfo);
								this.resultMenu.addChild(this.recordInfo);

								this.panel.addChild(this.resultMenu);
								PacketDispatcher.getInstance().addListener(this);
								this.panel.setCommands(this.menuCmd, this.resumeCmd);
								GameScreen.getInstance().setView1(this.panel);
								GameScreen.getInstance().repaint();
								GameScreen.getInstance()
										.serviceRepaints();
								// Requests 2,920; onPacket routes codes 2,921 and 2,922 into
								// battleInfo and recordInfo, which is why those panels are created
								// first.
								MessageSender.getInstance()
										.send(
												new Packet(
														(short) 2,
														(short) 920));
							} else {
								leaveRoom(callback);
							}
						} else {
							// When offline, a waiting room opens its info screen and sends 40,1
							// with the room count as a little-endian int; otherwise the player
							// sits down.
							if (this.waiting) {
								PopupUtil.closeDialog();
								showRoomInfo();
								MessageSender sender = MessageSender.getInstance();
								PacketWriter writer = new PacketWriter();
								writer.setBigEndian(false);
								writer.writeInt(recordData.count);
								sender.send(new Packet((short) 40, (short) 1, writer));
							} else {
								enterWaiting();
							}
						}
					}
				}
			}
				return true;
			case 1:// 通知
			{
				final PacketReader in = packet.getStream();
				PopupUtil.closeDialog();
				// A skipped notice leaves its error code and message unread in the stream.
				if (this.skipNextPrompt) {
					this.skipNextPrompt = false;
				} else {
					final int errorCode = in.readInt();
					final String errorMsg = in.readUTF();
					PopupUtil.showMessage("提示：", errorMsg + "(" + errorCode
							+ ")");
				}
			}
				return true;
			default:
				break;
			}
			break;
		default:
			return false;
		}
		switch (packet.getSecond()) {
		case 0x0064:
		{
			// Second code 0x64 stores the action as the session and copies its value into the
			// player's flags when a status exists.
			PacketReader reader2 = packet.getStream();
			if (reader2 != null) {
				final ActionInfo action = new ActionInfo(reader2);
				final GameConfig config = GameConfig.getInstance();
				config.setSession(action);
				PlayerStatus playerStatus = GameConfig.getInstance()
						.getPlayerStatus();
				if (playerStatus != null) {
					playerStatus.flags = action.actionValue;
				}
			}
			return true;
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * 重新注册监听并显示大厅
	 * 
	 * @param command
	 * @return
	 */
	public final boolean onReturn(final byte command) {
		// Registers the listener again, asks for the state only when onlineCount is 0 or more,
		// then redraws the hall. It always returns false.
		PacketDispatcher.getInstance().addListener(this);
		PlayerStatus playerStatus = GameConfig.getInstance().getPlayerStatus();
		if (playerStatus != null) {
			if (playerStatus.onlineCount >= 0) {
				MessageSender.getInstance().sendStateQuery(
						playerStatus.onlineCount);
			}
		}
		show();
		return false;
	}

	/**
	 * 显示我的战绩
	 * 
	 * @param packet
	 * @return
	 */
	private boolean showRecordInfo(final Packet packet) {
		final PacketReader in = packet.getStream();
		if (in == null) {
			return true;
		}
		// The leading byte is skipped. A count of zero or less shows "暂无" and reads no records.
		in.readByte();
		final short n = in.readShort();
		if (n <= 0) {
			if (this.recordInfo != null) {
				this.recordInfo.setText("暂无");
			}
			return true;
		}
		QuestProgress[] data = new QuestProgress[n < 0 ? 0 : n];
		for (int i = 0; i < data.length; i++) {
			data[i] = QuestProgress.read(in);
		}
		// Only the first record is shown: score, currentValue as the game count, and percent.
		if ((data.length > 0) && (this.recordInfo != null)) {
			final StringBuffer text = new StringBuffer();
			text.append("积分：").append(data[0].score).append("分\n");
			text.append("局数：").append(data[0].currentValue).append("局\n");
			text.append("胜率：").append(data[0].getPercent()).append("%\n");
			this.recordInfo.setText(text.toString());
		}
		return true;
	}

	/**
	 * 显示比赛战况
	 * 
	 * @param packet
	 * @return
	 */
	private boolean showBattleInfo(final Packet packet) {
		final PacketReader in = packet.getStream();
		if (in == null) {
			return true;
		}
		// The record count comes straight from the stream as a short.
		QuestProgress[] data = new QuestProgress[in.readShort()];
		for (int i = 0; i < data.length; i++) {
			data[i] = QuestProgress.read(in);
		}
		// The two url ids follow the records in the stream, so all records must be read
		// first.
		this.rankingUrlId = in.readShort();
		this.detailUrlId = in.readShort();
		final QuestProgress[] records = data;
		if ((records != null) && (records.length >= 0)) {
			// 按名次索引记录
			final Hashtable h2 = new Hashtable();
			for (int i = 0; i < records.length; i++) {
				// Records are keyed by rank text, so a later record with the same rank replaces
				// the earlier one.
				h2.put("" + records[i].rank, records[i]);
			}
			final StringBuffer entry = new StringBuffer();
			int infoCount = 0;// 数量统计
			// Ranks 1 to the map size are looked up in order, and missing ranks are skipped. Ranks
			// 1, 2 and 4 give size 3, so lookups 1–3 print only ranks 1 and 2.
			for (int i = 0; i < h2.size(); i++) {
				Object value = h2.get("" + (i + 1));
				if (value instanceof QuestProgress) {
					QuestProgress vo2 = (QuestProgress) value;

					// Unlike the record panel, this panel uses maxValue as the game count.
					entry.append(i + 1).append(") 积分:").append(vo2.score)
							.append(" 局数:").append(vo2.maxValue).append(" 胜率:")
							.append(vo2.getPercent()).append("%\n");
					infoCount++;
				}
			}
			if (this.battleInfo != null) {
				if (infoCount == 0) {
					this.battleInfo.setText("暂无");
				} else {
					this.battleInfo.setText(entry.toString());
				}
				Widget.layoutChain(this.battleInfo);
			}
		}

		return true;
	}

	/**
	 * 处理游戏数据
	 * 
	 * @param packet
	 */
	private void onGameData(final Packet packet) {
		// Both flags are set before parsing, so they change even when the result is 0.
		exitRequested = true;
		final PacketReader in = packet.getStream();
		final byte result = in.readByte();
		GameConnection.connectRequested = false;
		// Result 0 hands control to the pending callback and refreshes the hall, or redraws the
		// hall when no callback is set; nothing more is read.
		if (result == 0) {
			if (this.callback != null) {
				try {
					this.callback.onReturn((byte) 1);
				} catch (Exception e) {
					Logger.logDiagnose("cutLinkShare=" + e);
				}
				this.callback = null;
				PopupUtil.closeDialog();
				PopupUtil.refreshHall();
				Logger.logDiagnose("cutLinkShare");
			} else {
				show();
			}
			return;
		}
		this.skipNextPrompt = true;
		PopupUtil.showNotice("正在获取游戏数据...");
		final PlayerStatus player = new PlayerStatus(in);
		GameConfig.getInstance().setPlayerStatus(player);
		// The room list is parsed only when its count is positive.
		short n = in.readShort();

		ItemInfo[] data = null;

		if (n > 0) {
			data = new ItemInfo[n];
			for (int i = 0; i < data.length; data[i++] = new ItemInfo(in))
				;
		}
		// The focused list item chooses the room when a list exists. Without a list, the first
		// room whose count equals the player level is chosen.
		if (this.roomList != null) {
			SpeechBubble item2 = (SpeechBubble) this.roomList
					.getFocusedChild();
			if (item2 != null) {
				ItemInfo vo2 = (ItemInfo) item2.payload;
				GameConfig.getInstance().setItemInfo(vo2);
			}
		} else if (data != null) {
			for (int i = 0; i < data.length; i++) {
				ItemInfo vo2 = data[i];
				if (vo2 == null) {
					continue;
				}
				if (vo2.count == player.level) {
					GameConfig.getInstance().setItemInfo(vo2);
					break;
				}
			}
		}

		// A trailing short is read and discarded.
		in.readShort();

		// Without a caller-supplied callback, a DeleteItemListener for this player is used.
		if (this.callback == null) {
			this.callback = new DeleteItemListener(this, player);
		}

		try {
			this.callback.onReturn((byte) 1);
		} catch (Exception e) {
			Logger.logDiagnose("HDownLoadPak-cutLinkShare" + e);
		}
		this.callback = null;
	}

	/**
	 * 设置回调
	 * 
	 * @param callback2
	 */
	public final void setCallback(final ByteTest callback2) {
		this.callback = callback2;
	}

	/**
	 * 离开大厅
	 * 
	 * @param callback
	 *            回调
	 */
	private void leaveRoom(final ByteTest callback) {
		// The hall is reset before GameManager.tick runs. The callback runs only when tick returns
		// true and a callback was given.
		reset();
		final boolean flag = GameManager.getInstance().tick(null);
		if (!flag || (callback == null)) {
			return;
		}
		callback.onReturn((byte) 1);
	}

	private void enterWaiting() {
		// state 2 is what lets the later user-status packet be accepted in onPacket.
		MessageSender.getInstance().sendSitDown();
		this.state = 2;
	}

	/**
	 * 处理速配结果
	 * 
	 * @param packet
	 */
	private void onQuickJoin(final Packet packet) {
		final PacketReader in = packet.getStream();
		if (in == null) {
			return;
		}
		// A zero status byte, or fewer than 10 bytes left, ends the reply with only the dialog
		// closed.
		if (in.readByte() == 0) {
			PopupUtil.closeDialog();
			return;
		}
		if (in.available() < 10) {
			PopupUtil.closeDialog();
			return;
		}
		final PlayerStatus player = new PlayerStatus(in);
		GameConfig.getInstance().setPlayerStatus(player);
		short n = in.readShort();
		if (n > 0) {
			ItemInfo[] data = new ItemInfo[n];
			for (int i = 0; i < n; i++) {
				data[i] = new ItemInfo(in);
			}
		}
		// The focused list item becomes the current room, whatever room list the reply carried.
		SpeechBubble item = (SpeechBubble) this.roomList.getFocusedChild();
		if (item != null) {
			GameConfig.getInstance().setItemInfo((ItemInfo) item.payload);
		}
		this.state = 4;
	}

	public final void sendQuit() {
		// Re-registering the listener lets this screen receive the reply to the 14,14 packet,
		// whose one zero byte is written little-endian.
		exitRequested = true;
		PacketDispatcher.getInstance().addListener(this);
		MessageSender sender = MessageSender.getInstance();
		PacketWriter packet = new PacketWriter();
		packet.setBigEndian(false);
		packet.writeByte(0);
		sender.send(new Packet((short) 14, (short) 14, packet));
	}

	/**
	 * 从可速配房间中加入第一个符合条件的房间
	 */
	private void quickJoinNext() {
		// Cleared first so later room-list replies fill the visible list again.
		quickGame = false;
		if ((quickRooms != null) && (quickRooms.size() > 0)) {
			final RecordData recordData = GameConfig.getInstance().getData();
			ItemInfo vo2 = null;
			for (int i = 0; i < quickRooms.size(); i++) {
				vo2 = (ItemInfo) quickRooms.elementAt(i);
				// The first room with bit 0 of flags set that also meets the stored conditions is
				// entered. On success quickRooms is kept, so the next quick game searches the same
				// rooms without new requests.
				if ((vo2.flags & 1) != 0) {
					if (vo2.matchesCondition(recordData)) {
						enterRoom(vo2);
						return;
					}
				}
			}
		}
		// With no match the cache is dropped, so the next quick game requests every zone again.
		quickRooms = null;
		PopupUtil.closeDialog();
		PopupUtil.showMessage("对不起，暂时没有可以速配的房间，请稍候再试！");
	}

	// 创建房间列表项
	private SpeechBubble createRoomItem(final ItemInfo room) {
		SpeechBubble item = new SpeechBubble(this.itemWidth, this.itemHeight);
		item.payload = room;
		item.foregroundColor = 0x2C6E;
		item.getRenderer().setColor(item.foregroundColor);
		if (this.itemIcon == null) {
			this.itemIcon = ImageLoader.loadImage("hall_x");
		}
		item.setIcon(this.itemIcon);

		item.drawsBackground = true;
		// The icon is hidden for subtype 1 and for category 109.
		item.showIcon = ((room == null ? false
				: (room.subtype != 1)) && (room.category != 109));
		item.setCustomSize(item.prefWidth, item.prefHeight);
		item.setText(room.description);
		item.showMessage(room.name);
		item.setCommand(this.listCmd);
		item.setListener(instance);
		return item;
	}

	private void applyRoomImages(final SpeechBubble item) {
		if (item == null) {
			return;
		}
		item.setIcons(this.offImage, this.onImage);

		item.setCommand(this.listCmd);
	}

	public final void visit(final TextWidget command, final Widget widget) {
		// Quick game is matched by name rather than by identity, so the header's own command
		// triggers it too.
		if ("快速游戏".equals(command.name)) {
			quickGame();
			return;
		}
		if (command == this.listCmd) {
			if (widget instanceof SpeechBubble) {
				waiting = false;
				final SpeechBubble bubble = (SpeechBubble) widget;
				final ItemInfo data = (ItemInfo) bubble.payload;
				if (data != null) {
					// A count-0 item is a zone: selecting a different zone collapses the previous
					// one and scrolls the list back.
					if (data.count == 0) {
						if ((selectedItem != null)
								&& (selectedItem != bubble)) {
							selectedItem.setExpanded(false);
							roomList.offsetY = 0;
							selectedItem = null;
						}
						selectedItem = bubble;
						if (roomList != null) {
							roomList.offsetX = (roomList.posX);
							roomList.offsetY = (roomList.posY);
						}
					}
					selectedRoom = data;
					// A collapsed item is entered; clicking an already expanded item collapses the
					// focused item and drops its sub-rooms.
					if (!bubble.getExpanded()) {
						enterRoom(selectedRoom);
						return;
					}
					// 已展开时再次点击则收起
					SpeechBubble item2 = (SpeechBubble) roomList
							.getFocusedChild();
					if (item2 != null) {
						item2.setExpanded(false);
						item2.clearGroup();
						roomList.repaint();
					}
				}
			}
		} else if (command == this.exitCmd) {
			showExitDialog();
		} else if (command == this.mainMenuCmd) {
			final TextWidget confirmCmd = new TextWidget("确定");
			final TextWidget cancelCmd = new TextWidget("取消");
			PopupUtil.showListDialog(this.mainMenuItems, confirmCmd, cancelCmd,
					new MainMenuListener(this, confirmCmd, cancelCmd));
		} else if (command.equals(this.continueCmd)) {
			// Continue either sits down in a waiting room or sends a join request for the selected
			// room.
			if (waiting) {
				PopupUtil.showNotice("请稍候(" + this.state + ")..");
				enterWaiting();
			} else {
				joinRoom(selectedRoom);
			}
		} else if (command.equals(this.backCmd)) {
			show();
		} else if (command.equals(this.menuCmd)) {
			final TextWidget confirmCmd = new TextWidget("确定");
			final TextWidget cancelCmd = new TextWidget("取消");
			PopupUtil.showListDialog(this.tabTitles, confirmCmd, cancelCmd,
					new SubMenuListener(this, confirmCmd, cancelCmd));
		} else if (command.equals(this.resumeCmd)) {
			// Resume leaves with no callback, so nothing is called back after tick.
			leaveRoom(null);
		}

	}

	/**
	 * 进入游戏房间
	 */
	private void enterRoom(final ItemInfo data) {
		this.skipNextPrompt = false;
		GameConfig.getInstance().setItemInfo(data);
		this.selectedRoom = data;
		this.focusedItem = this.roomList.getFocusedChild();
		// Category 109 goes to sign-up. A subtype other than 1 is a zone whose room list is
		// requested. Subtype 1 is a room: mode 1 shows its info, mode 2 marks waiting and joins,
		// and any other mode joins.
		switch (data.category) {
		case 109:
			reset();
			SignUpScreen.getInstance().enter(this);
			break;
		default:
			if (data.subtype != 1) {
				// 先请求该分区下的房间列表
				PopupUtil.showNoticeWithCallback("请稍候...", null);
				MessageSender.getInstance().sendRoomListRequest(data.count,
						(short) data.itemId, (byte) 0);
				return;
			}
			switch (data.mode) {
			case 1:
				showRoomInfo();
				return;
			case 2:
				waiting = true;
				break;
			default:
				break;
			}
			joinRoom(data);
			return;
		}
	}

	/**
	 * 显示房间说明
	 */
	private void showRoomInfo() {
		this.panel = HallManager.getInstance().openHallPanelWithLogo();
		this.panel.setListener(this);
		if (this.resultMenu != null) {
			this.resultMenu.release();
			this.resultMenu.removeAllChildren();
			this.resultMenu = null;
		}
		this.resultMenu = new ScrollContainer();
		this.resultMenu.dragEnabled = true;
		this.resultMenu.setFlags((byte) 1);
		this.resultMenu.setLinearLayout(new LinearLayout(1, 2));
		final TextPanel p = new TextPanel("房间说明", this.selectedRoom.infoText,
				this.itemWidth);
		this.resultMenu.addChild(p);
		// Mode 2 rooms add a task panel and register a TaskPacketHandler for code 40,3.
		if (this.selectedRoom.mode == 2) {
			this.taskInfo = new TextPanel("任务", null, this.itemWidth);
			this.resultMenu.addChild(this.taskInfo);
			TaskPacketHandler handler = new TaskPacketHandler(this,
					new short[][] { { 40, 3 } });
			handler.register();
		}
		this.panel.addChild(this.resultMenu);
		PacketDispatcher.getInstance().addListener(this);
		// Back redraws the hall, and continue proceeds as visit describes.
		this.panel.setCommands(this.backCmd, this.continueCmd);
		GameScreen.getInstance().setView1(this.panel);
		GameScreen.getInstance().repaint();
		GameScreen.getInstance().serviceRepaints();
	}

	/**
	 * 对齐
	 * 
	 * @param node
	 *            父房间信息
	 * @param item2
	 *            父列表项
	 * @param item
	 *            子列表项
	 */
	private void alignItem(final ItemInfo node, final SpeechBubble item2,
			final SpeechBubble item) {
		// Top-level items span the panel's inner width. Sub-rooms are narrower than their parent:
		// 16 less when the zone price is 0, else 8 less, so a 200-wide parent gives 184 or 192.
		if ((node == null) || (item2 == null)) {
			item.prefWidth = (this.panel.innerWidth);

			item.setCustomSize(item.prefWidth, item.prefHeight);
			return;
		}
		if (node.price == 0) {
			item.prefWidth = (item2.prefWidth - 16);
			item.setCustomSize(item2.prefWidth - 16, item.prefHeight);
		} else {
			item.setCustomSize(item2.prefWidth - 8, item.prefHeight);
			item.prefWidth = (item2.prefWidth - 8);
		}
	}

	/**
	 * 请求加入房间
	 * 
	 * @param info
	 *            房间信息
	 */
	private void joinRoom(final ItemInfo info) {
		if (info == null) {
			return;
		}
		this.focusedItem = this.roomList.getFocusedChild();
		GameConfig.getInstance().setItemInfo(info);
		PopupUtil.showNotice("正在进入游戏..");
		this.state = 5;
		MessageSender sender = MessageSender.getInstance();
		// The room's count field is sent as its id: packet 16,4 carries that int and a zero byte,
		// little-endian.
		int roomId = info.count;

		PacketWriter packet = new PacketWriter();
		packet.setBigEndian(false);
		packet.writeInt(roomId);
		packet.writeByte(0);
		sender.send(new Packet((short) 16, (short) 4, packet));
	}

	/**
	 * 重置大厅所有数据
	 */
	public final void reset() {
		// Unregisters from the dispatcher and releases commands. roomList, rooms, the images and
		// listCmd are kept, so show can reuse the built list.
		PacketDispatcher.getInstance().removeListener(this);
		this.state = 5;
		if (this.resultMenu != null) {
			this.resultMenu.release();
			this.resultMenu.removeAllChildren();
			this.resultMenu = null;
		}
		if (this.continueCmd != null) {
			this.continueCmd.release();
			this.continueCmd = null;
		}
		if (this.backCmd != null) {
			this.backCmd.release();
			this.backCmd = null;
		}
		if (this.taskInfo != null) {
			this.taskInfo.release();
			this.taskInfo = null;
		}
		if (this.exitCmd != null) {
			this.exitCmd.release();
			this.exitCmd = null;
		}
		if (this.mainMenuCmd != null) {
			this.mainMenuCmd.release();
			this.mainMenuCmd = null;
		}
		if (this.selectedItem != null) {
			this.selectedItem = null;
		}
		this.selectedRoom = null;
	}

	private void showExitDialog() {
		final TextWidget confirmCmd = new TextWidget("确定");
		PopupUtil.showConfirm("提示", "确定要退出吗？", confirmCmd, new TextWidget(
				"取消"), new CloseActionListener(this, confirmCmd));
	}

	/**
	 * 快速配桌
	 */
	private void quickGame() {
		// rooms stays null until the top-level list has arrived, so the quick game cannot start
		// before then.
		if (this.rooms != null) {
			Logger.logDiagnose("set isQuickGame=" + this.quickGame);
			this.quickGame = true;
			if (this.quickRooms == null) {
				// 请求各分区的房间列表，全部返回后再挑选房间
				this.quickRooms = new Vector();
				// Starts at the number of entries and drops by one for each null or subtype-1
				// entry, which need no request. Five entries with two such give three pending
				// replies.
				this.pendingQuickJoins = this.rooms.length;
				for (int i = 0; i < this.rooms.length; i++) {
					final ItemInfo room = this.rooms[i];
					if ((room == null) || (room.subtype == 1)) {
						if (room != null) {
							this.quickRooms.addElement(room);
						}
						this.pendingQuickJoins--;
					} else {
						MessageSender.getInstance().sendRoomListRequest(room.count,
								(short) room.itemId, (byte) 0);
					}
				}
				PopupUtil.showNotice("正在快速游戏...");
				// With no zone requested no reply comes, so the room choice runs at once.
				if (this.pendingQuickJoins <= 0) {
					quickJoinNext();
				}
			} else {
				quickJoinNext();
			}
		} else {
			this.quickRooms = null;
			PopupUtil.showMessage("对不起，暂时还没有可以进入的房间，请稍后再试！");
		}
	}

	/**
	 * 开始快速游戏
	 */
	static void startQuickGame(HallScreen screen) {
		screen.quickGame();
	}

	static HallScreen currentInstance() {
		return instance;
	}

	/**
	 * 确认离开大厅
	 */
	static void confirmQuit(HallScreen screen) {
		// ConfirmClickListener receives the OK of this quit confirm.
		final ConfirmClickListener listener = new ConfirmClickListener(screen);
		PopupUtil.showConfirm("提示", "确认退出？", new TextWidget("确定"), new TextWidget(
				"取消"), listener);
	}

	static void showExitDialog(HallScreen screen) {
		screen.showExitDialog();
	}

	/**
	 * 获得标题数组
	 */
	static String[] getTabTitles(HallScreen screen) {
		return screen.tabTitles;
	}

	/**
	 * 比赛详情页的地址编号
	 */
	static short getDetailUrlId(HallScreen screen) {
		return screen.detailUrlId;
	}

	static void openMatchDetail(HallScreen screen, final short urlId) {
		// A url id of zero or less means the page is not open yet.
		if (urlId <= 0) {
			PopupUtil.showMessage("暂未开放！");
			return;
		}
		GameConfig.getInstance();
		// The detail page opens the redirect url as built.
		String url = GameConfig.buildRedirectUrl(urlId);
		PopupUtil.confirmOpenBrowser(url);
	}

	/**
	 * 比赛排名页的地址编号
	 */
	static short getRankingUrlId(HallScreen screen) {
		return screen.rankingUrlId;
	}

	static void openMatchRanking(HallScreen screen, final short urlId) {
		if (urlId <= 0) {
			PopupUtil.showMessage("暂未开放！");
			return;
		}
		GameConfig.getInstance();
		String url = GameConfig.buildRedirectUrl(urlId);
		// Unlike the detail page, the ranking url is signed before the browser prompt.
		String signedUrl = PopupUtil.buildSignedUrl(url);
		PopupUtil.confirmOpenBrowser(signedUrl);
	}

	/**
	 * 清除单例
	 */
	static void clearInstance(HallScreen screen) {
		// The screen argument is ignored; only the shared instance is cleared.
		instance = null;
	}

	/**
	 * 获取任务面板
	 */
	static TextPanel getTaskInfo(HallScreen screen) {
		return screen.taskInfo;
	}
}
