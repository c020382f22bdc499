package com.b.a.j.widget;

import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.app.draw.TextStyle;
import com.app.draw.visitor.ChildPredicate;
import com.app.draw.visitor.LayoutVisitor;
import com.app.draw.visitor.NodeFilter;

/**
 * Base class for widgets in the GUI tree. Provides positioning, painting,
 * input handling and command support.
 */
public abstract class Widget {

    /** Sentinel value meaning "not set" for position/size fields. */
    public static int UNSET = Integer.MIN_VALUE;

    /** Y position of the widget's drawing origin. */
    public int offsetY;

    /** X position of the widget's drawing origin (may differ from posX). */
    public int offsetX;
    /** Packed flags, tested with hasFlags. */
    private byte flags = 0;

    public int posX = UNSET;
    public int posY = UNSET;
    public int width = UNSET;
    public int height = UNSET;

    public int mode;

    public Object[] items;

    /** Preferred rendered size. */
    public int prefWidth = -1;
    public int prefHeight = -1;

    public String text;

    /** Widget name, returned by getName. */
    public String name;

    public int foregroundColor = 0;

    /** Background color. */
    public int backgroundColor = Painter.WHITE;

    /** Index compared with a container's focus index. */
    public int groupId;

    public byte priority = -1;

    /** Whether this widget receives input events. */
    protected boolean interactive;

    /** Whether this widget should be drawn. */
    public boolean visible = true;

    /** Whether layout has been completed for this widget. */
    protected boolean laidOut;

    /** Whether to fill background before painting content. */
    public boolean drawsBackground = false;

    /** Whether to draw a border rectangle around the widget. */
    public boolean drawsBorder = false;

    /** Border color. */
    public int borderColor = 0; // black

    public String label;

    /** Text style applied before painting. */
    private TextStyle renderer;

    /** Accepted key codes filter. */
    private int[] keyCodes;

    /** Custom size override (non-null when set). */
    private int[] customSize;

    // ---- Event handling ----

    /** Command fired by the listener. */
    public TextWidget command;

    public TextWidget rightCommand;

    public TextWidget leftCommand;

    /** Receives fired commands. */
    public LayoutVisitor listener;

    /** Key event handler. */
    public NodeFilter keyListener;

    /** Pointer (touch) event handler. */
    public ChildPredicate pointerListener;

    /** Parent container (null for root). */
    public Widget parent;

    /**
     * init runs before the subclass's field initializers, so a field set in an overriding init can
     * be overwritten by its own initializer.
     */
    public Widget() {
        init();
    }

    // ---- Public API ----

    /**
     * Called from the constructor. Override in subclasses that need custom defaults.
     */
    protected void init() {}

    /**
     * Lazily-initialized text renderer.
     */
    public final TextStyle getRenderer() {
        if (this.renderer == null) {
            this.renderer = new TextStyle();
        }
        return this.renderer;
    }

