/*
 * A launch answered with FIRE at the sound question turns music on and a tune plays. The options'
 * first entry then switches music off, which clears the player and makes playMusic start nothing.
 * A second FIRE switches it back on, and tune 6 plays.
 */
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    @Test
    public void tunesPlayWhileMusicIsOn() throws Exception {
        Phone.start(true);
        Phone.press(Phone.FIRE);
        Phone.await(0);
        Phone.until("no tune plays", SoundTest::playing);

        Phone.choose(15);
        Phone.await(1);
        Phone.press(Phone.FIRE);
        Phone.until("the tune plays on", () -> SoundPlayer.player == null);
        GameUtil.playMusic(4);
        Phone.sleep(100);
        assertNull(SoundPlayer.player);

        Phone.press(Phone.FIRE);
        GameUtil.playMusic(6);
        Phone.until("tune 6 does not play", SoundTest::playing);
    }

    /**
     * A player that exists but is not STARTED does not count.
     */
    private static boolean playing() {
        Player player = SoundPlayer.player;
        return player != null && player.getState() == Player.STARTED;
    }
}
