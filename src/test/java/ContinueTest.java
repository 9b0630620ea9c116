/*
 * With savedIndex 2, the first menu label is text 28, and choosing it starts the game at level 2,
 * with nextLevelScore taken from levelTable entry 2 * 6 + 3 and savedIndex kept.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueStartsAtTheFurthestLevelKept() throws Exception {
        GameCanvas.savedIndex = 2;
        Phone.startToMenu();
        assertEquals(GameUtil.getText(28), Phone.labels().get(0));
        Phone.choose(28);
        Phone.awaitGame();
        assertEquals(2, GameBoard.level);
        assertEquals(GameBoard.levelTable[2 * 6 + 3], GameBoard.nextLevelScore);
        assertEquals(2, GameCanvas.savedIndex);
    }
}
