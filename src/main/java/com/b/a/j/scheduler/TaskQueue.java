/*
 * Vector with one shared iteration cursor that tolerates removing elements mid-pass and ignores
 * duplicate adds. Callers reset the cursor before and after each pass.
 */
package com.b.a.j.scheduler;

import java.util.Vector;

public final class TaskQueue extends Vector
{
	public TaskQueue()
	{
		super();
	}

	public TaskQueue(int initSize)
	{
		super(initSize);
	}	
	
	private int cursor;

	public final Object next()
	{
		Object obj = current();
		++cursor;
		return obj;
	}
	
	public final boolean hasNext()
	{
		if(cursor < size())
		{
			return true;
		}
		return false;
	}

	public final void reset() 
	{
		cursor = 0;
	}	
	
	private synchronized Object current() 
	{
		if(cursor >= 0 && cursor < size())
		{
			return elementAt(cursor);
		}
		return null;
	}
	
	public final synchronized boolean removeElement(Object obj)
	{
		if(obj == null)
		{
			return false;
		}
		int index = indexOf(obj);
		if(index < 0)
		{
			return false;
		}
		// Example: in [a, b], next returns a and moves the cursor to 1; removing a steps it back
		// to 0, so next returns b.
		if(index <= cursor)
		{
			--cursor;
		}
		return super.removeElement(obj);
	}	

	public final synchronized void addElement(Object obj)
	{
		if(contains(obj) == false)
		{
			super.addElement(obj);
		}
	}
}
