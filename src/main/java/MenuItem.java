import javax.microedition.lcdui.Graphics;

/**
 * An entry of a Menu; kind selects how it is drawn and sized.
 */
public final class MenuItem extends GameUtil {

    // menu item kinds
    static final int MIT_MENU = 0;
    static final int MIT_STATIC = 1;
    static final int MIT_MUSIC = 2;
    static final int MIT_SFX = 3;
    static final int MIT_LINES = 4;
    static final int MIT_LOAD = 5;
    static final int MIT_INFO = 6;
    static final int MIT_RANK = 7;
    static final int MIT_HEADER = 8;
    
    String label;
    int kind;
    int value;

    MenuItem(String s, int type, int n) {
        label = s;
        kind = type;
        value = n;
    }

    // timer for the blinking input cursor
    static int blinkTimer = 0;

    // method to paint a menu item

    final void drawItem(Graphics g, int x, int y, int w, int h, boolean selected, int index) {

        // index is this item's place in its menu; score and rank rows use it to pick their value
        // and show it as index + 1.
        switch (kind) {

            case MIT_MENU:

                if (selected) {
                    GameFlow.drawFrame(g, x, y, w, h, false);
                }
                useBold();
                GameUtil.drawText(g, label, x + w / 2, y + h / 2, Graphics.VCENTER | Graphics.HCENTER);
                break;

            case MIT_STATIC:
                useSmall();
                GameUtil.drawText(g, label, x + w / 2, y + h / 2, Graphics.VCENTER | Graphics.HCENTER);
                break;

            case MIT_MUSIC:

                if (selected) {
                    GameFlow.drawFrame(g, x, y, w, h, false);
                }

                useBold();
                // The label is ignored here; the text follows the current music setting.
                GameUtil.drawText(g, GameCanvas.musicEnabled ? GameUtil.getText(19) : GameUtil.getText(20), x + w / 2, y + h / 2, Graphics.VCENTER | Graphics.HCENTER);         
                break;

            case MIT_SFX:

                if (selected) {
                    GameFlow.drawFrame(g, x, y, w, h, false);
                }

                useBold();
                GameUtil.drawText(g, GameCanvas.sfxEnabled ? GameUtil.getText(22) : GameUtil.getText(23), x + w / 2, y + h / 2, Graphics.VCENTER | Graphics.HCENTER);
                break;

            case MIT_LINES:
            case MIT_RANK: {

                // get the border size for the elements
                int iS = GameFlow.borderSize(true);
                int iM = GameFlow.borderSize(false);

                int tx = x + iS;
                int tw = w - iS * 2 - 6;

                // cursor above elements
                if (kind == MIT_LINES && GameCanvas.currentSlot >= 0 && index == GameCanvas.currentSlot) {
                    // Scores highlight the row equal to currentSlot and ranks the row equal to
                    // rankOffset; a negative value highlights nothing.
                    GameFlow.drawFrame(g, tx, y, tw, h, false);
                } else if (kind == MIT_RANK && ScoreSubmitter.rankOffset >= 0 && index == ScoreSubmitter.rankOffset) {
                    GameFlow.drawFrame(g, tx, y, tw, h, false);
                }

                useSmall();
                //lines name column
                GameUtil.drawText(g, "" + (index + 1) + ". " + this.label, tx + iM, y + h / 2, Graphics.VCENTER | Graphics.LEFT);
                if (kind == MIT_LINES) {
                    //lines value column
                    GameUtil.drawText(g, "" + GameCanvas.scores[index], tx + tw - iM, y + h / 2, Graphics.VCENTER | Graphics.RIGHT);
                } else {
                    //rank column
                    GameUtil.drawText(g, ScoreSubmitter.rankTable[index][2], (tx + tw) - iM, y + h / 2, Graphics.VCENTER | Graphics.RIGHT);
                }

                // done
            }
            break;

            case MIT_LOAD:
                // blinkTimer runs from 0 to 800 ms, so the cursor box shows during the second
                // half of each cycle, about 400 ms on and 400 ms off.
                useBold();

                // blinking cursor box next to the input text
                if (blinkTimer - 400 > 0) {

                    int l1 = stringWidth(GameFlow.inputText);
                    int l2 = stringWidth("9");
                    int x2 = x + (w + l1) / 2 + 1;
                    GameFlow.drawFrame(g, x2, y, l2, lineHeight(), false);
                }

                GameUtil.drawText(g, GameFlow.inputText, x + w / 2, y + h / 2, Graphics.VCENTER | Graphics.HCENTER);
                break;

            case MIT_INFO:
                // paint the image resource
                if (GameFlow.logoImage != null) {
                    g.drawImage(GameFlow.logoImage, x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
                }
                break;

            // A header too wide for its slot is left blank rather than clipped.
            case MIT_HEADER:

                // paint as menu if text can fit into space                
                useBold();

                // check if text fits in space
                if (stringWidth(label) <= w) {
                    // paint:
                    GameUtil.drawText(g, label, x + w / 2, y + h / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
        }
    }

    // update items
    final void update(int td, boolean selected, int index) {

        switch (kind) {
            case MIT_LOAD:
                // blinkTimer is static, so every load item that advances it speeds up the shared
                // blink.
                blinkTimer += td;
                if (blinkTimer > 800) {
                    blinkTimer = 0;
                }
                break;
        }
    }

    // get item width

    final int getWidth() {

        switch (kind) {

            case MIT_MENU:
            case MIT_MUSIC:
            case MIT_SFX:
            case MIT_LOAD:
            case MIT_HEADER:

                // Selecting the font first makes stringWidth measure with the same font drawItem
                // uses.
                useBold();
                return stringWidth(label) + GameFlow.borderSize(false) * 2;

            case MIT_STATIC:

                useSmall();
                return stringWidth(label) + GameFlow.borderSize(false) * 2;

            case MIT_LINES:
            case MIT_RANK:
                // Score and rank rows span the full panel width.
                return GameFlow.panelWidth;
                
            case MIT_INFO:
                return GameFlow.panelWidth;
        }

        return 0;
    }

    // get item height

    final int getHeight() {

        switch (kind) {

            case MIT_MENU:
            case MIT_MUSIC:
            case MIT_SFX:
            case MIT_RANK:
            case MIT_LOAD:
            case MIT_LINES:
            case MIT_HEADER:

                // Line height plus half the border, for example 16 + 6 / 2 = 19.
                useBold();
                return lineHeight() + GameFlow.borderSize(false) / 2;

            case MIT_STATIC:

                useSmall();
                return lineHeight() + GameFlow.borderSize(false) / 2;

            // Without a logo this item takes no height.
            case MIT_INFO:

                // get the image resource if available                    
                if (GameFlow.logoImage != null) {
                    return GameFlow.logoImage.getHeight();
                }
                break;
        }

        return 0;
    }
}
