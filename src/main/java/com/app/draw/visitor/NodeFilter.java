package com.app.draw.visitor;

import com.b.a.j.widget.Widget;

public interface NodeFilter{

    /**
     * Gets a key event the widget did not handle itself; true consumes it.
     */
    boolean accept(byte type, int keyCode, Widget widget);
}
