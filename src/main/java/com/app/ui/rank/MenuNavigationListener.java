/*
 * Countdown callback for the result panel. When reconnecting to a started game it acts as
 * continue; otherwise it acts as exit, by calling visit on the current MainMenuScreen.
 */
package com.app.ui.rank;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.cymetec.client.app.table.GameSession;

final class MenuNavigationListener implements LayoutVisitor {
    MenuNavigationListener(MainMenuScreen screen) {
    }

    public final void visit(TextWidget button, Widget widget) {
        if (GameSession.isReconnecting() && GameSession.isGameStarted()) {
            MainMenuScreen.getInstance().visit(MenuManager.continueCommand, widget);
            return;
        }

        MainMenuScreen.getInstance().visit(MenuManager.exitCommand, widget);
    }
}
