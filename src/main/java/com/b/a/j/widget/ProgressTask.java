/*
 * Animation tick for a ProgressBar in state 1: each run moves loopFactor forward by stepSize,
 * wraps it back once it passes the bar width, and repaints. When the bar leaves state 1, the task
 * finishes itself and returns false.
 */
package com.b.a.j.widget;

import com.b.a.j.scheduler.ThrottledTask;

import javax.microedition.lcdui.Image;

/**
 * 进度条动画任务
 * 用于实现进度条的循环动画效果，通过定时更新loopFactor值实现移动效果
 */
final class ProgressTask extends ThrottledTask {

    // 所属进度条组件
    private final ProgressBar owner;

    /**
     * 构造方法
     * @param owner 进度条组件引用
     */
    ProgressTask(ProgressBar owner) {
        this.owner = owner;
    }

    /**
     * 执行任务
     * @return 是否继续执行，true继续，false使用finish()终止
     */
    public final boolean execute() {
        if (owner.state == 1) {
            owner.loopFactor = owner.loopFactor + owner.stepSize;
            if (owner.loopFactor > owner.prefWidth) {
                // Wraps to the width of image 4, or to trackWidth without images. For example,
                // with width 192 and step 5 the value resets once it exceeds 192.
                owner.loopFactor = ((owner.items != null && owner.items[4] != null)
                        ? ((Image) owner.items[4]).getWidth() : owner.trackWidth);
            }
            owner.repaint();
        } else {
            finish();
            return false;
        }

        return true;
    }
}
