/*
 * Runs the menu side of the game as a machine of numbered screens: update advances timers each
 * frame, paintScreen draws the current screen, and handleInput reacts to keys once a screen has
 * settled. A screen change is requested with setPendingState, which starts a 600 ms closing
 * animation. When that ends, enterPendingState rebuilds the shared menu for the pending id, makes
 * it current and starts a 1000 ms opening animation. openMenu and openPauseMenu skip the closing
 * step by calling enterPendingState at once. update writes the panel size, bottom bar offset and
 * timers, and the drawing methods read them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the class works as one global controller whose fields keep their
 * values across screens and across visits.
 */
public final class GameFlow extends GameUtil
{
    /**
     * Id of the screen being drawn and handled. It changes only at the end of enterPendingState,
     * so during a closing animation it still names the old screen.
     */
    static int screenState = 0;
    /**
     * Id of the requested next screen, or -1 when none is waiting; enterPendingState consumes it
     * and sets it back to -1.
     */
    static int pendingState = -1;
    /**
     * One menu shared by every screen. Most cases of enterPendingState clear and refill it, so
     * items and selection from the previous screen do not carry over unless a case sets them
     * again.
     */
    static Menu menu = new Menu();
    /**
     * The five step tables are used as percentages, since each interpolated value is scaled by a
     * maximum and divided by 100.
     */
    static final int[] openSizeSteps = new int[] { 5, 100, 80, 100 };
    /**
     * Width values for the closing animation, in percent of maxPanelWidth; values above 100 scale
     * past the settled width.
     */
    static final int[] closeWidthSteps = new int[] { 100, 110, 15 };
    /**
     * Height values for closing, kept separate from closeWidthSteps so the two sides can follow
     * different curves.
     */
    static final int[] closeHeightSteps = new int[] { 100, 80, 15, 15 };
    /**
     * Bottom bar values while opening, in percent of the bar's 12% screen height; 0 keeps the bar
     * below the screen edge.
     */
    static final int[] openBarSteps = new int[] { 0, 100, 100 };
    /**
     * Bottom bar values while closing, running from the full bar down to 0, which moves the bar
     * off the bottom of the screen.
     */
    static final int[] closeBarSteps = new int[] { 100, 0, 0 };
    /**
     * Milliseconds into the opening animation, capped at 1000; at 1000 the screen is settled and
     * update passes keys to handleInput.
     */
    static int openingTime = 0;
    /**
     * Milliseconds into the closing animation; 600 or more means no closing is running.
     * setPendingState sets it to 0 and enterPendingState sets it to 600.
     */
    static int closingTime = 0;
    /**
     * Current animated panel size in pixels, written by update and read by paintScreen to size and
     * centre the frame.
     */
    static int panelWidth = 0;
    static int panelHeight = 0;
    /**
     * Target panel size for the current screen, set per case in enterPendingState as a share of
     * the screen size; the menu is laid out against these, not against the animated size.
     */
    static int maxPanelWidth = 0;
    static int maxPanelHeight = 0;
    /**
     * How far the bottom bar has risen into view, in pixels. drawBottomBar shifts the bar down by
     * the rest of its height, so 0 puts its tiles past the bottom edge.
     */
    static int bottomBarHeight = 0;
    /**
     * Milliseconds since the last accepted digit on entry screens 6 and 31; update adds to it only
     * on those screens, and each digit resets it.
     */
    static int idleTime;
    /**
     * Text being typed on screen 6 or 31. It is null only before the first visit to screen 6,
     * which fills it from text 49.
     */
    static String inputText;
    /**
     * Digits sent from screen 32, kept after inputText is cleared so that showFormattedText can
     * put them in place of <num>.
     */
    static String lastInput;
    /**
     * Image built from ScoreSubmitter.logoData when screen 11 is built, or null when the data is
     * empty or cannot be decoded.
     */
    static Image logoImage;
    /**
     * Millisecond timer for the timed screens: 2000 when 18 or 19 is entered, and 500 before
     * screen 3 is requested from the main menu.
     */
    static int countdown = 0;

    /**
     * Starts the menu flow by choosing the first screen and building it at once, so only an
     * opening animation plays. Key state is cleared first, so an earlier key press is not taken as
     * a choice. An exit request takes priority over a new high score, which takes priority over
     * the normal start.
     */
    static final void openMenu()
    {
        GameUtil.keyCode = 0;
        GameUtil.keyAction = 0;
        // Sprite 157 is the background that paintScreen draws on every screen except 18 and 19;
        // resetView unloads it again.
        SpriteTable.loadSpriteImage(157);
        openingTime = 0;
        closingTime = 0;
        bottomBarHeight = 0;

        if (GameBoard.exitRequested)
        {
            // setPendingState sets closingTime to 0, but enterPendingState right after sets it
            // back to 600 and openingTime to 0, so the closing phase is skipped and only the
            // opening plays.
            setPendingState(25);
            enterPendingState();
        }
        else if (GameCanvas.newHighScore)
        {
            // savedIndex holds the highest level reached, so a lower level leaves it alone and a
            // later resume from the main menu starts at the reached level.
            if (GameCanvas.savedIndex < GameBoard.level)
            {
                GameCanvas.savedIndex = GameBoard.level;
            }

            setPendingState(17);
            enterPendingState();
        }
        else
        {
            // update sets ready when screen 19 finishes; until then screen 9 is shown first, and
            // afterwards the main menu opens directly.
            if (GameCanvas.ready)
            {
                setPendingState(0);
            }
            else
            {
                setPendingState(9);
            }

            enterPendingState();
        }
    }

    /**
     * Stops all music and releases the background sprite that openMenu loaded.
     */
    static final void resetView()
    {
        GameUtil.stopAllMusic();
        SpriteTable.unloadSpriteImage(157);
    }

    /**
     * Draws one frame: the background, then either a loading text or the current screen's panel
     * and bottom bar. The panel is centred on the animated panelWidth and panelHeight, so it grows
     * and shrinks around the screen centre. With screen width 240 and panelWidth 100, x is (240 -
     * 100) / 2 = 70.
     */
    static final void paintScreen(Graphics g)
    {
        try
        {
            // Screens 18 and 19 fill the whole screen themselves, so the background is skipped for
            // them. Sprite 158 sits directly under 157 because 157's height is used as its y.
            if (screenState != 18 && screenState != 19)
            {
                SpriteTable.drawSprite(g, 157, 0, 0, Graphics.TOP | Graphics.LEFT);
                SpriteTable.drawSprite(g, 158, 0, SpriteTable.getSpriteHeight(157), Graphics.TOP | Graphics.LEFT);
            }

            // Screens that take a while to build show a loading text once the transition drags on
            if (closingTime > 200 && (pendingState == 18 || pendingState == 2 || pendingState == 27 || pendingState == 28))
            {
                GameUtil.useBold();
                GameUtil.drawText(g, GameUtil.getText(57), GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
            else
            {
                String leftButton;
                // Each case picks a title text id for the panel and up to two labels for the bar,
                // and the labels are drawn over the panel.
                switch (screenState)
                {
                    case 0:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(6));
                        leftButton = GameUtil.getText(1);
                        String rightButton;

                        // On the first run the right label uses text 3 instead of text 5, and the
                        // main menu leaves out its text 5 entry while firstRun is set.
                        if (GameCanvas.firstRun)
                        {
                            rightButton = GameUtil.getText(3);
                        }
                        else
                        {
                            rightButton = GameUtil.getText(5);
                        }

                        drawBottomBar(g, leftButton, rightButton);
                        break;

                    case 1:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(15));
                        leftButton = GameUtil.getText(1);
                        rightButton = GameUtil.getText(3);
                        drawBottomBar(g, leftButton, rightButton);
                        break;

                    case 2:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(24));
                        leftButton = GameUtil.getText(1);
                        drawBottomBar(g, leftButton, null);
                        break;

                    case 3:
                        // Screen 3 has no panel or bar and no font call of its own, so it draws
                        // with whatever font was selected last.
                        GameUtil.drawText(g, GameUtil.getText(57), GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                        break;

                    case 4:
                    case 29:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(5));
                        leftButton = GameUtil.getText(7);
                        rightButton = GameUtil.getText(8);
                        drawBottomBar(g, leftButton, rightButton);
                        break;

                    case 5:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(30));
                        leftButton = GameUtil.getText(1);
                        drawBottomBar(g, leftButton, null);
                        break;

                    case 6:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(54));
                        leftButton = GameUtil.getText(1);
                        drawBottomBar(g, leftButton, null);
                        break;

                    case 7:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(29));
                        leftButton = GameUtil.getText(1);
                        rightButton = GameUtil.getText(3);
                        drawBottomBar(g, leftButton, rightButton);
                        break;

