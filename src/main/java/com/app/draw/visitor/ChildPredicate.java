package com.app.draw.visitor;

import com.b.a.j.widget.Widget;

public interface ChildPredicate
{
	/**
	 * Gets a pointer event the widget did not handle itself; true consumes it.
	 */
	boolean test(byte type, Widget widget);
}
