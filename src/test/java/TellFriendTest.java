/*
 * The class setup points the system property sms.log at a fresh temp file before the game starts,
 * so every SMS the game sends lands there as number, tab and text. Each test opens the number
 * entry, types digits as keys and goes back to screen 0 at its end, because the tests share one
 * game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TellFriendTest {

    static File log;

    @BeforeClass
    public static void start() throws Exception {
        log = File.createTempFile("sms", ".log");
        System.setProperty("sms.log", log.getPath());
        Phone.startToMenu();
    }

    static void type(String digits) {
        for (char digit : digits.toCharArray()) {
            // A char widens to its code, and MIDP's number keys use the digits' codes, so '9'
            // presses key 57.
            Phone.press(digit);
        }
    }

    /**
     * Text 101 leads to screen 30, and FIRE there opens the number field on screen 31.
     */
    static void openNumberEntry() {
        Phone.choose(101);
        Phone.await(30);
        Phone.press(Phone.FIRE);
        Phone.await(31);
    }

    @Test
    public void tenDigitsSendTheFriendTextToPlusSeven() throws Exception {
        openNumberEntry();
        type("9001234567");
        Phone.press(Phone.FIRE);
        // Screen 32 only passes on the way to 34, so it is reached without waiting to settle.
        Phone.reach(32);
        Phone.await(34);
        // The ten digits get +7 in front, and the file holds exactly this one line.
        assertEquals("+79001234567\tTry this game on your phone!\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        assertTrue(String.join(" ", Phone.labels()).contains("+79001234567"));
        Phone.press(Phone.FIRE);
        Phone.await(0);
    }

    /**
     * The number line's pixels, drawn as the menu centres it in a 150x30 image, with the blink
     * timer at timer.
     */
    static int[] drawNumberLine(int timer) {
        Image image = Image.createImage(150, 30);
        // The two draws differ only in this static blink timer, so any pixel that changes belongs
        // to the cursor.
        MenuItem.blinkTimer = timer;
        MenuItem line = new MenuItem(null, MenuItem.MIT_LOAD, 0);
        // The item's x is (150 - width) / 2, which centres it in the image.
        line.drawItem(image.getGraphics(), (150 - line.getWidth()) / 2, 0, line.getWidth(), line.getHeight(), true, 0);
        int[] pixels = new int[150 * 30];
        // Rows of 150 pixels, so i % 150 is a pixel's column.
        image.getRGB(pixels, 0, 150, 0, 0, 150, 30);
        return pixels;
    }

    @Test
    public void theBlinkingCursorStandsRightOfTheCentredNumber() {
        openNumberEntry();
        type("12345");
        // No game tick runs while the two images are drawn; the old pause flag is put back
        // afterwards.
        boolean paused = Phone.rest();
        int[] off = drawNumberLine(0);
        int[] on = drawNumberLine(500);
        App.paused = paused;
        int textRight = -1;
        int cursorLeft = 150;
        for (int i = 0; i < off.length; i++) {
            // A mutable MIDP image starts opaque white, -1 as ARGB, so any other pixel is text.
            if (off[i] != -1) {
                textRight = Math.max(textRight, i % 150);
            }
            if (on[i] != off[i]) {
                cursorLeft = Math.min(cursorLeft, i % 150);
            }
        }
        Phone.press(Phone.BACK);
        Phone.await(30);
        Phone.press(Phone.BACK);
        Phone.await(0);
        // Centred text must reach past column 75.
        assertTrue(textRight > 75);
        // The last glyph's spacing column may take the cursor's first.
        assertTrue(cursorLeft + " after " + textRight, cursorLeft >= textRight && cursorLeft < 150);
    }

    @Test
    public void aShortNumberIsRefusedAndBackClearsIt() throws Exception {
        openNumberEntry();
        type("12345");
        Phone.press(Phone.LEFT);
        // LEFT deletes the last digit: 12345 becomes 1234.
        assertEquals("1234", GameFlow.inputText);
        Phone.press(Phone.FIRE);
        Phone.sleep(200);
        // Four digits are refused, so 200 ms later the screen is still 31 with no switch pending.
        assertEquals(31, GameFlow.screenState);
        assertEquals(-1, GameFlow.pendingState);
        Phone.press(Phone.BACK);
        Phone.await(30);
        // Going back to screen 30 empties the number.
        assertEquals("", GameFlow.inputText);
        Phone.press(Phone.BACK);
        Phone.await(0);
    }
}
