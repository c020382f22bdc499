/*
 * Closes the debug panel when its back command fires by removing the view at layer 9, where
 * DebugPanel.show placed it.
 */
package com.b.a.log;

import com.app.draw.GameScreen;
import com.app.draw.visitor.LayoutVisitor;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

final class BackListener implements LayoutVisitor {
	BackListener(DebugPanel panel) {
	}

	public final void visit(TextWidget command, Widget source) {
		GameScreen.getInstance().removeView(9);
	}

}
