/*
 * Checks the info screen, text 17, against a local ScoreService. The title and link text come from
 * the service's info and its 64-pixel-wide logo is loaded. FIRE both reloads the info, showing the
 * newer best score, and opens the link exactly once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class InfoTest {

    @Test
    public void theInfoScreenShowsTheServiceBlockAndFireOpensItsLink() throws Exception {
        // Stopped in finally, so the port is freed even when an assertion fails.
        ScoreService service = new ScoreService(8765);
        try {
            service.submit("ANNA", 300);
            Phone.startToMenu();
            Phone.choose(17);
            Phone.await(11);
            assertEquals("Online table", ScoreSubmitter.titleText);
            assertEquals("Players ranked: 1. Best: ANNA with 300.", ScoreSubmitter.linkText);
            assertNotNull(GameFlow.logoImage);
            assertEquals(64, GameFlow.logoImage.getWidth());
            List<String> labels = Phone.labels();
            assertEquals("Online table", labels.get(0));
            // The link text spans several labels; joined with spaces they give it back whole.
            assertEquals(ScoreSubmitter.linkText, String.join(" ", labels.subList(1, labels.size())));

            final List<String> requests = new ArrayList<String>();
            // Every text the emulator reports is kept, so the opening of the link can be counted.
            Message.addListener((level, title, text, throwable) -> requests.add(text));
            // Sent before FIRE, so the reload shows BORIS as the best of two players.
            service.submit("BORIS", 500);
            Phone.press(Phone.FIRE);
            Phone.await(11);
            assertEquals("Players ranked: 2. Best: BORIS with 500.", ScoreSubmitter.linkText);
            Phone.until("the link is not opened", () -> !requests.isEmpty());
            assertEquals(1, requests.size());
            assertTrue(requests.get(0).endsWith("http://localhost:8765/table"));
        } finally {
            service.stop();
        }
    }
}
