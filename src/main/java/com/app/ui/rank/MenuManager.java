/*
 * Holds the card table's shared static UI state: menu string sets, sound paths, soft-key commands
 * and three rows of on-table buttons (play, bid and choice). createGameButtons builds or resets
 * the buttons, wires them to their click listeners and positions them on the CardTable. The show
 * methods reveal a row and start a turn countdown whose listener handles the timeout. The release
 * methods null everything, so the create and init methods must run again before those fields are
 * used. The mode and DeviceInfo.screenCode decide what is shown and how much layout space is
 * reserved.
 */
package com.app.ui.rank;

import com.app.ui.net.PacketSender;
import com.app.ui.table.CardTable;
import com.game.platform.DeviceInfo;
import com.app.draw.Painter;
import com.app.draw.TextStyle;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

public final class MenuManager {
   /**
    * The four menu arrays share their entries except for the one before the settings item, which
    * the basic set omits; they stay null until initStrings.
    */
   public static String[] menuItemsWithChangeTable = null;
   public static String[] menuItemsBasic = null;
   public static String[] menuItemsWithCancelTrustee = null;
   public static String[] menuItemsWithTrustee = null;
   /**
    * Parallel arrays indexed together by getRankName; both are built lazily there and cleared by
    * releaseStrings.
    */
   private static String[] rankNames = null;
   private static int[] rankThresholds = null;
   public static String sendSoundPath = null;
   public static String doubleSoundPath = null;
   public static String lineSoundPath = null;
   public static String missileSoundPath = null;
   public static String redoubleSoundPath = null;
   public static String bombSoundPath = null;
   public static String outCardSoundPath = null;
   public static String cancelTrusteeHint = null;
   /**
    * Read by isBeansShown and isScoreShown: 0 shows both, 1 shows beans only, 2 shows score only,
    * and any other value shows neither.
    */
   private static short mode = 0;
   /**
    * Soft-key commands, created on demand by createMenuButtons and released and nulled by
    * releaseAllButtons.
    */
   public static CommandButton menuCommand = null;
   public static CommandButton readyCommand = null;
   public static CommandButton cancelCommand = null;
   public static CommandButton okCommand = null;
   public static CommandButton playCommand = null;
   public static CommandButton passCommand = null;
   public static CommandButton putDownCommand = null;
   public static CommandButton continueCommand = null;
   public static CommandButton exitCommand = null;
   /**
    * On-table buttons, created or reset by createGameButtons; the visibility, enable and layout
    * helpers check them for null, so those helpers do nothing before creation or after release.
    */
   private static ButtonItem tipButton = null;
   private static ButtonItem passButton = null;
   private static ButtonItem bidOneButton = null;
   private static ButtonItem bidTwoButton = null;
   private static ButtonItem bidThreeButton = null;
   private static ButtonItem noBidButton = null;
   private static ButtonItem choiceButton = null;
   private static ButtonItem declineButton = null;

   public static void setMode(short value) {
      mode = value;
   }

   public static boolean isBeansShown() {
      if (mode == 0 || mode == 1) {
         return true;
      }

      return false;
   }

   public static boolean isScoreShown() {
      if (mode == 0 || mode == 2) {
         return true;
      }

      return false;
   }

   /**
    * Fills the menu arrays, MIDI resource paths and hint text; it does not build the rank tables,
    * which getRankName creates itself.
    */
   public static void initStrings() {
      menuItemsWithChangeTable = new String[]{"聊天", "任务", "道具", "玩家信息", "换桌", "设置", "返回大厅"};
      menuItemsBasic = new String[]{"聊天", "任务", "道具", "玩家信息", "设置", "返回大厅"};
      menuItemsWithCancelTrustee = new String[]{"聊天", "任务", "道具", "玩家信息", "取消托管", "设置", "返回大厅"};
      menuItemsWithTrustee = new String[]{"聊天", "任务", "道具", "玩家信息", "托管", "设置", "返回大厅"};
      sendSoundPath = "/mids/gl_send.mid";
      doubleSoundPath = "/mids/gl_double.mid";
      lineSoundPath = "/mids/gl_line.mid";
      missileSoundPath = "/mids/gl_missile.mid";
      redoubleSoundPath = "/mids/gl_redouble.mid";
      bombSoundPath = "/mids/gl_bomb.mid";
      outCardSoundPath = "/mids/gl_outcard.mid";
      cancelTrusteeHint = "右软键取消托管";
   }

