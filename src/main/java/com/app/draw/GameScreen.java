/*
 * A full-screen MIDP Canvas, kept as a single instance, that stacks up to ten widgets in z-ordered
 * slots, paints them from bottom to top and sends key and pointer input to the topmost interactive
 * one. Slots 7 and 8 hold softkey buttons, which updateSoftkeys rebuilds from the commands of the
 * selected view or, failing that, of the view at topIndex. addView and removeView keep
 * selectedView, topIndex and the softkey slots consistent, so slots should change only through
 * them. Every input handler does nothing while another Displayable is current.
 */
package com.app.draw;

import com.game.platform.DeviceInfo;
import com.b.a.log.Logger;
import com.b.a.j.widget.Widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas {

    /**
     * Set by the constructor. getOrCreate builds only while this is null, so a Display passed on
     * any later call is ignored.
     */
    private static GameScreen instance;
    private Display display = null;
    /**
     * Index of the highest interactive slot, which owns focus and softkeys; -1 means no slot
     * qualifies.
     */
    private int topIndex = -1;
    private Widget selectedView;
    /**
     * Set once from hasRepeatEvents; true when the device reports no key repeats.
     */
    private boolean noRepeat = false;
    /**
     * Ten fixed slots, where the index is the z-order: paint draws them in ascending order, so
     * higher slots cover lower ones. Slots 7 and 8 are softkey buttons, slot 6 is cast to
     * PopupDialog, and slots 2 and 3 are cast to DropdownMenu.
     */
    private Widget[] views = new Widget[10];
    /**
     * The first Graphics handed to paint is kept and reused on every later paint.
     */
    private Graphics graphics;
    private Painter painter;
    /**
     * Cached size; getWidth and getHeight are overridden to return these, so they change only in
     * the constructor and in sizeChanged.
     */
    private int width;
    private int height;
    /**
     * Raw code of the last key press, before mapping. keyReleased ignores any release that doesn't
     * match it.
     */
    private int lastKey = 0;
    private long lastPressTime;
    /**
     * Drags in the first 250 ms after a press are dropped. With a press at 1000, a drag at 1200 is
     * ignored and one at 1250 is handled, because 1250 < 1250 is false.
     */
    private long dragDelay = 250L;
    /**
     * The softkey button under the current pointer press. While it is set, drags go to this button
     * and not to the views.
     */
    private Widget dragTarget;

    private GameScreen(Display display) {
        this.display = display;
        this.setFullScreenMode(true);
        // super is called here because this class's getWidth and getHeight return the cached
        // fields, which are still 0 at this point.
        this.width = super.getWidth();
        this.height = super.getHeight();
        // This must run after the fields are set, because initScreen reads the size through the
        // overridden getters.
        this.initScreen();
        instance = this;
        noRepeat = !this.hasRepeatEvents();
    }

    /**
     * With a null display this returns whatever instance exists, which is null if none has been
     * built yet.
     */
    public static GameScreen getOrCreate(Display display) {
        if (display != null && instance == null) {
            instance = new GameScreen(display);
        }

        return instance;
    }

    /**
     * Forwards the cached size to DeviceInfo. sizeChanged calls it again after updating the
     * fields.
     */
    private void initScreen() {
        this.setFullScreenMode(true);
        DeviceInfo.applyScreenSize(this.getWidth(), this.getHeight());
    }

    public static GameScreen getInstance() {
        return instance;
    }

    public final Widget getView1() {
        return views[1];
    }

    /**
     * While another Displayable is current, every input handler here returns early. addView makes
     * this canvas current again.
     */
    public final void showDisplayable(Displayable displayable) {
        display.setCurrent(displayable);
    }

    /**
     * selectedView is assigned before updateSoftkeys, so the buttons come from the new view.
     * Softkeys are rebuilt only if the old or the new view has a command, so moving between two
     * widgets without commands leaves slots 7 and 8 alone. The old view is hidden and repainted
     * before the new one is shown.
     */
    public final void setSelectedView(Widget view) {
        if (view == selectedView) {
            return;
        } else {
            Widget previous = selectedView;
            boolean softkeysChanged = false;
            if (selectedView != null && (selectedView.leftCommand != null || selectedView.rightCommand != null)) {
                softkeysChanged = true;
            }

            selectedView = view;
            if (view != null && (view.leftCommand != null || view.rightCommand != null)) {
                softkeysChanged = true;
            }

            if (softkeysChanged) {
                this.updateSoftkeys();
            }

            if (previous != null) {
                previous.onHide();
            }

            if (previous != null) {
                previous.repaint();
            }

            if (selectedView != null) {
                selectedView.onShow();
            }

            if (selectedView != null) {
                selectedView.repaint();
            }

        }
    }

    public final Widget getSelected() {
        return selectedView;
    }

    /** The view on top, which holds the keys. */
    public final Widget getTopView() {
        return topIndex >= 0 ? views[topIndex] : null;
    }

    /**
     * updateSoftkeys reads only the selected view and the top view. Command changes on any other
     * widget can't affect the buttons, so they are skipped.
     */
    public final void refreshSoftkeys(Widget view) {
        if (view == null) {
            return;
        } else {
            if (view == selectedView) {
                this.updateSoftkeys();
            } else if (topIndex >= 0 && views[topIndex] == view) {
                this.updateSoftkeys();
            }

        }
    }

    public final void setView1(Widget view) {
        this.addView(view, 1);
    }

    public final void setView4(Widget view) {
        this.addView(view, 4);
    }

    public final Widget getView4() {
        return views[4];
    }

    /**
     * Places a widget in a slot, replacing any widget already there, and makes this canvas
     * current. Selection, topIndex and softkeys are updated only for interactive widgets.
     */
    public final void addView(Widget view, int zIndex) {
        if (zIndex >= 0 && zIndex < 10) {
            if (view == null) {
                throw new NullPointerException("MGameScreen addView view is NULL");
            } else {
                Widget previous;
                // Adding the widget already in the slot skips straight to the display check.
                if (view != views[zIndex]) {
                    // The widget is detached from its former parent. Only a ScrollContainer parent
                    // also has it removed from its child list.
                    if (view.parent != null) {
                        if (view.parent instanceof ScrollContainer) {
                            ((ScrollContainer) view.parent).removeChild(view);
                        }

                        view.parent = null;
                    }

                    if (!view.isLaidOut()) {
                        view.layout();
                    }

                    // The old occupant goes through removeView, so a selection inside it is
                    // cleared and topIndex is recomputed before the new widget is stored.
                    if ((previous = views[zIndex]) != null) {
                        this.removeView(zIndex);
                    }

                    views[zIndex] = view;
                    // The selection is cleared for an interactive widget at or above topIndex, but
                    // topIndex moves only when the slot is strictly higher. With topIndex 1, an
                    // interactive widget added to slot 5 takes topIndex 5, gets focus on its first
                    // child and rebuilds the softkeys. One added to slot 0 changes nothing. Slots
                    // 7 and 8 never count as interactive.
                    boolean interactive = isInteractive(view, zIndex);
                    if (interactive && zIndex >= topIndex) {
                        this.setSelectedView(null);
                        if ((view.isInteractive() || view instanceof ScrollContainer) && topIndex < zIndex) {
                            topIndex = zIndex;
                            this.focusTopView();
                            this.updateSoftkeys();
                        }
                    }

                    this.refresh();
                }

                // This runs even when the widget was already in place, so re-adding a view brings
                // this canvas back in front of another Displayable.
                if (display.getCurrent() != this) {
                    this.setFullScreenMode(true);
                    display.setCurrent(this);
                    this.getWidth();
                    this.getHeight();
                    this.repaintScreen();
                }

                return;
            }
        } else {
            throw new IllegalArgumentException("zindex must be between [0,9].");
        }
    }

    public final Widget removeView4() {
        return this.removeView(4);
    }

    /**
     * Empties a slot and returns what it held, or null if it was empty. The index must lie in 0..9
     * or IllegalArgumentException is thrown.
     */
    public final Widget removeView(int zIndex) {
        if (zIndex >= 0 && zIndex < 10) {
            Widget removed;
            if ((removed = views[zIndex]) == null) {
                return null;
            } else {
                if (this.selectedView != null) {
                    Widget root;
                    // Walks from the selected widget up to its root. If that root is the widget
                    // being removed, the selection inside it is dropped.
                    for (root = this.selectedView; root.parent != null; root = root.parent) {
                        ;
                    }

                    if (root == removed) {
                        this.setSelectedView(null);
                    }
                }

                views[zIndex] = null;
                if (zIndex != 6 && zIndex != 5) {
                    this.repaintScreen();
                } else {
                    this.refresh();
                }

                // When the top slot is removed, slots are scanned from 9 down (skipping 7 and 8)
                // for the next interactive widget, which then gets focus. If none is found,
                // topIndex stays -1.
                if (topIndex == zIndex) {
                    topIndex = -1;

                    for (int i = views.length - 1; i >= 0; --i) {
                        if (isInteractive(views[i], i)) {
                            topIndex = i;
                            this.focusTopView();
                            break;
                        }
                    }

                    this.updateSoftkeys();
                } else if (zIndex == 7 || zIndex == 8) {
                    this.updateSoftkeys();
                }

                this.repaint();
                return removed;
            }
        } else {
            throw new IllegalArgumentException("zindex must be between [0,9].");
        }
    }

    /**
     * Removes every slot whose widget equals the argument, so a widget held in two slots leaves
     * both. The result is true whatever happened.
     */
    public final boolean removeViewObject(Widget view) {
        for (int i = 0; i < views.length; ++i) {
            if (views[i] != null && views[i].equals(view)) {
                this.removeView(i);
            }
        }

        return true;
    }

    /**
     * Acts only when a top view exists and nothing is selected, and only picks focus inside a
     * ScrollContainer top.
     */
    public final void focusTopView() {
        if (topIndex < 0) {
            return;
        }

        if (views[topIndex] == null) {
            return;
        }

        if (selectedView != null) {
            return;
        }

        Widget firstChild;
        Widget top;
        if ((top = views[topIndex]) instanceof ScrollContainer) {
            ScrollContainer container;
            Widget focused;
            // Prefers the child the container already has focused. Otherwise it takes
            // findDirectional(1), links it to the container with attachChain and selects it. This
            // can select null when the container yields no child.
            if ((focused = (container = (ScrollContainer) top).getFocusedChild()) == null) {
                if ((firstChild = container.findDirectional(1)) != null) {
                    Widget.attachChain(firstChild, container);
                }

                this.setSelectedView(firstChild);
                return;
            }

            this.setSelectedView(focused);
        }
    }

    public final void setView2(Widget view) {
        this.addView(view, 2);
    }

    public final void setView3(Widget view) {
        this.addView(view, 3);
    }

    /**
     * getWidth and getHeight here just return the cached fields, so this has the same effect as
     * repaintScreen.
     */
    public final void refresh() {
        this.getWidth();
        this.getHeight();
        this.repaintScreen();
    }

    /**
     * Repaints the whole cached area. Any exception is logged through Logger.logDiagnose and not
     * passed to the caller.
     */
    public final void repaintScreen() {
        try {
            this.repaint(0, 0, this.getWidth(), this.getHeight());
        } catch (Exception e) {
            Logger.logDiagnose("repaint=" + e);

        }
    }

    public final void setView6(Widget view) {
        this.addView(view, 6);
    }

    public final void removeView6() {
        this.removeView(6);
    }

    /**
     * Removes both menu slots and releases each widget that was actually removed.
     */
    public final void closeMenus() {
        Widget removed;
        if ((removed = this.removeView(2)) != null) {
            removed.release();
        }

        if ((removed = this.removeView(3)) != null) {
            removed.release();
        }

    }

    public final void setView5(Widget view) {
        this.addView(view, 5);
    }

    /**
     * Slot 2 must hold a DropdownMenu or null; anything else throws ClassCastException.
     */
    public final DropdownMenu getView2() {
        return (DropdownMenu) views[2];
    }

    public final void removeView3() {
        this.removeView(3);
    }

    public final DropdownMenu getView3() {
        return (DropdownMenu) views[3];
    }

    public final void removeView5() {
        this.removeView(5);
    }

    public final Widget getView5() {
        return views[5];
    }

    /**
     * Returns false with no display, when disabled, for a duration of zero or less, or when
     * Display.vibrate throws. Otherwise it returns Display.vibrate's own result.
     */
    public final boolean vibrate(int duration, boolean enabled) {
        if (display != null && enabled && duration > 0) {
            try {
                return display.vibrate(duration);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A newer dialog stored in slot 6 is left in place when an older session asks to close.
     */
    public final void removeViewIfSame(PopupDialog session) {
        PopupDialog current;
        // Compared by identity; slot 6 holds PopupDialogs.
        if ((current = (PopupDialog) views[6]) == session) {
            this.removeView(6);

        }
    }

    // Slots 7 and 8 hold the left and right softkey buttons of the current view.
    private void updateSoftkeys() {
        Widget left = null;
        Widget right = null;
        Widget source;
        // The buttons come from the selected view if it has at least one command; otherwise from
        // the top view. A selected view with neither command never hides the top view's softkeys.
        if ((source = this.selectedView) == null || source.leftCommand == null && source.rightCommand == null) {
            if (this.topIndex >= 0) {
                source = this.views[this.topIndex];
            }
        }

        if (source != null) {
            left = source.leftCommand;
            right = source.rightCommand;
        }

        Widget old;
        // Old buttons are cleared and the screen repainted, so the area they covered is redrawn
        // even if no new button appears.
        if ((old = this.views[7]) != null) {
            this.views[7] = null;
            this.repaintScreen();
        }

        if ((old = this.views[8]) != null) {
            this.views[8] = null;
            this.repaintScreen();
        }

        DecoratedPanel panel;
        // Positions are taken from the top view if it is a DecoratedPanel, otherwise from slot 1.
        // A widget in slot 1 that is not a DecoratedPanel throws ClassCastException here. With
        // topIndex -1 the buttons are stored without being positioned.
        if ((left != null || right != null) && this.topIndex >= 0) {
            Widget top;
            if ((top = this.views[this.topIndex]) == null || !(top instanceof DecoratedPanel)) {
                top = this.views[1];
            }

            panel = (DecoratedPanel) top;
            if (left != null && panel != null) {
                left.layout();
                left.offsetX = panel.leftSoftkeyX;
                // The button is centred vertically on leftSoftkeyY: with leftSoftkeyY 300
                // and prefHeight 40, offsetY is 280.
                left.offsetY = panel.leftSoftkeyY - left.prefHeight / 2;
                // posX and posY mirror the offsets, so paint clips each button to the same place
                // it translates to.
                left.posX = left.offsetX;
                left.posY = left.offsetY;
            }

            if (right != null && panel != null) {
                right.layout();
                // Right-aligned to rightSoftkeyX: rightSoftkeyX 240 and prefWidth 60 give offsetX
                // 180.
                right.offsetX = panel.rightSoftkeyX - right.prefWidth;
                right.offsetY = panel.rightSoftkeyY - right.prefHeight / 2;
                right.posX = right.offsetX;
                right.posY = right.offsetY;
            }
        }

        // Buttons are stored even when null, which empties the slots when no commands remain.
        this.views[7] = left;
        this.views[8] = right;
        if (left != null) {
            left.repaint();
        }

        if (right != null) {
            right.repaint();
        }

    }

    /**
     * Walks up from view to the first ancestor that has the command for this key: -6 means left,
     * -7 means right. The listener fires only if that command is visible and the owner has a
     * listener, and true means it fired. The walk stops at the first owner with a command and
     * never looks further up, even when that command is hidden.
     */
    private static boolean routeSoftkey(Widget view, int keyCode) {
        Widget owner;
        if (keyCode == -6) {
            for (owner = view; owner != null && owner.leftCommand == null; owner = owner.parent) {
                ;
            }

            if (owner != null && owner.leftCommand != null && owner.leftCommand.visible && owner.listener != null) {
                owner.listener.visit(owner.leftCommand,
                        owner);
                return true;
            }
        } else if (keyCode == -7) {
            for (owner = view; owner != null && owner.rightCommand == null; owner =
                    owner.parent) {
                ;
            }

            if (owner != null && owner.rightCommand != null && owner.rightCommand.visible && owner.listener != null) {
                owner.listener.visit(owner.rightCommand,
                        owner);
                return true;
            }
        }

        return false;
    }

    protected final void keyPressed(int keyCode) {
        if (this.display.getCurrent() != this) {
            return;
        }
        // The raw code is kept, before mapping, because keyReleased compares raw codes.
        lastKey = keyCode;
        keyCode = this.mapKeyCode(keyCode);
        // A softkey press goes to its button if one exists. With no button it falls through to the
        // normal routing below.
        if (keyCode == -6) {
            if (views[7] != null) {
                views[7].handleKeyEvent((byte) 1, -6);
                return;
            }
        } else if (keyCode == -7) {
            if (views[8] != null) {
                views[8].handleKeyEvent((byte) 1, -7);
                return;
            }
        }
        // The selected widget takes the press if it accepts the key. Otherwise the topmost
        // interactive slot (9 down, skipping 7 and 8) does.
        if (selectedView != null && selectedView.acceptsKey(keyCode)) {
            selectedView.handleKeyEvent((byte) 1, keyCode);
        } else {
            for (int i = views.length - 1; i >= 0; i--) {
                Widget widget = views[i];
                if (!isInteractive(widget, i)) {
                    continue;
                }
                views[i].handleKeyEvent((byte) 1, keyCode);
                return;
            }

        }
    }

    protected final void keyReleased(int keyCode) {
        if (this.display.getCurrent() != this) {
            return;
        }
        // Only the release of the last pressed key counts. Pressing A then B and releasing A does
        // nothing, because lastKey is then B.
        if (lastKey != keyCode) {
            return;
        }
        lastKey = 0;
        // When Logger.verifyCode accepts the code, the release ends here and no widget sees it.
        if (Logger.verifyCode(keyCode)) {
            return;
        }
        keyCode = this.mapKeyCode(keyCode);
        Widget target = selectedView;
        // Softkey release: the button gets the release first, then the command is fired from the
        // selected widget. The selected widget also gets the release only when that firing
        // succeeded. Otherwise the topmost interactive slot has its command routed and gets the
        // release whether or not anything fired.
        if (keyCode == -6 || keyCode == -7) {
            if (keyCode == -6) {
                if (views[7] != null) {
                    views[7].handleKeyEvent((byte) 2, -6);
                }
            }
            if (keyCode == -7) {
                if (views[8] != null) {
                    views[8].handleKeyEvent((byte) 2, -7);
                }
            }
            if (target != null && routeSoftkey(target, keyCode)) {
                target.handleKeyEvent((byte) 2, keyCode);
                return;
            } else {
                for (int i = views.length - 1; i >= 0; i--) {
                    Widget widget = views[i];
                    if (!isInteractive(widget, i)) {
                        continue;
                    }
                    routeSoftkey(widget, keyCode);
                    widget.handleKeyEvent((byte) 2, keyCode);
                    return;
                }

            }
        }
        // Other keys: a selected widget that is not a ScrollContainer handles the release first.
        // If it doesn't handle it, or is a ScrollContainer, its nearest DecoratedPanel ancestor
        // gets it. Only when that chain doesn't apply does the release fall back to the topmost
        // interactive slot.
        if (target != null) {
            if (target.visible && target.acceptsKey(keyCode)) {
                if (!(target instanceof ScrollContainer)) {
                    boolean handled = target.handleKeyEvent((byte) 2, keyCode);
                    if (handled) {
                        return;
                    }
                }

                Widget parent;
                for (parent = target.parent; parent != null && !(parent instanceof DecoratedPanel); parent =
                        parent.parent) {
                    ;
                }

                if (parent != null && parent instanceof DecoratedPanel) {
                    ((DecoratedPanel) parent).handleKeyEvent((byte) 2, keyCode);

                    return;
                }
            }
        }
        for (int i = views.length - 1; i >= 0; i--) {
            Widget widget = views[i];
            if (!isInteractive(widget, i)) {
                continue;
            }
            views[i].handleKeyEvent((byte) 2, keyCode);
            return;
        }

    }

    /**
     * Repeats skip the lastKey check and the softkey buttons entirely.
     */
    protected final void keyRepeated(int keyCode) {
        if (this.display.getCurrent() != this) {
            return;
        }
        keyCode = this.mapKeyCode(keyCode);
        Widget selected;
        if ((selected = this.selectedView) != null) {
            Widget selectedParent;
            boolean dpadRepeatScrolled;
            // The selected widget handles a repeat itself only when it has no parent or shares a
            // group with its parent, and it is not a ScrollContainer. Otherwise, or if it doesn't
            // handle the repeat, the nearest DecoratedPanel ancestor gets it.
            if ((selectedParent = selected.parent) == null || Widget.isSameGroup(selected,
                    selectedParent)) {
                if (!(selected instanceof ScrollContainer)) {
                    if (selected.acceptsKey(keyCode)) {
                        dpadRepeatScrolled = selected.handleKeyEvent((byte) 3, keyCode);
                        if (dpadRepeatScrolled) {
                            return;
                        }
                    }
                }
            }

            if (selectedParent != null) {
                for (; selectedParent != null && !(selectedParent instanceof DecoratedPanel); selectedParent =
                        selectedParent.parent) {
                    ;
                }

                if (selectedParent != null) {
                    ((DecoratedPanel) selectedParent).handleKeyEvent((byte) 3, keyCode);

                    return;
                }
            }
        }

        // With no selection, or no panel ancestor, the repeat goes to the topmost interactive
        // slot.
        for (int i = views.length - 1; i >= 0; --i) {
            Widget widget;
            if (isInteractive(widget = views[i], i)) {
                views[i].handleKeyEvent((byte) 3, keyCode);
                break;
            }
        }

    }

    /**
     * Softkey codes and the keypad codes KEY_POUND, KEY_STAR and KEY_NUM0 to KEY_NUM9 pass through
     * unchanged. For other keys the game actions UP, LEFT, RIGHT, DOWN and FIRE become their
     * action values 1, 2, 5, 6 and 8. A raw key of -21 has absolute value 21 and so becomes -6,
     * and is then treated as the left softkey.
     */
    private int mapKeyCode(int key) {
        int keyAction = key;
        switch (key) {
            case -7:
            case -6:
            case 35:
            case 42:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                break;
            default:
                switch (this.getGameAction(key)) {
                    case 1:
                        keyAction = 1;
                        break;
                    case 2:
                        keyAction = 2;
                        break;
                    case 3:
                    case 4:
                    case 7:
                    default:
                        int absKey = Math.abs(key);
                        if (absKey == 21) {
                            keyAction = -6;
                        } else if (absKey == 22) {
                            keyAction = -7;
                        } else {
                            keyAction = key;
                        }
                        break;
                    case 5:
                        keyAction = 5;
                        break;
                    case 6:
                        keyAction = 6;
                        break;
                    case 8:
                        keyAction = 8;
                }
        }
        return keyAction;
    }

    protected final void pointerDragged(int x, int y) {
        if (display.getCurrent() != this) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Drags arriving too soon after a press are dropped, which keeps a tap from also reading
        // as a drag.
        if (currentTime < lastPressTime + dragDelay) {
            return;
        }
        // While a softkey button is held, leaving its bounds sends it a release (type 3) and ends
        // the hold. Moving inside the button is swallowed.
        if (dragTarget != null && dragTarget.visible) {
            if (!dragTarget.containsPoint(x, y)) {
                dragTarget.handleEvent((byte) 3, x - dragTarget.offsetX, y - dragTarget.offsetY);
                dragTarget = null;
            }
            return;
        } else {
            for (int i = views.length - 1; i >= 0; i--) {
                Widget widget = views[i];
                if (!isInteractive(widget, i)) {
                    continue;
                }
                // Coordinates are made relative to the view's offset: a drag at (100,50) over a
                // view offset by (20,10) arrives as (80,40). There is no hit test, so the topmost
                // interactive slot always receives the drag.
                views[i].handleEvent((byte) 1, x - views[i].offsetX, y - views[i].offsetY);
                return;
            }

        }

    }

    protected final void pointerPressed(int x, int y) {
        if (this.display.getCurrent() != this) {
            return;
        } else {
            // The time is recorded before verifyRegion, so a press it consumes still delays the
            // drags that follow.
            lastPressTime = System.currentTimeMillis();
            if (Logger.verifyRegion(x, y)) {
                return;
            } else {
                Widget leftButton = views[7];
                Widget rightButton = views[8];
                // The softkey buttons are hit-tested before any view, left before right. A press
                // on one becomes dragTarget.
                if (leftButton != null && leftButton.visible && leftButton.containsPoint(x, y)) {
                    leftButton.handleEvent((byte) 2, x - leftButton.offsetX, y - leftButton.offsetY);
                    dragTarget = leftButton;
                } else if (rightButton != null && rightButton.visible && rightButton.containsPoint(x, y)) {
                    rightButton.handleEvent((byte) 2, x - rightButton.offsetX, y - rightButton.offsetY);
                    dragTarget = rightButton;
                } else {
                    // Only the topmost interactive slot receives the press, wherever the press
                    // lands.
                    for (int i = views.length - 1; i >= 0; --i) {
                        Widget widget;
                        if (isInteractive(widget = views[i], i)) {
                            views[i].handleEvent((byte) 2,
                                    x - views[i].offsetX, y - views[i].offsetY);
                            break;
                        }
                    }
                }
            }
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (display.getCurrent() != this) {
            return;
        }
        // A release ends any hold of a softkey button, so the next drag goes to the views.
        dragTarget = null;
        Widget leftCommand2 = views[7];
        Widget rightCommand = views[8];

        Widget target;
        // The owner of the commands is chosen the same way updateSoftkeys chooses it, so releasing
        // on a button fires the command that button shows.
        if ((target = selectedView) == null
                || target.leftCommand == null && target.rightCommand == null) {
            if (topIndex >= 0) {
                target = views[topIndex];
            }
        }
        if (target != null) {
            if (leftCommand2 != null
                    && leftCommand2.visible
                    && leftCommand2.containsPoint(x, y)) {
                // The button gets its release first, then the command is fired. The views get
                // nothing.
                leftCommand2.handleEvent((byte) 3, x - leftCommand2.offsetX, y
                        - leftCommand2.offsetY);
                routeSoftkey(target, -6);
                return;
            } else if (rightCommand != null
                    && rightCommand.visible
                    && rightCommand.containsPoint(x, y)) {
                rightCommand.handleEvent((byte) 3, x - rightCommand.offsetX, y
                        - rightCommand.offsetY);
                routeSoftkey(target, -7);
                return;
            }
        }

        // Any other release goes to the topmost interactive slot.
        for (int i = views.length - 1; i >= 0; i--) {
            Widget widget = views[i];
            if (!isInteractive(widget, i)) {
                continue;
            }
            views[i].handleEvent((byte) 3, x - views[i].offsetX, y - views[i].offsetY);
            return;
        }
    }

    /**
     * Slots 7 and 8 never count, so key and pointer scans and topIndex never land on softkey
     * buttons. Other slots need a visible widget that is interactive or is a ScrollContainer.
     */
    private static boolean isInteractive(Widget view, int index) {
        if (view == null) {
            return false;
        }
        return index == 7 || index == 8 ? false : view.visible && (view.isInteractive() || view instanceof ScrollContainer);

    }

    protected final void paint(Graphics g) {
        try {
            int available;
            int screenWidth = this.getWidth();
            int screenHeight = this.getHeight();
            int mx = g.getClipX();
            int my = g.getClipY();
            int mw = g.getClipWidth();
            int mh = g.getClipHeight();
            if (graphics == null) {
                graphics = g;
            }
            // Translating by minus the current translation puts the origin back at 0,0, undoing
            // any offset left over from an earlier paint.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setClip(mx, my, mw, mh);
            // The whole screen is filled in the current colour before the views are drawn over it.
            g.fillRect(0, 0, screenWidth, screenHeight);

            try {
                if (painter == null) {
                    painter = new Painter(graphics);
                } else {
                    painter.setGraphics(graphics);
                }
                available = views.length;
                // Each visible view is laid out if needed and clipped to the overlap of the
                // repaint clip and its bounds. It is drawn translated by its offset, and the clip
                // is restored afterwards.
                for (int i = 0; i < available; i++) {
                    Widget view = views[i];
                    if (view != null && view.visible) {
                        if (!view.isLaidOut()) {
                            view.layout();
                        }
                        painter.saveClip();
                        painter.setClipRect(mx, my, mw, mh);
                        if (painter.intersectsClip(view.posX, view.posY, view.width, view.height)) {
                            painter.clipRect(view.posX, view.posY, view.width, view.height);
                            int dx = view.offsetX;
                            int dy = view.offsetY;
                            painter.translate(dx, dy);
                            view.paint(painter, null);
                            painter.translate(-dx, -dy);
                        }
                        painter.restoreClip();
                    }
                }
            } catch (OutOfMemoryError out) {
                System.gc();
                out.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Logger.logDiagnose("MGameScreen=" + e);

        }

    }

    /**
     * The fields are updated before initScreen, because initScreen reads them through the
     * overridden getters.
     */
    protected final void sizeChanged(int newWidth, int newHeight) {
        super.sizeChanged(newWidth, newHeight);
        width = newWidth;
        height = newHeight;
        initScreen();
        // Every slot is laid out again, softkey buttons included. updateSoftkeys then moves the
        // buttons to the panel's new anchor points.
        for (int i = views.length - 1; i >= 0; --i) {
            if (views[i] != null) {
                this.views[i].layout();
            }
        }

        this.updateSoftkeys();
        this.repaint();
    }

    /**
     * Returns the cached height and not the Canvas value, so everything here uses one consistent
     * size.
     */
    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    /**
     * Lists each occupied slot as "index:widget" on its own line, then the selected view and
     * topIndex (labelled softkeyController), all inside brackets.
     */
    public final String toString() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append('[');

        for (int i = 0; i < this.views.length; ++i) {
            if (this.views[i] != null) {
                StringBuffer entry;
                (entry = new StringBuffer()).append(i).append(":");
                entry.append(this.views[i].toString());
                buffer.append(entry.toString()).append("\n");
            }
        }

        buffer.append("selectedView:").append(this.selectedView).append("\n");
        buffer.append("softkeyController:").append(this.topIndex);
        buffer.append(']');
        return buffer.toString();
    }
}
