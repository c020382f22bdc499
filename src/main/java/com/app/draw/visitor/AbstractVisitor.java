/*
 * Abstract base for LayoutVisitor implementations; defines no visit body itself.
 */
package com.app.draw.visitor;

public abstract class AbstractVisitor implements LayoutVisitor
{
	public AbstractVisitor()
	{
	}

}