                    case 8:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(27));
                        leftButton = GameUtil.getText(7);
                        rightButton = GameUtil.getText(8);
                        drawBottomBar(g, leftButton, rightButton);
                        break;

                    case 9:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(21));
                        leftButton = GameUtil.getText(7);
                        rightButton = GameUtil.getText(8);
                        drawBottomBar(g, leftButton, rightButton);
                        break;

                    case 10:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(52));
                        leftButton = GameUtil.getText(7);
                        rightButton = GameUtil.getText(8);
                        drawBottomBar(g, leftButton, rightButton);
                        break;

                    case 11:
                        // The title of screen 11 comes from the submitter, not from the text
                        // table; drawPanel skips a null title.
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, ScoreSubmitter.titleText);
                        leftButton = GameUtil.getText(13);
                        rightButton = GameUtil.getText(3);
                        drawBottomBar(g, leftButton, rightButton);
                        break;

                    case 12:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(33));
                        leftButton = GameUtil.getText(1);
                        drawBottomBar(g, leftButton, null);
                        break;

                    case 13:
                        // Screens 13, 14, 15 and 33 pass a null title, so their panels have no
                        // heading.
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, null);
                        // Screen 13 shows only a right label, and its handler reacts only to -7.
                        rightButton = GameUtil.getText(2);
                        drawBottomBar(g, null, rightButton);
                        break;

                    case 14:
                    case 15:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, null);
                        leftButton = GameUtil.getText(1);
                        drawBottomBar(g, leftButton, null);
                        break;

                    case 16:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(33));
                        leftButton = GameUtil.getText(1);
                        drawBottomBar(g, leftButton, null);
                        break;

                    case 17:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(47));
                        leftButton = GameUtil.getText(1);
                        drawBottomBar(g, leftButton, null);
                        break;

                    case 18:
                        // Screens 18 and 19 clear to one solid colour and draw full-screen images
                        // instead of a panel.
                        g.setColor(16777215);
                        g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                        // Sprite 154 is centred on the screen.
                        SpriteTable.drawSprite(g, 154, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                        break;

                    case 19:
                        g.setColor(16777215);
                        g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                        // Sprite 156 is stacked under 155 in the same way that 158 is stacked
                        // under 157.
                        SpriteTable.drawSprite(g, 155, 0, 0, Graphics.TOP | Graphics.LEFT);
                        SpriteTable.drawSprite(g, 156, 0, SpriteTable.getSpriteHeight(155), Graphics.TOP | Graphics.LEFT);
                        break;

                    case 20:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(81));
                        leftButton = GameUtil.getText(1);
                        rightButton = GameUtil.getText(5);
                        drawBottomBar(g, leftButton, rightButton);
                        break;

                    case 21:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(81));
                        leftButton = GameUtil.getText(9);
                        rightButton = GameUtil.getText(2);
                        drawBottomBar(g, leftButton, rightButton);
                        break;

                    case 22:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(82));
                        // Screen 22 draws no bottom bar at all, so no key labels show while its
                        // message is sent.
                        break;

                    case 23:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(84));
                        rightButton = GameUtil.getText(5);
                        drawBottomBar(g, null, rightButton);
                        break;

                    case 24:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(87));
                        leftButton = GameUtil.getText(1);
                        drawBottomBar(g, leftButton, null);
                        break;

                    case 25:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(25));
                        leftButton = GameUtil.getText(1);
                        drawBottomBar(g, leftButton, null);
                        break;

                    case 26:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(69));
                        leftButton = GameUtil.getText(1);
                        rightButton = GameUtil.getText(2);
                        drawBottomBar(g, leftButton, rightButton);
                        break;

                    case 27:
                    case 28:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(18));
                        leftButton = GameUtil.getText(1);
                        drawBottomBar(g, leftButton, null);
                        break;

                    case 30:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(81));
                        leftButton = GameUtil.getText(9);
                        rightButton = GameUtil.getText(2);
                        drawBottomBar(g, leftButton, rightButton);
                        break;

                    case 31:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(101));
                        leftButton = GameUtil.getText(9);
                        rightButton = GameUtil.getText(2);
                        drawBottomBar(g, leftButton, rightButton);
                        break;

                    case 32:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(82));
                        // Screen 32 draws the bar tiles with both labels null, so the bar shows
                        // without any text.
                        drawBottomBar(g, null, null);
                        break;

                    case 33:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, null);
                        leftButton = GameUtil.getText(1);
                        drawBottomBar(g, leftButton, null);
                        break;

                    case 34:
                        drawPanel(g, menu, (GameUtil.screenWidth - panelWidth) / 2, (GameUtil.screenHeight - panelHeight) / 2, panelWidth, panelHeight, true, GameUtil.getText(101));
                        leftButton = GameUtil.getText(1);
                        drawBottomBar(g, leftButton, null);
                }
            }
        }
        catch (Exception e)
        {
            // Printing the trace and returning stops an exception from reaching the caller's paint
            // call; only this frame's drawing is lost.
            e.printStackTrace();
        }
    }

    /**
     * Draws the frame at the given rectangle, which may be animated, and paints the menu inside
     * it. The menu is laid out against maxPanelWidth and maxPanelHeight centred on the screen, not
     * against width and height. The content therefore stays still while the clip, inset by half a
     * border, reveals more of it as the frame grows. Every call in this class passes true for
     * secondSet.
     */
    static final void drawPanel(Graphics g, Menu menu, int x, int y, int width, int height, boolean secondSet, String title)
    {
        // The border is the width of the frame set's left-edge sprite (11 or 3).
        int free = borderSize(secondSet);
        int free2 = free * 2;

        // Nothing is drawn while the animated size is no more than one border, so very small sizes
        // early in an animation show no panel.
        if (width > free && height > free)
        {
            drawFrame(g, x, y, width, height, secondSet);
            g.setClip(x + free / 2, y + free / 2, width - free, height - free);
            // With screenWidth 240, maxPanelWidth 228 and border 11, menuX is (240 - 228 + 11) / 2
            // = 11, the menu is 217 wide, and the scrollbar x is 11 + 228 - 11 = 228.
            int menuX = (GameUtil.screenWidth - maxPanelWidth + free) / 2;
            // Vertically the menu is inset by two borders, so its height is maxPanelHeight minus 2
            // * free, and menuY is one full border below the settled panel top.
            int menuY = (GameUtil.screenHeight - maxPanelHeight + free2) / 2;
            menu.paintWithScrollbar(g, menuX, menuY, maxPanelWidth - free, maxPanelHeight - free * 2, Graphics.VCENTER | Graphics.HCENTER, menuX + maxPanelWidth - free, menuY);
            // Resets the clip to the full screen rather than to the clip on entry, so the title
            // and the bottom bar drawn afterwards are not cut to the panel interior.
            g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

            if (title != null)
            {
                GameUtil.useBold();
                // The title sits above the inset point, over the top border strip.
                GameUtil.drawText(g, title, x + free, y + free, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws a border from sprites 0 to 7, or 8 to 15 for the second set, over a fill colour, then
     * restores the caller's clip. Every clip set here is intersected with the caller's clip.
     */
    static final void drawFrame(Graphics g, int x, int y, int width, int height, boolean secondSet)
    {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipWidth = g.getClipWidth();
        int prevClipHeight = g.getClipHeight();
        // Sprite indices for the first frame set; the second set has the same layout shifted by 8.
        int edgeBottom = 0;
        int cornerBottomLeft = 1;
        int cornerBottomRight = 2;
        int edgeLeft = 3;
        int edgeRight = 4;
        int edgeTop = 5;
        int cornerTopLeft = 6;
        int cornerTopRight = 7;

        // The alternate frame uses the second set of eight border sprites
        if (secondSet)
        {
            edgeBottom = 8;
            cornerBottomLeft = 9;
            cornerBottomRight = 10;
            edgeLeft = 11;
            edgeRight = 12;
            edgeTop = 13;
            cornerTopLeft = 14;
            cornerTopRight = 15;
        }

        // Edge tiles and the fill are inset by the corner size minus one pixel, and tiles advance
        // by their own size minus one, so neighbouring pieces overlap by one pixel.
        int borderPadH = SpriteTable.getSpriteWidth(cornerBottomLeft) - 1;
        int borderPadV = 0;
        int borderHeight = SpriteTable.getSpriteHeight(cornerBottomLeft) - 1;
        int borderPadBottom = 0;
        int tileWidth = SpriteTable.getSpriteWidth(edgeLeft) - 1;
        int tileHeight = SpriteTable.getSpriteHeight(edgeLeft) - 1;
        // The height is split into two halves so the top and bottom strips each get their own
        // clip. On a panel shorter than two edge tiles they meet in the middle instead of drawing
        // over each other.
        int topHalf = height / 2;
        int bottomHalf = height - topHalf;
        g.setColor(secondSet ? 14660490 : 15320740);
        // The fill is inset by the corner size but pulled two pixels back toward the top-left to
        // meet the border sprites; with x 6 and corner width 12 it starts at 6 + 11 - 2 = 15.
        g.fillRect(x + borderPadH - 2, y + borderHeight - 2, width - borderPadH - 4, height - borderHeight - 4);
        // Top and bottom tiles stop before the right corner: with x 6, width 228 and corner width
        // 12, rightEdge is 6 + 228 - 11 = 223, and the tiles start at 17.
        int rightEdge = x + width - borderPadH;
        // This clip starts at x 0 and ends at rightEdge, so only the right end and the half height
        // limit the tiles; the left corner drawn later covers the left end.
        g.setClip(0, y, rightEdge, topHalf);
        g.clipRect(prevClipX, prevClipY, prevClipWidth, prevClipHeight);

        for (int pos = x + borderPadH; pos < rightEdge; pos += tileWidth)
        {
            GameUtil.drawSpriteAt(g, edgeTop, pos, y, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, y + topHalf, rightEdge, bottomHalf);
        g.clipRect(prevClipX, prevClipY, prevClipWidth, prevClipHeight);

        for (int pos = x + borderPadH; pos < rightEdge; pos += tileWidth)
        {
            // Bottom tiles are anchored by their bottom on y + height, so they line up with the
            // panel's lower edge whatever the tile height.
            GameUtil.drawSpriteAt(g, edgeBottom, pos, y + height, Graphics.BOTTOM | Graphics.LEFT);
        }

        // Side tiles run from below the top corner down to bottomEdge and are clipped there, so
        // the last tile does not reach into the bottom corners.
        int bottomEdge = y + height - borderHeight;
        g.setClip(0, 0, GameUtil.screenWidth, bottomEdge);
        g.clipRect(prevClipX, prevClipY, prevClipWidth, prevClipHeight);

        for (int pos = y + borderHeight; pos < bottomEdge; pos += tileHeight)
        {
            GameUtil.drawSpriteAt(g, edgeLeft, x, pos, Graphics.TOP | Graphics.LEFT);
            // The right edge lines up with x + width.
            GameUtil.drawSpriteAt(g, edgeRight, x + width, pos, Graphics.TOP | Graphics.RIGHT);
        }

        // Corners are drawn last, over the ends of the edge strips, and each pair is clipped to
        // its own half of the panel.
        g.setClip(x, y, width, topHalf);
        g.clipRect(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
        GameUtil.drawSpriteAt(g, cornerTopLeft, x, y, Graphics.TOP | Graphics.LEFT);
        GameUtil.drawSpriteAt(g, cornerTopRight, x + width, y, Graphics.TOP | Graphics.RIGHT);
        g.setClip(x, y + topHalf, width, bottomHalf);
        g.clipRect(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
        GameUtil.drawSpriteAt(g, cornerBottomLeft, x, y + height, Graphics.BOTTOM | Graphics.LEFT);
        GameUtil.drawSpriteAt(g, cornerBottomRight, x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
        g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
    }

    /**
     * Border thickness used for insets: the width of left-edge sprite 3 or 11. drawPanel,
     * showFormattedText and the wrapping of screen 11's text all measure from it.
     */
    static final int borderSize(boolean secondSet)
    {
        return secondSet ? SpriteTable.getSpriteWidth(11) : SpriteTable.getSpriteWidth(3);
    }

    /**
     * Draws the bar fully raised, whatever the animation state, by first setting bottomBarHeight
     * to the full 12% of the screen height. The new value stays in effect for later frames until
     * update writes it again.
     */
    static final void showBottomBar(Graphics g, String leftLabel, String rightLabel)
    {
        bottomBarHeight = GameUtil.screenHeight * 12 / 100;
        drawBottomBar(g, leftLabel, rightLabel);
    }

    /**
     * Draws a row of sprite 13 tiles across the width, a filled area below it and the two labels.
     * The vertical position follows bottomBarHeight: with screenHeight 320 the full height is 38,
     * so with tile height 8 barY is 320 - 38 + 4 = 286 and the labels are centred at 286 + 19 =
     * 305. With bottomBarHeight 0, barY is 324 and the bar lies below the screen.
     */
    static final void drawBottomBar(Graphics g, String leftLabel, String rightLabel)
    {
        int sideMargin = GameUtil.screenWidth * 5 / 100;
        int startOffset = 0;
        int tileSize = SpriteTable.getSpriteHeight(13);
        int barWidth = GameUtil.screenWidth;
        int barY = GameUtil.screenHeight - bottomBarHeight + tileSize / 2;
        int barHeight = GameUtil.screenHeight * 12 / 100;
        g.setColor(14660490);
        // The fill starts below the tile row and is a full bar height tall, so it reaches past the
        // bottom of the screen, where it is simply not shown.
        g.fillRect(0, barY + tileSize, GameUtil.screenWidth, barHeight);

        // Tiles advance by the sprite's height, not its width, so a sprite wider than it is high
        // overlaps its neighbour.
        for (int x = 0; x < barWidth; x += tileSize)
        {
            GameUtil.drawSpriteAt(g, 13, x, barY, Graphics.TOP | Graphics.LEFT);
        }

        GameUtil.useBold();

        if (leftLabel != null)
        {
            // Labels sit 5% of the width in from each side, and a null label leaves that side
            // empty.
            GameUtil.drawText(g, leftLabel, sideMargin, barY + barHeight / 2, Graphics.VCENTER | Graphics.LEFT);
        }

        if (rightLabel != null)
        {
            GameUtil.drawText(g, rightLabel, GameUtil.screenWidth - sideMargin, barY + barHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
        }
    }

    /**
     * Advances the current screen by elapsed milliseconds; all timed changes happen here. Screens
     * 19 and 3 run on countdown alone. Every other screen, 18 included, goes through three phases
     * in order: closing while closingTime is below 600, opening while openingTime is below 1000,
     * then settled, where keys are handled. Each call runs only one phase.
     */
    static final void update(int elapsed)
    {
        try
        {
            // This is a separate if, not part of the chain below. On the frame where screen 18
            // runs out, it enters 19, and the 19 block then also takes elapsed off the new 2000
            // countdown.
            if (screenState == 18)
            {
                countdown -= elapsed;

                if (countdown < 0)
                {
                    setPendingState(19);
                    enterPendingState();
                }
            }

            if (screenState == 19)
            {
                countdown -= elapsed;

                if (countdown < 0)
                {
                    // Clears any key pressed during screen 19, so it is not taken as a choice on
                    // the next screen.
                    GameUtil.keyAction = 0;

                    if (GameCanvas.firstRun)
                    {
                        setPendingState(20);
                    }
                    else
                    {
                        setPendingState(0);
                    }

                    enterPendingState();
                    // openMenu checks ready and skips screen 9 on later starts.
                    GameCanvas.ready = true;
                }
            }
            else if (screenState == 3)
            {
                // Screen 3 waits out the countdown set before it was requested, then passes
                // control to GameCanvas screen 0. The countdown is not touched while the main menu
                // closes, because screenState is still 0 then. With 500 and 40 ms frames, the
                // countdown is -20 after 13 frames and the 14th frame calls setScreen.
                if (countdown < 0)
                {
                    GameCanvas.setScreen(0);
                }
                else
                {
                    countdown -= elapsed;
                }
            }
            else if (closingTime < 600)
            {
                // Closing animation of the current panel; the pending screen is entered at its end
                closingTime += elapsed;

                // Reaching 600 builds the new screen here. enterPendingState then pins closingTime
                // to exactly 600 and starts the opening.
                if (closingTime >= 600)
                {
                    enterPendingState();
                }
                else
                {
                    if (closingTime > 600)
                    {
                        closingTime = 600;
                    }

                    // Each size is an interpolated percentage scaled to the target: at 50 with
                    // maxPanelWidth 228, the width is 228 * 50 / 100 = 114.
                    panelWidth = GameUtil.interpolate(closingTime, 600, closeWidthSteps);
                    panelWidth = panelWidth * maxPanelWidth / 100;
                    panelHeight = GameUtil.interpolate(closingTime, 600, closeHeightSteps);
                    panelHeight = panelHeight * maxPanelHeight / 100;
                    // The bar height is worked out from the screen each frame as 12% of it, the
                    // same figure drawBottomBar uses, so the bar moves by a share of its own
                    // height.
                    int barHeight = GameUtil.screenHeight * 12 / 100;
                    int barOffset = GameUtil.interpolate(closingTime, 600, closeBarSteps);
                    bottomBarHeight = barOffset * barHeight / 100;
                }
            }
            else if (openingTime < 1000)
            {
                // Opening animation of the new panel
                openingTime += elapsed;

                // The cap makes the last opening frame use the final value and ends the phase,
                // since the next call finds openingTime no longer below 1000.
                if (openingTime > 1000)
                {
                    openingTime = 1000;
                }

                // Both sides share openSizeSteps, so the panel keeps its proportions.
                int scale = GameUtil.interpolate(openingTime, 1000, openSizeSteps);
                panelWidth = scale * maxPanelWidth / 100;
                panelHeight = scale * maxPanelHeight / 100;
                int barHeight = GameUtil.screenHeight * 12 / 100;
                int barOffset = GameUtil.interpolate(openingTime, 1000, openBarSteps);
                bottomBarHeight = barOffset * barHeight / 100;
            }
            else
            {
                // Keys are handled only on settled frames; handleInput is not called during either
                // animation.
                handleInput();
                // Sizes are pinned to the target on every settled frame, whatever the last
                // animated frame left.
                panelWidth = maxPanelWidth;
                panelHeight = maxPanelHeight;

                // Screens 6 and 31 have an input line: idleTime feeds the one-second test in
                // letter entry, and the elapsed time is also passed on to the menu.
                if (screenState == 6)
                {
                    idleTime += elapsed;
                    menu.tick(elapsed);
                }

                if (screenState == 31)
                {
                    idleTime += elapsed;
                    menu.tick(elapsed);
                }

                if (screenState == 22)
                {
                    // This runs on the first settled frame of screen 22. setPendingState resets
                    // closingTime, so the following frames run the closing animation and the
                    // message is sent once per visit.
                    if (ScoreSubmitter.sendSms(GameUtil.smsNumber, GameUtil.smsText))
                    {
                        setPendingState(23);
                    }
                    else
                    {
                        setPendingState(24);
                    }
                }

                // Screen 32 sends the typed digits after a "+7" prefix, with GameUtil.friendProp
                // as the text. As on screen 22, setPendingState makes this run once per visit.
                // lastInput takes the digits before inputText is cleared, and the result screen is
                // built only after the closing animation, so its <num> text already sees them.
                if (screenState == 32)
                {
                    if (ScoreSubmitter.sendSms("+7" + inputText, GameUtil.friendProp))
                    {
                        setPendingState(34);
                    }
                    else
                    {
                        setPendingState(33);
                    }

                    lastInput = inputText;
                    inputText = "";
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions from any screen's per-frame work are printed and dropped, so update
            // returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Requests a screen change. Any id of 0 or above restarts the closing animation (closingTime 0)
     * and marks the opening as finished, so update goes straight to closing. A negative id only
     * sets pendingState. Two calls in one frame keep the last id.
     */
    static final void setPendingState(int state)
    {
        pendingState = state;

        if (pendingState >= 0)
        {
            closingTime = 0;
            openingTime = 1000;
        }
    }

    /**
     * Switches to pause screen 7 at once, with only the opening animation, after unloading all
     * sprites and resetting the timers as openMenu does.
     */
    static final void openPauseMenu()
    {
        SpriteTable.unloadAll();
        openingTime = 0;
        closingTime = 0;
        bottomBarHeight = 0;
        setPendingState(7);
        enterPendingState();
    }

    /**
     * While GameCanvas is initialized and the app is paused, clears GameUtil.soundStarted on every
     * screen except 9 and 7; on those two the flag is left unchanged.
     */
    static final void updateAudio()
    {
        if (GameCanvas.initialized)
        {
            if (App.paused && screenState != 9 && screenState != 7)
            {
                GameUtil.soundStarted = false;
            }
        }
    }

    /**
     * Builds the screen named by pendingState: sets its target panel size, fills the shared menu,
     * starts side work such as loading sprites or submitting a score, then makes it current.
     * Setting closingTime to 600 and openingTime to 0 ends any closing and starts the opening from
     * a zero-size panel. screenState still holds the previous screen until the last lines, and
     * several cases read it to restore the cursor. Ids with no case here, such as 3, keep the
     * previous panel size and menu.
     */
    static final void enterPendingState()
    {
        // Centred layout is the default for each new screen; screens with lists and wrapped text
        // switch it off in their own cases.
        menu.setCentered(true);
        closingTime = 600;
        openingTime = 0;
        panelWidth = 0;
        panelHeight = 0;

        // Sprite 155 is loaded only for screen 19, so it is released when leaving that screen,
        // before the new case loads anything.
        if (screenState == 19)
        {
            SpriteTable.unloadSpriteImage(155);
        }

        switch (pendingState)
        {
            case 0:
                // Most panels are 95% of the screen wide and 70% high; a 240 by 320 screen gives
                // 228 by 224.
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                menu.clear();

                // The entries and their order depend on savedIndex and three feature flags, so
                // their positions are not fixed; handleInput finds the chosen entry by its text,
                // not its index.
                if (GameCanvas.savedIndex > 0)
                {
                    menu.add(new MenuItem(GameUtil.getText(28), MenuItem.MIT_MENU, 0));
                }

                menu.add(new MenuItem(GameUtil.getText(14), MenuItem.MIT_MENU, 0));
                menu.add(new MenuItem(GameUtil.getText(15), MenuItem.MIT_MENU, 0));
                menu.add(new MenuItem(GameUtil.getText(18), MenuItem.MIT_MENU, 0));
                menu.add(new MenuItem(GameUtil.getText(24), MenuItem.MIT_MENU, 0));
                menu.add(new MenuItem(GameUtil.getText(30), MenuItem.MIT_MENU, 0));

                if (GameUtil.netEnabled)
                {
                    menu.add(new MenuItem(GameUtil.getText(33), MenuItem.MIT_MENU, 0));
                }

                if (GameCanvas.infoEnabled)
                {
                    menu.add(new MenuItem(GameUtil.getText(17), MenuItem.MIT_MENU, 0));
                }

                if (GameCanvas.friendEnabled)
                {
                    menu.add(new MenuItem(GameUtil.getText(101), MenuItem.MIT_MENU, 0));
                }

                if (!GameCanvas.firstRun)
                {
                    // The text 5 entry leads to screen 4, as the -7 key does, and it is left out
                    // on the first run.
                    menu.add(new MenuItem(GameUtil.getText(5), MenuItem.MIT_MENU, 0));
                }

                // Put the cursor back on the entry of the screen we came from
                if (screenState == 1 || screenState == 2 || screenState == 5 || screenState == 12 || screenState == 16 || screenState == 10 || screenState == 11 || screenState == 4 || screenState == 30 || screenState == 27)
                {
                    // The optional first entry, shown while savedIndex is above 0, moves every
                    // other entry down by one.
                    if (GameCanvas.savedIndex > 0)
                    {
                        ++menu.selected;
                    }

                    if (screenState == 1)
                    {
                        ++menu.selected;
                    }
                    else if (screenState == 27)
                    {
                        menu.selected += 2;
                    }
                    else if (screenState == 2)
                    {
                        menu.selected += 3;
                    }
                    else if (screenState == 5)
                    {
                        menu.selected += 4;
                    }

                    // Past the five fixed entries, each optional entry adds one: the text 17 entry
                    // for screen 11 follows the optional 33, text 101 for screen 30 follows 17,
                    // and text 5 for screen 4 comes last. With savedIndex above 0, netEnabled and
                    // infoEnabled on and friendEnabled off, returning from 4 gives 1 + 7 = 8. In
                    // the list 28, 14, 15, 18, 24, 30, 33, 17, 5, index 8 is text 5.
                    if (GameUtil.netEnabled)
                    {
                        if (screenState == 12 || screenState == 16 || screenState == 10)
                        {
                            menu.selected += 5;
                        }

                        if (GameCanvas.infoEnabled)
                        {
                            if (GameCanvas.friendEnabled)
                            {
                                if (screenState == 11)
                                {
                                    menu.selected += 6;
                                }

                                if (screenState == 30)
                                {
                                    menu.selected += 7;
                                }

                                if (screenState == 4)
                                {
                                    menu.selected += 8;
                                }
                            }
                            else
                            {
                                if (screenState == 11)
                                {
                                    menu.selected += 6;
                                }

                                if (screenState == 30)
                                {
                                    menu.selected += 6;
                                }

                                if (screenState == 4)
                                {
                                    menu.selected += 7;
                                }
                            }
                        }
                        else if (GameCanvas.friendEnabled)
                        {
                            if (screenState == 30)
                            {
                                menu.selected += 6;
                            }

                            if (screenState == 4)
                            {
                                menu.selected += 7;
                            }
                        }
                        else
                        {
                            if (screenState == 30)
                            {
                                menu.selected += 5;
                            }

                            if (screenState == 4)
                            {
                                menu.selected += 6;
                            }
                        }
                    }
                    else if (GameCanvas.infoEnabled)
                    {
                        if (GameCanvas.friendEnabled)
                        {
                            if (screenState == 11)
                            {
                                menu.selected += 5;
                            }

                            if (screenState == 30)
                            {
                                menu.selected += 6;
                            }

                            if (screenState == 4)
                            {
                                menu.selected += 7;
                            }
                        }
                        else
                        {
                            if (screenState == 11)
                            {
                                menu.selected += 5;
                            }

                            if (screenState == 30)
                            {
                                menu.selected += 5;
                            }

                            if (screenState == 4)
                            {
                                menu.selected += 6;
                            }
                        }
                    }
                    else if (GameCanvas.friendEnabled)
                    {
                        if (screenState == 30)
                        {
                            menu.selected += 5;
                        }

                        if (screenState == 4)
                        {
                            menu.selected += 6;
                        }
                    }
                    else
                    {
                        if (screenState == 30)
                        {
                            menu.selected += 4;
                        }

                        if (screenState == 4)
                        {
                            menu.selected += 5;
                        }
                    }
                }

                // playMusicOnce(0) is called each time the main menu is built, including on
                // returns from sub-screens.
                GameUtil.playMusicOnce(0);
                break;

            case 1:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                menu.clear();
                // The music toggle is at index 0. handleInput for screen 1 acts on indices, so the
                // language entry must stay at index 1; it exists only when there is more than one
                // locale.
                menu.add(new MenuItem(GameUtil.getText(20), MenuItem.MIT_MUSIC, 0));

                if (GameUtil.localeCount > 1)
                {
                    menu.add(new MenuItem(GameUtil.getText(69), MenuItem.MIT_MENU, 0));
                }

                // Coming back from the language list puts the cursor on the language entry.
                if (screenState == 26)
                {
                    menu.selected = 1;
                }

                break;

            case 2:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                // Text screens wrap a template from the text table into static rows; the panel
                // width is set first because the wrap width is taken from it.
                showFormattedText(GameUtil.getText(35), maxPanelWidth);
                break;

            case 4:
            case 29:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(38), maxPanelWidth);
                break;

            case 5:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                // The score table uses a taller 77% panel for its rows.
                maxPanelHeight = GameUtil.screenHeight * 77 / 100;
                menu.setCentered(false);
                menu.clear();

                // Exactly ten rows are added, so names and scores must hold at least ten entries;
                // each row carries its score as the item value.
                for (int i = 0; i < 10; ++i)
                {
                    menu.add(new MenuItem(GameCanvas.names[i], MenuItem.MIT_LINES, GameCanvas.scores[i]));
                }

                break;

            case 6:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 30 / 100;

                // Only the first visit fills in text 49. Confirming a name and the digit screens
                // leave inputText empty rather than null, so later visits start blank.
                if (inputText == null)
                {
                    inputText = GameUtil.getText(49);
                }

                idleTime = 0;
                menu.clear();
                // The MIT_LOAD item is the input line. The panel is only 30% high because it
                // shows this line alone.
                menu.add(new MenuItem(null, MenuItem.MIT_LOAD, 0));
                break;

            case 7:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                menu.clear();
                // handleInput for screen 7 acts on indices 0 to 3 in this order, so reordering
                // these entries changes what each choice does.
                menu.add(new MenuItem(GameUtil.getText(28), MenuItem.MIT_MENU, 0));
                menu.add(new MenuItem(GameUtil.getText(20), MenuItem.MIT_MUSIC, 0));
                menu.add(new MenuItem(GameUtil.getText(18), MenuItem.MIT_MENU, 0));
                menu.add(new MenuItem(GameUtil.getText(27), MenuItem.MIT_MENU, 0));

                // Returning from screen 28 puts the cursor on the text 18 entry that opened it.
                if (screenState == 28)
                {
                    menu.selected = 2;
                }

                break;

            case 8:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(39), maxPanelWidth);
                break;

            case 9:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(37), maxPanelWidth);
                break;

            case 10:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(55), maxPanelWidth);
                break;

            case 11:
                // This case sets no panel size, so screen 11 uses the size left by the previous
                // screen. The logo is decoded each time the screen is built, and any Throwable
                // during decoding leaves logoImage null.
                ScoreSubmitter.loadInfo();

                try
                {
                    if (ScoreSubmitter.logoData.length != 0)
                    {
                        logoImage = Image.createImage(ScoreSubmitter.logoData, 0, ScoreSubmitter.logoData.length);
                    }
                    else
                    {
                        logoImage = null;
                    }
                }
                catch (Throwable e)
                {
                    logoImage = null;
                }

                GameUtil.useSmall();
                menu.setCentered(false);
                menu.clear();

                if (ScoreSubmitter.titleText != null)
                {
                    menu.add(new MenuItem(ScoreSubmitter.titleText, MenuItem.MIT_INFO, 0));
                }

                if (ScoreSubmitter.linkText != null)
                {
                    // The link text is wrapped to the target width less two borders, and each line
                    // becomes a static item below the title item.
                    String[] wrapped = GameUtil.wrapText(ScoreSubmitter.linkText, maxPanelWidth - borderSize(true) * 2);

                    for (int i = 0; i < wrapped.length; ++i)
                    {
                        menu.add(new MenuItem(wrapped[i], MenuItem.MIT_STATIC, 0));
                    }
                }

                break;

            case 13:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(57), maxPanelWidth);
                // The submission starts while the screen is built; showSubmitResult later requests
                // 14, 15 or 16 according to the result.
                ScoreSubmitter.submit(GameCanvas.names[GameCanvas.currentSlot], GameCanvas.scores[GameCanvas.currentSlot]);
                break;

            case 14:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(ScoreSubmitter.errorText, maxPanelWidth);
                break;

            case 15:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(104), maxPanelWidth);
                break;

            case 16:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 77 / 100;
                menu.setCentered(false);
                menu.clear();

                // Each rank table entry becomes one row, using its second column as the text; an
                // empty table gives an empty list.
                for (int i = 0; i < ScoreSubmitter.rankTable.length; ++i)
                {
                    menu.add(new MenuItem(ScoreSubmitter.rankTable[i][1], MenuItem.MIT_RANK, 0));
                }

                break;

            case 17:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(53), maxPanelWidth);
                GameUtil.playMusic(1);
                break;

            case 18:
                // Screens 18 and 19 each last 2000 ms. Each image is released as the next is
                // loaded, and 155 when leaving 19, so this chain holds only one of sprites 157,
                // 154 and 155 at a time.
                countdown = 2000;
                SpriteTable.unloadSpriteImage(157);
                SpriteTable.loadSpriteImage(154);
                break;

            case 19:
                countdown = 2000;
                SpriteTable.unloadSpriteImage(154);
                SpriteTable.loadSpriteImage(155);
                break;

            case 20:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                menu.clear();
                menu.add(new MenuItem(GameUtil.getText(25), MenuItem.MIT_MENU, 0));
                menu.add(new MenuItem(GameUtil.getText(26), MenuItem.MIT_MENU, 0));
                menu.add(new MenuItem(GameUtil.getText(5), MenuItem.MIT_MENU, 0));

                // Returning from any step of the 21 to 24 chain puts the cursor on entry 1, which
                // starts that chain; returning from 29 selects entry 2, which leads there.
                if (screenState == 21 || screenState == 22 || screenState == 23 || screenState == 24)
                {
                    menu.selected = 1;
                }

                if (screenState == 29)
                {
                    menu.selected = 2;
                }

                break;

            case 21:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(80), maxPanelWidth);
                break;

            case 22:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(83), maxPanelWidth);
                break;

            case 23:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(90), maxPanelWidth);
                break;

            case 24:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(86), maxPanelWidth);
                break;

            case 25:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(89), maxPanelWidth);
                break;

            case 26:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                menu.clear();

                // Each available locale gets one entry labelled with text 70 plus its index. The
                // item value keeps the locale index, so skipped locales do not shift the value
                // passed to loadTexts.
                for (int i = 0; i < GameUtil.localeAvailable.length; ++i)
                {
                    if (GameUtil.localeAvailable[i])
                    {
                        menu.add(new MenuItem(GameUtil.getText(70 + i), MenuItem.MIT_MENU, i));
                    }
                }

                break;

            case 27:
            case 28:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(34), maxPanelWidth);
                break;

            case 30:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(100), maxPanelWidth);
                break;

            case 31:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                // The digit line starts empty on each visit. showFormattedText clears the menu, so
                // the input item is added after it, as the last row.
                inputText = "";
                idleTime = 0;
                showFormattedText(GameUtil.getText(102), maxPanelWidth);
                menu.add(new MenuItem(null, MenuItem.MIT_LOAD, 0));
                break;

            case 32:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(83), maxPanelWidth);
                break;

            case 33:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(86), maxPanelWidth);
                break;

            case 34:
                maxPanelWidth = GameUtil.screenWidth * 95 / 100;
                maxPanelHeight = GameUtil.screenHeight * 70 / 100;
                showFormattedText(GameUtil.getText(103), maxPanelWidth);
        }

        // The old id is replaced only now, after the cases above have read it.
        screenState = pendingState;
        pendingState = -1;
    }

    /**
     * Fills the placeholders in the template and wraps it into left-aligned static rows, replacing
     * whatever the menu held. The wrap width leaves three borders: with width 228 and border 11,
     * lines are at most 195 pixels. The small font is selected before wrapping, so the measuring
     * uses that font.
     */
    static final void showFormattedText(String template, int width)
    {
        GameUtil.useSmall();
        int maxLineWidth = width - borderSize(true) * 3;
        // <version> comes from the MIDlet-Version application property, <score> from the current
        // game score, <num> from the last sent number and <price> from GameUtil.price.
        template = GameUtil.replaceAll(template, "<version>", App.instance.getAppProperty("MIDlet-Version"));
        template = GameUtil.replaceWithInt(template, "<score>", GameBoard.score);
        template = GameUtil.replaceAll(template, "<num>", lastInput);
        template = GameUtil.replaceAll(template, "<price>", GameUtil.price);
        String[] lines = GameUtil.wrapText(template, maxLineWidth);
        menu.setCentered(false);
        menu.clear();

        for (int i = 0; i < lines.length; ++i)
        {
            menu.add(new MenuItem(lines[i], MenuItem.MIT_STATIC, 0));
        }
    }

    /**
     * Acts on one key for the current settled screen. -6 always goes with confirm and -7 with
     * back.
     */
    static final void handleInput()
    {
        // Keys that a screen does not test are ignored, and screens without a case here, such as
        // 3, 22 and 32, ignore all keys.
        switch (screenState)
        {
            case 0:
                // Every entry's text is tested, so if two entries had the same text, the later
                // setPendingState would win.
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    if (menu.isSelected(GameUtil.getText(28)))
                    {
                        // The resume entry starts the game at savedIndex; the 500 ms countdown
                        // runs on screen 3 before GameCanvas screen 0 takes over.
                        GameBoard.level = GameCanvas.savedIndex;
                        countdown = 500;
                        setPendingState(3);
                    }

                    if (menu.isSelected(GameUtil.getText(14)))
                    {
                        // A new game sets the saved level back to 0, so the next main menu is
                        // built without the text 28 entry; saveScores is called after that.
                        GameCanvas.savedIndex = 0;
                        GameBoard.level = 0;
                        GameCanvas.saveScores();
                        countdown = 500;
                        setPendingState(3);
                    }

                    if (menu.isSelected(GameUtil.getText(15)))
                    {
                        setPendingState(1);
                    }

                    if (menu.isSelected(GameUtil.getText(18)))
                    {
                        setPendingState(27);
                    }

                    if (menu.isSelected(GameUtil.getText(24)))
                    {
                        setPendingState(2);
                    }

                    if (menu.isSelected(GameUtil.getText(30)))
                    {
                        setPendingState(5);
                    }

                    if (menu.isSelected(GameUtil.getText(33)))
                    {
                        setPendingState(10);
                    }

                    if (menu.isSelected(GameUtil.getText(17)))
                    {
                        setPendingState(11);
                    }

                    if (menu.isSelected(GameUtil.getText(101)))
                    {
                        setPendingState(30);
                    }

                    if (menu.isSelected(GameUtil.getText(5)))
                    {
                        setPendingState(4);
                    }
                }

                if (GameUtil.keyAction == -7)
                {
                    setPendingState(4);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.selectPrevious();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.selectNext();
                }

                break;

            case 1:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    if (menu.selected == 0)
                    {
                        GameUtil.stopAllMusic();
                        GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
                    }

                    if (menu.selected == 1)
                    {
                        setPendingState(26);
                    }
                }

                if (GameUtil.keyAction == -7)
                {
                    setPendingState(0);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.selectPrevious();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.selectNext();
                }

                break;

            case 2:
            case 5:
            case 16:
            case 27:
                // Read-only text screens return to the main menu on confirm, where screenState
                // picks the entry to select again; UP and DOWN scroll the text instead of moving a
                // selection.
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    setPendingState(0);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.scrollUp();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.scrollDown();
                }

                break;

            case 4:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    // Confirm passes control to GameCanvas screen 3 directly, with no closing
                    // animation.
                    GameCanvas.setScreen(3);
                }

                if (GameUtil.keyAction == -7)
                {
                    setPendingState(0);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.scrollUp();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.scrollDown();
                }

                break;

            case 6:
                // Name entry: digit keys cycle through the letters assigned to them
                if (GameUtil.keyCode == Canvas.KEY_NUM1 || GameUtil.keyCode == Canvas.KEY_NUM2 || GameUtil.keyCode == Canvas.KEY_NUM3 || GameUtil.keyCode == Canvas.KEY_NUM4 || GameUtil.keyCode == Canvas.KEY_NUM5 || GameUtil.keyCode == Canvas.KEY_NUM6 || GameUtil.keyCode == Canvas.KEY_NUM7 || GameUtil.keyCode == Canvas.KEY_NUM8 || GameUtil.keyCode == Canvas.KEY_NUM9)
                {
                    // Key 0 adds nothing here.
                    String letters = null;

                    switch (GameUtil.keyCode)
                    {
                        case Canvas.KEY_NUM1:
                            letters = GameUtil.getText(91);
                            break;

                        case Canvas.KEY_NUM2:
                            letters = GameUtil.getText(92);
                            break;

                        case Canvas.KEY_NUM3:
                            letters = GameUtil.getText(93);
                            break;

                        case Canvas.KEY_NUM4:
                            letters = GameUtil.getText(94);
                            break;

                        case Canvas.KEY_NUM5:
                            letters = GameUtil.getText(95);
                            break;

                        case Canvas.KEY_NUM6:
                            letters = GameUtil.getText(96);
                            break;

                        case Canvas.KEY_NUM7:
                            letters = GameUtil.getText(97);
                            break;

                        case Canvas.KEY_NUM8:
                            letters = GameUtil.getText(98);
                            break;

                        case Canvas.KEY_NUM9:
                            letters = GameUtil.getText(99);
                    }

                    if (letters != null)
                    {
                        // idleTime below 1000 tells padString that this digit key came within a
                        // second of the last one, and 6 is the length limit it receives.
                        inputText = StringResources.padString(inputText, 6, idleTime < 1000, letters);
                        idleTime = 0;
                    }
                }
                else
                {
                    // LEFT deletes the last character; the break leaves the case at once, and the
                    // key fields are still cleared after the switch.
                    if (GameUtil.keyAction == Canvas.LEFT)
                    {
                        inputText = StringResources.dropLastChar(inputText);
                        break;
                    }

                    // This test reads keyCode for -6, and an empty name is refused. The name and
                    // current score go into currentSlot, then the table is sorted and saved before
                    // the score screen is built from it.
                    if ((GameUtil.keyAction == Canvas.FIRE || GameUtil.keyCode == -6) && inputText.length() > 0)
                    {
                        GameCanvas.names[GameCanvas.currentSlot] = inputText;
                        GameCanvas.scores[GameCanvas.currentSlot] = GameBoard.score;
                        GameCanvas.sortScores();
                        GameCanvas.saveScores();
                        inputText = "";
                        setPendingState(5);
                    }
                }

                break;

            case 7:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    // Indices follow the order built in enterPendingState: 0 clears suspended and
                    // asks the board to redraw, 1 toggles music, 2 opens 28 and 3 opens 8.
                    if (menu.selected == 0)
                    {
                        GameUtil.stopAllMusic();
                        GameCanvas.suspended = false;
                        GameBoard.needsRedraw = true;
                    }

                    if (menu.selected == 1)
                    {
                        GameUtil.stopAllMusic();
                        GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
                    }

                    if (menu.selected == 2)
                    {
                        setPendingState(28);
                    }

                    if (menu.selected == 3)
                    {
                        setPendingState(8);
                    }
                }

                if (GameUtil.keyAction == -7)
                {
                    // The -7 key does the same as entry 0.
                    GameUtil.stopAllMusic();
                    GameCanvas.suspended = false;
                    GameBoard.needsRedraw = true;
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.selectPrevious();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.selectNext();
                }

                break;

            case 8:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    // Confirm clears suspended and passes control to GameCanvas screen 1 directly.
                    GameCanvas.suspended = false;
                    GameCanvas.setScreen(1);
                }

                if (GameUtil.keyAction == -7)
                {
                    setPendingState(7);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.scrollUp();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.scrollDown();
                }

                break;

            case 9:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    // Both keys lead to screen 18: confirm turns music on and -7 turns it off.
                    // Screen 9 has no other keys.
                    GameCanvas.musicEnabled = true;
                    setPendingState(18);
                }

                if (GameUtil.keyAction == -7)
                {
                    GameCanvas.musicEnabled = false;
                    setPendingState(18);
                }

                break;

            case 10:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    // Confirm starts the score submission by requesting screen 13.
                    setPendingState(13);
                }

                if (GameUtil.keyAction == -7)
                {
                    setPendingState(0);
                }

                break;

            case 11:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    // performAction runs first, then screen 11 is requested again, which closes
                    // and reopens the panel and rebuilds its contents.
                    ScoreSubmitter.performAction();
                    setPendingState(11);
                }

                if (GameUtil.keyAction == -7)
                {
                    setPendingState(0);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.scrollUp();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.scrollDown();
                }

                break;

            case 13:
                if (GameUtil.keyAction == -7)
                {
                    // Only -7 leaves while submitting; it stops the submitter before returning to
                    // the main menu.
                    ScoreSubmitter.stop();
                    setPendingState(0);
                }

                break;

            case 14:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    setPendingState(16);
                }

                break;

            case 15:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    setPendingState(0);
                }

                break;

            case 17:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    setPendingState(6);
                }

                break;

            case 20:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    if (menu.selected == 0)
                    {
                        setPendingState(0);
                    }

                    if (menu.selected == 1)
                    {
                        setPendingState(21);
                    }

                    if (menu.selected == 2)
                    {
                        setPendingState(29);
                    }
                }

                if (GameUtil.keyAction == -7)
                {
                    setPendingState(29);
                }

                // Selection wraps around between the first and last entry
                if (GameUtil.keyAction == Canvas.UP)
                {
                    // Index 2 is taken as the last entry, so UP from 0 goes to 2 and DOWN from 2
                    // goes to 0.
                    if (menu.selected == 0)
                    {
                        menu.selected = 2;
                    }
                    else
                    {
                        menu.selectPrevious();
                    }
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    if (menu.selected == 2)
                    {
                        menu.selected = 0;
                    }
                    else
                    {
                        menu.selectNext();
                    }
                }

                break;

            case 21:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    // Confirm requests screen 22, whose first settled frame sends the message.
                    setPendingState(22);
                }

                if (GameUtil.keyAction == -7)
                {
                    setPendingState(20);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.scrollUp();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.scrollDown();
                }

                break;

            case 23:
                // Screen 23 has no confirm action; only -7 leaves it, through GameCanvas screen 3.
                if (GameUtil.keyAction == -7)
                {
                    GameCanvas.setScreen(3);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.scrollUp();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.scrollDown();
                }

                break;

            case 24:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    setPendingState(20);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.scrollUp();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.scrollDown();
                }

                break;

            case 25:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    setPendingState(0);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.scrollUp();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.scrollDown();
                }

                break;

            case 26:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    // The item value is the locale index, not the list position. Texts are
                    // reloaded before screen 1 is requested, so the options screen and every later
                    // one are built in the new language.
                    GameCanvas.locale = menu.getSelected().value;
                    GameUtil.loadTexts(GameCanvas.locale);
                    setPendingState(1);
                }

                if (GameUtil.keyAction == -7)
                {
                    setPendingState(1);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.selectPrevious();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.selectNext();
                }

                break;

            case 28:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    setPendingState(7);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.scrollUp();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.scrollDown();
                }

                break;

            case 29:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    // Confirm leaves through GameCanvas screen 3; -7 returns to the first-run
                    // menu, where the cursor lands on entry 2.
                    GameCanvas.setScreen(3);
                }

                if (GameUtil.keyAction == -7)
                {
                    setPendingState(20);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.scrollUp();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.scrollDown();
                }

                break;

            case 30:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    setPendingState(31);
                }

                if (GameUtil.keyAction == -7)
                {
                    setPendingState(0);
                }

                if (GameUtil.keyAction == Canvas.UP)
                {
                    menu.scrollUp();
                }

                if (GameUtil.keyAction == Canvas.DOWN)
                {
                    menu.scrollDown();
                }

                break;

            case 31:
                // Phone number entry: digits only, at least ten before sending
                if (GameUtil.keyCode == Canvas.KEY_NUM0 || GameUtil.keyCode == Canvas.KEY_NUM1 || GameUtil.keyCode == Canvas.KEY_NUM2 || GameUtil.keyCode == Canvas.KEY_NUM3 || GameUtil.keyCode == Canvas.KEY_NUM4 || GameUtil.keyCode == Canvas.KEY_NUM5 || GameUtil.keyCode == Canvas.KEY_NUM6 || GameUtil.keyCode == Canvas.KEY_NUM7 || GameUtil.keyCode == Canvas.KEY_NUM8 || GameUtil.keyCode == Canvas.KEY_NUM9)
                {
                    String number = null;

                    switch (GameUtil.keyCode)
                    {
                        case Canvas.KEY_NUM0:
                            number = "0";
                            break;

                        case Canvas.KEY_NUM1:
                            number = "1";
                            break;

                        case Canvas.KEY_NUM2:
                            number = "2";
                            break;

                        case Canvas.KEY_NUM3:
                            number = "3";
                            break;

                        case Canvas.KEY_NUM4:
                            number = "4";
                            break;

                        case Canvas.KEY_NUM5:
                            number = "5";
                            break;

                        case Canvas.KEY_NUM6:
                            number = "6";
                            break;

                        case Canvas.KEY_NUM7:
                            number = "7";
                            break;

                        case Canvas.KEY_NUM8:
                            number = "8";
                            break;

                        case Canvas.KEY_NUM9:
                            number = "9";
                    }

                    if (number != null)
                    {
                        // Digits are appended with false for the timing flag and 10 as the length
                        // limit.
                        inputText = StringResources.padString(inputText, 10, false, number);
                        idleTime = 0;
                    }
                }
                else
                {
                    if (GameUtil.keyAction == Canvas.LEFT)
                    {
                        inputText = StringResources.dropLastChar(inputText);
                    }
                    else if ((GameUtil.keyAction == Canvas.FIRE || GameUtil.keyCode == -6) && inputText.length() >= 10)
                    {
                        // Confirm with fewer than 10 digits does nothing.
                        setPendingState(32);
                    }
                }

                // This test runs after the digit and edit branch, so -7 always clears the digits
                // and returns to screen 30.
                if (GameUtil.keyAction == -7)
                {
                    inputText = "";
                    setPendingState(30);
                }

                break;

            case 33:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    setPendingState(0);
                }

                break;

            case 34:
                if (GameUtil.keyAction == Canvas.FIRE || GameUtil.keyAction == -6)
                {
                    setPendingState(0);
                }
        }

        // Clearing both fields ends this key press; the next call acts on a key only if a new one
        // has been stored.
        GameUtil.keyCode = 0;
        GameUtil.keyAction = 0;
    }

    /**
     * Maps a submission result to the next screen: 2 shows screen 14 with the submitter's error
     * text, 3 shows the rank table on 16, and 0 or any other value shows screen 15. It only
     * requests the screen, so the change goes through the usual closing animation in update.
     */
    public static final void showSubmitResult(int result)
    {
        if (result == 0)
        {
            setPendingState(15);
        }
        else if (result == 2)
        {
            setPendingState(14);
        }
        else if (result == 3)
        {
            setPendingState(16);
        }
        else
        {
            setPendingState(15);
        }
    }
}