    /**
     * Render the widget: save clip, paint background, content, border,
     * restore clip.
     */
    public final void paint(Painter painter, ScrollContainer scroller) {
        // setBounds, setBoundsFrom and setCustomSize clear laidOut, so layout must run again
        // before anything is drawn.
        if (!this.visible || !this.laidOut) return;
        // The caller's clip is saved here and restored at the end so this widget's clip does not
        // carry over to whatever is painted next.
        int oldClipX = painter.getClipOriginX();
        int oldClipY = painter.getClipOriginY();
        int oldClipWidth = painter.getClipWidth();
        int oldClipHeight = painter.getClipHeight();
        // posX minus offsetX is 0 after setBounds or layout; setBounds(10, 20, 50, 30) clips to
        // (0, 0, 50, 30).
        painter.clipRect(this.posX - this.offsetX, this.posY - this.offsetY, this.width, this.height);
        getRenderer().applyTo(painter);
        if (this.drawsBackground) {
            paintBackground(painter);
        }
        // Content is painted after the background and before the border so the border stays on
        // top.
        paintContent(painter, scroller);
        if (this.drawsBorder) {
            paintBorder(painter);
        }
        painter.setClipRect(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * Override to paint the widget's main content.
     */
    protected abstract void paintContent(Painter painter, ScrollContainer scroller);

    /**
     * Fill background with backgroundColor.
     */
    protected void paintBackground(Painter painter) {
        painter.saveState();
        painter.setColor(this.backgroundColor);
        // Fills the widget's bounds, the same area paint clips to and paintBorder frames.
        painter.fillRect(this.posX - this.offsetX, this.posY - this.offsetY, this.width, this.height);
        painter.restoreState();
    }

    /**
     * Draw a rectangle border.
     */
    protected void paintBorder(Painter painter) {
        painter.saveState();
        painter.setColor(this.borderColor);
        painter.drawRect(this.posX - this.offsetX, this.posY - this.offsetY, this.width - 1, this.height - 1);
        painter.restoreState();
    }

    // ---- Layout ----

    /**
     * Fill in the preferred size from the custom or computed size, and
     * position/size from the origin and preferred size when unset.
     */
    public void layout() {
        // Each axis is filled only while it is 0 or less, and customSize takes precedence over
        // computePreferredSize. For example, prefWidth 40 with prefHeight -1 and a computed {100,
        // 12} gives 40 by 12. A custom size set after both are positive has no effect here until
        // they are reset.
        if (this.prefWidth <= 0 || this.prefHeight <= 0) {
            int[] size = (this.customSize != null) ? this.customSize : computePreferredSize();
            if (size != null) {
                if (this.prefWidth <= 0) {
                    this.prefWidth = size[0];
                }
                if (this.prefHeight <= 0) {
                    this.prefHeight = size[1];
                }
            }
        }
        // An unset position falls back to the drawing origin, which makes the clip origin in paint
        // 0.
        if (this.posX == UNSET) {
            this.posX = this.offsetX;
        }
        if (this.posY == UNSET) {
            this.posY = this.offsetY;
        }
        // Width and height are copied only from a positive preferred size, so a zero-size widget
        // keeps UNSET width and height.
        if (this.width == UNSET && this.prefWidth > 0) {
            this.width = this.prefWidth;
        }
        if (this.height == UNSET && this.prefHeight > 0) {
            this.height = this.prefHeight;
        }
        // Marked laid out even when some values are still UNSET.
        this.laidOut = true;
    }

    public final boolean isLaidOut() {
        return this.laidOut;
    }

    // ---- Commands & listeners ----

    /**
     * Set the command widget.
     */
    public final void setCommand(TextWidget command) {
        this.command = command;
        updateInteractive();
    }

    /**
     * Set the listener that receives fired commands.
     */
    public void setListener(LayoutVisitor listener) {
        this.listener = listener;
        updateInteractive();
    }

    public final void setKeyListener(NodeFilter l) {
        this.keyListener = l;
        updateInteractive();
    }

    public final void setPointerListener(ChildPredicate l) {
        this.pointerListener = l;
        updateInteractive();
    }

    private void updateInteractive() {
        // The flag only ever turns on here: clearing a listener never resets it, and only
        // setInteractive can. pointerListener is not counted, so setPointerListener alone leaves a
        // widget non-interactive and handleEvent rejects its events.
        this.interactive = this.interactive || this.listener != null || this.keyListener != null || this.command != null;
    }

    public boolean isInteractive() {
        return this.interactive;
    }

    /**
     * Set interactivity without touching listeners.
     */
    public final void setInteractive(boolean interactive) {
        // Overrides the flag in either direction and leaves every listener in place.
        this.interactive = interactive;
    }

    // ---- Repaint ----

    /**
     * Repaint the full widget region.
     */
    public void repaint() {
        repaintRegion(this.posX - this.offsetX, this.posY - this.offsetY, this.width, this.height);
    }

    /**
     * Propagate repaint to parent, eventually reaching GameScreen.
     */
    public final void repaintRegion(int x, int y, int w, int h) {
        // Each level adds its own offset on the way up: a child with offsetX 5 under a parent with
        // offsetX 10 turns x 0 into 5 and then 15. The root repaints the whole screen, not just
        // the region.
        if (this.parent != null) {
            this.parent.repaintRegion(this.offsetX + x, this.offsetY + y, w, h);
            return;
        }
        GameScreen screen = GameScreen.getInstance();
        screen.repaintScreen();
    }

    // ---- Event handling ----

    /**
     * Handle a key event. Returns true if consumed.
     */
    public boolean handleKeyEvent(byte eventType, int keyCode) {
        if (!isInteractive()) return false;
        // Both command and listener must be set; otherwise the key goes to keyListener.
        if (eventType == 2 && keyCode == 8 && this.command != null && this.listener != null) {
            // Event 2 with key 8 fires the command
            fireCommand(this.command);
            return true;
        }
        return this.keyListener != null && this.keyListener.accept(eventType, keyCode, this);
    }

    /**
     * Handle a pointer event. Returns true if consumed.
     */
    public boolean handleEvent(byte eventType, int pixelX, int pixelY) {
        if (!isInteractive()) return false;

        // If the parent's focus is not on this widget, move focus along the
        // parent chain and select the widget
        // For every event type except 2, the first event on an unfocused widget only moves focus
        // and is consumed. The tap check and pointerListener never see it.
        if (eventType != 2) {
            if (this.parent != null && !isSameGroup(this, this.parent)) {
                attachChain(this, null);
                GameScreen.getInstance().setSelectedView(this);
                return true;
            }
            // Already focused: the widget is selected again and the event goes on to the tap
            // check.
            GameScreen.getInstance().setSelectedView(this);
        }

        // Check if the widget area was tapped
        if (eventType == 3) {
            // Uses the same origin-relative rectangle as paint, so pixelX and pixelY must be in
            // that space.
            int cx = this.posX - this.offsetX;
            int cy = this.posY - this.offsetY;
            if (contains(pixelX, pixelY, cx, cy, this.width, this.height)) {
                if (this.command != null && this.listener != null) {
                    fireCommand(this.command);
                    return true;
                }
            }
        }

        // Consulted even after a tap outside the widget or a tap with no command to fire.
        return this.pointerListener != null && this.pointerListener.test(eventType, this);
    }

    public void fireCommand(TextWidget c) {
        // Listener exceptions are printed and swallowed so one failing command does not break
        // event dispatch.
        if (!isInteractive() || this.listener == null) return;
        try {
            this.listener.visit(c, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRightCommand(TextWidget cmd) {
        this.rightCommand = cmd;
        GameScreen.getInstance().refreshSoftkeys(this);
    }

    public void setLeftCommand(TextWidget cmd) {
        this.leftCommand = cmd;
        GameScreen.getInstance().refreshSoftkeys(this);
    }

    public void setCommands(TextWidget left, TextWidget right) {
        this.rightCommand = right;
        this.leftCommand = left;
        GameScreen.getInstance().refreshSoftkeys(this);
    }

    public String getName() {
        return this.name;
    }

    public final void setKeyCodes(int[] codes) {
        this.keyCodes = codes;
    }

    /**
     * Check if the given key code is accepted by this widget.
     */
    public final boolean acceptsKey(int keyCode) {
        int[] codes = this.keyCodes;
        // An interactive widget without its own key codes accepts only 8 and 53. A non-interactive
        // one without codes accepts every key, and an empty array accepts none.
        if (codes == null && isInteractive()) {
            codes = new int[]{8, 53};
        }
        if (codes == null) return true;
        for (int i = codes.length - 1; i >= 0; i--) {
            if (keyCode == codes[i]) return true;
        }
        return false;
    }

    public final boolean isInPreferredBounds(int px, int py) {
        // False for every point while prefWidth or prefHeight is still -1 or 0.
        return px >= 0 && py >= 0 && px < this.prefWidth && py < this.prefHeight;
    }

    /**
     * Check if point (px, py) falls within the rectangle (rx, ry, rw, rh).
     */
    public static boolean contains(int px, int py, int rx, int ry, int rw, int rh) {
        // Half-open rectangle: (10, 10, 5, 5) holds x and y from 10 to 14, not 15.
        return px >= rx && py >= ry && px < rx + rw && py < ry + rh;
    }

    public final boolean containsPoint(int px, int py) {
        // Tests posX and posY without subtracting the offset, so this rectangle differs from the
        // one paint and handleEvent use unless the offsets are 0.
        return contains(px, py, this.posX, this.posY, this.width, this.height);
    }

    public final int[] getCustomSize() {
        return this.customSize;
    }

    public final void setCustomSize(int w, int h) {
        // The array is reused and getCustomSize hands out the same instance, so writes through it
        // change the stored size. Clearing laidOut forces layout before the next paint.
        if (this.customSize == null) {
            this.customSize = new int[2];
        }
        this.customSize[0] = w;
        this.customSize[1] = h;
        this.laidOut = false;
    }

    /**
     * The offset follows the position, so the widget's own drawing origin becomes 0. Preferred
     * sizes are left untouched.
     */
    public final void setBounds(int x, int y, int w, int h) {
        this.posX = x;
        this.posY = y;
        this.width = w;
        this.height = h;
        this.offsetX = x;
        this.offsetY = y;
        this.laidOut = false;
    }

    /**
     * Initialize bounds from a DecoratedPanel.
     */
    public final void setBoundsFrom(DecoratedPanel panel) {
        this.posX = panel.innerX;
        this.posY = panel.innerY;
        this.width = panel.innerWidth;
        this.height = panel.innerHeight;
        this.offsetX = this.posX;
        this.offsetY = this.posY;
        this.laidOut = false;
    }

    /**
     * Compute preferred size. Override to provide a specific size.
     */
    public int[] computePreferredSize() {
        return new int[]{0, 0};
    }

    public int getFlags() {
        return this.flags;
    }

    public final boolean hasFlags(int mask) {
        // All bits of mask must be set; a mask of 0 or below always gives false.
        if (mask == 0 || mask <= 0) return false;
        return (getFlags() & mask) == mask;
    }

    public final void setFlags(byte newFlags) {
        this.flags = newFlags;
    }

    /**
     * Check if container b currently has its focus on widget a.
     */
    public static boolean isSameGroup(Widget a, Widget b) {
        if (a == null || b == null) return false;
        // True only when b is a ScrollContainer whose focusIndex equals a's groupId, so siblings
        // need distinct groupIds for focus to tell them apart.
        return b instanceof ScrollContainer && ((ScrollContainer) b).focusIndex == a.groupId;
    }

    // ---- Group/chain traversal -----------------------------------------------

    /**
     * Move focus to startWidget: find the outermost focus-root container in
     * its parent chain, clear the old focus path below it, then set each
     * container's focus index along the path from startWidget up to it.
     *
     * @param startWidget the widget to start from
     * @param container   the container to stop at when no focus root is found; may be null
     * @return the widget on the path directly below the stop container, or the topmost ancestor
     */
    public static Widget attachChain(Widget startWidget, ScrollContainer container) {
        // Only the outermost focusRoot container in the parent chain becomes the stop point;
        // container is used only when no such root is found. The result is the widget directly
        // under the stop container, or the root when the walk never meets it.
        if (startWidget == null) return null;

        Widget w = startWidget;
        boolean foundScrollContainer = false;
        ScrollContainer sc = container;
        Widget cursor = w.parent;
        int depth = 0;
        // Each focusRoot found overwrites sc, so the one nearest the root wins. The scan gives up
        // after 50 levels so a parent cycle cannot hang it.
        while (cursor != null) {
            if (cursor instanceof ScrollContainer && ((ScrollContainer) cursor).active) {
                foundScrollContainer = true;
                sc = (ScrollContainer) cursor;
            }
            cursor = cursor.parent;
            if (++depth > 50) break;
        }

        // Clear the focus indices along the old focus path
        if (foundScrollContainer && sc != null && sc.active) {
            // Resets focusIndex to -1 on the focused child's parent and on each ScrollContainer
            // above it, stopping at the first ancestor that is not one. With no focused child, sc
            // itself is reset and the reset starts at its parent.
            Widget focused = sc.getFocusedChild();
            if (focused == null) {
                sc.focusIndex = -1;
                focused = sc;
            }
            cursor = focused.parent;
            while (cursor != null && cursor instanceof ScrollContainer) {
                ((ScrollContainer) cursor).focusIndex = -1;
                cursor = cursor.parent;
            }
        }

        // Walk up from startWidget, updating group focus
        cursor = startWidget;
        // Each ScrollContainer on the way up records the groupId of the child it came from, so
        // isSameGroup(child, parent) holds afterwards. With no stop container the walk runs to the
        // root.
        while (cursor.parent != sc && cursor.parent != null) {
            if (cursor.parent instanceof ScrollContainer) {
                ((ScrollContainer) cursor.parent).focusIndex = cursor.groupId;
            }
            cursor = cursor.parent;
            if (cursor == null) break;
        }

        // Points the stop container at the child it came from as well. This is skipped when the
        // walk ended at the root without meeting sc.
        if (sc != null && cursor.parent == sc && sc instanceof ScrollContainer) {
            sc.focusIndex = cursor.groupId;
        }

        return cursor;
    }

    /** Hook for subclasses; does nothing here. */
    public void prepare() {}

    // ---- Lifecycle ----

    /** Hook for subclasses; does nothing here. */
    public void onShow() {}

    /** Hook for subclasses; does nothing here. */
    public void onHide() {}

    /**
     * Release widget resources.
     */
    public void release() {
        // Only drops these two references; listeners, commands and the parent link stay set.
        if (this.items != null) {
            this.items = null;
        }
        if (this.keyCodes != null) {
            this.keyCodes = null;
        }
    }

    /**
     * Re-layout the widget chain from the given widget up to the root.
     */
    public static void layoutChain(Widget widget) {
        // layout only fills values that are still unset, so ancestors that already have sizes keep
        // them.
        while (widget != null) {
            widget.layout();
            if (widget.parent == null) return;
            widget = widget.parent;
        }
    }
}
