import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shared state and helpers of the game and the menus: screen size, keys, screen ids, timers,
 * texts and fonts, sprites, music requests and the JAD settings.
 */
class GameUtil {

    static int screenWidth;
    static int screenHeight;

    // the last key pressed: its code and its game action, 0 when none
    static int keyCode;
    static int keyAction;

    // GameCanvas screens: 0 the game, 1 the menus; -1 before the first
    static int currentScreen = -1;
    static int nextScreen = -1;
    static int frameCount;
    static boolean updatesSuspended;

    // timer slots 0-2
    static long[] marks = new long[3];

    static Random random = new Random();

    // texts of the current locale; locale i is named by text 70 + i
    static String[] texts;
    static final String[] localeNames = { "en", "ru" };
    static boolean[] localeAvailable = new boolean[localeNames.length];
    static int localeCount;

    static BitmapFont boldFont;
    static BitmapFont smallFont;
    static BitmapFont font;
    static final int textColor = 0x513824;

    static boolean soundStarted;

    // JAD settings
    static String price;
    static String smsNumber;
    static String smsText;
    static String friendProp;
    static boolean netEnabled;

    static final void markTime(int slot) {
        marks[slot] = System.currentTimeMillis();
    }

    static final int elapsedSince(int slot) {
        return (int)(System.currentTimeMillis() - marks[slot]);
    }

    static final int randomInt(int n) {
        return random.nextInt(n);
    }

    /**
     * The steps are values at evenly spaced points from 0 to max; t between two points gets the
     * straight line between their values. With steps {0, 100, 50} and max 1000, t 750 gives 75.
     */
    static final int interpolate(int t, int max, int[] steps) {
        int last = steps.length - 1;
        if (t <= 0) {
            return steps[0];
        }
        if (t >= max) {
            return steps[last];
        }
        int i = t * last / max;
        int rest = t * last - i * max;
        return steps[i] + (steps[i + 1] - steps[i]) * rest / max;
    }

    static final String getText(int index) {
        return texts[index];
    }

    /**
     * Finds the string tables that ship, loads the default one, and reads the JAD settings.
     */
    static final void initLocale() {
        localeCount = 0;
        for (int i = 0; i < localeNames.length; i++) {
            localeAvailable[i] = StringResources.readResource(new StringBuffer().append(localeNames[i]).append(".str").toString()) != null;
            if (localeAvailable[i]) {
                localeCount++;
            }
        }
        texts = StringResources.loadStrings(null);

        price = App.instance.getAppProperty("Price");
        smsNumber = App.instance.getAppProperty("SMS-Number");
        smsText = App.instance.getAppProperty("SMS-Text");
        friendProp = App.instance.getAppProperty("Friend-Text");
        // the online entries need the service's address
        netEnabled = App.instance.getAppProperty("Score-URL") != null;
        GameCanvas.infoEnabled = netEnabled;
        GameCanvas.friendEnabled = friendProp != null;
    }

    static final void loadTexts(int locale) {
        texts = StringResources.loadStrings(localeNames[locale]);
    }

    static final void useBold() {
        if (boldFont == null) {
            boldFont = new BitmapFont("bold", 1, 3);
        }
        font = boldFont;
    }

    static final void useSmall() {
        if (smallFont == null) {
            smallFont = new BitmapFont("small", 1, 2);
        }
        font = smallFont;
    }

    static final int stringWidth(String text) {
        return font.getStringWidth(text);
    }

    static final int lineHeight() {
        return font.lineHeight;
    }

    /**
     * Sets the text color first: frames leave their fill color set.
     */
    static final void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(textColor);
        font.drawString(g, text, x, y, anchor);
    }

    /**
     * Breaks the text at spaces into lines no wider than width in the current font; a word wider
     * than that stands on a line of its own.
     */
    static final String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String longer = line.length() == 0 ? word : new StringBuffer().append(line).append(' ').append(word).toString();
            if (line.length() > 0 && stringWidth(longer) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = longer;
            }
            start = end + 1;
        }
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    static final String replaceAll(String text, String key, String value) {
        int i = text.indexOf(key);
        while (i >= 0) {
            text = new StringBuffer().append(text.substring(0, i)).append(value).append(text.substring(i + key.length())).toString();
            i = text.indexOf(key, i + String.valueOf(value).length());
        }
        return text;
    }

    static final String replaceWithInt(String text, String key, int value) {
        return replaceAll(text, key, String.valueOf(value));
    }

    /**
     * Anchor 384 centres the sprite on the point; any other anchor is Graphics'.
     */
    static final void drawSpriteAt(Graphics g, int id, int x, int y, int anchor) {
        if (anchor == 384) {
            anchor = Graphics.HCENTER | Graphics.VCENTER;
        }
        SpriteTable.drawSprite(g, id, x, y, anchor);
    }

    /**
     * Asks for a tune; SoundPlayer plays it on the next tick.
     */
    static final void playMusic(int tune) {
        SoundPlayer.pendingTune = tune;
    }

    /**
     * Asks for the tune only once, until soundStarted is cleared.
     */
    static final void playMusicOnce(int tune) {
        if (!soundStarted) {
            soundStarted = true;
            playMusic(tune);
        }
    }

    static final void stopAllMusic() {
        SoundPlayer.pendingTune = -1;
        if (SoundPlayer.player != null) {
            SoundPlayer.player.close();
            SoundPlayer.player = null;
        }
    }
}
