import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void aSecondLaunchGoesFromTheSplashesToTheMainMenuWithItsExitEntry() throws Exception {
        Phone.start(true);
        Phone.press(Phone.FIRE);
        Phone.reach(18);
        Phone.reach(19);
        Phone.await(0);
        assertTrue(GameCanvas.musicEnabled);
        assertEquals(GameUtil.getText(5), Phone.labels().get(Phone.labels().size() - 1));
        // the main menu's panel takes its share of the size that the canvas reports
        assertEquals(App.canvas.getWidth() * 95 / 100, GameFlow.maxPanelWidth);
        assertEquals(App.canvas.getHeight() * 70 / 100, GameFlow.maxPanelHeight);
    }
}