   /**
    * Nulls every string field, the rank tables included; getRankName rebuilds its tables on its
    * next call, but the other fields stay null until initStrings runs again.
    */
   public static void releaseStrings() {
      menuItemsWithChangeTable = null;
      menuItemsBasic = null;
      menuItemsWithCancelTrustee = null;
      menuItemsWithTrustee = null;
      rankNames = null;
      rankThresholds = null;
      sendSoundPath = null;
      doubleSoundPath = null;
      lineSoundPath = null;
      missileSoundPath = null;
      redoubleSoundPath = null;
      bombSoundPath = null;
      outCardSoundPath = null;
      cancelTrusteeHint = null;
   }

   /**
    * Both enable setters repaint after the change and do nothing when the button has not been
    * created.
    */
   public static void setTipButtonEnabled(boolean enabled) {
      if (tipButton != null) {
         tipButton.setEnabled(enabled);
         tipButton.repaint();
      }

   }

   public static void setPassButtonEnabled(boolean enabled) {
      if (passButton != null) {
         passButton.setEnabled(enabled);
         passButton.repaint();
      }

   }

   public static void setPlayButtonsVisible(boolean visible) {
      // Only shown while in phase 2 and the turn belongs to this seat
      if (visible) {
         CardTable table = CardTable.getInstance();
         // Hiding is never blocked, only showing.
         if (table.getPhase() != 2 || ClockWidget.activeIndex != table.mySeat) {
            visible = false;
         }
      }

      // The possibly overridden flag is applied to both buttons, so a request to show them out of
      // turn hides them instead. Example: phase 2 with activeIndex differing from mySeat hides
      // both.
      if (passButton != null) {
         passButton.visible = visible;
         passButton.repaint();
      }

      if (tipButton != null) {
         tipButton.visible = visible;
         tipButton.repaint();
      }

   }

   public static void hideAllButtons() {
      setBidButtonsVisible(false);
      setPlayButtonsVisible(false);
      setChoiceButtonsVisible(false);
   }

