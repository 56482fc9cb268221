import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/*
 * Runs the real MIDlet (AOEasian) headless in MicroEmulator, in this JVM with the system class loader,
 * so a test reads and sets the game's static fields directly.
 *
 *   Harness.start();                                  boot to the main menu (state 18, first item selected)
 *   Harness.start("Demo: true\nDemo-Plays: 1");       the same, with extra JAD attributes
 *   Harness.press(Harness.DOWN);                      one key press (MIDP key code) through GameCanvas
 *   Harness.select("Options");                        move to the menu item starting with the text, press fire
 *   Harness.waitState(23, 5000);                      wait for FlowController.currentState (fails on timeout)
 *   Harness.waitFor(() -> GameFlow.state == 102, 9000);
 *   Harness.shown()                                   title and text of the open menu, page or dialog
 *
 * The game's statics live once per JVM, so the MIDlet boots once per JVM: a second start() with other
 * JAD attributes fails, and a later start() with the same ones only goes back to the main menu with the
 * back key. Keep tests that need other attributes, or that end the MIDlet, in their own test class
 * (surefire runs each test class in a fresh JVM). Record stores are kept in memory.
 * The sound question is answered "No" and the intro is skipped with fire.
 */
public final class Harness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static String booted;

    public static void start() {
        start("");
    }

    public static synchronized void start(String jadAttributes) {
        if (booted == null) {
            booted = jadAttributes;
            System.setProperty("java.awt.headless", "true");
            try {
                File jad = File.createTempFile("aoeasian", ".jad");
                jad.deleteOnExit();
                FileWriter w = new FileWriter(jad);
                w.write("MIDlet-Name: AOEasian\nMIDlet-Vendor: test\nMIDlet-Version: 1.0.0\n"
                        + "MIDlet-1: AOEasian,,AOEasian\n" + jadAttributes + "\n");
                w.close();
                Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", jad.getPath(), "AOEasian"});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            long end = System.currentTimeMillis() + 60000;
            while (FlowController.currentState != 18 && System.currentTimeMillis() < end) {
                int s = FlowController.currentState;
                if (s == 30 || (s >= 9 && s <= 15 && s != 12)) {
                    press(FIRE);
                } else {
                    sleep(20);
                }
            }
        } else if (!booted.equals(jadAttributes)) {
            throw new IllegalStateException("the MIDlet already runs with other JAD attributes in this JVM");
        }
        for (int i = 0; i < 10 && FlowController.currentState != 18; i++) {
            press(SOFT_RIGHT);
        }
        waitState(18, 5000);
        GameEngine.selectMenuItem(0);
    }

    // presses and releases a key once the game loop has taken the press
    public static void press(int keyCode) {
        GameEngine.gameCanvas.keyPressed(keyCode);
        waitFor(() -> latched() == 0, 5000);
        sleep(60);
        GameEngine.gameCanvas.keyReleased(keyCode);
    }

    public static void select(String text) {
        for (int i = 0; i < 30 && !GameEngine.getMenuSelectedText().startsWith(text); i++) {
            press(DOWN);
        }
        if (!GameEngine.getMenuSelectedText().startsWith(text)) {
            throw new AssertionError("no menu item " + text + " in state " + FlowController.currentState);
        }
        press(FIRE);
    }

    public static void waitState(int state, long ms) {
        waitFor(() -> FlowController.currentState == state, ms);
    }

    // waits up to ten times ms, room for a slow machine: the wait ends as soon as the condition holds
    public static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + 10 * ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + FlowController.currentState);
            }
            sleep(10);
        }
    }

    public static String shown() {
        return field("title") + "\n" + field("text");
    }

    private static int latched() {
        return ((Integer) field("latchedKeys")).intValue();
    }

    private static Object field(String name) {
        return field(GameEngine.class, name, null);
    }

    // a private field of the object (null: a static one of the type)
    static Object field(Class<?> type, String name, Object of) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
