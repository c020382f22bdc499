/*
 * Holds child widgets in a Vector, paints them, and lays them out. It also decides whether a
 * scroll thumb is needed, and moves focus and scroll position in response to key and pointer
 * input. Each child's groupId mirrors its index, and focusIndex names the focused child;
 * getFocusedChild follows that index down through nested containers. Key moves go through
 * nextCandidate, moveFocusWithin and isInView. Pointer events go to the topmost child under the
 * point, or, when dragEnabled, shift the scroll offsets and snap to a page on release. Scrolling
 * while a thumb exists starts or requeues a ScrollTimer through TaskScheduler, and two static
 * accessors expose scrollCounter to the package.
 */
package com.app.draw;

import com.app.draw.layout.LinearLayout;
import com.b.a.j.scheduler.TaskScheduler;
import com.b.a.j.widget.ScrollThumb;
import com.b.a.j.widget.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ScrollContainer extends Widget {
	/**
	 * Children in paint and hit-test order; addChild, insertChild and removeChild renumber groupId
	 * so it matches each child's index.
	 */
	public Vector children;

	/**
	 * Index of the focused child, or -1 for none; getChild returns null for -1, so callers need no
	 * separate check.
	 */
	public int focusIndex = -1;
	public LinearLayout linearLayout;
	/**
	 * Index distance that nextCandidate moves per vertical step; horizontalStep does the same for
	 * left and right.
	 */
	private int verticalStep = 1;
	private int horizontalStep = 1;
	protected Image backgroundImage;
	/**
	 * Set back to zero when a running scroll task is requeued; read and incremented through the
	 * static accessors at the end of the class.
	 */
	private int scrollCounter;
	/**
	 * Set once in layout from the current size, but only while still zero.
	 */
	private int fullHeight;
	private int fullWidth;
	private ScrollThumb scrollBar;

	/**
	 * Distance of one page scroll and the unit a drag release snaps to; layout sets it to half the
	 * height while it is still zero.
	 */
	public int verticalPage;

	private int horizontalPage;
	public boolean dragEnabled = false;
	public boolean active = true;

	public boolean locked = false;

	/**
	 * The thumb is painted only while this is true; it turns true when a requeued scroll task
	 * reports success.
	 */
	protected boolean scrollBarVisible = false;

	/**
	 * Created on the first vertical scroll that happens while a thumb exists, and reused after
	 * that.
	 */
	private ScrollTimer scrollTask;

	/**
	 * When true, nextCandidate restarts its scan from the other end once the start index runs past
	 * an end.
	 */
	private boolean wrapAround;

	/**
	 * Drag anchor: set on press and moved to each handled move point, so every move measures only
	 * its own distance.
	 */
	private int startX;

	private int startY;

	private int touchX;

	private int touchY;

	/**
	 * Sum of all drag moves since the press; nonzero values make release snap instead of
	 * dispatching a tap.
	 */
	private int totalDragX;
	private int totalDragY;
	private int lastDeltaX = 0;
	private int lastDeltaY = 0;

	public ScrollContainer() {
		this.scrollTask = null;
		this.scrollCounter = 0;
		this.wrapAround = false;

		this.children = new Vector(8);

		// These four codes are the ones handleKeyEvent translates into focus moves and page
		// scrolls.
		int[] keyCodes = new int[4];
		keyCodes[0] = 6;
		keyCodes[1] = 1;
		keyCodes[2] = 2;
		keyCodes[3] = 5;
		setKeyCodes(keyCodes);
	}

	/**
	 * A container is never a focus target itself; nextCandidate searches inside it instead, and
	 * the highlight branch in paintContent runs only for overriding subclasses.
	 */
	public boolean isInteractive() {
		return false;
	}

	/**
	 * Flag 2 is tested first, so with both flags set the thumb gets mode 2. With neither flag, the
	 * field keeps its old value and the given thumb is not stored.
	 */
	private void setScrollBar(ScrollThumb scrollThumb) {
		if (scrollThumb == null) {
			this.scrollBar = null;
			return;
		}
		if (hasFlags(2)) {
			scrollThumb.parent = this;
			scrollThumb.setMode((byte) 2);
			this.scrollBar = scrollThumb;
			return;
		}

		if (hasFlags(1)) {
			scrollThumb.parent = this;
			scrollThumb.setMode((byte) 1);
			this.scrollBar = scrollThumb;
		}
	}

	public void paintContent(Painter painter, ScrollContainer parentContainer) {
		if (isInteractive()) {
			// A parent's focusIndex equal to this groupId means this widget is the parent's
			// focused child, so the highlight is drawn.
			if ((parentContainer != null) && (parentContainer.focusIndex == groupId)) {
				painter.saveState();
				painter.setColor(foregroundColor);
				painter.drawShadow(0, 0, prefWidth, prefHeight);
				painter.restoreState();
			}
		}
		int size = children.size();
		if (size <= 0) {
			return;
		}
		painter.saveState();

		int relativeX = 0;
		int relativeY = 0;
		Widget node = null;
		for (int i = 0; i < children.size(); ++i) {
			node = (Widget) children.elementAt(i);
			int dx;
			int dy;
			// Invisible children are skipped, unlaid children are laid out on demand, and children
			// outside the clip are not painted; the translation is undone after each paint.
			if ((node != null) && (node.visible)) {
				if (!node.isLaidOut()) {
					node.layout();
				}
				if (painter.intersectsClip(node.posX, node.posY, node.width, node.height)) {
					dx = node.offsetX;
					dy = node.offsetY;
					painter.translate(dx, dy);
					node.paint(painter, this);
					painter.translate(-dx, -dy);
				}
			}

		}

		if ((this.scrollBarVisible) && (this.scrollBar != null)) {
			if (!scrollBar.isLaidOut()) {
				scrollBar.layout();
			}

			int scrollX = scrollBar.offsetX;
			// Adding posY - offsetY cancels the container's scroll, so the thumb stays on the
			// visible area. At the top, offsetY equals posY and the term is 0; after scrolling by
			// -40 it adds 40.
			int scrollY = posY - offsetY + scrollBar.offsetY;

			painter.translate(scrollX, scrollY);

			scrollBar.paint(painter, this);

			painter.translate(-scrollX, -scrollY);
		}

		painter.restoreState();
	}

	protected void paintBackground(Painter painter) {
		if (backgroundImage != null) {

			// Tiles from posX - offsetX, the same origin handleEvent uses for hit tests.
			painter.tileImage(this.backgroundImage, posX - offsetX, posY - offsetY, width, height);

		} else {

			super.paintBackground(painter);

		}
	}

	/**
	 * Children are laid out first so their sizes are known before linearLayout places them and
	 * before the superclass sizes this container.
	 */
	public void layout() {
		int size = this.children.size();
		if (size > 0) {
			for (int i = 0; i < children.size(); ++i) {
				Widget child;

				child = getChild(i);

				if ((child != null) && (!child.isLaidOut())) {
					child.layout();
				}
			}
		}

		if (linearLayout != null) {
			linearLayout.layout(this);
		}

		super.layout();

		if (this.fullWidth == 0) {

			this.fullWidth = 100 * this.width / 100;
		}

		if (this.fullHeight == 0) {
			this.fullHeight = 100 * this.height / 100;
		}

		// With width 240, horizontalPage defaults to 120, and a height of 320 gives a verticalPage
		// of 160.
		if (this.horizontalPage == 0) {
			this.horizontalPage = 50 * this.width / 100;
		}

		if (this.verticalPage == 0) {
			this.verticalPage = 50 * this.height / 100;
		}

		// A true hasFlags(0) skips all thumb handling below.
		if (hasFlags(0)) {
			return;
		}

		// A bar exists only while content overflows on a flagged axis. It is released as soon as
		// content fits on every flagged axis.
		if (hasFlags(1)) {
			if (this.prefHeight > this.height) {
				if (this.scrollBar != null) {
					this.scrollBar.updatePosition();
				} else {
					setScrollBar(new ScrollThumb(this));
				}
			} else if (this.scrollBar != null) {
				this.scrollBar.release();
				setScrollBar(null);
			}

		}
		if (hasFlags(2))
			if (this.prefWidth > this.width) {
				if (this.scrollBar != null) {
					this.scrollBar.updatePosition();
				} else {
					setScrollBar(new ScrollThumb(this));
				}
			} else if ((this.scrollBar != null) && !(hasFlags(1) && (this.prefHeight > this.height))) {
				this.scrollBar.release();
				setScrollBar(null);
			}
	}

	/**
	 * The root container takes the whole screen, and one inside a DecoratedPanel takes the panel's
	 * inner size. In every other case, or when no screen exists, the superclass size is used.
	 */
	public final int[] computePreferredSize() {
		if (this.parent == null) {
			GameScreen screen;
			if ((screen = GameScreen.getInstance()) != null) {
				return new int[] { screen.getWidth(), screen.getHeight() };
			}

		} else if ((this.parent instanceof DecoratedPanel)) {
			DecoratedPanel node = (DecoratedPanel) this.parent;
			return new int[] { node.innerWidth, node.innerHeight };
		}

		return super.computePreferredSize();
	}

	/**
	 * Walks up from the given candidate, or the focused child, through its parents, and scrolls
	 * the first ScrollContainer that still has room in that direction by one page. Directions are
	 * 1 up, 2 down, 3 left and 4 right. A candidate already in view ends the walk at once with
	 * true.
	 */
	private boolean moveFocusWithin(byte traversalKey, Widget initialFocus) {
		Widget focusedChild;

		if (initialFocus != null) {
			focusedChild = initialFocus;
		} else {
			focusedChild = this.getFocusedChild();
		}
		ScrollContainer sc;
		boolean scrolled = false;
		switch (traversalKey) {
		case 1:
			if (initialFocus != null) {
				if (isInView((byte) 1, initialFocus)) {
					return true;
				}
			}

			while (focusedChild != null) {
				if ((focusedChild instanceof ScrollContainer)) {
					sc = (ScrollContainer) focusedChild;
					// offsetY below posY means the content was scrolled down, so there is room to
					// scroll back up.
					if ((sc.hasFlags(1))
							&& (sc.offsetY < sc.posY)) {
						scrolled = sc.scrollVertically(sc.verticalPage, true);
						if (scrolled) {
							return true;
						}
					}
				}
				focusedChild = focusedChild.parent;
			}

			break;
		case 2:

			if (initialFocus != null) {
				if (isInView((byte) 2, initialFocus)) {
					return true;
				}
			}

			while (focusedChild != null) {
				if ((focusedChild instanceof ScrollContainer)) {
					sc = (ScrollContainer) focusedChild;
					// The content's bottom edge lies below the viewport's bottom edge, so there is
					// room to scroll down.
					if ((sc.hasFlags(1))&&(sc.prefHeight + sc.offsetY > sc.height + sc.posY)) {
						scrolled = sc.scrollVertically(-sc.verticalPage,true);
						if (scrolled) {
							return true;
						}
					}
				}
				focusedChild = focusedChild.parent;
			}

			break;
		case 3:

			if (initialFocus != null) {
				if (isInView((byte) 3, initialFocus)) {
					return true;
				}
			}

			while (focusedChild != null) {

				if ((focusedChild instanceof ScrollContainer)) {
					sc = (ScrollContainer) focusedChild;
					if ((sc.hasFlags(2)) && (sc.offsetX < sc.width)) {
						// Horizontal steps use this container's horizontalPage, not that of the
						// ancestor being scrolled.
						scrolled = sc.scrollHorizontally(this.horizontalPage,true);
						if (scrolled) {
							return true;
						}
					}
				}
				focusedChild = focusedChild.parent;
			}

			scrolled = moveFocusWithin((byte) 1, initialFocus);
			if (scrolled) {
				return true;
			}

			break;
		case 4:

			if (initialFocus != null) {
				if (isInView((byte) 4, initialFocus)) {
					return true;
				}
			}

			while (focusedChild != null) {

				if ((focusedChild instanceof ScrollContainer)) {
					sc = (ScrollContainer) focusedChild;
					if ((sc.hasFlags(2))&&(sc.prefWidth + sc.offsetX > sc.posX + sc.width)) {
						scrolled = sc.scrollHorizontally(-this.horizontalPage,true);
						if (scrolled) {
							return true;
						}
					}
				}
				focusedChild = focusedChild.parent;
			}

			scrolled = moveFocusWithin((byte) 2, initialFocus);
			if (scrolled) {
				return true;
			}

			break;
		}

		return false;
	}

	/**
	 * Positive delta moves the content toward its top, and negative toward its bottom. It returns
	 * false for zero delta, a missing flag 1, or content that fits. Otherwise it returns true,
	 * even when clamping leaves offsetY where it was.
	 */
	public final boolean scrollVertically(int delta, boolean force) {
		if (delta == 0) {
			return false;
		}
		
		if (!hasFlags(1))
			return false;
		// The timer is created only once; later calls reset the counter and requeue the timer,
		// which also shows the bar when requeue succeeds.
		if (scrollBar != null) {
			if (scrollTask == null) {
				this.scrollTask = new ScrollTimer(this);

				scrollTask.setMinInterval(scrollTask.speed);

				TaskScheduler.getInstance().schedule(scrollTask);
			} else {
				this.scrollCounter = 0;

				if ((scrollTask.requeue())) {
					scrollBarVisible = true;
				}
			}
		}

		// Content that fits, or that is already fully visible, is snapped back to the top so no
		// stale offset remains.
		if (prefHeight < height) {
			offsetY = posY;
			return false;
		}
		if ((offsetY >= posY) && (posY + height >= offsetY + prefHeight)){
			offsetY = posY;
			return false;
		}
		if (force) {
			offsetY += delta;
		}
		// Clamps to the valid range. With posY 0, height 100 and prefHeight 300, offsetY stays in
		// [-200, 0], so two steps of -160 end at -200.
		if (offsetY > posY) {
			offsetY = posY;
		}
		if (posY+ height > offsetY + prefHeight) {
			offsetY = (posY + height - prefHeight);
		}
		if (scrollBar != null) {
			scrollBar.updatePosition();
		}
		return true;
	}

	/**
	 * Refuses a positive delta when the left edge already shows, and a negative one when the right
	 * edge already shows, so a true result means room was available.
	 */
	private boolean scrollHorizontally(int delta, boolean force) {
		if (!hasFlags(2)) {
			return false;
		}
		if (prefWidth < width) {
			return false;
		}
		if (delta >= 0) {
			if (offsetX >= posX) {
				return false;
			}
		} else if (posX + width >= offsetX + prefWidth) {
			return false;
		}

		if (force)
			offsetX += delta;

		if (offsetX > posX) {
			offsetX = posX;
		}
		// With width 100 and prefWidth 300, an offsetX of -250 gives 250 + 100 > 300, so it is
		// clamped to -200.
		if (Math.abs(offsetX) + width > prefWidth) {
			offsetX = -(prefWidth - width);
		}

		return true;
	}

	public void addChild(Widget child) {
		if (child == null) {
			return;
		}
		// A widget belongs to one container at a time, so it is detached from its previous
		// ScrollContainer first.
		if ((child.parent != null) && ((child.parent instanceof ScrollContainer))) {
			ScrollContainer get = (ScrollContainer) child.parent;
			get.removeChild(child);
		}

		child.parent = this;
		// insert before the first child with a higher z-order
		int newZOrder = children.size();
		if (children.size() > 0) {

			for (int i = 0; i < children.size(); i++) {

				Widget old;
				if (((old = getChild(i)) != null) && (old.priority > child.priority)) {
					newZOrder = i;
					break;
				}
			}
		}
		child.groupId = newZOrder;
		if (newZOrder > children.size()) {
			newZOrder = children.size();
		}
		children.insertElementAt(child, newZOrder);
		// Renumbers the children after the new one and keeps the focus on the same child.
		for (int k = newZOrder + 1; k < children.size(); ++k) {
			getChild(k).groupId = k;
		}
		if ((focusIndex >= newZOrder) && (focusIndex < children.size() - 1)) {
			++focusIndex;
		}
		laidOut = false;
	}

	public final void insertChild(Widget child, int index) {
		// Negative indexes are ignored, and an index past the end appends the child.
		if ((child == null) || (index < 0)) {
			return;
		}
		if ((child.parent != null) && ((child.parent instanceof ScrollContainer))) {
			ScrollContainer get = (ScrollContainer) child.parent;
			get.removeChild(child);
		}

		child.parent = this;

		int i = children.size();

		if (index >= children.size()) {
			child.groupId = i;
			children.addElement(child);
		} else {

			child.groupId = index;

			// The focused child is captured before the insert so focusIndex can be found again by
			// identity afterwards.
			Widget node = getChild(focusIndex);

			children.insertElementAt(child, index);

			// The loop runs to the old size, which is the new last index after the insert.
			for (int k = index + 1; k < i + 1; ++k) {
				Widget n;
				if ((n = getChild(k)) == null) {
					continue;
				}
				n.groupId = k;
			}

			if (focusIndex >= index) {
				focusIndex = indexOfChild(node);
			}

		}

		this.laidOut = false;
	}

	public final void removeAllChildren() {
		int i;
		// Every child is notified through onHide and detached, last to first, before the Vector is
		// cleared; the thumb is released too and focus is reset.
		int j = (i = children.size()) - 1;
		while (j >= 0) {
			Widget element;
			if ((element = getChild(j)) != null) {
				element.onHide();
				element.parent = null;
				element.groupId = 0;
			}
			--j;
		}

		if (scrollBar != null) {
			scrollBar.release();
			scrollBar = null;
		}

		children.removeAllElements();
		focusIndex = -1;
		laidOut = false;
	}

	public final void removeChild(Widget child) {
		// Ignores widgets owned by another container. The child's groupId is used as its index,
		// which relies on the numbering kept by the add and insert methods.
		if ((child == null) || (child.parent != this)) {
			return;
		}
		int i = child.groupId;
		int j = children.size();

		child.onHide();
		child.parent = null;
		child.groupId = 0;

		// The focused child is captured before removal so a later focused child can be found again
		// by identity.
		Widget node = getChild(focusIndex);

		children.removeElement(child);

		if (i < j - 1) {
			for (int n = i; n < j; ++n) {
				Widget m;
				if ((m = getChild(n)) == null) {
					continue;
				}
				m.groupId = n;
			}
		}

		// Removing the focused child clears focus rather than moving it to a neighbour.
		if (focusIndex == i) {
			focusIndex = -1;
		} else if (focusIndex > i) {
			focusIndex = indexOfChild(node);
		}

		laidOut = false;

		// Repaints the area the removed child covered, using its bounds before detachment.
		repaintRegion(child.posX, child.posY, child.width, child.height);
	}

	// Intentionally does nothing.
	public static void noOp() {}

	public final void setLinearLayout(LinearLayout layout) {
		this.linearLayout = layout;
	}

	public final int getChildCount() {
		return children.size();
	}

	/**
	 * Follows focus down nested containers. If a nested focused container has no focus of its own,
	 * the result is null, not that container.
	 */
	public final Widget getFocusedChild() {
		Widget element;
		if ((element = getChild(focusIndex)) != null) {
			if ((element instanceof ScrollContainer)) {
				element = ((ScrollContainer) element).getFocusedChild();
			}
		}
		return element;
	}

	/**
	 * Any index outside [0, size), including -1, yields null instead of an exception.
	 */
	public final Widget getChild(int index) {
		if ((children.size() > index) && (index >= 0)) {

			return (Widget) children.elementAt(index);

		}

		return null;
	}

	private int indexOfChild(Widget child) {
		if (child == null) {

			return -1;

		}

		return children.indexOf(child);

	}

	/**
	 * Sums offsetX from the child up to, but not including, this container. A child at 10 inside a
	 * parent at 20 gives 30. For a widget that is not a descendant, the walk stops at a null
	 * parent.
	 */
	private int getAbsoluteX(Widget child) {
		if (child == null) {

			return 0;

		}

		Widget node = child.parent;
		int x = child.offsetX;

		while ((node != this) && (node != null) && (node != child)) {
			x += node.offsetX;
			node = node.parent;
		}

		return x;
	}

	private int getAbsoluteY(Widget child) {
		if (child == null) {

			return 0;

		}

		Widget node = child.parent;
		int y = child.offsetY;

		while ((node != this) && (node != null) && (node != child)) {
			y += node.offsetY;
			node = node.parent;
		}

		return y;
	}

	/**
	 * Returns the next focus candidate in the direction without changing focusIndex. The focused
	 * nested container is asked first; then siblings are scanned from focusIndex + step, and the
	 * first interactive child or the first candidate found inside a nested container wins.
	 */
	private Widget nextCandidate(byte direction) {
		ScrollContainer sc;

		int step = 0;

		switch (direction) {
		case 1:
			step = - verticalStep;
			break;
		case 2:
			step = verticalStep;
			break;
		case 3:
			step = -horizontalStep;
			break;
		case 4:
			step = horizontalStep;
			break;
		}

		// Any direction outside 1 to 4 leaves the step at zero and returns the current focus.
		if (step == 0) {
			return getFocusedChild();
		}
		Widget focused;
		if ((focused = getChild(focusIndex)) != null && focused instanceof ScrollContainer){
			Widget result;
			if ((result = ((ScrollContainer) focused).nextCandidate(direction)) != null) {
				return result;
			}
		}

		int childCount = children.size();

		if (step > 0) {

			int forwardStartIndex = focusIndex + step;
			// With no focus, forward scans start at the first child and backward scans at the
			// last.
			if (this.focusIndex < 0) {
				forwardStartIndex = 0;
			}
			// Only the start index wraps. With 3 children, focusIndex 2 and wrap on, a forward
			// scan starts at 0 and covers 0 to 2; without wrap it starts at 3 and finds nothing.
			if (this.wrapAround) {
				if (forwardStartIndex >= childCount) {
					forwardStartIndex = 0;
				}
			}
			for (int i = forwardStartIndex; i < childCount; i += step) {
				Widget child;
				if ((child = getChild(i)) != null) {
					
					if (child.isInteractive()) {
						return child;
					}
					Widget result;
					if (child instanceof ScrollContainer
							&& (result = ((ScrollContainer) child)
									.nextCandidate(direction)) != null) {
						return result;
					}
				}
			}
		} else {
			int reversedStartIndex = this.focusIndex + step;
			if (this.focusIndex < 0) {
				reversedStartIndex = children.size() - 1;
			}
			if (this.wrapAround) {
				if (reversedStartIndex < 0) {
					reversedStartIndex = children.size() - 1;
				}

			}
			for (int i = reversedStartIndex; i >= 0; i += step) {
				Widget child;
				if ((child = getChild(i)) != null) {
					if (child.isInteractive())
						return child;

					Widget result;
					if (child instanceof ScrollContainer
							&& ((result = ((ScrollContainer) child)
									.nextCandidate(direction)) != null)) {
						return result;
					}
				}

			}
		}
		return null;
	}

	/**
	 * Like nextCandidate, but the caller gives the step directly and nothing wraps. With
	 * focusIndex -1, a negative step starts below zero and returns null.
	 */
	public final Widget findDirectional(int step) {
		if (step == 0) {
			return getFocusedChild();
		}

		Widget focused;
		Widget result;
		if ((focused = this.getChild(this.focusIndex)) != null
				&& focused instanceof ScrollContainer) {

			if ((result = ((ScrollContainer) focused)
					.findDirectional(step)) != null) {

				return result;
			}
		}

		int childCount = this.children.size();
		int index;

		if (step > 0) {
			index = focusIndex + step;

			while (index < childCount) {

				Widget child;
				if ((child = getChild(index)) != null) {

					if (child.isInteractive()) {
						return child;
					}

					if (child instanceof ScrollContainer) {
						if ((result = ((ScrollContainer) child)
								.findDirectional(step)) != null) {

							return result;
						}
					}

				}
				index += step;
			}
		} else {
			index = focusIndex + step;
			while (index >= 0) {
				Widget child;
				if ((child = getChild(index)) != null && child.isInteractive()) {

					return child;
				}

				if (child instanceof ScrollContainer) {

					if ((result = ((ScrollContainer) child)
							.findDirectional(step)) != null) {

						return result;
					}
				}
				index += step;
			}
		}
		return null;
	}

	public final boolean moveFocus(byte direction) {

		Widget scan;
		scan = nextCandidate(direction);

		// nextCandidate keeps focusIndex, so repeated calls can return the same candidate. The
		// counter caps the loop at childCount rounds, and with no children it stops on the first
		// round.
		int recursionDepth = 0;
		int childCount;
		childCount = this.children.size();
		while (scan != null) {
			++recursionDepth;
			if (recursionDepth > childCount) {

				break;
			}

			if (isInView(direction, scan)) {

				// Widget.attachChain receives the in-view candidate together with this container.
				Widget.attachChain(scan, this);
				return true;
			}

			if ((scan = nextCandidate(direction)) == null) {

				break;
			}

		}

		return false;
	}

	/**
	 * Tries the direction, then the opposite one, but only while the focused child is out of the
	 * view. Without a focused child, or with one in view, it reports true without moving.
	 */
	private boolean moveFocusWithFallback(byte direction) {
		boolean moved;

		Widget focused;
		if ((focused = getFocusedChild()) != null
				&& !isInView(direction, focused)) {

			if ((moved = moveFocus(direction))) {

				return moved;
			}

			// Each direction's fallback is its opposite: 1 and 2 swap, as do 3 and 4.
			switch (direction) {
			case 1:
				moved = moveFocus((byte) 2);
				break;
			case 2:
				moved = moveFocus((byte) 1);
				break;
			case 3:
				moved = moveFocus((byte) 4);
				break;
			case 4:
				moved = moveFocus((byte) 3);
				break;
			}

			return moved;
		}

		return true;
	}

	// Returns false when the node lies outside the visible area of its nearest scrolling ancestor.
	private static boolean isInView(byte direction, Widget node) {
		if (node == null) {
			return true;
		}
		Widget scroller = null;
		Widget ancestor = node.parent;

		while (ancestor != null) {

			// Horizontal moves look for the nearest ancestor with flag 2, and vertical moves for
			// flag 1. A node with no such ancestor counts as in view.
			if (direction == 4 || direction == 3) {

				if (ancestor.hasFlags(2)) {
					scroller = ancestor;
					break;
				}
			} else if (direction == 2 || direction == 1) {

				if (ancestor.hasFlags(1)) {
					scroller = ancestor;
					break;
				}
			}
			ancestor = ancestor.parent;
		}

		// ancestor is non-null only when the loop broke on a match, so here it equals scroller.
		if (ancestor != null && ancestor instanceof ScrollContainer) {
			ScrollContainer activeScroller = (ScrollContainer) scroller;
			if (activeScroller != null && node != null) {
				// The visible window in content coordinates begins at posY - offsetY. With posY 0,
				// offsetY -160 and height 100 it spans 160 to 260, so a node at 150 is out for up,
				// and one at 200 with prefHeight 80 is out for down.
				switch (direction) {
				case 1:
					// Vertical checks apply only while content overflows the height; the
					// horizontal cases below skip that test.
					if (activeScroller.hasFlags(1)
							&& activeScroller.height < activeScroller.prefHeight) {
						int absY = activeScroller.getAbsoluteY(node);
						if (absY < (activeScroller.posY - activeScroller.offsetY)) {
							return false;
						}
					}
					break;
				case 2:
					if (activeScroller.hasFlags(1)
							&& activeScroller.height < activeScroller.prefHeight) {

						int absY = activeScroller.getAbsoluteY(node);
						if (absY + node.prefHeight > activeScroller.posY
								- activeScroller.offsetY
								+ activeScroller.height) {

							return false;
						}
					}
					break;
				case 3:
					if (activeScroller.hasFlags(2)) {
						int absX = activeScroller.getAbsoluteX(node);
						if (absX < activeScroller.posX
								- activeScroller.offsetX) {
							return false;
						}
					}
					break;
				case 4:
					if (activeScroller.hasFlags(2)) {
						int absX = activeScroller.getAbsoluteX(node);
						if (absX + node.prefWidth > activeScroller.posX
								- activeScroller.offsetX + activeScroller.width) {
							return false;
						}
					}
					break;
				}

				return true;
			}
		}
		return true;
	}

	public void setBackgroundImage(Image image) {
		this.backgroundImage = image;
		this.laidOut = false;
	}

	/**
	 * Needs at least one child and a registered key. Codes that map to nothing fall through to the
	 * key listener, while mapped codes never reach it.
	 */
	public boolean handleKeyEvent(byte type, int code) {
		boolean handled;
		if (children.size() <= 0) {
			return false;
		}
		if (!acceptsKey(code)) {
			return false;
		}

		// 1-4 move the focus, 5-8 scroll by a page
		int translatedKey = -1;
		// Type 2 maps codes 1, 6, 2 and 5 to focus moves up, down, left and right; type 3 maps the
		// same codes to page actions.
		if (type == 2) {

			switch (code) {
			case 1:
				translatedKey = 1;
				break;
			case 6:
				translatedKey = 2;
				break;
			case 2:
				translatedKey = 3;
				break;
			case 5:
				translatedKey = 4;
				break;
			}
		} else if (type == 3) {

			switch (code) {
			case 1:
				translatedKey = 5;
				break;
			case 6:
				translatedKey = 6;
				break;
			case 2:
				translatedKey = 7;
				break;
			case 5:
				translatedKey = 8;

			}

		}

		if (translatedKey != -1) {

			switch (translatedKey) {
			case 1:
			case 2:
			case 3:
			case 4:
				// Enclosing containers are scrolled toward the candidate first; the candidate then
				// takes focus only if it is interactive and in view afterwards.
				Widget candidate = nextCandidate((byte) translatedKey);
				handled = moveFocusWithin((byte) translatedKey, candidate);

				if ((candidate != null)
						&& (candidate.isInteractive())) {
					if (isInView((byte) translatedKey, candidate)) {
						Widget.attachChain(candidate, this);
						handled = true;
					}
				}
				break;
			case 5:

				// After a page scroll, moveFocus looks for a candidate in the same direction that
				// is now in view.
				handled = scrollVertically(verticalPage, true);

				moveFocus((byte) 1);
				break;
			case 6:

				handled = scrollVertically(-verticalPage, true);

				moveFocus((byte) 2);
				break;
			case 7:
			case 8:
				handled = false;
				break;
			default:
				handled = false;
			}

			// On success, the screen's selected view follows the new deepest focus before
			// repainting.
			if (handled) {

				Widget focused = getFocusedChild();
				GameScreen.getInstance().setSelectedView(focused);

				repaint();

				return true;
			}

			return false;
		}

		if (this.keyListener != null) {
			return this.keyListener.accept(type, code, this);
		}
		return false;
	}

	public boolean handleEvent(byte type, int x, int y) {

		// Hit tests use posX - offsetX and posY - offsetY as origin; the thumb gets coordinates
		// relative to that origin.
		int originX = posX - offsetX;
		int originY = posY - offsetY;

		if (!Widget.contains(x, y, originX, originY, width, height)) {
			return false;
		}
		int size;

		if (scrollBar != null
				&& scrollBar.containsPoint(x - originX, y - originY)) {
			return scrollBar.handleEvent(type, x - originX, y - originY);
		}

		if ((size = children.size()) <= 0) {
			return false;
		}

		boolean handled;

		if (type == 2) {
			handled = false;

			int count = children.size();

			if (dragEnabled) {
				touchX = x;
				startX = x;
				touchY = y;
				startY = y;
				totalDragX = 0;
				totalDragY = 0;
			}

			// Children are tried from last to first, so later children take the point. Each
			// receives coordinates shifted by its own offset.
			for (int i = count - 1; i >= 0; i--) {
				Widget child;
				if ((child = getChild(i)) != null
						&& child.containsPoint(x, y)) {
					if (!child.isInteractive()
							&& !(child instanceof ScrollContainer)) {
						continue;
					}
					handled = child.handleEvent((byte) 2, x
							- child.offsetX, y - child.offsetY);
					if (handled) {
						return true;
					}
				}
			}
		} else if (type == 1) {

			if (dragEnabled) {

				// When the content fits vertically, moves are swallowed without scrolling.
				if (this.height >= this.prefHeight) {
					return true;
				}
				this.touchX = x;
				this.touchY = y;
				if (touchX != startX || touchY != startY) {

					if (getFlags() != 0) {

						int deltaY = touchY - startY;
						int deltaX = touchX - startX;

						lastDeltaX = 0;
						lastDeltaY = 0;

						// A vertical delta wins; the horizontal delta is applied only on moves
						// with no vertical change.
						if (deltaY != 0) {
							if (hasFlags(1)) {
								offsetY += deltaY;
								totalDragY += deltaY;

								lastDeltaY = deltaY;
								repaint();
							}

						} else if (deltaX != 0 && hasFlags(2)) {
							offsetX += deltaX;
							totalDragX += deltaX;

							lastDeltaX = deltaX;

							repaint();
						}
					}

					// Both axes are re-anchored to the current touch, so the next move adds only
					// its own distance.
					startX = touchX;
					startY = touchY;

					return true;
				}

				return super.handleEvent(type, x, y);

			}

			int count = children.size();
			handled = false;
			Widget child;
			for (int i = count - 1; i >= 0; i--) {
				if ((child = getChild(i)) != null
						&& child.containsPoint(x, y)) {
					// Only nested containers may decline a move; an interactive child under the
					// point always consumes it.
					if (!child.isInteractive()
							&& (child instanceof ScrollContainer)) {
						handled = child.handleEvent((byte) 1, x
								- child.offsetX, y - child.offsetY);
					}
					if (handled) {
						return true;
					}
					if (child.isInteractive()) {
						child.handleEvent((byte) 1, x
								- child.offsetX, y - child.offsetY);
						return true;
					}
				}
			}
		} else if (type == 3) {
			// A release with no drag distance is treated as a tap and dispatched to the topmost
			// matching child.
			if (!dragEnabled || ((totalDragY == 0) && (totalDragX == 0))) {
				int count = children.size();
				boolean handled2 = false;
				Widget child2;
				for (int i = count - 1; i >= 0; i--) {
					if ((child2 = getChild(i)) != null
							&& (child2.containsPoint(x, y))) {
						if (child2.isInteractive()
								|| ((child2 instanceof ScrollContainer))) {
							if (!child2.isInteractive()) {
								handled2 = child2.handleEvent(
										(byte) 3, x - child2.offsetX, y - child2.offsetY);
							}

							if (handled2) {
								return true;
							}
                            if(child2.isInteractive()) {
								child2.handleEvent((byte) 3,x - child2.offsetX, y - child2.offsetY);
								return true;
							}
						}
					}
				}
			} else {
				// snap the dragged distance to a whole page
				boolean handled4 = false;
				int remainderY;
				// Snaps a drag to whole pages. With verticalPage 160, a drag of 100 scrolls 60
				// more the same way, and a drag of -100 gives -100 % 160 = -100, so it scrolls -60
				// more. A drag of 320 leaves no remainder and no snap.
				if ((totalDragY != 0)
						&& ((remainderY = totalDragY % verticalPage) != 0)) {
					int remainder = remainderY > 0 ? verticalPage - remainderY
							: -(verticalPage - Math.abs(remainderY));
					handled4 = scrollVertically(remainder, true);
					// A negative remainder scrolled toward the bottom, so focus is checked
					// downward first, with the opposite direction as fallback.
					if (remainder < 0) {
						moveFocusWithFallback((byte) 2);
					} else {
						moveFocusWithFallback((byte) 1);
					}
				}
                int remainderX;
				if ((totalDragX != 0)
						&& ((remainderX = totalDragX % horizontalPage) != 0)) {
					// With horizontalPage 120, a drag of 50 scrolls 70 more the same way; handled4
					// keeps the result of the last snap applied.
					int remainder = remainderX > 0 ? horizontalPage - remainderX
							: -(horizontalPage - Math.abs(remainderX));
					handled4 = scrollHorizontally(remainder,true);
					if (remainder < 0) {
						moveFocusWithFallback((byte) 4);
					} else {
						moveFocusWithFallback((byte) 3);
					}
				}
				if (handled4) {
					repaint();

					return true;
				}
			}

		}

		return super.handleEvent(type, x, y);
	}

	public final void enableWrap(boolean enabled) {
		this.wrapAround = enabled;
	}

	/**
	 * Drops the layout and image references, then releases the thumb and every child before the
	 * superclass.
	 */
	public void release() {
		this.linearLayout = null;
		this.backgroundImage = null;
		if (this.scrollBar != null) {
			this.scrollBar.release();
			this.scrollBar = null;
		}
		int j;
		if ((j = this.children.size()) > 0) {
			Widget element = null;
			for (int i = 0; i < j; ++i) {

				if ((element = getChild(i)) == null) {
					continue;
				}
				element.release();
			}

		}

		super.release();
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer("focusIndex:").append(focusIndex).append("  size:");
		return buffer.append(children.size()).append(" ").append(super.toString()).toString();
	}

	static int getScrollCounter(ScrollContainer container) {
		return container.scrollCounter;
	}

	/**
	 * Returns the value before incrementing: a counter of 0 returns 0 and becomes 1. Requeuing in
	 * scrollVertically sets it back to 0.
	 */
	static int nextScrollCounter(ScrollContainer container) {
		return container.scrollCounter++;
	}
}
