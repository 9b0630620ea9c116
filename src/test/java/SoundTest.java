import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    @Test
    public void tunesPlayWhileMusicIsOn() throws Exception {
        Phone.start(true);
        Phone.press(Phone.FIRE);
        Phone.await(0);
        assertEquals(Player.STARTED, SoundPlayer.player.getState());

        Phone.choose(15);
        Phone.await(1);
        Phone.press(Phone.FIRE);
        assertNull(SoundPlayer.player);
        GameUtil.playMusic(4);
        Phone.sleep(100);
        assertNull(SoundPlayer.player);

        Phone.press(Phone.FIRE);
        GameUtil.playMusic(6);
        Phone.sleep(100);
        assertEquals(Player.STARTED, SoundPlayer.player.getState());
    }
}
