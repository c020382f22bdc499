/*
 * Handles the result of the browser confirm dialog: when the reported widget equals the stored
 * open button it asks GameManager to open the stored URL, then dismisses the current dialog
 * through PopupUtil.refreshHall whichever button was chosen.
 */
package com.b.a.game.ui;

import com.app.draw.visitor.LayoutVisitor;
import com.game.core.app.GameManager;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class OpenUrlListener implements LayoutVisitor {
    private final TextWidget button;
    private final String url;

    OpenUrlListener(TextWidget button, String url) {
        this.button = button;
        this.url = url;
    }

    public final void visit(TextWidget ui, Widget sender) {
        if (ui.equals(button)) {
            GameManager.getInstance().openUrl(url);
        }
        PopupUtil.refreshHall();
    }
}