   /**
    * Builds the three button rows on the first call and resets them on later calls, with new
    * listeners each time. It adds them to the CardTable and positions them. All rows get the same
    * y, so they sit in the same place on screen.
    */
   public static void createGameButtons() {
      CardTable table = CardTable.getInstance();
      int width = table.screenWidth;
      int height = table.screenHeight;
      if (tipButton == null) {
         tipButton = new TipButton("*提示");
      } else {
         tipButton.resetState();
      }

      if (passButton == null) {
         passButton = new PassButton("#不出");
      } else {
         passButton.resetState();
      }

      PlayClickListener playListener = new PlayClickListener();
      tipButton.setListener(playListener);
      passButton.setListener(playListener);
      int headHeight = CardRenderer.getInstance().getGameHeadHeight();
      // Reserves one text line (font height plus 2 pixels) only when isLevelAtLeast5 is true.
      int textSpace;
      if (isLevelAtLeast5()) {
         textSpace = TextStyle.defaultFont.getHeight() + 2;
      } else {
         textSpace = 0;
      }

      // Places the row above the card area by subtracting card base height, head height, text
      // space and the button height from the screen height. Example: 320 − 80 − 30 − 0 − 24 gives
      // y 186.
      int buttonY = height - CardRenderer.getInstance().getCardHeightBase() - headHeight - textSpace - tipButton.prefHeight;
      // Splits the leftover width into three equal gaps around two buttons. Example: width 240 and
      // prefWidth 60 give gap 40, tip at x 40 and pass at x 140; integer division leaves any
      // remainder at the right edge.
      int gap = (width - tipButton.prefWidth * 2) / 3;
      tipButton.offsetX = gap;
      passButton.offsetX = tipButton.offsetX + tipButton.prefWidth + gap;
      tipButton.offsetY = buttonY;
      passButton.offsetY = buttonY;
      CardTable.getInstance().addChild(tipButton);
      CardTable.getInstance().addChild(passButton);
      if (bidOneButton == null) {
         bidOneButton = new ButtonItem("1分");
      } else {
         bidOneButton.resetState();
      }

      if (bidTwoButton == null) {
         bidTwoButton = new ButtonItem("2分");
      } else {
         bidTwoButton.resetState();
      }

      if (bidThreeButton == null) {
         bidThreeButton = new ButtonItem("3分");
      } else {
         bidThreeButton.resetState();
      }

      if (noBidButton == null) {
         noBidButton = new ButtonItem("不叫");
      } else {
         noBidButton.resetState();
      }

      BidClickListener bidListener = new BidClickListener();
      bidOneButton.setListener(bidListener);
      bidTwoButton.setListener(bidListener);
      bidThreeButton.setListener(bidListener);
      noBidButton.setListener(bidListener);
      CardTable.getInstance().addChild(bidOneButton);
      CardTable.getInstance().addChild(bidTwoButton);
      CardTable.getInstance().addChild(bidThreeButton);
      CardTable.getInstance().addChild(noBidButton);
      // Five gaps around four bid buttons are computed from ButtonItem.getImageWidth, while each
      // step advances by the button's prefWidth. Example: width 240 and image width 40 give gap
      // 16, so x is 16, 72, 128 and 184 when prefWidth is also 40.
      gap = (width - 4 * ButtonItem.getImageWidth()) / 5;
      bidOneButton.offsetX = gap;
      bidTwoButton.offsetX = bidOneButton.offsetX + bidOneButton.prefWidth + gap;
      bidThreeButton.offsetX = bidTwoButton.offsetX + bidTwoButton.prefWidth + gap;
      noBidButton.offsetX = bidThreeButton.offsetX + bidThreeButton.prefWidth + gap;
      bidOneButton.offsetY = buttonY;
      bidTwoButton.offsetY = buttonY;
      bidThreeButton.offsetY = buttonY;
      noBidButton.offsetY = buttonY;
      if (choiceButton == null) {
         choiceButton = new ButtonItem("");
      } else {
         choiceButton.resetState();
      }

      if (declineButton == null) {
         declineButton = new ButtonItem("");
      } else {
         declineButton.resetState();
      }

      BlankClickListener choiceListener = new BlankClickListener();
      choiceButton.setListener(choiceListener);
      declineButton.setListener(choiceListener);
      CardTable.getInstance().addChild(choiceButton);
      CardTable.getInstance().addChild(declineButton);
      // The choice row takes its gap from tipButton.prefWidth, the same gap the play row uses.
      gap = (width - tipButton.prefWidth * 2) / 3;
      choiceButton.offsetX = gap;
      declineButton.offsetX = choiceButton.offsetX + choiceButton.prefWidth + gap;
      choiceButton.offsetY = buttonY;
      declineButton.offsetY = buttonY;
   }

   public static void setChoiceButtonsVisible(boolean visible) {
      if (choiceButton != null) {
         choiceButton.visible = visible;
         choiceButton.repaint();
      }

      if (declineButton != null) {
         declineButton.visible = visible;
         declineButton.repaint();
      }

   }

   // Offers "kick" when the seats differ, or "pull" when allowed on the same seat
   public static void showChoiceButtons(boolean canPull, int targetSeat, int seat) {
      // This runs before the seat checks, so it happens even when the method returns without
      // showing the buttons.
      Widget.attachChain(choiceButton, CardTable.getInstance());
      int turnSeconds = CardTable.getInstance().turnSeconds;
      String action;
      if (targetSeat != seat) {
         action = "踢";
      } else {
         // In this branch the seats are equal, so it returns exactly when canPull is false,
         // leaving both buttons hidden and starting no countdown. Example: targetSeat 2, seat 2
         // and canPull false hide them; with canPull true the label is "拉".
         if (targetSeat != seat || !canPull) {
            setChoiceButtonsVisible(false);
            return;
         }

         action = "拉";
      }

      setChoiceButtonsVisible(true);
      if (choiceButton != null) {
         choiceButton.setText(action);
      }

      // The decline label is the same action with "不" in front of it.
      if (declineButton != null) {
         declineButton.setText("不" + action);
      }

      // When this countdown fires, its listener runs onChoiceTimeout, which sends the same false
      // flag as declining.
      CardTable.getInstance().startCountdown(seat, turnSeconds, turnSeconds, new ExitClickListener());
   }

   /**
    * Runs the decline path without a click: it hides the choice row, stops the clock, refreshes
    * the commands and sends false.
    */
   public static void onChoiceTimeout() {
      setChoiceButtonsVisible(false);
      ClockWidget.getInstance().stop();
      RankScreen.updateCommands();
      PacketSender.getInstance().sendKickOrPull(false);
   }

