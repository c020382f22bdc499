/*
 * Drives the tournament waiting, ranking and award screens on layer 2 of the card table, acting as
 * both packet listener and button handler. showMain shows a centred info panel with score, rank
 * and unfinished tables. The rank button calls requestRanking, which shows a scrolling panel and
 * sends a 101/1102 packet; onPacket gathers the 101/1103 replies and turns them into rows.
 * showReward shows an award panel and schedules an automatic leave. showMain, requestRanking and
 * showReward each recreate the buttons, remove currentScreen and show their own panel, while reset
 * releases panels, buttons, entries and the timer.
 */
package com.app.ui.rank;

import com.app.ui.table.CardTable;
import com.app.draw.GameScreen;
import com.app.draw.ScrollContainer;
import com.app.draw.TextStyle;
import com.app.draw.layout.LinearLayout;
import com.app.draw.visitor.LayoutVisitor;
import com.game.engine.app.messaging.MessageListener;
import com.game.engine.app.messaging.MessageSender;
import com.game.engine.app.messaging.PacketDispatcher;
import com.b.a.game.ui.ByteTest;
import com.b.a.game.ui.PopupUtil;
import com.b.a.game.ui.TextPanel;
import com.b.a.coupon.HallScreen;
import com.b.a.coupon.SignUpScreen;
import com.b.a.io.PacketReader;
import com.b.a.j.scheduler.Task;
import com.b.a.j.scheduler.TaskQueue;
import com.b.a.j.scheduler.TaskScheduler;
import com.b.a.j.widget.TextLabel;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.b.a.packet.Packet;
import com.b.a.quest.protocol.QuestExtra;
import com.b.a.quest.protocol.QuestNotice;
import com.game.sdk.update.GameConfig;
import com.game.sdk.update.RecordData;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

