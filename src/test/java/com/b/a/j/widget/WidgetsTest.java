/*
 * Checks widgets in the booted emulator. It covers an InputField's plain and password display and
 * the text its listener receives after typing. It also reads back, from painted pixels, a
 * TextLabel's background and a disabled TextWidget's colour, and it checks a CheckBox's preferred
 * width against its measured label.
 */
package com.b.a.j.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.draw.Painter;
import com.app.draw.visitor.NodeVisitor;
import com.belsanex.midlet.Emulator;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The widgets themselves, in the emulator's JVM for their fonts and images. */
public class WidgetsTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.boot();
    }

    /** The widget painted on a white image of its bounds; the pixels' RGB values. */
    private static int[] paint(Widget w) {
        // Image.createImage(w, h) gives a mutable image filled with white, so any pixel left
        // unpainted reads 0xFFFFFF.
        Image image = Image.createImage(w.width, w.height);
        // Painted with a null parent, straight onto the image's Graphics.
        w.paint(new Painter(image.getGraphics()), null);
        int[] rgb = new int[w.width * w.height];
        image.getRGB(rgb, 0, w.width, 0, 0, w.width, w.height);
        for (int i = 0; i < rgb.length; i++) {
            // Drops the alpha byte so that colours compare as plain 0xRRGGBB.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    @Test
    public void aPasswordFieldTakesItsSettingAndTellsItsListenerTheEnteredText() {
        InputField plain = new InputField(100, 20);
        plain.setPassword(false);
        plain.setText("abc");
        assertEquals("abc", plain.label);

        InputField password = new InputField(100, 20);
        password.setPassword(true);
        List<String> heard = new ArrayList<String>();
        // The listener reads the field's text when it is called, so heard keeps the text as it was
        // at each call.
        password.setListener((NodeVisitor) (w, code) -> heard.add(((InputField) w).getText()));
        // FIRE on the field opens the phone's text box, which type then fills and confirms.
        Emulator.onEventThread(() -> password.handleKeyEvent((byte) 2, Emulator.FIRE));
        Emulator.type("secret");
        assertEquals("[secret]", heard.toString());
        // One asterisk is shown for each of the six typed characters.
        assertEquals("******", password.label);
    }

    @Test
    public void aWidgetPaintsItsBoundsAndADisabledTextInTheColorsSet() {
        TextLabel box = new TextLabel();
        box.setBounds(0, 0, 40, 30);
        box.drawsBackground = true;
        box.backgroundColor = 0xFF0000;
        box.layout();
        int[] rgb = paint(box);
        // Index 25 * 40 + 35 is the pixel at x 35, y 25 of the 40-pixel-wide image, inside the box
        // near its bottom-right corner.
        assertEquals(0xFF0000, rgb[25 * 40 + 35]);

        TextWidget button = new TextWidget("国国国");
        button.setDisabledColor(0x00FF00);
        button.setEnabled(false);
        button.layout();
        boolean green = false;
        // A pixel counts when its green is full and its red and blue are equal and below half.
        // Green 0x00FF00 mixed with white gives (k, 0xFF, k).
        for (int p : paint(button)) {
            // The text is smoothed against the white, so its pixels are green mixed with white.
            green |= (p >> 8 & 0xFF) == 0xFF && (p >> 16) == (p & 0xFF) && (p & 0xFF) < 0x80;
        }
        assertTrue(green);
    }

    @Test
    public void aCheckBoxMeasuresItsLabel() {
        CheckBox box = new CheckBox("remember", "记住密码", false);
        box.layout();
        // The expected width is the preferred height, plus the label as measured by the box's own
        // renderer, plus two gaps.
        assertEquals(box.prefHeight + box.getRenderer().measureString("记住密码") + 2 * box.gap, box.prefWidth);
    }
}