   /**
    * Reads the bid buttons without null checks, so createGameButtons must have run since the last
    * releaseAllButtons.
    */
   public static void showBidButtons(int currentBid, int seat) {
      Widget.attachChain(bidOneButton, CardTable.getInstance());
      setBidButtonsVisible(true);
      int turnSeconds = CardTable.getInstance().turnSeconds;
      // Disables bids that the current bid rules out but never re-enables any, so enable state
      // left from an earlier call stays. Example: currentBid 2 disables "1分" and "2分", leaving
      // "3分" and "不叫"; currentBid -1 disables only "不叫".
      if (currentBid == -1) {
         noBidButton.setEnabled(false);
      }

      if (currentBid > 0) {
         bidOneButton.setEnabled(false);
      }

      if (currentBid >= 2) {
         bidTwoButton.setEnabled(false);
      }

      // When this countdown fires, TrusteeClickListener runs onBidTimeout.
      CardTable.getInstance().startCountdown(seat, turnSeconds, turnSeconds, new TrusteeClickListener());
   }

   /**
    * Sends a no-bid only when the no-bid button reports itself active; otherwise it attaches the
    * bid row again and sends nothing. Either way it hides the row and stops the clock, without the
    * updateCommands call the click listeners make.
    */
   public static void onBidTimeout() {
      if (!noBidButton.isActive()) {
         Widget.attachChain(bidOneButton, CardTable.getInstance());
      } else {
         PacketSender.getInstance().sendNoBid();
      }

      setBidButtonsVisible(false);
      ClockWidget.getInstance().stop();
   }

   public static void setBidButtonsVisible(boolean visible) {
      if (bidOneButton != null) {
         bidOneButton.visible = visible;
         bidOneButton.repaint();
      }

      if (bidTwoButton != null) {
         bidTwoButton.visible = visible;
         bidTwoButton.repaint();
      }

      if (bidThreeButton != null) {
         bidThreeButton.visible = visible;
         bidThreeButton.repaint();
      }

      if (noBidButton != null) {
         noBidButton.visible = visible;
         noBidButton.repaint();
      }

   }

   /**
    * Re-runs layout on every created button and skips any that are null.
    */
   public static void refreshAllButtons() {
      if (bidOneButton != null) {
         bidOneButton.layout();
      }

      if (bidTwoButton != null) {
         bidTwoButton.layout();
      }

      if (bidThreeButton != null) {
         bidThreeButton.layout();
      }

      if (noBidButton != null) {
         noBidButton.layout();
      }

      if (tipButton != null) {
         tipButton.layout();
      }

      if (passButton != null) {
         passButton.layout();
      }

      if (choiceButton != null) {
         choiceButton.layout();
      }

      if (declineButton != null) {
         declineButton.layout();
      }

   }

   // Picks the highest rank whose threshold the score reaches
   public static String getRankName(long score) {
      if (rankNames == null) {
         rankNames = new String[]{"包身工", "学徒", "短工", "长工", "工头", "贫农", "佃农", "中农", "富农", "店掌柜", "暴发户", "商人", "小财主", "大财主", "小地主", "大地主", "知县", "通判", "知府", "总督", "巡抚", "丞相", "帝王", "玉皇大帝"};
      }

      String[] names = rankNames;
      if (rankThresholds == null) {
         rankThresholds = new int[]{1, 10, 25, 40, 80, 140, 230, 380, 500, 700, 1000, 1500, 2200, 3000, 4000, 5500, 7800, 10000, 14000, 20000, 30000, 50000, 100000, 1000000};
      }

      int[] thresholds = rankThresholds;
      int rankIndex = 0;
      int length = thresholds.length;

      int index;
      // Scans from the highest threshold down, so the first threshold the score reaches gives the
      // rank. Example: score 300 skips 380 and stops at 230, index 6, "佃农". A score below 1
      // matches nothing and keeps index 0, the same name as scores 1 to 9.
      for(index = thresholds.length - 1; index >= 0; --index) {
         if (score >= (long)thresholds[index]) {
            rankIndex = index;
            break;
         }
      }

      index = rankIndex;
      // Clamps the index to the names array; with 24 entries in each table it stays in range.
      if (rankIndex >= names.length) {
         index = names.length - 1;
      }

      return names[index];
   }

