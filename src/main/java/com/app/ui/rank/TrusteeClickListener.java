/*
 * Countdown listener passed by showBidButtons; when the countdown fires it runs
 * MenuManager.onBidTimeout.
 */
package com.app.ui.rank;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class TrusteeClickListener implements LayoutVisitor {
   public final void visit(TextWidget text, Widget target) {
      MenuManager.onBidTimeout();
   }
}
