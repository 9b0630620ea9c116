/*
 * Checks naming a record. After a game over, FIRE on state 17 opens the name entry, state 6,
 * holding text 49. An empty name is refused, multi-tap builds BD, and the table then shows BD
 * first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewRecordTest {

    @Test
    public void aRecordScoreIsNamedByMultiTapAndShownInTheTable() throws Exception {
        // Slot 0 holds 3 before the game; it is expected in slot 1 below the new score.
        GameCanvas.scores[0] = 3;
        Phone.startToMenu();
        Phone.choose(14);
        Phone.awaitGame();
        while (GameBoard.score == 0) {
            Phone.hold(Canvas.KEY_NUM8, 100);
        }
        Phone.fillWell();
        Phone.press(Phone.FIRE);
        Phone.await(17);
        assertTrue(String.join(" ", Phone.labels()).contains(" " + GameBoard.score + " "));
        Phone.press(Phone.FIRE);
        Phone.await(6);
        assertEquals(GameUtil.getText(49), GameFlow.inputText);

        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.LEFT);
        }
        assertEquals("", GameFlow.inputText);
        Phone.press(Phone.FIRE);
        Phone.sleep(100);
        assertEquals(6, GameFlow.screenState);

        Phone.press(Canvas.KEY_NUM2);
        Phone.press(Canvas.KEY_NUM2);
        // The pause ends the multi-tap on key 2 at B, so KEY_NUM3 starts a new letter, D, instead
        // of cycling.
        Phone.sleep(1100);
        Phone.press(Canvas.KEY_NUM3);
        assertEquals("BD", GameFlow.inputText);
        Phone.press(Phone.FIRE);
        Phone.await(5);
        assertEquals("BD", GameCanvas.names[0]);
        assertEquals(GameBoard.score, GameCanvas.scores[0]);
        assertEquals(0, GameCanvas.currentSlot);
        assertEquals("BD", Phone.labels().get(0));
        assertEquals(3, GameCanvas.scores[1]);
    }
}
