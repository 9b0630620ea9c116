/*
 * Checks the first run: from state 20, BACK leads to 29 and back with entry 2 selected; choosing
 * text 25 opens a menu without text 5, and its game, text 14, ends at state 25 on reaching level
 * 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstRunDemoTest {

    @Test
    public void theDemoEndsWhenItsGameReachesLevelTwo() throws Exception {
        Phone.start(false);
        Phone.press(Phone.BACK);
        Phone.await(20);
        assertTrue(GameCanvas.firstRun);

        Phone.press(Phone.BACK);
        Phone.await(29);
        Phone.press(Phone.BACK);
        Phone.await(20);
        assertEquals(2, GameFlow.menu.selected);

        Phone.choose(25);
        Phone.await(0);
        assertFalse(Phone.labels().contains(GameUtil.getText(5)));

        Phone.choose(14);
        Phone.awaitGame();
        // Setting the score to the threshold makes the next update step the level, as
        // levelsFollowTheTableThenStepByAThousand shows.
        GameBoard.score = GameBoard.nextLevelScore;
        Phone.await(25);
        assertEquals(1, GameBoard.level);
        Phone.press(Phone.FIRE);
        Phone.await(0);
    }
}
