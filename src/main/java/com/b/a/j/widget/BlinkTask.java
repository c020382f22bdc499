/*
 * Ticker that makes an InputField's cursor blink: each execute call bumps the field's shared
 * counter, and every blinkThreshold calls it flips cursorVisible and repaints. It always returns
 * true.
 */
package com.b.a.j.widget;

import com.b.a.j.scheduler.ThrottledTask;

/**
 * 输入框光标闪烁任务
 */
final class BlinkTask extends ThrottledTask {

    private final InputField owner;

    BlinkTask(InputField owner) {
        this.owner = owner;
    }

    public final boolean execute() {
        // 计数加1
        owner.blinkCounter ++;

        // 达到阈值时切换光标可见状态
        if (owner.blinkCounter >= owner.blinkThreshold) {
            owner.blinkCounter = 0;
            owner.cursorVisible = !owner.cursorVisible;
            owner.repaint();
        }

        return true;
    }
}
