/*
 * Drives the score submission from the main menu against a ScoreService on port 8765, a socket
 * that answers HTTP 500, a socket that never answers, and no listener at all. The class setup puts
 * PLAYER with 120 in row 0 of the table before the menu opens, so each submit sends that pair. The
 * tests share one running game, so each ends back on screen 0 and frees port 8765 before the next
 * test binds it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

public class OnlineScoresTest {

    @BeforeClass
    public static void start() throws Exception {
        GameCanvas.names[0] = "PLAYER";
        GameCanvas.scores[0] = 120;
        Phone.startToMenu();
    }

    /**
     * Chooses the entry of text 33, then confirms on screen 10.
     */
    static void submit() {
        Phone.choose(33);
        Phone.await(10);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void theRankingShowsEveryNameBestFirstAndTheServiceMessage() throws Exception {
        ScoreService service = new ScoreService(8765);
        try {
            service.submit("ANNA", 300);
            submit();
            Phone.await(16);
            // ANNA with 300 stays above, and PLAYER with 120 goes in at index 1. The start is
            // max(0, min(1 - 4, 2 - 10)) = 0, so both rows come back and the offset is 1 - 0 = 1.
            assertEquals(2, ScoreSubmitter.rankTable.length);
            assertArrayEquals(new String[] { "1", "ANNA", "300" }, ScoreSubmitter.rankTable[0]);
            assertArrayEquals(new String[] { "2", "PLAYER", "120" }, ScoreSubmitter.rankTable[1]);
            assertEquals(1, ScoreSubmitter.rankOffset);
            Phone.press(Phone.FIRE);
            Phone.await(0);

            // PLAYER's stored 120 is not beaten by 120, so the service keeps the table and answers
            // its message, shown on screen 14.
            submit();
            Phone.await(14);
            assertEquals("Your best score stays 120.", String.join(" ", Phone.labels()));
            Phone.press(Phone.FIRE);
            Phone.await(16);
            Phone.press(Phone.FIRE);
            Phone.await(0);
        } finally {
            service.stop();
        }

        // With the service stopped, the submit ends on screen 15 with text 104.
        submit();
        Phone.await(15);
        assertEquals(GameUtil.getText(104), String.join(" ", Phone.labels()));
        Phone.press(Phone.FIRE);
        Phone.await(0);
    }

    @Test
    public void anErrorAnswerCountsAsNoAnswer() throws Exception {
        // a failing service whose body reads like a ranking
        ServerSocket failing = new ServerSocket(8765);
        submit();
        Socket request = failing.accept();
        request.getInputStream().read();
        // The body has the ranking's layout, yet the 500 status must still lead to screen 15.
        request.getOutputStream().write("HTTP/1.0 500 Error\r\n\r\n\n0\n1\tX\t5\n".getBytes("US-ASCII"));
        request.close();
        failing.close();
        Phone.await(15);
        Phone.press(Phone.FIRE);
        Phone.await(0);
    }

    @Test
    public void backWhileWaitingCancelsTheRequest() throws Exception {
        // a service that takes the request and does not answer until it is closed
        ServerSocket silent = new ServerSocket(8765);
        submit();
        // reach, not await, since the request may be taken before screen 13 settles.
        Phone.reach(13);
        Socket request = silent.accept();
        Phone.await(13);
        Phone.press(Phone.BACK);
        Phone.await(0);
        // The connection closes only after BACK, so the wait below checks that the late close
        // moves no screen.
        request.close();
        silent.close();
        Phone.sleep(500);
        assertEquals(0, GameFlow.screenState);
        assertEquals(-1, GameFlow.pendingState);
    }
}
