/*
 * Countdown listener passed by showChoiceButtons; when the countdown fires it runs
 * MenuManager.onChoiceTimeout.
 */
package com.app.ui.rank;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class ExitClickListener implements LayoutVisitor {
   public final void visit(TextWidget text, Widget target) {
      MenuManager.onChoiceTimeout();
   }
}
