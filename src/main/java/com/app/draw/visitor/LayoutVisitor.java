/*
 * Callback receiving a text widget together with another widget.
 */
package com.app.draw.visitor;

import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

public interface LayoutVisitor{

    void visit(TextWidget textWidget, Widget widget);
}
