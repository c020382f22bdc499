package com.app.draw.visitor;

import com.b.a.j.widget.Widget;

public interface NodeVisitor
{
	/**
	 * Called by an InputField after each change of its text, with code 0.
	 */
	void visit(Widget widget, byte code);
}
