/*
 * Handles a click on any of the four bid buttons. It hides the bid row, stops the turn clock and
 * refreshes the screen commands. It then sends a bid of 1, 2 or 3, or a no-bid, depending on which
 * button was clicked.
 */
package com.app.ui.rank;

import com.app.ui.net.PacketSender;
import com.app.ui.table.CardTable;
import com.app.draw.ScrollContainer;
import com.app.draw.visitor.AbstractVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class BidClickListener extends AbstractVisitor {
   public final void visit(TextWidget text, Widget target) {
      MenuManager.setBidButtonsVisible(false);
      ClockWidget.getInstance().stop();
      CardTable.getInstance();
      ScrollContainer.noOp();
      RankScreen.updateCommands();
      // Buttons are matched by reference against MenuManager's getters, so a target that is none
      // of the four sends nothing after the row is already hidden.
      if (target == MenuManager.getBid1Button()) {
         PacketSender.getInstance().sendBid((byte)1);
      } else {
         if (target == MenuManager.getBid2Button()) {
            PacketSender.getInstance().sendBid((byte)2);
         } else if (target == MenuManager.getBid3Button()) {
            PacketSender.getInstance().sendBid((byte)3);
         } else if (target == MenuManager.getBidNoneButton()) {
            PacketSender.getInstance().sendNoBid();
         }
      }

   }
}
