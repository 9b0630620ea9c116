/*
 * Edits row 3 and savedIndex in memory, then leaves through text 5 and screen 4 so the game writes
 * its record. Before the restart it sets musicEnabled and savedIndex to other values, so the
 * asserts pass only if the stored record is read back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SavedDataTest {

    @Test
    public void scoresNamesMusicAndTheLevelKeptSurviveARestart() throws Exception {
        Phone.start(true);
        Phone.press(Phone.BACK);
        Phone.await(0);
        GameCanvas.names[3] = "ZED";
        GameCanvas.scores[3] = 77;
        GameCanvas.savedIndex = 4;
        Phone.choose(5);
        Phone.await(4);
        Phone.press(Phone.FIRE);
        Phone.awaitEnd();

        GameCanvas.musicEnabled = true;
        GameCanvas.savedIndex = -1;
        Phone.restart();
        Phone.await(0);
        // ZED with 77 comes back in row 0.
        assertEquals("ZED", GameCanvas.names[0]);
        assertEquals(77, GameCanvas.scores[0]);
        assertEquals(4, GameCanvas.savedIndex);
        assertFalse(GameCanvas.musicEnabled);
        assertFalse(GameCanvas.firstRun);
    }
}
