/*
 * Checks the exit prompt: choosing text 5 reaches state 4, BACK goes back to 0 with App.exiting
 * still false, and FIRE ends the app after saving the best score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAsksThenSavesAndEnds() throws Exception {
        Phone.startToMenu();
        Phone.choose(5);
        Phone.await(4);
        Phone.press(Phone.BACK);
        Phone.await(0);
        assertFalse(App.exiting);

        GameCanvas.scores[0] = 11;
        Phone.choose(5);
        Phone.await(4);
        Phone.press(Phone.FIRE);
        Phone.awaitEnd();
        // Opening with false fails when no store exists, and getNextRecordID() - 1 is the id of
        // the record added last.
        RecordStore store = RecordStore.openRecordStore("props", false);
        // the record starts with the slot, then the best score
        assertEquals(11, store.getRecord(store.getNextRecordID() - 1)[7]);
    }
}
