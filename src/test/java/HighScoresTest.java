/*
 * The table, text 30, lists names best score first from slots filled out of order, in ten rows,
 * and FIRE returns to the menu with its entry still selected.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class HighScoresTest {

    @Test
    public void theTableListsTheSavedScoresBestFirst() throws Exception {
        GameCanvas.names[4] = "ANNA";
        GameCanvas.scores[4] = 40;
        GameCanvas.names[7] = "BORIS";
        GameCanvas.scores[7] = 70;
        Phone.startToMenu();
        Phone.choose(30);
        Phone.await(5);
        // PLAYER comes from a slot not set here.
        assertEquals(Arrays.asList("BORIS", "ANNA", "PLAYER"), Phone.labels().subList(0, 3));
        assertEquals(10, Phone.labels().size());
        Phone.press(Phone.FIRE);
        Phone.await(0);
        assertEquals(GameUtil.getText(30), GameFlow.menu.getSelected().label);
    }
}
