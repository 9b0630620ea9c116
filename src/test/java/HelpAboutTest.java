/*
 * Checks that help, text 18, shows over ten labels and scrolls on DOWN, and that about, text 24,
 * ends with the version; each one closes with FIRE.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpAboutTest {

    /**
     * Runs once for both tests, so each must end back at state 0 for the next one to choose from
     * the menu.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
    }

    @Test
    public void helpScrolls() throws Exception {
        Phone.choose(18);
        Phone.await(27);
        assertTrue(Phone.labels().size() > 10);
        // The field is private, so it is read by reflection; after DOWN it must fall below 0.
        Field offset = Menu.class.getDeclaredField("scrollOffset");
        offset.setAccessible(true);
        Phone.press(Phone.DOWN);
        Phone.until("the help does not scroll", () -> offset.getInt(GameFlow.menu) < 0);
        Phone.press(Phone.FIRE);
        Phone.await(0);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Phone.choose(24);
        Phone.await(2);
        assertTrue(String.join(" ", Phone.labels()).endsWith("1.0.0"));
        Phone.press(Phone.FIRE);
        Phone.await(0);
    }
}
