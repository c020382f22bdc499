/*
 * Scheduler task that, when run, makes its target text widget visible, finishes itself and returns
 * true.
 */
package com.b.a.game.ui;

import com.b.a.j.scheduler.Task;
import com.b.a.j.widget.TextWidget;

final class CloseCommand extends Task {
	private final TextWidget target;

	CloseCommand(TextWidget widget) {
		this.target = widget;
	}

	public boolean execute() {
		this.target.visible = true;
		this.finish();
		return true;
	}
}