   /**
    * Releases and nulls every command and button; the getters return null until createMenuButtons
    * and createGameButtons build new ones.
    */
   public static void releaseAllButtons() {
      if (playCommand != null) {
         playCommand.release();
         playCommand = null;
      }

      if (continueCommand != null) {
         continueCommand.release();
         continueCommand = null;
      }

      if (exitCommand != null) {
         exitCommand.release();
         exitCommand = null;
      }

      if (putDownCommand != null) {
         putDownCommand.release();
         putDownCommand = null;
      }

      if (menuCommand != null) {
         menuCommand.release();
         menuCommand = null;
      }

      if (readyCommand != null) {
         readyCommand.release();
         readyCommand = null;
      }

      if (cancelCommand != null) {
         cancelCommand.release();
         cancelCommand = null;
      }

      if (okCommand != null) {
         okCommand.release();
         okCommand = null;
      }

      if (passCommand != null) {
         passCommand.release();
         passCommand = null;
      }

      if (tipButton != null) {
         tipButton.release();
         tipButton = null;
      }

      if (noBidButton != null) {
         noBidButton.release();
         noBidButton = null;
      }

      if (bidThreeButton != null) {
         bidThreeButton.release();
         bidThreeButton = null;
      }

      if (bidTwoButton != null) {
         bidTwoButton.release();
         bidTwoButton = null;
      }

      if (bidOneButton != null) {
         bidOneButton.release();
         bidOneButton = null;
      }

      if (passButton != null) {
         passButton.release();
         passButton = null;
      }

      if (choiceButton != null) {
         choiceButton.release();
         choiceButton = null;
      }

      if (declineButton != null) {
         declineButton.release();
         declineButton = null;
      }

   }

   /**
    * Creates only the commands that are null, so repeated calls keep the existing ones; ready,
    * pass and continue get red text.
    */
   public static void createMenuButtons() {
      if (menuCommand == null) {
         menuCommand = new CommandButton("菜单");
      }

      if (readyCommand == null) {
         readyCommand = new CommandButton("准备");
         if (readyCommand != null) {
            readyCommand.setTextColor(Painter.RED);
         }
      }

      if (cancelCommand == null) {
         cancelCommand = new CommandButton("取消");
      }

      if (okCommand == null) {
         okCommand = new CommandButton("确定");
      }

      if (playCommand == null) {
         playCommand = new CommandButton("出牌");
      }

      if (passCommand == null) {
         passCommand = new CommandButton("不出");
         if (passCommand != null) {
            passCommand.setTextColor(Painter.RED);
         }
      }

      if (putDownCommand == null) {
         putDownCommand = new CommandButton("放下");
      }

      if (continueCommand == null) {
         continueCommand = new CommandButton("继续");
         if (continueCommand != null) {
            continueCommand.setTextColor(Painter.RED);
         }
      }

      if (exitCommand == null) {
         exitCommand = new CommandButton("退出");
      }

   }

   /**
    * True only when the button exists and isActive reports true.
    */
   public static boolean isPassShown() {
      return passButton != null && passButton.isActive();
   }

   public static boolean isTipShown() {
      return tipButton != null && tipButton.isActive();
   }

   public static boolean isLevelAtLeast3() {
      return DeviceInfo.screenCode >= 3;
   }

   public static boolean isLevelAtLeast4() {
      return DeviceInfo.screenCode >= 4;
   }

   public static boolean isFeatureDisabled() {
      return false;
   }

   /**
    * Screen code 8 is excluded even though it is at least 5, so that screen gets no reserved text
    * line in createGameButtons.
    */
   public static boolean isLevelAtLeast5() {
      return DeviceInfo.screenCode >= 5 && DeviceInfo.screenCode != 8;
   }

   public static boolean isLevelAtLeast6() {
      return DeviceInfo.screenCode >= 6;
   }

   public static ButtonItem getPassButton() {
      return passButton;
   }

   public static ButtonItem getTipButton() {
      return tipButton;
   }

   /**
    * The click listeners use these package-private getters to match the clicked widget by
    * reference.
    */
   static ButtonItem getBid1Button() {
      return bidOneButton;
   }

   static ButtonItem getBid2Button() {
      return bidTwoButton;
   }

   static ButtonItem getBid3Button() {
      return bidThreeButton;
   }

   static ButtonItem getBidNoneButton() {
      return noBidButton;
   }

   static ButtonItem getChoiceButton() {
      return choiceButton;
   }

   static ButtonItem getDeclineButton() {
      return declineButton;
   }
}
