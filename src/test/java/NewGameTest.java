/*
 * Plays a new game, text 14, from level 0. The first snake's head falls and moves sideways with
 * key 4 or 6, and holding KEY_NUM8 sets fastDrop until a score of 5. Filling the well then leads
 * through FIRE to state 17.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void snakesSpawnFallMoveDropAndTheFullWellEndsTheGame() throws Exception {
        Phone.startToMenu();
        Phone.choose(14);
        Phone.reach(3);
        Phone.awaitGame();
        assertEquals(0, GameBoard.level);
        assertEquals(0, GameCanvas.savedIndex);

        int[] start = Phone.head();
        assertNotNull(start);
        Phone.until("the snake does not fall", () -> Phone.head()[1] > start[1]);

        int column = Phone.head()[0];
        // A head in column 0 cannot go left, so it is moved right instead.
        if (column > 0) {
            Phone.hold(Canvas.KEY_NUM4, 500);
            assertTrue(Phone.head()[0] < column);
        } else {
            Phone.hold(Canvas.KEY_NUM6, 500);
            assertTrue(Phone.head()[0] > column);
        }

        // Called on the canvas directly, so the key stays down until keyReleased below.
        App.canvas.keyPressed(Canvas.KEY_NUM8);
        Phone.until("no fast drop", () -> GameBoard.fastDrop);
        Phone.until("no score", () -> GameBoard.score != 0);
        App.canvas.keyReleased(Canvas.KEY_NUM8);
        assertEquals(5, GameBoard.score);

        Phone.fillWell();
        Phone.press(Phone.FIRE);
        Phone.await(17);
    }
}
