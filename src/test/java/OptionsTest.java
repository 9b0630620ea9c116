/*
 * Checks the options screen, opened by text 15 from the main menu. FIRE on its first entry flips
 * GameCanvas.musicEnabled, and the language list on screen 26 swaps every text between the two
 * locales. The second test switches to Russian and back, so the shared game ends in English.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class OptionsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
    }

    @Test
    public void theMusicEntrySwitchesMusic() throws Exception {
        Phone.choose(15);
        Phone.await(1);
        boolean music = GameCanvas.musicEnabled;
        Phone.press(Phone.FIRE);
        assertEquals(!music, GameCanvas.musicEnabled);
        Phone.press(Phone.BACK);
        Phone.await(0);
    }

    @Test
    public void theLanguageListSwitchesTheTexts() throws Exception {
        Phone.choose(15);
        Phone.await(1);
        // Two locales, matching the two labels of the list below.
        assertEquals(2, GameUtil.localeCount);
        Phone.choose(69);
        Phone.await(26);
        assertEquals(Arrays.asList("English", "Русский"), Phone.labels());
        Phone.choose(71);
        Phone.await(1);
        assertEquals("Настройки", GameUtil.getText(15));
        // The options menu comes back with index 1 still selected.
        assertEquals(1, GameFlow.menu.selected);
        Phone.press(Phone.BACK);
        Phone.await(0);
        // The main menu is rebuilt with the new language's labels.
        assertEquals("Новая игра", Phone.labels().get(0));

        Phone.choose(15);
        Phone.await(1);
        Phone.choose(69);
        Phone.await(26);
        Phone.choose(70);
        Phone.await(1);
        assertEquals("Options", GameUtil.getText(15));
        Phone.press(Phone.BACK);
        Phone.await(0);
        assertFalse(Phone.labels().contains("Новая игра"));
    }
}
