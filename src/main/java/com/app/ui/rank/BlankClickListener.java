/*
 * Handles the two choice buttons. It hides them, stops the clock and refreshes the commands. It
 * then sends true for the choice button and false for the decline button; any other target sends
 * nothing.
 */
package com.app.ui.rank;

import com.app.ui.net.PacketSender;
import com.app.draw.visitor.AbstractVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class BlankClickListener extends AbstractVisitor {
   public final void visit(TextWidget text, Widget target) {
      MenuManager.setChoiceButtonsVisible(false);
      ClockWidget.getInstance().stop();
      RankScreen.updateCommands();
      if (target == MenuManager.getChoiceButton()) {
         PacketSender.getInstance().sendKickOrPull(true);
      } else if (target == MenuManager.getDeclineButton()) {
         PacketSender.getInstance().sendKickOrPull(false);
      }

   }
}