public final class TournamentScreen implements MessageListener, LayoutVisitor {
	/**
	 * Created lazily by getInstance and never cleared, so reset() empties its state but later
	 * calls still get the same object.
	 */
	private static TournamentScreen instance = null;
	private ScrollContainer mainPanel = null;
	private ScrollContainer rankPanel = null;
	private ScrollContainer rewardPanel = null;
	private CommandButton rankButton = null;
	private CommandButton menuButton = null;
	private CommandButton backButton = null;
	private CommandButton signUpButton = null;
	private CommandButton exitButton = null;
	/**
	 * Ranking entries gathered from 101/1103 replies, possibly over several packets; set to null
	 * before each request so that a new list starts.
	 */
	private TaskQueue rankEntries = null;
	private TextPanel infoView = null;
	private int remainingMatches = 0;
	private TextLabel rewardLabel;
	/**
	 * The panel now shown on the card table; every screen switch removes it before showing the
	 * next one.
	 */
	private Widget currentScreen = null;
	/**
	 * When set, the back button hands control back to this handler instead of returning to the
	 * main panel.
	 */
	private ByteTest pendingHandler;
	/**
	 * Static, appended as an extra line in the info text, and not cleared by reset().
	 */
	public static String statusText = null;
	/**
	 * The pending automatic leave scheduled by showReward; it is finished on reset or when a new
	 * award replaces it.
	 */
	private Task leaveTimer = null;
	public static TournamentScreen getInstance() {
		if( instance == null )
			instance = new TournamentScreen();
		return instance;
	}
	public TournamentScreen() {
		createButtons();
	}
	/**
	 * Each call makes fresh button objects, and visit() matches buttons by identity, so they must
	 * be recreated before they are handed to setLayerCommands.
	 */
	private void createButtons(){
		rankButton = new CommandButton("排名");
		menuButton = new CommandButton("菜单");
		backButton = new CommandButton("返回");
		signUpButton = new CommandButton("报名");
		exitButton = new CommandButton("退出");
	}
	/**
	 * Builds the info panel only once until reset, then makes it current, gives layer 2 the menu
	 * and rank buttons, and refreshes the text and the screen.
	 */
	public final void showMain(){
		createButtons();
		CardTable.getInstance().removePanel( currentScreen );
		PopupUtil.setPanelVisible( true );
		// Registers for packets; the listener is removed again in close().
		PacketDispatcher.getInstance().addListener( this );
		if( mainPanel == null ){
			mainPanel = new BackgroundPanel( this );
			infoView = new TextPanel( SignUpScreen.getInstance().getTitle(), null, CardTable.getInstance().screenWidth );
			mainPanel.addChild( infoView );
			mainPanel.prefWidth = infoView.prefWidth;
			mainPanel.prefHeight = infoView.prefHeight;
			mainPanel.layout();
			// Centred by halving the spare space: a screen width of 240 and a panel width of 200
			// give an offset of 20.
			mainPanel.offsetX = ( CardTable.getInstance().screenWidth - mainPanel.prefWidth ) >> 1;
			mainPanel.offsetY = ( CardTable.getInstance().screenHeight - mainPanel.prefHeight ) >> 1;
			mainPanel.posX = mainPanel.offsetX;
			mainPanel.posY = mainPanel.offsetY;
		}
		currentScreen = mainPanel;
		CardTable.getInstance().showLayer( 2 );
		CardTable.getInstance().setLayerCommands( 2, menuButton, rankButton );
		CardTable.getInstance().setListener( this );
		CardTable.getInstance().showPanel( mainPanel );
		updateInfo();
		GameScreen.getInstance().refresh();
		((Canvas)GameScreen.getInstance()).serviceRepaints();
	}
	/**
	 * Stores the count and rewrites the info text, which does nothing before showMain has built
	 * the panel.
	 */
	public final void setRemainingMatches(int remaining){
		remainingMatches = remaining;
		updateInfo();
	}
	@Override
	public final boolean onFailure( int lastCmd, String message ) {
		return false;
	}
	@Override
	public final boolean onPacket( Packet packet ) {
		// Only the 101/1103 reply is handled and answered with true; every other packet returns
		// false.
		switch( packet.getFirst() ){
		case 101:{
			switch( packet.getSecond() ){
			case 1103:{
				PacketReader reader = packet.getStream();
				if( reader != null ){
					// The first short is the total number of entries expected, and the second is
					// the number carried in this packet.
					final short rankTotal = reader.readShort();
					final short rankSize = reader.readShort();
					if( rankEntries == null ){
						rankEntries = new TaskQueue();
					}
					for( int i = 0; i < rankSize; i++ ){
						final QuestExtra rank = new QuestExtra( reader );
						rankEntries.addElement( rank );
					}
					// Rows are built only once the gathered count reaches the total, so a total of
					// 25 sent as 20 and then 5 entries waits for the second packet.
					if( rankEntries.size() >= rankTotal ){
						PopupUtil.closeDialog();
						// With no entries or no rank panel, falls back to the main panel.
						if( rankEntries != null && rankEntries.size() > 0 && rankPanel != null ){
							rankPanel.removeAllChildren();
							RankRow myRank = null;
							RankRow row = new RankRow( this, CardTable.getInstance().screenWidth );
							row.setTexts( new String[]{ "名次", "积分", "昵称" } );
							rankPanel.addChild( row );
							int size = rankEntries.size();
							// index the entries by their rank so the rows come out in order
							Hashtable map = new Hashtable();
							// Keys are the codes written as decimal strings; an entry with a
							// repeated code replaces the earlier one.
							for ( int i = 0; i < size; i++ ) {
								Object dp = rankEntries.elementAt( i );
								if( dp instanceof QuestExtra )
									map.put( new StringBuffer().append(((QuestExtra)dp).code).toString(), (QuestExtra)dp );
							}
							// Looks up codes 1 to size in order, so an entry whose code is outside
							// that range gets no row; for example, codes 1, 2 and 4 among three
							// entries show only ranks 1 and 2.
							for ( int i = 0; i < size; i++ ) {
								Object dp = map.get( new StringBuffer().append(( i + 1 )).toString() );
								if( dp instanceof QuestExtra ){
									QuestExtra entry = (QuestExtra)dp;
									row = new RankRow( this, CardTable.getInstance().screenWidth );
									// The cells are 第N名, then the value (or 已淘汰 when kind is 0),
									// then the nickname.
									row.setTexts( new String[]{ new StringBuffer("第").append(entry.code).append("名").toString() , ( entry.kind == 0 ? "已淘汰" : String.valueOf( entry.value ) ), entry.text } );
									RecordData userData = GameConfig.getInstance().getData();
									// The row whose nickname equals the stored user nickname is kept
									// as myRank.
									if( entry.text != null && entry.text.equals( userData.nickname ) )
										myRank = row;
									rankPanel.addChild( row );
									Widget.attachChain( myRank, mainPanel );
								}
							}
							// After layout the panel is centred, but a negative offset is clamped
							// to 0: a height of 400 on a 320 screen gives -40, which becomes 0.
							// The panel's size is then set to the full screen.
							rankPanel.layout();
							int rx = (CardTable.getInstance().screenWidth - rankPanel.prefWidth) >> 1;
							int ry = (CardTable.getInstance().screenHeight - rankPanel.prefHeight) >> 1;
							rx = rx < 0 ? 0 : rx;
							ry = ry < 0 ? 0 : ry;
							rankPanel.offsetX = rx;
							rankPanel.offsetY = ry;
							rankPanel.posX = rx;
							rankPanel.posY = ry;
							rankPanel.width = CardTable.getInstance().screenWidth;
							rankPanel.height = CardTable.getInstance().screenHeight;
							rankPanel.repaint();
						}else{
							showMain();
						}
					}
				}
				// Returns true even when the packet carries no stream.
				return true;
			}
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
		return false;
	}
	/**
	 * Lines are the score, the rank out of the player count, the unfinished table count, the
	 * optional statusText and a closing line. The panel is then resized to the text and recentred;
	 * this needs mainPanel whenever infoView is set, and both are made in showMain and cleared in
	 * reset.
	 */
	private void updateInfo(){
		if( infoView == null ){
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("当前积分：").append( new StringBuffer().append( CardTable.getInstance().matchScore ).append("分").toString() ).append("\n");
		sb.append("当前排名：").append( new StringBuffer().append( CardTable.getInstance().matchRank ).append("/").append( CardTable.getInstance().playerCount ).append("名").toString() ).append("\n");
		sb.append("剩余比赛：").append( new StringBuffer("还有").append( remainingMatches ).append("桌比赛未结束！").toString() ).append("\n");
		if( statusText != null ){
			sb.append( statusText ).append("\n");
		}
		sb.append("请耐心等待！");
		infoView.setText( sb.toString() );
		mainPanel.prefWidth = infoView.prefWidth;
		mainPanel.prefHeight = infoView.prefHeight;
		mainPanel.width = mainPanel.prefWidth;
		mainPanel.height = mainPanel.prefHeight;
		mainPanel.offsetX = ( CardTable.getInstance().screenWidth - mainPanel.prefWidth ) >> 1;
		mainPanel.offsetY = ( CardTable.getInstance().screenHeight - mainPanel.prefHeight ) >> 1;
		mainPanel.posX = mainPanel.offsetX;
		mainPanel.posY = mainPanel.offsetY;
		mainPanel.layout();
		mainPanel.repaint();
	}
	/**
	 * Records the handler to return to, then opens the ranking screen.
	 */
	public final void setPendingHandler( ByteTest cb ){
		PacketDispatcher.getInstance().addListener( this );
		pendingHandler = cb;
		requestRanking();
	}
	/**
	 * Shows the loading notice, whose callback runs the back step, then replaces any current panel
	 * with a new empty rank panel before the request is sent, so the replies fill this panel.
	 */
	private void requestRanking(){
		PopupUtil.showNoticeWithCallback( "正在获取排名..", new DismissListener( this ) );
		createButtons();
		rankEntries = null;
		CardTable.getInstance().removePanel( currentScreen );
		PopupUtil.setPanelVisible( true );
		rankPanel = new BackgroundPanel( this );
		rankPanel.dragEnabled = true;
		rankPanel.setFlags( (byte)1 );
		rankPanel.backgroundColor = 0xffeead;
		rankPanel.drawsBackground = true;
		rankPanel.setLinearLayout( new LinearLayout( 1, 2 ) );
		CardTable.getInstance().showLayer( 2 );
		// Layer 2 offers only the back button on this screen.
		CardTable.getInstance().setLayerCommands( 2, null, backButton );
		CardTable.getInstance().setLayerListener( 2, this );
		currentScreen = rankPanel;
		CardTable.getInstance().showPanel( rankPanel );
		// ask the server for the ranking list; the answer arrives in onPacket
		MessageSender sender = MessageSender.getInstance();
		sender.send( new Packet( (short)101, (short)1102 ) );
		GameScreen.getInstance().refresh();
		((Canvas)GameScreen.getInstance()).serviceRepaints();
	}
	@Override
	public final void visit( TextWidget widget, Widget parent ) {
		if( widget == null ){
			return;
		}
		if( widget == menuButton ){
			CommandButton confirm = new CommandButton( "确定" );
			CommandButton quit = new CommandButton( "取消" );
			// The 取消 button is handed to the listener as the press that ends its handling.
			WithdrawConfirmListener listener = new WithdrawConfirmListener( this, quit );
			PopupUtil.showListDialog( new String[]{ "退赛" }, confirm, quit, listener );
		}else if( widget == rankButton ){
			requestRanking();
		}else if( widget == backButton ){
			goBack();
		}else if( widget == signUpButton ){
			signUpAgain();
		}else if ( widget == exitButton ) {
			quitContest();
		}
	}
	/**
	 * Leaves to the hall and clears all state; reached from the withdraw warning dialog.
	 */
	private void quitContest(){
		CardTable.getInstance().leaveToHall();
		reset();
	}
	/**
	 * Clears the game, opens the sign-up screen over the hall and resets; run by the leave timer
	 * and by signUpAgain.
	 */
	private void leaveContest(){
		CardTable.getInstance().clearGame();
		SignUpScreen.getInstance().enter( HallScreen.getInstance() );
		reset();
	}
	public final void signUpAgain(){
		leaveContest();
		// signUp runs after the reset, on the sign-up screen that was just entered.
		SignUpScreen.getInstance().signUp();
	}
	/**
	 * With a pending handler, reports 1 to it and tears everything down; otherwise it discards the
	 * rank panel and shows the main panel again.
	 */
	private void goBack(){
		if( pendingHandler != null ){
			pendingHandler.onReturn( (byte)1 );
			pendingHandler = null;
			reset();
		}else{
			if( rankPanel != null ){
				rankPanel.release();
				rankPanel.removeAllChildren();
				rankPanel = null;
			}
			showMain();
		}
	}
	/**
	 * The panel is removed while currentScreen still refers to it, before reset() releases the
	 * panels. Layer 2 is cleared and the saved layer is shown again.
	 */
	public final void close(){
		PopupUtil.setPanelVisible( false );
		PopupUtil.closeDialog();
		PacketDispatcher.getInstance().removeListener( this );
		CardTable.getInstance().removePanel( currentScreen );
		// Hands layer 2 input back to the card table, replacing this screen.
		CardTable.getInstance().setLayerListener( 2, CardTable.getInstance() );
		CardTable.getInstance().clearLayer( 2 );
		CardTable.getInstance().showLayer( (int)CardTable.getInstance().savedLayer );
		reset();
	}
	/**
	 * Releases the main, rank and reward panels, the info view, the rank, menu and back buttons
	 * and the entry list. It also cancels the leave timer and zeroes the match count, while
	 * statusText and the instance remain.
	 */
	private void reset(){
		if( menuButton != null ){
			menuButton.release();
			menuButton = null;
		}
		if( leaveTimer != null ){
			leaveTimer.finish();
			leaveTimer = null;
		}
		if( pendingHandler != null ){
			pendingHandler = null;
		}
		if( mainPanel != null ){
			mainPanel.release();
			mainPanel.removeAllChildren();
			mainPanel = null;
		}
		if( rankPanel != null ){
			rankPanel.release();
			rankPanel.removeAllChildren();
			rankPanel = null;
		}
		if( rankButton != null ){
			rankButton.release();
			rankButton = null;
		}
		if( backButton != null ){
			backButton.release();
			backButton = null;
		}
		if( infoView != null ){
			infoView.release();
			infoView = null;
		}
		if( rankEntries != null ){
			rankEntries.removeAllElements();
			rankEntries = null;
		}
		if( rewardPanel != null ){
			rewardPanel.release();
			rewardPanel.removeAllChildren();
			rewardPanel = null;
		}
		remainingMatches = 0;
	}
	/**
	 * Builds the award panel only on the first call after reset, and only when getReward gives
	 * text; later calls reuse it but still restart the leave timer.
	 */
	public final void showReward( QuestNotice notice ){
		createButtons();
		CardTable.getInstance().removePanel( currentScreen );
		PopupUtil.setPanelVisible( true );
		if( rewardPanel == null ){
			String reward = notice == null ? null : getReward( notice.title, notice.text );
			if( reward != null ){
				rewardPanel = new BackgroundPanel( this );
				rewardPanel.backgroundColor = 0xffeead;
				rewardPanel.drawsBackground = true;
				int contentW = CardTable.getInstance().screenWidth;
				int contentH = CardTable.getInstance().screenHeight;
				rewardPanel.prefWidth = contentW;
				rewardPanel.prefHeight = contentH;
				// The text width leaves one small-font height on each side, so 240 minus 2 times
				// 12 gives 216.
				contentW = contentW - ( TextStyle.smallFont.getHeight() << 1 );
				StringBuffer sb = null;
				TextLabel titleLabel = new TextLabel();
				titleLabel.getRenderer().setFont( TextStyle.largeFont );
				titleLabel.foregroundColor = 0xc80000;
				titleLabel.setText( "奖  状" );
				titleLabel.setCustomSize( titleLabel.prefWidth, titleLabel.prefHeight );
				rewardPanel.addChild( titleLabel );
				rewardLabel = new TextLabel( contentW );
				rewardLabel.setText( reward );
				rewardLabel.foregroundColor = 0x770002;
				rewardLabel.setCustomSize( rewardLabel.prefWidth, rewardLabel.prefHeight );
				rewardPanel.addChild( rewardLabel );
				LinearLayout layout = null;
				layout = new LinearLayout( 1, 4 );
				layout.disableAutoSize( false );
				rewardPanel.setLinearLayout( layout );
				rewardPanel.layout();
				// After layout, title and text are placed by hand: the title is centred 4 pixels
				// from the top, and the text is centred below it at title top plus font height
				// plus 4, so 4 + 16 + 4 gives 24.
				titleLabel.offsetX = ( rewardPanel.prefWidth - titleLabel.prefWidth ) >> 1;
				titleLabel.offsetY = 0 + 4;
				titleLabel.posX = titleLabel.offsetX;
				titleLabel.posY = titleLabel.offsetY;
				contentH = titleLabel.offsetY + titleLabel.getRenderer().getFontHeight() + 4;
				contentW = 0;
				contentW = ( rewardPanel.prefWidth - rewardLabel.prefWidth ) >> 1;
				rewardLabel.offsetX = contentW;
				rewardLabel.offsetY = contentH;
				rewardLabel.posX = rewardLabel.offsetX;
				rewardLabel.posY = rewardLabel.offsetY;
				// The panel is centred on the card table's full size, not on the screen size used
				// for its own dimensions.
				rewardPanel.offsetX = ( CardTable.getInstance().fullWidth - rewardPanel.prefWidth ) >> 1;
				rewardPanel.offsetY = ( CardTable.getInstance().fullHeight - rewardPanel.prefHeight ) >> 1;
				rewardPanel.posX = rewardPanel.offsetX;
				rewardPanel.posY = rewardPanel.offsetY;
			}
		}
		currentScreen = rewardPanel;
		CardTable.getInstance().showPanel( rewardPanel );
		CardTable.getInstance().showLayer( 2 );
		CardTable.getInstance().setLayerCommands( 2, signUpButton, exitButton );
		CardTable.getInstance().setListener( this );
		// leave the contest automatically after 15 seconds, counted from the latest award
		if( leaveTimer != null ){
			// Ending the earlier task keeps only one automatic leave pending.
			leaveTimer.finish();
		}
		leaveTimer = new RefreshTimerTask( this );
		leaveTimer.setDelay( 15000 );
		TaskScheduler.getInstance().schedule( leaveTimer );
		GameScreen.getInstance().refresh();
		((Canvas)GameScreen.getInstance()).serviceRepaints();
	}
	/**
	 * Null title gives null. Otherwise the text is "nickname：", then the indented title, then the
	 * award heading and the indented reward. The first part is skipped when there is no user data.
	 */
	private String getReward( String title, String reward ){
		if( title == null ){
			return null;
		}
		String result = "";
		RecordData userData = GameConfig.getInstance().getData();
		if( userData != null ){
			// With nickname N, title T and reward R the result is N：, a newline, four spaces and
			// T, then a newline, 奖励：, a newline, four spaces and R.
			result = new StringBuffer().append( result ).append( userData.nickname ).append("：").toString();
		}
		if( title != null ){
			result = new StringBuffer().append( result ).append("\n    ").append( title ).toString();
		}
		if( reward != null ){
			result = new StringBuffer().append( result ).append("\n奖励：\n    ").append( reward ).toString();
		}
		return result;
	}
	/**
	 * These static helpers let the listener and timer classes in the package trigger the private
	 * actions.
	 */
	static void goBackOf( TournamentScreen screen ){
		screen.goBack();
	}
	static void quitOf( TournamentScreen screen ){
		screen.quitContest();
	}
	static void leaveOf( TournamentScreen screen ){
		screen.leaveContest();
	}
}
