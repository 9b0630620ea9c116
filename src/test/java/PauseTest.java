/*
 * Starts a game and checks both ways into the pause screen, 7. pauseApp sets GameCanvas.suspended
 * and startApp lands on screen 7; BACK in play does the same. Then it works each pause entry in
 * turn: music, text 18 and back, and text 27, first cancelled, then confirmed to leave for the
 * main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    @Test
    public void theRightSoftKeyOrLostFocusPausesAndEveryPauseEntryWorks() throws Exception {
        Phone.startToMenu();
        Phone.choose(14);
        Phone.awaitGame();

        App.instance.pauseApp();
        assertTrue(GameCanvas.suspended);
        App.instance.startApp();
        Phone.await(7);
        Phone.press(Phone.FIRE);
        Phone.awaitGame();

        Phone.press(Phone.BACK);
        Phone.await(7);
        // The second entry of the pause menu is the music switch.
        Phone.press(Phone.DOWN);
        boolean music = GameCanvas.musicEnabled;
        Phone.press(Phone.FIRE);
        assertEquals(!music, GameCanvas.musicEnabled);

        Phone.choose(18);
        Phone.await(28);
        Phone.press(Phone.FIRE);
        Phone.await(7);
        // Returning from screen 28 keeps the entry that opened it selected.
        assertEquals(2, GameFlow.menu.selected);

        Phone.choose(27);
        Phone.await(8);
        Phone.press(Phone.BACK);
        Phone.await(7);
        Phone.choose(27);
        Phone.await(8);
        Phone.press(Phone.FIRE);
        Phone.await(0);
        assertFalse(GameCanvas.suspended);
    }
}
