/*
 * Draws a list row with an optional leading icon, a left-aligned message, a right-aligned label
 * and an expand arrow. It can also insert a group of child widgets into its parent ScrollContainer
 * right after itself. showMessage checks whether the message fits beside the label and arrow. If
 * it does not, the message moves into a child TextLabel, which a ViewScroller run on the
 * TaskScheduler scrolls while the row is shown. layout reruns that check, so callers change icons
 * or the label and then lay out again; images live in the inherited items array, which setIcon and
 * setIcons create on first use.
 */
package com.b.a.game.ui;

import com.app.draw.GameScreen;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.app.draw.TextStyle;
import com.app.draw.ViewScroller;
import com.app.draw.layout.LinearLayout;
import com.b.a.j.scheduler.TaskScheduler;
import com.b.a.j.widget.TextLabel;
import com.b.a.j.widget.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpeechBubble extends Widget {
   
    /**
     * Holds the widgets given to addChild; setExpanded inserts this container into the parent
     * right after the row and removes it on collapse.
     */
    private ScrollContainer grouped;

    /**
     * True only while the group sits in the parent; it picks between the expanded and the
     * collapsed arrow when painting.
     */
    private boolean expanded = false;

    /**
     * Set only while the message is too wide to draw directly; when it is set, name is null, and
     * the reverse.
     */
    private TextLabel scrollLabel;

    /**
     * Started by onShow and finished by onHide, showMessage or the next onShow, so at most one
     * scroller runs per row.
     */
    private ViewScroller effect;

    private int margin = 4;

    // Image slots: 0 leading icon, 1 collapsed arrow, 2 expanded arrow
    private static byte SLOT_COUNT = 3;

    private int highlightColor = 16772235;

    private boolean enabled = true;

    private static int disabledColor = 0;

    /**
     * When false, no arrow is drawn, and none is counted in the width left for the message or in
     * the label position.
     */
    public boolean showIcon = true;

    private Image topIcon = null;

    private Image bottomIcon = null;

    private Image prefixIcon = null;

    private Image suffixIcon = null;

    private Image cornerIcon = null;

    private Image spareIcon = null;

    public Object payload = null;

    public int topColor = 8041953;

    public boolean showDivider = true;
    
    public SpeechBubble(final int width, final int height) {
        prefWidth = width;
        prefHeight = height;
        foregroundColor = 88582;
        setCustomSize(width, height);
        getRenderer().setFont(TextStyle.smallFont);
        drawsBackground = true;
        backgroundColor = 6143462;
        topColor = 6143462;
        highlightColor = 15067732;
        foregroundColor = 11374;
        // Padding used when there is no icon or arrow; for example, a 240-pixel-wide screen gives
        // 240 / 32 = 7.
        margin = (GameScreen.getInstance().getWidth() / 32);
    }

    public final void setText(final String str) {
        label = str;
        // Cleared so the next layout refits the message around the new label width.
        laidOut = false;
    }

    public final void setIcon(final Image icon) {
        if (items == null) {
            // Allocated once with room for all three slots, so setIcon and setIcons can be called
            // in either order.
            items = new Object[SLOT_COUNT];
        }
        items[0] = icon;
        laidOut = false;
    }

    public final void setGroup(final ScrollContainer group) {
        grouped = group;
    }

    public final void setIcons(final Image collapsedIcon, final Image expandedIcon) {
        if (items == null) {
            items = new Object[SLOT_COUNT];
        }
        items[1] = collapsedIcon;
        items[2] = expandedIcon;
        laidOut = false;
        int height = 0;
        // The row grows to fit a taller collapsed arrow but never shrinks; with prefHeight 20 and
        // a 24-pixel arrow, both prefHeight and height become 24.
        if (collapsedIcon != null) {
            height = collapsedIcon.getHeight();
            if (height > prefHeight) {
                prefHeight = height;
                this.height = prefHeight;
            }
        }
    }

    public final void showMessage(String text) {
        // Drops the previous scrolling label and scroller and clears name, so null or empty text
        // leaves the row with no message.
        if (scrollLabel != null) {
            scrollLabel.release();
            scrollLabel = null;
        }
        name = null;
        if (effect != null) {
            effect.finish();
            effect = null;
        }
        if (text != null && text.length() > 0) {
            // Width kept free on the right: the arrow plus its inset, or margin when no arrow
            // shows.
            int arrowWidth = margin;
            if (showIcon && hasImage(1)) {
                arrowWidth = rightInset() + ((Image) items[1]).getWidth();
            }
            int labelWidth = margin;
            if (label != null) {
                labelWidth = getRenderer().measureString(label);
            }
            final int leftInset = leftInset();
            // Example with prefWidth 200, margin 6, no images and a 20-pixel label: 200 - 6 - 20 -
            // 6 = 168, so a 180-pixel message scrolls and a 150-pixel one is drawn directly; a
            // prefWidth of 0 or less always draws directly.
            final int availableWidth = prefWidth - arrowWidth - labelWidth - leftInset;
            final int textWidth = getRenderer().measureString(text);
            if (prefWidth > 0 && textWidth > availableWidth) {
                // Text does not fit: show it in a scrolling label
                final int offsetX = leftInset();
                scrollLabel = new TextLabel();
                scrollLabel.setFlags((byte) 2);
                scrollLabel.getRenderer().copyFrom(getRenderer());
                scrollLabel.setText(text);
                scrollLabel.width = availableWidth;
                scrollLabel.offsetX = offsetX;
                scrollLabel.layout();
                // Centers the label vertically in the row; posX and posY repeat the offsets.
                scrollLabel.offsetY = (prefHeight - scrollLabel.prefHeight) >> 1;
                scrollLabel.posX = scrollLabel.offsetX;
                scrollLabel.posY = scrollLabel.offsetY;
                scrollLabel.height = scrollLabel.prefHeight;
                scrollLabel.parent = this;
                final GameScreen activeScreen = GameScreen.getInstance();
                // Scrolling starts at once only when this row is the selected widget; otherwise a
                // later onShow starts it.
                if (activeScreen.getSelected() == this) {
                    onShow();
                }
            } else {
                name = text;
            }
        }
    }

    // Vertical centering offset of the leading icon, also used as its horizontal padding
    private int iconOffset() {
        // Needs an image in slot 0; with prefHeight 30 and a 20-pixel icon the offset is 5.
        final int height = ((Image) items[0]).getHeight();
        return (prefHeight - height) >> 1;
    }

    /**
     * When the text scrolls, the scrollLabel holds it, so callers get the full text either way.
     */
    public final String getName() {
        if (scrollLabel != null) {
            return scrollLabel.getName();
        }
        return super.getName();
    }

    private int leftInset() {
        if (items == null || items[0] == null) {
            return margin;
        }
        // With an icon the inset is offset, icon, offset, e.g. 5 + 20 + 5 = 30, the same origin
        // paintContent uses for the message.
        return (iconOffset() << 1) + ((Image) items[0]).getWidth();
    }

    public final ScrollContainer getGroup() {
        return grouped;
    }

    public final void addChild(final Widget child) {
        if (grouped == null) {
            // The group is created on the first child and then kept; children go into it, never
            // directly under this row.
            grouped = new ScrollContainer();
            final LinearLayout layout = new LinearLayout(1, 4);
            grouped.linearLayout = layout;
        }
        grouped.addChild(child);
    }

    public final void clearGroup() {
        if (grouped == null) {
            return;
        }
        if (parent != null) {
            ((ScrollContainer) parent).removeChild(grouped);
        }
        grouped.removeAllChildren();
        // The group is out of the host, so the row shows collapsed and can expand again.
        expanded = false;
        Widget.layoutChain(grouped);
        Widget.layoutChain(this);
    }

    public final boolean getExpanded() {
        return expanded;
    }

    public final void setExpanded(final boolean state) {
        // A repeated request does nothing, so the group is never inserted twice.
        if (state == expanded) {
            return;
        }
        if (parent != null && parent instanceof ScrollContainer) {
            // Expansion needs a non-empty group; otherwise expanded keeps its old value and the
            // request is dropped.
            if (enabled && grouped != null && grouped.children.size() > 0) {
                expanded = state;
                final ScrollContainer host = (ScrollContainer) parent;
                if (expanded) {
                    // groupId is the value paintHighlight compares with the host's focusIndex, so
                    // groupId + 1 places the group just below this row.
                    host.insertChild(grouped, groupId + 1);
                    return;
                }
                host.removeChild(grouped);
            }
        }
    }

    protected void paintHighlight(final Painter g, final ScrollContainer host) {
        // The highlight shows only when the host's focus index equals this row's groupId.
        if (host != null && host.focusIndex == groupId) {
            g.saveState();
            g.setColor(highlightColor);
            g.fillRect(0, 0, prefWidth - 1, prefHeight - 1);
            g.restoreState();
        }
    }

    protected final void paintContent(final Painter g, final ScrollContainer host) {
        paintHighlight(g, host);
        g.saveState();
        final int fontHeight = getRenderer().getFontHeight();
        int textOriginX = margin;
        int popupX;
        int popupY;
        if (hasImage(0)) {
            final int offsetX = iconOffset();
            final Image image = (Image) items[0];
            g.drawImage(image, offsetX, prefHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
            textOriginX = offsetX + image.getWidth() + offsetX;
        }
        if (!enabled) {
            g.setColor(disabledColor);
        } else {
            g.setColor(foregroundColor);
        }
        if (label != null && label.length() > 0) {
            // The label sits to the left of the arrow, spaced by the expanded arrow's width when
            // one is set, else the collapsed one's, else only by rightInset.
            g.drawString(label, prefWidth - rightInset() - (showIcon ? (hasImage(2) ? ((Image) items[2]).getWidth() : hasImage(1) ? ((Image) items[1]).getWidth() : 0) : 0), (prefHeight - fontHeight) >> 1, Graphics.TOP | Graphics.RIGHT);
        }
        if (name != null && name.length() > 0) {
            g.drawString(name, textOriginX, (prefHeight - fontHeight) >> 1, Graphics.TOP | Graphics.LEFT);
            getRenderer().measureString(name);
        } else if (scrollLabel != null) {
            // The colour is copied to the scrolling label on every paint, so it follows the
            // enabled state.
            if (!enabled) {
                scrollLabel.foregroundColor = disabledColor;
            } else {
                scrollLabel.foregroundColor = foregroundColor;
            }
            popupX = scrollLabel.offsetX;
            popupY = scrollLabel.offsetY;
            // Translate in and back out, so the scrollLabel paints in its own coordinates.
            g.translate(popupX, popupY);
            scrollLabel.paint(g, null);
            g.translate(-popupX, -popupY);
        }
        if (showIcon) {
            // Both arrows share the same right-aligned, vertically centered anchor; only the one
            // matching expanded is drawn.
            if (expanded) {
                if (hasImage(2)) {
                    g.drawImage(((Image) items[2]), prefWidth - rightInset(), prefHeight >> 1, Graphics.RIGHT | Graphics.VCENTER);
                }
            } else if (hasImage(1)) {
                g.drawImage(((Image) items[1]), prefWidth - rightInset(), prefHeight >> 1, Graphics.RIGHT | Graphics.VCENTER);
            }
        }
        g.restoreState();
    }

    private int rightInset() {
        if (!showIcon) {
            // Without a visible arrow the right inset is half the margin, e.g. 3 for a margin of
            // 7.
            return margin >> 1;
        }
        if (items == null || items[1] == null) {
            return margin >> 1;
        }
        // With an arrow it is the arrow's vertical centering offset, reused as horizontal padding.
        final int height = ((Image) items[1]).getHeight();
        return (prefHeight - height) >> 1;
    }

    private boolean hasImage(final int index) {
        // Returns false for a missing array, an out-of-range index or an empty slot, so callers
        // may probe any slot.
        if (items != null && items.length > 0) {
            if (index < 0 || index >= items.length) {
                return false;
            }
            if (items[index] != null) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final void onShow() {
        // Only a scrolling label with flags gets a scroller; showMessage sets flag 2, which maps
        // to direction 2, while flag 1 alone maps to 0.
        if (scrollLabel != null && scrollLabel.getFlags() != 0) {
            int scrollDirection = 2;
            if (scrollLabel.hasFlags(2)) {
                scrollDirection = 2;
            } else if (scrollLabel.hasFlags(1)) {
                scrollDirection = 0;
            }
            // Any running scroller is finished first, so two never drive the same label.
            if (effect != null) {
                effect.finish();
                effect = null;
            }
            effect = new ViewScroller(scrollLabel, (byte) scrollDirection, 4);
            TaskScheduler.getInstance().schedule(effect);
        }
    }

    public final void onHide() {
        if (effect != null) {
            effect.finish();
            effect = null;
        }
    }

    public final void layout() {
        super.layout();
        // Read the text before showMessage clears name and scrollLabel, so fitting reruns for the
        // same text.
        String nameToShow = name;
        if (nameToShow == null) {
            nameToShow = (scrollLabel == null ? null : scrollLabel.name);
        }
        // showMessage recomputes the fit against the current width, icons and label.
        showMessage(nameToShow);
        laidOut = true;
    }

    protected final void paintBackground(final Painter g) {
        g.saveState();
        g.setColor(topColor);
        // Example with prefHeight 30: rows 0-9 take topColor, rows 10-28 take backgroundColor,
        // then a line is drawn at row 28 and the optional divider at row 29.
        int topHeight = prefHeight / 3;
        g.fillRect(0, 0, prefWidth, topHeight);
        g.setColor(backgroundColor);
        int bottomHeight = prefHeight - topHeight - 1;
        g.fillRect(0, topHeight, prefWidth, bottomHeight);
        g.setColor(30869);
        g.drawLine(0, prefHeight - 2, prefWidth, prefHeight - 2);
        if (showDivider) {
            g.setColor(10675187);
            g.drawLine(0, prefHeight - 1, prefWidth, prefHeight - 1);
        }
        g.restoreState();
    }

    public final void release() {
        super.release();
    }
}
