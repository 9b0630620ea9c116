import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the MIDlet in MicroEmulator's headless host, as the phone would, and presses its keys.
 * Each test class runs in a JVM of its own, so each starts the game once.
 */
final class Phone {

    static final int FIRE = -6;
    static final int BACK = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;

    static final MemoryRecordStoreManager store = new MemoryRecordStoreManager();

    /**
     * Starts the game on an empty record store, or on one that holds the record of an earlier
     * launch (the table, music and savedIndex as the test set them), and waits for the sound
     * question.
     */
    static void start(boolean saved) throws Exception {
        Common emulator = emulator();
        if (saved) {
            for (int i = 0; i < 10; i++) {
                if (GameCanvas.names[i] == null) {
                    GameCanvas.names[i] = "PLAYER";
                }
            }
            GameCanvas.saveScores();
        }
        launch(emulator);
        await(9);
    }

    /**
     * Starts the game again on the same record store, after it has ended.
     */
    static void restart() throws Exception {
        launch(emulator());
    }

    private static Common emulator() throws Exception {
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        emulator.setRecordStoreManager(store);
        return emulator;
    }

    private static void launch(Common emulator) {
        emulator.initParams(new ArrayList<String>(Arrays.asList("--appclassloader", "system", "App", "--propertiesjad", "target/game.jad")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
    }

    /**
     * Starts the game behind the first-run check, music off, and waits for the main menu.
     */
    static void startToMenu() throws Exception {
        start(true);
        press(BACK);
        await(0);
    }

    /**
     * Presses and releases a key once the game has taken it. A tick reads the key and then clears
     * it, so a key set while a tick runs could be cleared unread: the key is set while App.paused
     * holds the game thread asleep between two ticks.
     */
    static void press(int key) {
        boolean paused = rest();
        App.canvas.keyPressed(key);
        App.paused = paused;
        long end = System.currentTimeMillis() + 5000;
        while (GameUtil.keyCode != 0 && System.currentTimeMillis() < end) {
            sleep(5);
        }
        App.canvas.keyReleased(key);
    }

    /**
     * Sets App.paused and waits until the game thread sleeps between two ticks; returns the flag's
     * old value, for the caller to put back.
     */
    static boolean rest() {
        boolean paused = App.paused;
        App.paused = true;
        long end = System.currentTimeMillis() + 5000;
        while (!resting()) {
            if (System.currentTimeMillis() > end) {
                fail("the game thread did not rest");
            }
            sleep(1);
        }
        return paused;
    }

    /**
     * Whether the game thread sleeps in GameCanvas.run, between two ticks.
     */
    private static boolean resting() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 1; i < stack.length; i++) {
                if (stack[i].getClassName().equals("GameCanvas") && stack[i].getMethodName().equals("run")) {
                    return stack[i - 1].getMethodName().equals("sleep");
                }
            }
        }
        return false;
    }

    /**
     * Holds a key down in the game for a while.
     */
    static void hold(int key, int millis) {
        App.canvas.keyPressed(key);
        sleep(millis);
        App.canvas.keyReleased(key);
    }

    /**
     * Waits until the menus show the screen, whether or not it has settled.
     */
    static void reach(int screen) {
        long end = System.currentTimeMillis() + 15000;
        while (GameFlow.screenState != screen || GameFlow.pendingState != -1 || (GameUtil.currentScreen != 1 && !GameCanvas.suspended)) {
            if (System.currentTimeMillis() > end) {
                fail("screen " + screen + " not reached, at " + GameFlow.screenState);
            }
            sleep(5);
        }
    }

    /**
     * Waits until the menus show the screen, settled and taking keys.
     */
    static void await(int screen) {
        reach(screen);
        long end = System.currentTimeMillis() + 5000;
        while (GameFlow.closingTime < 600 || GameFlow.openingTime < 1000) {
            if (System.currentTimeMillis() > end) {
                fail("screen " + screen + " did not settle");
            }
            sleep(5);
        }
    }

    /**
     * Waits until the game ends the MIDlet.
     */
    static void awaitEnd() throws Exception {
        until("the game did not end", () -> App.exiting);
    }

    /**
     * Waits until the game thread has brought about the state, or fails with the message.
     */
    static void until(String message, Callable<Boolean> state) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!state.call()) {
            if (System.currentTimeMillis() > end) {
                fail(message);
            }
            sleep(5);
        }
    }

    /**
     * Waits until the game screen runs: its board is set up once a tick has passed since the
     * screen changed (setScreen zeroes frameCount).
     */
    static void awaitGame() {
        long end = System.currentTimeMillis() + 15000;
        while (GameUtil.currentScreen != 0 || GameCanvas.suspended || GameUtil.frameCount == 0) {
            if (System.currentTimeMillis() > end) {
                fail("the game did not start");
            }
            sleep(5);
        }
    }

    /**
     * The column and row of the falling snake's head, or null.
     */
    static int[] head() {
        int id = GameBoard.slotQueue[GameBoard.activeSlot];
        for (int row = 0; row < 29; row++) {
            for (int column = 0; column < 7; column++) {
                PlayerState cell = GameBoard.grid[column][row];
                if (cell.type == 1 && cell.score == id) {
                    return new int[] { column, row };
                }
            }
        }
        return null;
    }

    /**
     * Fills the well: once the falling snake is low enough, a segment of no snake takes row 9, so
     * the next snake finds no room.
     */
    static void fillWell() {
        long end = System.currentTimeMillis() + 15000;
        for (int[] head = head(); head == null || head[1] < 20; head = head()) {
            if (System.currentTimeMillis() > end) {
                fail("the snake did not fall");
            }
            sleep(5);
        }
        PlayerState cell = GameBoard.grid[0][9];
        cell.score = 5;
        cell.state = 8;
        cell.type = 2;
        while (!GameBoard.gameOver) {
            if (System.currentTimeMillis() > end) {
                fail("the game did not end");
            }
            sleep(5);
        }
    }

    /**
     * The labels of the current screen's menu.
     */
    static List<String> labels() throws Exception {
        Field field = Menu.class.getDeclaredField("items");
        field.setAccessible(true);
        List<String> labels = new ArrayList<String>();
        for (Object item : (Vector<?>) field.get(GameFlow.menu)) {
            labels.add(((MenuItem) item).label);
        }
        return labels;
    }

    /**
     * Moves down to the entry with text index and confirms it.
     */
    static void choose(int text) {
        String label = GameUtil.getText(text);
        for (int i = 0; i < 12 && !GameFlow.menu.isSelected(label); i++) {
            press(DOWN);
        }
        if (!GameFlow.menu.isSelected(label)) {
            fail("no entry " + label);
        }
        press(FIRE);
    }

    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
