/*
 * Each test starts from fullGame's reset, so snakes are named by ids such as 20 and 40; cells
 * counts a snake's live cells and settle steps it with settleGroup. The board tests chain
 * spawnPiece, settle and removeBroken, then check cell counts, the clearing flag and the score.
 * The rest check levels, the score table, multi-tap input and interpolate on their own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the game rests on, without the phone: the board, the score table and the helpers.
 */
public class GameRulesTest {

    @Before
    public void fullGame() {
        GameCanvas.firstRun = false;
        // A seed of 7 makes every draw from GameUtil.random the same in each run, and the outcomes
        // checked below rely on that.
        GameUtil.random = new Random(7);
        GameBoard.level = 0;
        GameBoard.score = 0;
        GameBoard.resetBoard();
    }

    /** Settles the snake with this id until it lies still; false when that takes too long. */
    static boolean settle(int id) {
        // 100 steps bound the loop, so a snake that never stops fails the test instead of hanging
        // it.
        for (int step = 0; step < 100; step++) {
            if (!GameBoard.settleGroup(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts cells that are taken (type not 0) and whose state is not 0, with score / 10 equal to
     * id / 10. A cell with score 23 counts for id 20, since 23 / 10 and 20 / 10 are both 2.
     */
    static int cells(int id) {
        int count = 0;
        for (int row = 0; row < 29; row++) {
            for (int column = 0; column < 7; column++) {
                PlayerState cell = GameBoard.grid[column][row];
                if (cell.type != 0 && cell.score / 10 == id / 10 && cell.state != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void aSnakeFallsToTheBottomAndCrawlsToAWall() {
        int length = cells(20);
        assertTrue(length >= 3 && length <= 5);
        assertTrue(GameBoard.settleGroup(20));
        assertTrue(settle(20));
        int[] head = Phone.head();
        // Row 28 is the last of the 29 rows, and columns 0 and 6 are the two edges of the seven.
        assertEquals(28, head[1]);
        assertTrue(head[0] == 0 || head[0] == 6);
        assertEquals(length, cells(20));
    }

    @Test
    public void aSnakeLandingOnItsColourBreaksTheOtherSnakeWhichIsThenRemoved() {
        settle(20);
        // spawnPiece(3) brings snake 40, and its landing leaves no live cell of snake 20.
        assertTrue(GameBoard.spawnPiece(3));
        assertTrue(settle(40));
        assertTrue(GameBoard.clearing);
        assertEquals(0, cells(20));
        assertTrue(cells(40) > 0);

        // removeBroken ends the clearing and adds 10 to a score that was 0.
        GameBoard.removeBroken();
        assertEquals(10, GameBoard.score);
        assertEquals(-1, GameBoard.slotQueue[0]);
        assertFalse(GameBoard.clearing);
    }

    @Test
    public void aSideKeyMovesTheActiveSnakeNotAnOlderOneStillFalling() {
        // Six single steps, not settle, so snake 20 may still be moving when the next piece comes.
        for (int step = 0; step < 6; step++) {
            GameBoard.settleGroup(20);
        }
        assertTrue(GameBoard.spawnPiece(4));
        int[] head = Phone.head();
        // The flag is set so that LEFT is handled in an update that also takes the pendingRescan
        // path; the newest snake must still move.
        GameBoard.pendingRescan = true;
        GameUtil.keyAction = Canvas.LEFT;
        GameBoard.update(200);
        // keyAction is static, so it is cleared before later updates or tests can read LEFT again.
        GameUtil.keyAction = 0;
        assertEquals(head[0] - 1, Phone.head()[0]);
    }

    @Test
    public void snakesOfOtherColoursDoNotBreak() {
        settle(20);
        GameBoard.spawnPiece(4);
        settle(40);
        assertFalse(GameBoard.clearing);
        assertTrue(cells(20) > 0);
    }

    @Test
    public void theClearingSnakeTakesEverySegmentOfTheColourItTouches() {
        settle(20);
        GameBoard.spawnPiece(2);
        settle(40);
        assertTrue(GameBoard.clearing);
        assertEquals(0, cells(20));
        assertEquals(0, cells(40));
    }

    @Test
    public void aHeldRowNineEndsTheGameUnlessItsSegmentIsBroken() {
        // Column 3, row 9 is made taken. With state 0 it does not stop a spawn; with state 5,
        // spawnPiece returns false.
        PlayerState cell = GameBoard.grid[3][9];
        cell.type = 2;
        cell.state = 0;
        settle(20);
        assertTrue(GameBoard.spawnPiece(3));
        cell.state = 5;
        assertFalse(GameBoard.spawnPiece(3));
    }

    @Test
    public void levelsFollowTheTableThenStepByAThousand() {
        GameBoard.startGame();
        // Level 0's threshold is 100. Reaching it steps to level 1 with 200, and a second update
        // at the same score does not step again.
        assertEquals(100, GameBoard.nextLevelScore);
        GameBoard.score = 100;
        GameBoard.update(0);
        assertEquals(1, GameBoard.level);
        assertEquals(200, GameBoard.nextLevelScore);
        GameBoard.update(0);
        assertEquals(1, GameBoard.level);

        // Past the table, level 9 at 1000 steps to 10 with 2000, and startGame at level 10 gives
        // 2000 again.
        GameBoard.level = 9;
        GameBoard.nextLevelScore = 1000;
        GameBoard.score = 1000;
        GameBoard.update(0);
        assertEquals(10, GameBoard.level);
        assertEquals(2000, GameBoard.nextLevelScore);
        GameBoard.startGame();
        assertEquals(2000, GameBoard.nextLevelScore);
    }

    @Test
    public void aScoreQualifiesAboveTheLowestAndTheSortKeepsItsSlot() {
        int[] scores = { 50, 10, 40, 10, 30, 20, 60, 70, 80, 90 };
        System.arraycopy(scores, 0, GameCanvas.scores, 0, 10);
        // The lowest score, 10, sits at slots 1 and 3. So 0 and 10 do not qualify, while 11 does
        // and takes slot 1, the first of the two.
        GameCanvas.insertScore(0);
        assertFalse(GameCanvas.newHighScore);
        GameCanvas.insertScore(10);
        assertFalse(GameCanvas.newHighScore);
        GameCanvas.insertScore(11);
        assertTrue(GameCanvas.newHighScore);
        assertEquals(1, GameCanvas.currentSlot);

        GameCanvas.scores[1] = 45;
        GameCanvas.names[1] = "NEW";
        // Sorted best first, the scores read 90, 80, 70, 60, 50, 45, 40, 30, 20, 10, so 45 moves
        // to slot 5 and currentSlot and its name follow.
        GameCanvas.sortScores();
        assertEquals(45, GameCanvas.scores[GameCanvas.currentSlot]);
        assertEquals("NEW", GameCanvas.names[GameCanvas.currentSlot]);
        assertEquals(5, GameCanvas.currentSlot);
        assertEquals(90, GameCanvas.scores[0]);
        assertEquals(10, GameCanvas.scores[9]);
    }

    @Test
    public void multiTapCyclesTheLastLetterOrAppendsUpToTheLength() {
        // With key ABC2, empty text gets A. With true, the last letter cycles (A to B, 2 back to
        // A), or a letter is appended when the last is not the key's. With false a letter is
        // appended, and text at length 6 stays.
        assertEquals("A", StringResources.padString("", 6, true, "ABC2"));
        assertEquals("XB", StringResources.padString("XA", 6, true, "ABC2"));
        assertEquals("XA", StringResources.padString("X2", 6, true, "ABC2"));
        assertEquals("XAA", StringResources.padString("XA", 6, false, "ABC2"));
        assertEquals("XYA", StringResources.padString("XY", 6, true, "ABC2"));
        assertEquals("ABCDEF", StringResources.padString("ABCDEF", 6, false, "GHI4"));
        assertEquals("AB", StringResources.dropLastChar("ABC"));
        assertEquals("", StringResources.dropLastChar(""));
    }

    @Test
    public void interpolateRunsStraightBetweenEvenlySpacedSteps() {
        int[] steps = { 5, 100, 80, 100 };
        // For steps 5, 100, 80, 100 over 1000: t 500 gives i 1, rest 500, so 100 + (80 - 100) *
        // 500 / 1000 = 90. t 166 gives i 0, rest 498, so 5 + 95 * 498 / 1000 = 52.
        assertEquals(5, GameUtil.interpolate(0, 1000, steps));
        assertEquals(100, GameUtil.interpolate(1000, 1000, steps));
        assertEquals(100, GameUtil.interpolate(1200, 1000, steps));
        assertEquals(90, GameUtil.interpolate(500, 1000, steps));
        assertEquals(52, GameUtil.interpolate(166, 1000, steps));
        // Here t 300 of 600 with three steps lands exactly on the middle point: i 1, rest 0,
        // giving 110.
        assertEquals(110, GameUtil.interpolate(300, 600, new int[] { 100, 110, 15 }));
    }
}
