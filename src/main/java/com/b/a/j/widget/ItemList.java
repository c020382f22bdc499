/*
 * Horizontal strip of TabItem choices hosted in a DecoratedPanel. Focus moves with key codes 2 and
 * 5, wrapping at both ends, or with a touch of type 3 on an interactive child. selectIndex sets
 * focus directly. Every focus change goes through onSelectionChanged, which repaints the host.
 * layout sizes the items to fill the screen width. createItem loads the six tab images once and
 * hands the same array to every TabItem it creates.
 */
package com.b.a.j.widget;

import com.b.a.image.ImageLoader;
import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.ScrollContainer;
import com.app.draw.layout.LinearLayout;

/**
 * 可选项列表
 */
public class ItemList extends ScrollContainer {

    // 所属面板
    private DecoratedPanel host;

    // 当前选中的道具
    public int selectedIndex;

    // 间隔
    private int gap = 5;

    public ItemList(DecoratedPanel host) {
        this.host = host;
        // Registers the same two key codes that handleKeyEvent reacts to.
        this.setKeyCodes(new int[]{
                2,
                5});
        this.linearLayout = new LinearLayout(
                2, gap);
        this.dragEnabled = false;
    }

    /**
     * 触发指定的索引
     * @param index    索引
     * @return         是否成功
     */
    public final boolean selectIndex(int index) {
        // 检查索引
        if(index >= this.children.size()) {
            return false;
        }
        selectedIndex = index;
        this.focusIndex  = index;

        onSelectionChanged();

        return true;
    }

    /**
     * 更新UI显示
     */
    private void onSelectionChanged() {
        // Without a host panel there is nothing to refresh.
        if (host == null) return;

        Widget child = this.getChild(focusIndex);
        if(child instanceof TabItem) {
            TabItem current = (TabItem) child;
            Widget p = null;
            // 移除面板
            if (p != null) {
                host.removeAllChildren();
                host.addChild(p);
                GameScreen.getInstance().setSelectedView(
                        null);
                GameScreen.getInstance().focusTopView();
            }
            // 取值索引
            int index = current.index;
        }

        // 重新绘制
        host.repaint();
    }

    /**
     * 依次排列所有组件
     */
    public final void layout() {
        // 获得道具个数
        prefWidth = GameScreen.getInstance().getWidth();
        int size = children.size();
        // 一页2个道具 一页3个道具 一页4个道具
        int w = (prefWidth - 5 * gap) / 4 ;
        if(size > 1 && size < 4) {
            w = (prefWidth - (size + 1) * gap) / size;
        }
        for (int i = 0; i < size; i++) {
            Widget child = this.getChild(i);
            // 重新设置宽度
            child.prefWidth = w;
        }
        // Widths are set before the superclass layout runs, so the linear layout places children
        // at their new sizes.
        super.layout();
    }

    /**
     * 处理键盘事件
     * @param eventType 事件类型
     * @param keyCode   按键事件
     * @return          是否已响应
     */
    public boolean handleKeyEvent(byte eventType, int keyCode) {
        // Only event type 2 is handled. Other types return false so they can be handled elsewhere.
        if (eventType != 2) return false;

        int old = focusIndex;
        switch (keyCode) {
            case 2: // 上一项
                focusIndex --;
                if (focusIndex < 0) {
                    // Moving back from the first item wraps to the last, and moving forward past
                    // the last wraps to the first.
                    focusIndex = (this.children.size() - 1);
                }
                break;
            case 5: // 下一项
                focusIndex ++;
                if (focusIndex > (this.children.size() - 1)) {
                    focusIndex  = 0;
                }
                break;
            default:
                return false;
        }

        if (focusIndex != old) {
            onSelectionChanged();
        }

        // The host is repainted and selectedIndex is synced even when the focus did not move.
        this.host.repaint();
        selectedIndex = focusIndex;
        return true;
    }

    /**
     * 处理Touch事件
     * @param eventType 事件类型
     * @param x        横坐标事件
     * @param y        纵坐标事件
     * @return         是否已响应
     */
    public boolean handleEvent(byte eventType, int x, int y) {
        if (eventType != 3) return false;

        Widget target = null;
        int size = this.children.size();
        int old = focusIndex;
        // Children are scanned from the last one down, so where bounds overlap the later child
        // wins.
        for (int i = size - 1; i >= 0; i--) {
            Widget child = this.getChild(i);
            if (child != null && child.containsPoint(x, y) && child.isInteractive()) {
                target = child;
                break;
            }
        }

        if (target != null) {
            // Focus takes the child's groupId rather than its loop index, so group ids must match
            // child positions.
            focusIndex = target.groupId;
            if (old != focusIndex) {
                onSelectionChanged();
            }
            selectedIndex = focusIndex;
            return true;
        }

        return false;
    }

    /**
     * 创建一个道具
     * @param id        组件组ID
     * @param label     组件文字
     * @param height    组件高度
     * @return          TabItem
     */
    public final TabItem createItem(int id, String label, int height) {
        // 加载背景图
        if (items == null) {
            // Loaded once and shared by every item this list creates. The order sets the indices
            // TabItem reads.
            String[] paths = {
                    "/hall_iteml",
                    "/hall_itemm",
                    "/hall_itemr", // 普通
                    "/hall_fiteml",
                    "/hall_fitemm",
                    "/hall_fitemr" // 选中
            }; // 3-4-5
            items = ImageLoader.loadImages(paths);
        }

        // Images 0–2 are drawn when an item is not focused and 3–5 when it is focused.
        return new TabItem(id, label, height, items);
    }
}
