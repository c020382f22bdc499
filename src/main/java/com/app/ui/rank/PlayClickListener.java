/*
 * One listener serves both play buttons. Pass hides them, stops the clock and passes; tip asks
 * RankScreen for a hint and leaves the buttons and the clock as they are.
 */
package com.app.ui.rank;

import com.app.draw.visitor.AbstractVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class PlayClickListener extends AbstractVisitor {
   public final void visit(TextWidget text, Widget target) {
      if (target == MenuManager.getPassButton()) {
         // Pass hides both buttons and stops the clock before passing.
         MenuManager.setPlayButtonsVisible(false);
         ClockWidget.getInstance().stop();
         RankScreen.pass();
      } else if (target == MenuManager.getTipButton()) {
         RankScreen.hint();
      }

   }
}
