import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class TellFriendTest {

    static File log;

    @BeforeClass
    public static void start() throws Exception {
        log = File.createTempFile("sms", ".log");
        System.setProperty("sms.log", log.getPath());
        Phone.startToMenu();
    }

    static void type(String digits) {
        for (char digit : digits.toCharArray()) {
            Phone.press(digit);
        }
    }

    static void openNumberEntry() {
        Phone.choose(101);
        Phone.await(30);
        Phone.press(Phone.FIRE);
        Phone.await(31);
    }

    @Test
    public void tenDigitsSendTheFriendTextToPlusSeven() throws Exception {
        openNumberEntry();
        type("9001234567");
        Phone.press(Phone.FIRE);
        Phone.reach(32);
        Phone.await(34);
        assertEquals("+79001234567\tTry this game on your phone!\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        assertTrue(String.join(" ", Phone.labels()).contains("+79001234567"));
        Phone.press(Phone.FIRE);
        Phone.await(0);
    }

    @Test
    public void aShortNumberIsRefusedAndBackClearsIt() throws Exception {
        openNumberEntry();
        type("12345");
        Phone.press(Phone.LEFT);
        assertEquals("1234", GameFlow.inputText);
        Phone.press(Phone.FIRE);
        Phone.sleep(200);
        assertEquals(31, GameFlow.screenState);
        assertEquals(-1, GameFlow.pendingState);
        Phone.press(Phone.BACK);
        Phone.await(30);
        assertEquals("", GameFlow.inputText);
        Phone.press(Phone.BACK);
        Phone.await(0);
    }
}
