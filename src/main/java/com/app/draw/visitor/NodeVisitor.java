package com.app.draw.visitor;

import com.b.a.j.widget.Widget;

public interface NodeVisitor
{
	/**
	 * Called once per widget. The level is a byte, so values are limited to -128..127.
	 */
	void visit(Widget widget, byte level);
}
