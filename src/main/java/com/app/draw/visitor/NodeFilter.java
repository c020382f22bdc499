package com.app.draw.visitor;

import com.b.a.j.widget.Widget;

public interface NodeFilter{

    /**
     * Decides whether a widget passes, given a direction and a nesting level.
     */
    boolean accept(byte direction, int level, Widget widget);
}
