/*
 * Wraps an MIDP Graphics and adds a software translation. translate accumulates offsetX and
 * offsetY, and every drawing and clip-setting call adds them to its coordinates before calling
 * Graphics, whose own translation is never touched. Clip and style can be saved into single slots
 * held in fields (saveClip/restoreClip, saveState/restoreState) or into separate ClipState
 * objects. Composite helpers such as drawThreePartBar and tileImage translate by their offset,
 * draw at local coordinates and translate back before returning. Static helpers build RGB images:
 * a fixed-height solid strip and a grayscale copy.
 */
package com.app.draw;

import com.b.a.log.Logger;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter
{
    public static int BLACK = 0x000000;
    public static int WHITE = 0xffffff;
    public static int RED = 0xff0000;

    /**
     * Every instance method dereferences this, so it must be set before any drawing or clip call;
     * only the static image helpers work without it.
     */
    private Graphics graphics;
    /**
     * Software translation added to coordinates inside this class only; Graphics itself never sees
     * it.
     */
    private int offsetY;
    private int offsetX;
    private Font savedFont;
    private int savedStrokeStyle;
    private int savedColor;
    /**
     * One saved clip slot in raw Graphics coordinates; each saveClip overwrites it, so saves do
     * not nest, while createClipState gives independent snapshots.
     */
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;

    public Painter(Graphics graphics)
    {
        this(graphics, 0, 0);
    }

    private Painter(Graphics graphics, int x, int y)
    {
        this.graphics = graphics;

        // Both offsets start at zero whatever x and y are passed.
        offsetY = 0;
        offsetX = 0;
    }

    public final void setGraphics(Graphics graphics)
    {
        this.graphics = graphics;
        // A new Graphics starts with no software translation, so offsets left from the previous
        // target are dropped.
        offsetY = 0;
        offsetX = 0;
    }

    public final void saveState()
    {
        // Covers color, stroke style and font but not the clip, which has its own save methods.
        savedColor = graphics.getColor();
        savedStrokeStyle = graphics.getStrokeStyle();
        savedFont = graphics.getFont();
    }

    public final void restoreState()
    {
        graphics.setColor(savedColor);
        graphics.setStrokeStyle(savedStrokeStyle);
        graphics.setFont(savedFont);
    }

    public final void saveClip()
    {
        savedClipX = graphics.getClipX();
        savedClipY = graphics.getClipY();
        savedClipWidth = graphics.getClipWidth();
        savedClipHeight = graphics.getClipHeight();
    }

    public final void restoreClip()
    {
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    public final ClipState createClipState()
    {
        ClipState clipState = new ClipState(this);
        // The snapshot takes raw Graphics clip values, so it stays valid even if translate changes
        // the offset before restoreClipState.
        ClipState.setClipX(clipState, graphics.getClipX());
        ClipState.setClipY(clipState, graphics.getClipY());
        ClipState.setClipWidth(clipState, graphics.getClipWidth());
        ClipState.setClipHeight(clipState, graphics.getClipHeight());

        return clipState;
    }

    public final void restoreClipState(ClipState clipState)
    {
        // A null snapshot leaves the current clip unchanged.
        if(clipState != null)
        {
            graphics.setClip(ClipState.getClipX(clipState), ClipState.getClipY(clipState), ClipState.getClipWidth(clipState), ClipState.getClipHeight(clipState));
        }
    }

    public final void translate(int translateX, int translateY)
    {
        // Offsets add up, so each call has to be matched later by one with negated values, as
        // drawThreePartBar and tileImage do.
        offsetX += translateX;
        offsetY += translateY;
    }

    public final void setColor(int color)
    {
        graphics.setColor(color);
    }

    /**
     * Sets the font for all subsequent text rendering operations.
     *
     * @param f
     *          The font to use.
     */
    public final void setFont(Font f)
    {
        graphics.setFont(f);
    }

    public final Font getFont()
    {
        return graphics.getFont();
    }

    public final int getClipOriginX()
    {
        // Converts the clip origin into local coordinates, e.g. a clip at 50 with offsetX 20 gives
        // 30; width and height need no conversion.
        return graphics.getClipX() - offsetX;
    }

    public final int getClipOriginY()
    {
        return graphics.getClipY() - offsetY;
    }

    public final int getClipWidth()
    {
        return graphics.getClipWidth();
    }

    public final int getClipHeight()
    {
        return graphics.getClipHeight();
    }

    public final void clipRect(int x, int y, int width, int height)
    {
        // Intersects with the current clip, whereas setClipRect replaces it.
        graphics.clipRect(x + offsetX, y + offsetY, width, height);
    }

    public final void setClipRect(int x, int y, int width, int height)
    {
        graphics.setClip(x + offsetX, y + offsetY, width, height);
    }

    public final void drawLine(int x1, int y1, int x2, int y2)
    {
        graphics.drawLine(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY);
    }

    public final void fillRect(int x, int y, int width, int height)
    {
        graphics.fillRect(x + offsetX, y + offsetY, width, height);
    }

    public final void drawShadow(int x, int y, int width, int height)
    {
        // Each entry adds one outline ring; with this single entry one rectangle is drawn one
        // pixel outside the area, and that color stays set afterwards.
        int[] colors = {3311};
        int d = 0;
        // one outline per color, each one pixel further out
        for(int i = 0; i < colors.length; i++)
        {
            d++;
            setColor(colors[i]);
            // d << 1 widens by d on both sides, e.g. x 10, width 50, d 1 draws from 9 with width
            // 52.
            drawRect(x - d, y - d, width + (d << 1), height + (d << 1));
        }
    }

    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        graphics.fillRoundRect(x + offsetX, y + offsetY, width, height, arcWidth, arcHeight);
    }

    public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        graphics.drawRoundRect(x + offsetX, y + offsetY, width, height, arcWidth, arcHeight);
    }

    public final void drawRect(int x, int y, int width, int height)
    {
        graphics.drawRect(x + offsetX, y + offsetY, width, height);
    }

    public final void fillArc(int x, int y, int width, int height, int start, int sweep)
    {
        graphics.fillArc(x + offsetX, y + offsetY, width, height, start, sweep);
    }

    public final void drawString(String string, int x, int y, int anchor)
    {
        graphics.drawString(string, x + offsetX, y + offsetY, anchor);
    }

    public final void drawImage(Image image, int x, int y, int anchor)
    {
        graphics.drawImage(image, x + offsetX, y + offsetY, anchor);
    }

    public final void drawRegion(Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
    {
        // A null image is logged as a diagnostic and skipped instead of reaching Graphics.
        if(image == null)
        {
            Logger.logDiagnose("drawRegion img=null");
            return;
        }
        // The source rectangle must lie inside the image, else Graphics.drawRegion throws
        // IllegalArgumentException; e.g. a 32-wide image with x_src 20 and width 16 ends at 36, so
        // it is logged and skipped.
        if((x_src < 0) || (x_src > image.getWidth()) || (y_src < 0) || (y_src > image.getHeight()) || (width < 0) || (height < 0) || (x_src + width > image.getWidth()) || (y_src + height > image.getHeight()))
        {
            Logger.logError("iamge w=" + image.getWidth() + " h=" + image.getHeight());
            Logger.logError("x_src=" + x_src + " y_src=" + y_src);
            Logger.logError("width=" + width + " height=" + height);
            return;
        }
        // Only the destination gets the offset; source coordinates are inside the image.
        graphics.drawRegion(image, x_src, y_src, width, height, transform, x_dest + offsetX, y_dest + offsetY, anchor);
    }

    public final boolean intersectsClip(int x, int y, int width, int height)
    {
        // The clip is read in local coordinates so it compares directly with x and y as given.
        final int clipLeft = getClipOriginX();
        final int clipTop = getClipOriginY();
        final int clipWidth = getClipWidth();
        final int clipHeight = getClipHeight();

        boolean bSuc = false;
        // do/while(false) lets the emptiness check break out to the single return.
        do
        {
            // empty rectangle or empty clip
            if((width <= 0) || (height <= 0) || (clipWidth <= 0) || (clipHeight <= 0))
            {
                break;
            }

            // reject when either rectangle ends before the other begins
            final int right = x + width;
            final int bottom = y + height;
            final int clipRight = clipLeft + clipWidth;
            final int clipBottom = clipTop + clipHeight;

            // Each bracket tests one edge overlap; terms like right < x also accept a sum that
            // wrapped past Integer.MAX_VALUE. E.g. clip 0..100 with x 90, width 20: right 110 > 0
            // and clipRight 100 > 90, so it intersects when y matches likewise.
            if((right < x || right > clipLeft) && ((bottom < y || bottom > clipTop)) && ((clipRight < clipLeft || clipRight > x)) && ((clipBottom < clipTop || clipBottom > y)))
            {
                bSuc = true;
            }
        }
        while(false);
        return bSuc;
    }

    public static Image createSolidStrip(int rgb, int width, int xoffset, int yoffset)
    {
        // A width of zero or less gives null rather than an image.
        if(width <= 0)
        {
            return null;
        }

        // The strip is always 20 rows high.
        int[] ar = new int[width * 20];
        int i = 0;
        for(i = 0; i < ar.length; i++)
        {
            // Keeps rgb's low 24 bits under one fixed alpha byte, so any alpha in rgb is
            // discarded; createRGBImage is told to process alpha.
            ar[i] = 0x82000000 | (rgb & 0xffffff);
        }

        return Image.createRGBImage(ar, width, 20, true);
    }

    public static Image toGrayscale(Image image)
    {
        if(image == null)
        {
            return null;
        }

        int[] data = new int[image.getWidth() * image.getHeight()];
        image.getRGB(data, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int alpha = 0;
        int red = 0;
        int green = 0;
        int blue = 0;
        int gray = 0;
        for(int i = 0; i < data.length; ++i)
        {
            // The unsigned shift keeps alpha in 0..255 even when the sign bit is set.
            alpha = data[i] >>> 24;
            red = (data[i] >> 16) & 0xFF;
            green = (data[i] >> 8) & 0xFF;
            blue = data[i] & 0xFF;

            // Weights 3/10, 6/10 and 1/10 use integer division per term; white gives 76 + 153 + 25
            // = 254, so gray never exceeds 255.
            gray = red * 3 / 10 + green * 6 / 10 + blue / 10;
            data[i] = ((alpha << 24) | ((gray << 16) | (gray << 8) | gray));
        }
        return Image.createRGBImage(data, image.getWidth(), image.getHeight(), true);
    }

    public final void drawThreePartBar(Image left, Image middle, Image right, int width, int xoffset, int yoffset)
    {
        if(left == null || middle == null || right == null)
        {
            return;
        }

        final int leftWidth = left.getWidth();
        final int rightWidth = right.getWidth();
        final int middleWidth = middle.getWidth();
        translate(xoffset, yoffset);
        // In the narrow case, parity decides how width is split between the two caps.
        boolean evenNum = (width % 2) == 0;
        do
        {
            // Narrow case: the left half of the bar comes from the left cap's start and the rest
            // from the right cap's end, with no middle. E.g. width 9 gives halfWidth 4 and
            // rightPart 5; a right cap 6 wide is read from x 1 and drawn at 4.
            if(width <= leftWidth + rightWidth)
            {
                int halfWidth = width >> 1;
                drawRegion(left, 0, 0, halfWidth, left.getHeight(), 0, 0, 0, 0);

                int rightPart = (evenNum ? halfWidth : width - halfWidth);

                int x = rightWidth - rightPart;
                // Clamps when the right cap is narrower than rightPart, so the source x is never
                // negative.
                if(x < 0)
                {
                    x = 0;
                }
                drawRegion(right, x, 0, rightPart, right.getHeight(), 0, halfWidth, 0, 0);
                // Every return path undoes the translation; otherwise all later drawing on this
                // painter would stay shifted.
                translate(-xoffset, -yoffset);
                return;
            }

            // Medium case: both caps whole and one middle piece cropped to the gap, e.g. caps 10
            // and 10, middle 30, width 35 gives a 15-pixel middle at 10 and the right cap at 25.
            if(width <= leftWidth + rightWidth + middleWidth)
            {
                drawRegion(left, 0, 0, leftWidth, left.getHeight(), 0, 0, 0, 0);
                int drawStartX = leftWidth + 0;

                int middleScaleLeft = width - (leftWidth + rightWidth);
                drawRegion(middle, 0, 0, middleScaleLeft, middle.getHeight(), 0, drawStartX, 0, 0);
                drawRegion(right, 0, 0, rightWidth, right.getHeight(), 0, drawStartX + middleScaleLeft, 0, 0);

                translate(-xoffset, -yoffset);
                return;
            }
        }
        while(false);

        // Wide case: middle tiles repeat from the end of the left cap up to the start of the right
        // cap; MIDP treats anchor 0 as TOP | LEFT.
        drawImage(left, 0, 0, 0);
        int startOfBitmap = leftWidth + 0;
        for(; startOfBitmap < width - rightWidth; startOfBitmap += middleWidth)
        {

            // A tile that would run into the right cap is cropped, e.g. width 100, caps 10, middle
            // 30: full tiles at 10 and 40, then 20 pixels at 70, ending at 90.
            if(startOfBitmap + middleWidth > width - rightWidth)
            {
                int drawWidth = width - rightWidth - startOfBitmap;
                drawRegion(middle, 0, 0, drawWidth, middle.getHeight(), 0, startOfBitmap, 0, Graphics.TOP | Graphics.LEFT);
                startOfBitmap += drawWidth;
                break;
            }
            drawImage(middle, startOfBitmap, 0, 0);
        }
        // startOfBitmap has reached width - rightWidth here, so the right cap ends exactly at
        // width.
        drawImage(right, startOfBitmap, 0, Graphics.TOP | Graphics.LEFT);

        translate(-xoffset, -yoffset);
    }

    public final void tileImage(Image image, int startX, int startY, int width, int height)
    {
        if(image == null)
        {
            return;
        }

        // Drawing is done in local coordinates from startX, startY; saveClip records the raw clip,
        // so restoring it does not depend on this translation.
        translate(startX, startY);
        // This uses the painter's single clip slot, so any clip a caller saved with saveClip is
        // overwritten.
        saveClip();
        // Limits drawing to the target area within the existing clip, so the overhanging last row
        // and column are cut off.
        clipRect(0, 0, width, height);
        // The <= bound draws one extra row or column at exact multiples, e.g. height 64 with
        // 32-pixel tiles draws at 0, 32 and 64, the last fully clipped.
        for(int y = 0; y <= height; y += image.getHeight())
        {
            for(int x = 0; x <= width; x += image.getWidth())
            {
                this.drawImage(image, x, y, 0);
            }
        }
        restoreClip();
        translate(-startX, -startY);
    }
}
