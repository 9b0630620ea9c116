/*
 * Walks the first-run purchase: from state 20 the second entry leads to 21, whose labels show the
 * price. A send that fails leads to 24 and back to 20 with entry 1 selected. A second try goes
 * through 22 to 23 and writes exactly one message line, and BACK then ends the app with a single
 * props record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class FirstRunBuyTest {

    @Test
    public void buyingSendsTheOfferSmsThenSavesAndEnds() throws Exception {
        Phone.start(false);
        Phone.press(Phone.BACK);
        Phone.await(20);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.await(21);
        assertTrue(String.join(" ", Phone.labels()).contains("30 rub"));

        // the phone cannot send: a folder stands where the messages are written
        File log = File.createTempFile("sms", ".log");
        System.setProperty("sms.log", log.getParent());
        Phone.press(Phone.FIRE);
        Phone.await(24);
        Phone.press(Phone.FIRE);
        Phone.await(20);
        // Index 1 is the entry reached by DOWN before, so the retry below needs only FIRE.
        assertEquals(1, GameFlow.menu.selected);

        System.setProperty("sms.log", log.getPath());
        Phone.press(Phone.FIRE);
        Phone.await(21);
        Phone.press(Phone.FIRE);
        Phone.reach(22);
        Phone.await(23);
        assertEquals("1121\tGAME\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));

        Phone.press(Phone.BACK);
        Phone.awaitEnd();
        RecordStore store = RecordStore.openRecordStore("props", false);
        assertEquals(1, store.getNumRecords());
    }
}
