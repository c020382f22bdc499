/*
 * Image button for the card table that responds to the select key and to pointer press and
 * release, passing its command to the listener. Its images load lazily into static fields, and
 * clearImages empties them so they reload on next use. setupAppearance, called from the
 * constructor, applies the images, font and colours and leaves the button hidden. resetState
 * returns it to enabled but hidden at preferred size. When the container's focus index equals the
 * button's group id, paintContent first draws a focus frame or the slot 5 image, then the widget's
 * own content.
 */
package com.app.ui.rank;

import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.b.a.j.widget.ColorBox;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Image-backed button of the card table. Its three images are static and shared by all
 * instances.
 */
public class ButtonItem extends ColorBox {
    private static Image pressImage = null;
    private static Image backImage = null;
    private static Image disabledImage = null;

    /**
     * Loads the images if needed. Returns 1 instead of 0 when the press image cannot be loaded.
     */
    public static int getImageWidth() {
        loadImages();
        return pressImage == null ? 1 : pressImage.getWidth();
    }

    /**
     * Each image loads only while its field is null. The disabled image is derived from backImage,
     * so backImage must be loaded before it.
     */
    private static void loadImages() {
        if (pressImage == null) {
            pressImage = CardRenderer.loadImage("gl_buttonpress");
        }

        if (backImage == null) {
            backImage = CardRenderer.loadImage("gl_buttonback");
        }

        if (disabledImage == null) {
            disabledImage = Painter.toGrayscale(backImage);
        }

    }

    public ButtonItem(String text) {
        super(text);
        setupAppearance();
    }

    /**
     * Only key code 8 is handled, and only when the button is enabled, visible and in the same
     * group as its parent. Action 1 presses the button. Action 2 releases it and fires the
     * command, even without an earlier press. Any other action is not consumed.
     */
    public final boolean handleKeyEvent(byte action, int keyCode) {
        if (this.enabled && this.visible && Widget.isSameGroup(this, this.parent)) {
            switch (keyCode) {
                case 8:
                    switch (action) {
                        case 1:
                            this.pressed = true;
                            this.repaint();
                            return true;
                        case 2:
                            this.pressed = false;
                            this.fireCommand(this.command);
                            this.repaint();
                            return true;
                        default:
                            return false;
                    }
            }
        }

        return false;
    }

    /**
     * Pointer action 1 is ignored. Action 2 inside the preferred bounds presses the button. Action
     * 3 fires only if the pointer is still inside and the button was pressed. Otherwise action 3
     * just clears the pressed state, so releasing outside the button cancels it.
     */
    public final boolean handleEvent(byte action, int x, int y) {
        if (this.enabled && this.visible) {
            switch (action) {
                case 1:
                    return false;
                case 2:
                    if (this.isInPreferredBounds(x, y)) {
                        this.pressed = true;
                        this.repaint();
                        return true;
                    }

                    return false;
                case 3:
                    if (this.isInPreferredBounds(x, y) && this.pressed) {
                        this.fireCommand(this.command);
                        this.pressed = false;
                        this.repaint();
                        return true;
                    } else {
                        this.pressed = false;
                        this.repaint();
                        return false;
                    }
            }
        }

        return false;
    }

    /**
     * Does nothing when disabled or without a listener. An exception from the listener is printed
     * and swallowed, so it does not propagate to the event caller.
     */
    public final void fireCommand(TextWidget command) {
        if (this.enabled) {
            if (this.listener != null) {
                try {
                    this.listener.visit(command, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public final void paintContent(Painter painter, ScrollContainer container) {
        if (container != null && container.focusIndex == this.groupId) {
            // The frame is drawn when slot 3 is active or slot 5 is inactive; otherwise the slot 5
            // image is centred. Two nested outlines give a two-pixel border. saveState and
            // restoreState keep the colour change from reaching the superclass painting.
            if (this.isSlotActive((byte) 3) || !this.isSlotActive((byte) 5)) {
                painter.saveState();
                painter.setColor(this.fillColor);
                painter.drawRect(0, 0, this.prefWidth - 1, this.prefHeight - 1);
                painter.drawRect(1, 1, this.prefWidth - 3, this.prefHeight - 3);
                painter.restoreState();
            } else {
                painter.drawImage((Image) this.items[5], this.prefWidth >> 1, this.prefHeight >> 1, 3);
            }
        }

        super.paintContent(painter, container);
    }

    /**
     * The next loadImages call reloads the images.
     */
    public static void clearImages() {
        pressImage = null;
        backImage = null;
        disabledImage = null;
    }

    public final boolean isActive() {
        return this.enabled;
    }

    /**
     * Clears pressed, enables the button and hides it, with current size set back to preferred
     * size.
     */
    public final void resetState() {
        this.pressed = false;
        this.enabled = true;
        this.visible = false;
        this.width = this.prefWidth;
        this.height = this.prefHeight;
    }

    /**
     * Hidden until shown explicitly. The foregroundColor and the text colour use the same value.
     */
    public final void setupAppearance() {
        // The images are loaded first so the icon setters receive them.
        loadImages();
        this.getRenderer().setFont(Font.getFont(0, 1, 8));
        this.setBaseIcon(backImage);
        this.setPressedIcon(pressImage);
        this.setDisabledIcon(disabledImage);
        this.setDrawFlags(47);
        this.setCustomSize(this.prefWidth, this.prefHeight);
        this.foregroundColor = 11026178;
        this.setDisabledColor(5909271);
        this.getRenderer().setColor(11026178);
        this.drawsBackground = true;
        this.visible = false;
    }
}
