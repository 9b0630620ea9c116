import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays, on the game thread, the tune that GameUtil.playMusic asked for last: tune n is the
 * resource /n.mid.
 */
final class SoundPlayer {

    // the tune asked for, -1 when none
    static int pendingTune = -1;
    static Player player;

    static final void playPending() {
        int tune = pendingTune;
        if (tune < 0) {
            return;
        }
        GameUtil.stopAllMusic();
        if (!GameCanvas.musicEnabled) {
            return;
        }
        try {
            player = Manager.createPlayer(App.instance.getClass().getResourceAsStream(new StringBuffer().append('/').append(tune).append(".mid").toString()), "audio/midi");
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }
}
