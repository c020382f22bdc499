/*
 * Horizontal progress bar built from three-part images, with a plain rectangle as fallback when
 * they are missing. In state 0 it draws a fill computed from percentage and maxValue. In state 1
 * it draws a fill whose width is loopFactor. setState keeps at most one ProgressTask scheduled,
 * and that task advances loopFactor while the state stays 1. Images 0–2 form the track and 3–5 the
 * fill. release finishes the task and drops the images.
 */
package com.b.a.j.widget;

import com.b.a.image.ImageLoader;
import com.app.draw.GameScreen;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.b.a.j.scheduler.Task;
import com.b.a.j.scheduler.TaskScheduler;

import javax.microedition.lcdui.Image;

/**
 * 进度条组件，支持百分比显示、定时动画
 */
public final class ProgressBar extends Widget {

    // 百分比
    private int percentage = 0;

    // 最大值
    private int maxValue = 10;

    // 最小值
    private int minValue = 0;

    // 是否启用动画
    private boolean animating = false;

    // 颜色
    private int color = Painter.BLACK;

    // 状态：0-静态 1-Working
    byte state = 0;


    // 循环模式部分
    int loopFactor = 0;
    // 条形块尺寸
    protected int trackWidth = 10;
    // 步进
    protected int stepSize = 5;
    // 文字
    private String percentageLabel = null;

    private Task activeTask = null;

    /**
     * 进度条构造器
     */
    private ProgressBar(int minVal, int maxVal) {
        // Shared setup: height is one font line and width is four fifths of the screen, e.g. 192
        // on a 240 px screen.
        percentage = 0;
        this.maxValue = 10;
        prefHeight = getRenderer().getFontHeight();
        // 4/5 屏幕
        prefWidth = (GameScreen.getInstance().getWidth() << 2) / 5;

        label = "0%";
        // The animation starts at the width of the first track image when one is loaded, otherwise
        // at trackWidth.
        this.loopFactor = ((items != null && items[0] != null)
                ? ((Image) items[0]).getWidth() : trackWidth);
        // The state is already 0 here, so no task is created.
        setState((byte) 0);
        init();
    }

    /**
     * 静态进度条
     */
    public ProgressBar() {
        this(0, 10);

        // 加载图片
        if (this.items == null) {
            items = new Image[7];
        }
        String[] paths = {
                "/hall_progress_front_left.png",
                "/hall_progress_front_mid.png",
                "/hall_progress_front_right.png",
                "/hall_progress_left.png",
                "/hall_progress_mid.png",
                "/hall_progress_right.png", };
        this.items = ImageLoader.loadImages(paths);

        // 根据图片设置数据-使用背景图设置
        if (items[0] != null) {
            Image bgImage = (Image) items[0];
            if (bgImage != null) {
                prefWidth = (GameScreen.getInstance().getWidth() << 2) / 5;
                if (bgImage.getHeight() > prefHeight) {
                    prefHeight = bgImage.getHeight() + 1;
                }
                if (bgImage.getWidth() > prefWidth) {
                    prefWidth = bgImage.getWidth();
                }
                // Clearing laidOut forces a relayout with the new size.
                laidOut = false;
            }
        }
    }

    /**
     * 设置状态
     * @param newState 新状态
     */
    public final void setState(byte newState) {
        // Calls with the current state do nothing, so only a real transition creates or finishes a
        // task.
        if (newState != state) {
            state = newState;
            if (newState == 1) {
                // 当前状态是动画，创建任务
                ProgressTask animTask = new ProgressTask(this);
                if (animTask != null) {
                    // The previous task is finished before the new one is scheduled, so only one
                    // animation runs at a time.
                    if (activeTask != null) {
                        activeTask.finish();
                        activeTask = null;
                    }
                    activeTask = animTask;
                    TaskScheduler.getInstance().schedule(animTask);
                }
            } else if (newState == 0 && activeTask != null) {
                activeTask.finish();
                activeTask = null;
            }
        }
    }

    /**
     * 绘制内容
     * @param painter 图像渲染器
     * @param parent 父容器
     */
    protected final void paintContent(Painter painter, ScrollContainer parent) {
        // 保存绘制状态信息
        painter.saveState();
        if(items != null) {
            Image left = (Image)items[0];
            Image mid = (Image)items[1];
            Image right = (Image)items[2];
            // The track needs all three images, otherwise an outline rectangle is drawn at the
            // widget size.
            if (left != null && mid != null && right != null) {
                painter.drawThreePartBar(left, mid, right, this.prefWidth, 0, 0);
            } else {
                // 绘制一个矩形
                painter.setColor(backgroundColor);
                painter.drawRect(0, 0, prefWidth - 1, prefHeight - 1);
            }
        }

        // 状态 0 - 静态
        if (state == 0) {
            if(items != null) {
                Image left = (Image)items[3];
                Image mid = (Image)items[4];
                Image right = (Image)items[5];
                final int delta = maxValue - percentage;
                // A delta of zero gives an empty fill instead of a division by zero.
                int valueW = (delta == 0) ? 0 : (prefWidth * (0 - percentage)) / delta;
                if (left != null && mid != null && right != null && items[1] != null) {
                    painter.drawThreePartBar(left, mid, right, valueW, 1,
                            (((Image) items[1]).getHeight() - mid.getHeight()) >> 1);
                } else {
                    // 绘制一个矩形
                    painter.setColor(this.foregroundColor);
                    painter.fillRect(0, 0, valueW, prefHeight);
                }
            }
        } else if (state == 1) {
            Image left = (items != null ? (Image)items[3] : null);
            Image mid = (items != null ? (Image)items[4] : null);
            Image right = (items != null ? (Image)items[5] : null);
            if (left != null && mid != null && right != null && items[1] != null) {
                int offsetY = (((Image) items[1]).getHeight() - mid.getHeight()) >> 1;
                // In the working state the fill width is loopFactor, which ProgressTask keeps
                // advancing and wrapping.
                painter.drawThreePartBar(left, mid, right, this.loopFactor, 1, offsetY);
            } else {
                // 绘制一个矩形
                painter.setColor(this.foregroundColor);
                // Without images a trackWidth-wide block is drawn at x = loopFactor, so the block
                // appears to slide.
                painter.fillRect(this.loopFactor, 0, trackWidth, prefHeight);
            }
        }

        // 恢复绘制状态信息
        painter.restoreState();
    }

    protected final void paintBackground(Painter painter) {
        if(items != null && items[5] != null) {
            // Anchor 3 is Graphics.HCENTER | VCENTER, so the image is centred on the widget.
            painter.drawImage((Image) items[5], prefWidth >> 1,
                    prefHeight >> 1, 3);
        } else {
            super.paintBackground(painter);
        }
    }
    /**
     * 释放资源
     */
    public final void release() {
        // Finishing the task stops the scheduler from repainting a released bar.
        if (activeTask != null) {
            activeTask.finish();
            activeTask = null;
        }
        items = null;
        percentageLabel = null;
        super.release();
    }
}
