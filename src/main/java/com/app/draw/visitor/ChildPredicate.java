package com.app.draw.visitor;

import com.b.a.j.widget.Widget;

public interface ChildPredicate
{
	/**
	 * Tests a widget against a direction passed as a byte.
	 */
	boolean test(byte dir, Widget widget);
}
