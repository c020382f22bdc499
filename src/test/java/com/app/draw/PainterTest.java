/*
 * Checks that a Painter translated by (100, 200) passes each drawing call on to its Graphics with
 * the coordinates shifted and the other arguments unchanged. Recorder is a Graphics that writes
 * each call it receives as a string, and the test compares those strings in the order the calls
 * arrived.
 */
package com.app.draw;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Painter hands its arguments, moved by its offset, on to the Graphics it wraps. */
public class PainterTest {

    /** Records the calls that reach the Graphics. */
    private static final class Recorder extends Graphics {
        /**
         * The test reads the calls by index, so an extra call to one of the recorded methods would
         * move every later entry.
         */
        final List<String> calls = new ArrayList<String>();

        public void drawLine(int x1, int y1, int x2, int y2) {
            calls.add("line " + x1 + "," + y1 + " " + x2 + "," + y2);
        }

        public void drawRect(int x, int y, int width, int height) {
            calls.add("rect " + x + "," + y + " " + width + "x" + height);
        }

        public void drawRegion(Image image, int xSrc, int ySrc, int width, int height, int transform, int xDest,
                int yDest, int anchor) {
            calls.add("region " + xSrc + "," + ySrc + " " + width + "x" + height + " t" + transform + " at " + xDest
                    + "," + yDest);
        }

        /**
         * setColor records nothing, so a colour change made along the way adds no entry and does
         * not move the indices.
         */
        public void setColor(int rgb) {
        }
    }

    @Test
    public void drawingCallsKeepTheirCoordinatesAndTransform() {
        Recorder g = new Recorder();
        Painter painter = new Painter(g);
        painter.translate(100, 200);
        painter.drawLine(5, 6, 30, 6);
        painter.drawShadow(10, 20, 40, 30);
        // A bare 40 by 20 Image, large enough to hold the 20 by 20 source region at (0, 0).
        Image image = new Image() {
            public int getWidth() {
                return 40;
            }

            public int getHeight() {
                return 20;
            }
        };
        // The destination (7, 8) becomes (107, 208). The source region and the transform pass
        // through unshifted.
        painter.drawRegion(image, 0, 0, 20, 20, 2, 7, 8, 20);
        // Worked example: (5, 6) plus the offset (100, 200) gives (105, 206), and (30, 6) gives
        // (130, 206).
        assertEquals("line 105,206 130,206", g.calls.get(0));
        // The shadow is one pixel outside the rectangle at (10, 20).
        assertEquals("rect 109,219 42x32", g.calls.get(1));
        // Transform 2 is TRANS_MIRROR.
        assertEquals("region 0,0 20x20 t2 at 107,208", g.calls.get(2));
    }
}
