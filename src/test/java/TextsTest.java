/*
 * Checks the string tables, BitmapFont and the GameUtil text helpers on the game's own resources.
 * The class setup starts the game, which loads them, then calls pauseApp. The tests then work the
 * helpers directly and check widths, wrapping and replacements against worked values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The string tables, the fonts and the text helpers, with the game's resources.
 */
public class TextsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(true);
        App.instance.pauseApp();
    }

    @Test
    public void theStringTablesHoldEveryTextDecoded() {
        String[] en = StringResources.loadStrings("en");
        String[] ru = StringResources.loadStrings("ru");
        assertEquals(105, en.length);
        assertEquals(105, ru.length);
        assertEquals("Options", en[15]);
        assertEquals("Настройки", ru[15]);
        // Index 0 is an empty string.
        assertEquals("", en[0]);
        assertEquals("Tell a friend", en[101]);
        // An unknown locale falls back to the English table.
        assertArrayEquals(en, StringResources.loadStrings("xx"));
    }

    @Test
    public void aTableOfMoreThan127StringsLoadsWhole() throws Exception {
        // 200 as a signed byte is -56, so the count must be read unsigned. Each of the 200 entries
        // gets two bytes, 'x' then 0.
        byte[] table = new byte[2 + 200 * 2];
        table[1] = (byte) 200;
        for (int i = 0; i < 200; i++) {
            table[2 + i * 2] = 'x';
        }
        // Written at the classpath root, where loadStrings finds "many".
        Files.write(Paths.get(TextsTest.class.getResource("/").toURI()).resolve("many.str"), table);
        String[] strings = StringResources.loadStrings("many");
        assertEquals(200, strings.length);
        assertEquals("x", strings[199]);
    }

    @Test
    public void aFontDrawsInMoreColoursThanItHasPages() {
        BitmapFont font = new BitmapFont("small", 1, 2);
        Graphics g = Image.createImage(40, 20).getGraphics();
        // Five colours in steps of 0x100000, each drawn once.
        for (int colour = 0x100000; colour <= 0x500000; colour += 0x100000) {
            g.setColor(colour);
            font.drawString(g, "A", 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // After the loop the font holds the last colour and an image for it.
        assertEquals(0x500000, font.currentColor);
        assertNotNull(font.currentImage);
    }

    @Test
    public void widthsAddUpLessTheSpacingAndCyrillicUsesTheUpperGlyphs() {
        BitmapFont font = new BitmapFont("small", 1, 2);
        assertEquals(12, font.lineHeight);
        // A string's width is the sum of its glyphs' widths: A and B give 6 + 6 = 12, and a with a
        // space gives 5 + 2 = 7.
        assertEquals(6 + 6, font.getStringWidth("AB"));
        assertEquals(5 + 2, font.getStringWidth("a "));
        assertEquals(6 + 5, font.getStringWidth("Яя"));
        // ё has no glyph, while Я maps to index 223.
        assertEquals(-1, font.charToIndex((int) 'ё'));
        assertEquals(223, font.charToIndex('Я'));
    }

    @Test
    public void wrappedLinesFitTheWidthAndKeepEveryWord() {
        // Selects the font that stringWidth and wrapText measure with.
        GameUtil.useSmall();
        String text = GameUtil.getText(34);
        String[] lines = GameUtil.wrapText(text, 120);
        assertTrue(lines.length > 5);
        for (String line : lines) {
            assertTrue(line, GameUtil.stringWidth(line) <= 120);
        }
        // Joining the lines with single spaces gives the text back, so wrapping drops only the
        // spaces where it breaks lines.
        assertEquals(text, String.join(" ", lines));
        // A word wider than 40 is not split; it takes a line of its own.
        assertArrayEquals(new String[] { "a", "Supercalifragilistic", "b" }, GameUtil.wrapText("a Supercalifragilistic b", 40));
    }

    @Test
    public void placeholdersAreReplacedEverywhereOnce() {
        assertEquals("1.0 and 1.0", GameUtil.replaceAll("<v> and <v>", "<v>", "1.0"));
        // Replaced text is not scanned again, so a replacement holding the placeholder does not
        // loop.
        assertEquals("<v><v>", GameUtil.replaceAll("<v>", "<v>", "<v><v>"));
        assertEquals("5 points", GameUtil.replaceWithInt("<score> points", "<score>", 5));
    }
}
