import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameCanvas extends BaseCanvas implements Runnable, Config {

    public static boolean started;
    public static boolean ready;
    
    static {
        // Constructing these runs their static initializers before any canvas code uses them.
        new GameBoard();
        new GameFlow();
        ready = false;
    }

    // saved data values
    static int savedIndex = -1;
    static int locale;
    static boolean musicEnabled;
    static boolean sfxEnabled;

    // boolean flags
    static boolean firstRun = true;
    static boolean infoEnabled = false;
    static boolean friendEnabled = false;
    
    // high score table
    static int scores[] = new int[10];
    static String names[] = new String[10];
    static int currentSlot = 0;
    static boolean newHighScore = false;

    // reset the high score table
    static final void resetScores() {
        for (int i = 0; i < 10; i++) {
            scores[i] = 0;
            // Default names come from the string table, so the locale must be initialized first.
            names[i] = GameUtil.getText(49);
        }
        currentSlot = 0;
    }

    /**
     * Sorts descending by swapping pairs; currentSlot follows the entry it points at, so the
     * highlighted row survives the reorder.
     */
    static final void sortScores() {

        int a = 0;
        String tmpS = null;

        for (int i = 0; i < 9; i++) {
            for (int j = i + 1; j < 10; j++) {
                if (scores[i] < scores[j]) {
                    tmpS = names[i];
                    names[i] = names[j];
                    names[j] = tmpS;
                    a = scores[i];
                    scores[i] = scores[j];
                    scores[j] = a;
                    if (currentSlot == i) {
                        currentSlot = j;
                    } else if (currentSlot == j) {
                        currentSlot = i;
                    }
                }
            }
        }
    }

    /**
     * This only marks the lowest slot when the score is strictly above it; the table itself is not
     * written here. Ties pick the first lowest slot, and a zero score never qualifies.
     */
    static final void insertScore(int score) {

        newHighScore = false;
        if (score == 0) {
            return;
        }

        // find lowest score record, if it's lower than value entered we highlight it
        int index = 0;
        int minimum = scores[0];
        for (int i = 1; i < 10; i++) {
            if (minimum > scores[i]) {
                index = i;
                minimum = scores[i];
            }
        }

        if (minimum < score) {
            currentSlot = index;
            newHighScore = true;
        }

    }

    /**
     * Field order must match saveScores. Without a store the defaults from resetScores stay and
     * firstRun stays true; it ends false only once a saved record is read. The table is re-sorted.
     */
    static final boolean loadScores() {

        boolean success = false;

        try {

            // open the record store            
            RecordStore rs = RecordStore.openRecordStore("props", false);

            // load last saved record
            byte[] data = null;
            // The newest record is the one just below the next free ID.
            try {
                data = rs.getRecord(rs.getNextRecordID() - 1);
            } finally {
                rs.closeRecordStore();
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);

            currentSlot = dis.readInt();
            for (int i = 0; i < 10; i++) {
                scores[i] = dis.readInt();
                names[i] = dis.readUTF();
            }
            musicEnabled = dis.readBoolean();
            sfxEnabled = dis.readBoolean();
            firstRun = dis.readBoolean();
            savedIndex = dis.readInt();

            dis.close();
            bis.close();

            success = true;
            firstRun = false;

        } catch (RecordStoreNotFoundException e) { // no record found
        } catch (Exception e) { // other exceptions
        }

        sortScores();

        return success;
    }

    /**
     * Record layout: slot int, ten pairs of score int and name UTF, then music, sfx and firstRun
     * booleans, then savedIndex int.
     */
    static final boolean saveScores() {

        boolean success = false;

        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(currentSlot);

            for (int i = 0; i < 10; i++) {
                dos.writeInt(scores[i]);
                dos.writeUTF(names[i]);
            }
            dos.writeBoolean(musicEnabled);
            dos.writeBoolean(sfxEnabled);
            dos.writeBoolean(firstRun);
            dos.writeInt(savedIndex);
            dos.close();

            // open the record store            
            RecordStore rs = RecordStore.openRecordStore("props", true);

            // overwrite the last record, or add one if the store is empty
            byte[] data = bos.toByteArray();
            try {
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
                } else {
                    rs.addRecord(data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }

            bos.close();
            success = true;

        } catch (Exception e) { // main exceptions        
        }
        return success;
    }

    // default constructor
    public GameCanvas() {
    }

    // initialize the canvas


    static boolean initialized = false;
    public final void initialize() {
        initialized = false;

        // enable fullscreen
        setFullScreenMode(true);

        // short pause before reading the screen size
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }

        // Falls back to 240x320 when no height was reported.
        if (GameUtil.screenHeight == 0) {
            GameUtil.screenWidth = 240;
            GameUtil.screenHeight = 320;
        }

        // initialize locale
        GameUtil.initLocale();

        // Defaults are set first, so the entries stay valid when nothing is loaded.
        resetScores();
        loadScores();

        // open the menu screen
        setScreen(1);

        initialized = true;
    }

    // init a new game screen

    public static final void setScreen(int nextState) {

        // set new states
        GameUtil.nextScreen = nextState;

        // reset key code and frame counter
        GameUtil.keyCode = 0;
        // With the count at zero, the next tick only paints; updates resume from the second tick.
        GameUtil.frameCount = 0;

        // state 3 saves and exits
        if (GameUtil.nextScreen == 3) {
           
                // Screen 3 is never entered: the leave actions do not run and currentScreen keeps
                // its value.
                saveScores();
                App.exiting = true;
                return;
        }

        // finalize current state, execute leave actions
        switch (GameUtil.currentScreen) {
            case 0:
                GameBoard.unloadBoard();
                break;
            case 1:
                GameFlow.resetView();
                break;
        }

        // new states
        GameUtil.currentScreen = GameUtil.nextScreen;
        GameUtil.nextScreen = -1;

        // initialize the new state, execute start actions
        switch (GameUtil.currentScreen) {
            case 0:
                GameBoard.startGame();
                break;
            case 1:
                GameFlow.openMenu();
                break;
        }

    }

    // main game thread
    public static long lastFrameTime;
    /**
     * Polls every 5 ms, ticks only while started and not paused, and stops once App.exiting is
     * set.
     */
    public final void run() {

        lastFrameTime = System.currentTimeMillis();

        // initialize timer
        GameUtil.markTime(0);

        while (!App.exiting) {
            if (!App.paused && started) {
                GameUtil.elapsedSince(0);
                tick();
                GameUtil.markTime(0);
            }
            Thread.yield();
            try {
                Thread.sleep(5L);
            } catch (Exception e) {
            }
        }
        App.instance.notifyDestroyed();
    }

    // method to update the logic and prepare for painting

    public final void tick() {

        // count frames once initialized
        if (initialized) {
            GameUtil.frameCount++;
        }

        if (!GameUtil.updatesSuspended) {

            // update current state logic
            GameUtil.markTime(1);
            // td is the milliseconds since the previous updating tick, so it includes any time
            // spent paused.
            long now = System.currentTimeMillis();
            int td = (int)(now - lastFrameTime);
            lastFrameTime = now;
            
            // while suspended only the menu is updated
            if (suspended) {
                GameFlow.update(td);
            } else if (GameUtil.frameCount > 1) {
                // dispatch update
                switch (GameUtil.currentScreen) {
                    case 0:
                        GameBoard.update(td);
                        break;
                    case 1:
                        GameFlow.update(td);
                        break;
                }
            }

            SoundPlayer.playPending();
            GameUtil.elapsedSince(1);
        }

        // request the repaint
        repaint();
        // Waits for the paint to finish before the thread sleeps, so logic and drawing stay in
        // step.
        serviceRepaints();
    }

    // method to paint graphics to the screen
    public final void paint(Graphics g) {
        // An exception while drawing is dropped here, leaving a partial frame.
        try{
               render(g);
        }catch(Exception e){}        
    }

    // method to paint graphics to the screen
    public final void render(Graphics g) {

        // reset the clip to the whole screen
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        GameUtil.markTime(2);

        // paint the screen and other graphics
        if (suspended) {
            // While suspended the menu is drawn, whatever the current screen.
            GameFlow.paintScreen(g);
        } else {

            // update current graphic state
            switch (GameUtil.currentScreen) {
                case 0:
                    GameBoard.paint(g);
                    break;
                case 1:
                    GameFlow.paintScreen(g);
                    break;
            }
        }

        GameUtil.elapsedSince(2);
    }

    // handle a key press

    public final void keyPressed(int key) {
        GameUtil.keyCode = key;
        GameUtil.keyAction = translateKey(key);
    }

    // method to translate platform dependant keys to gameactions

    public final int translateKey(int key) {

        int action = 0;
        try {
            action = getGameAction(key);
        } catch (Exception e) {
        }
        // Key code 0 never counts as FIRE.
        if (action == FIRE && (key == 0 )) {
            action = 0;
        }
        // Digits, '#' and '*' return their character codes, except those remapped below.
        if ((key >= KEY_NUM0 && key <= KEY_NUM9) || (key == KEY_POUND) || (key == KEY_STAR)) {
            action = key;
        }
        // map number keys and soft keys to game actions
        if (key == KEY_NUM2) {
            action = UP;
        }
        if (key == KEY_NUM8) {
            action = DOWN;
        }
        if (key == KEY_NUM4) {
            action = LEFT;
        }
        if (key == KEY_NUM6) {
            action = RIGHT;
        }
        // KEY_NUM5, -6 and 6 all fire; -7 and 7 both yield -7.
        if (key == KEY_NUM5 || key == -6 || key == 6) {
            action = FIRE;
        }
        if (key == -7 || key == 7) {
            action = -7;
        }

        // return the gamekey
        if (action != 0) {
            return action;
        }
        // If nothing matched, the raw key code is returned.
        return key;
    }

    // method to handle keys released

    public final void keyReleased(int key) {
        // Only one key is tracked: any release clears both the code and the action.
        GameUtil.keyCode = 0;
        GameUtil.keyAction = 0;
    }

    // method called when the phone reports the canvas size

    public final void sizeChanged(int w, int h) {
        GameUtil.screenWidth = w;
        GameUtil.screenHeight = h;
    }

    // method called once the application screen gets focus again

    public final void showNotify() {

        // update music settings only when focus is regained
        GameFlow.updateAudio();

        // remove suspended flag
        App.paused = false;
    }

    // method called once the application screen loses focus

    public final void hideNotify() {

        // stop the game loop while focus is lost
        App.paused = true;

        // pause game
        pauseGame();
    }

    // suspends the game

    static final void pauseGame() {
        // Suspension and the return to the title only apply on the game screen; other screens just
        // lose their key state.
        GameBoard.needsRedraw = true;
        GameUtil.keyCode = 0;
        GameUtil.keyAction = 0;
        if (GameUtil.currentScreen == 0) {
            suspended = true;
        }
        if (GameUtil.currentScreen == 0) {
            GameFlow.openPauseMenu();
        }
    }
    static boolean suspended = false;

}
