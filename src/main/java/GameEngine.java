/*
 * Runs a MIDP game's frame loop and the services its states use: key latching, screen size and
 * clipping, a text table, one overlay at a time (menu, dialog, scroll page or loading screen),
 * resource and sound caches, countdown timers, record-store saves and trial limits. resume starts
 * loopThread on gameCanvas, and runGameLoop keeps going only while that thread is the caller: each
 * frame it latches keys, advances FlowController by the clamped elapsed time, starts the exit task
 * once state 38 is reached, then repaints and sleeps out the rest of the frame. paint clears the
 * screen when a full redraw is pending and hands drawing to FlowController. Almost all state is
 * static and shared between the loop thread and key callbacks; the key masks and the string table
 * are changed under synchronization. An instance instead wraps one image, or a rectangle of
 * another instance's image, for drawing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// The runtime of the game (loop, input, screen, text, menus, resources, sound, timers, saving, trial)
// and, as an instance, an image or a region of one.
public final class GameEngine {
    // Life cycle and loop
    public static AOEasian midlet;
    public static Display display;
    public static GameCanvas gameCanvas;
    public static boolean ignoreNotify;
    public static boolean needsFullRedraw = true;
    public static int runningTasks;
    public static int taskId;
    public static Object[] taskArgs;
    /**
     * Indexed by the task id given to runTask, so ids must be 0 to 4.
     */
    public static Thread[] threads = new Thread[5];
    private static boolean running;
    private static Thread loopThread;
    /**
     * Target milliseconds per frame; 50 caps the loop at about 20 frames per second.
     */
    private static long frameDelay = 50L;
    private static boolean exiting;
    private static Random random = new Random();

    // Input
    public static int pressedKeys;
    /**
     * Bits of every key pressed since the last frame; latchKeys moves them to pressedKeys and
     * clears them, so a tap between two frames still shows for one frame.
     */
    private static int latchedKeys;
    /**
     * Bits of keys currently down, set on press and cleared on release.
     */
    private static int heldKeys;
    public static boolean handleC6620Key;
    public static int lastKey;
    public static long lastKeyPressTime;
    public static boolean keyReleasedNotWork;
    public static int heldKeyCode;
    public static long lastKeyTime;

    // Screen
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    /**
     * Four ints (x, y, width, height) per saved clip, so at most 16 nested saves.
     */
    private static int[] clipStack = new int[64];
    private static int clipDepth;

    // Text and menus
    private static Hashtable strings;
    public static boolean menuActive;
    public static int loadProgress;
    public static boolean helpBackground;
    public static char[] okLabel;
    public static char[] upLabel;
    public static char[] cancelLabel;
    public static char[] selectLabel;
    public static char[] downLabel;
    /**
     * Kinds of overlay held in overlay; 0 means none is open.
     */
    private static final int MENU = 1, SCROLL = 2, DIALOG = 3, HELP = 4, LABEL = 5;
    private static int overlay;
    private static String[] items;
    private static String title;
    private static String text;
    private static String footer;
    /**
     * Wrapped text from font.wrapText; row 1 has one entry per line, so lines[1].length is the
     * line count, and row 3 is read as each line's width for centring.
     */
    private static char[][] lines;
    private static ImageBank font;
    private static int boxX, boxY, boxW, boxH;
    private static int selected;
    private static int topItem;
    private static int firstLine;
    /**
     * Text lines that fit in the box, recomputed by drawMenu and used by tickMenu to bound
     * scrolling.
     */
    private static int pageLines = 1;
    private static boolean showProgress;
    /**
     * Bit 1 shows okLabel on the left, bit 4 selectLabel on the left when bit 1 is clear, bit 2
     * cancelLabel on the right.
     */
    private static int softkeys;

    // Resources
    private static Hashtable cache = new Hashtable();
    public static boolean noCache;
    public static int loadIndex;

    // Sound and vibration
    public static boolean soundEnabled;
    public static boolean effectsEnabled;
    public static boolean musicEnabled;
    public static boolean vibrationEnabled = true;
    public static int gameSoundMode;
    public static boolean soundsDisabled;
    private static Hashtable players = new Hashtable();

    // Timers
    private static int[] timerPeriod = new int[4];
    private static int[] timerLeft = new int[4];

    // Saving: settings, progress, and the trial's play count (never deleted by "reset progress")
    private static final String[] STORES = {"settings", "progress", "trial"};

    // Trial and application properties
    public static boolean[] featureFlags = new boolean[3];
    public static int demoGameLimit;
    private static int demoPlays;
    private static int demoTime;
    private static int playsUsed;
    private static int demoTimeLeft;
    public static String lastScreen;
    public static String nextScreen;
    public static String demoInfoText;
    public static String demoPlayExpText;
    public static String demoTimeExpPrompt;
    public static String demoUnavailableText;
    public static String demoUpgradePrompt;
    public static String upsellUrl;
    public static String wapType;
    public static String pendingUrl;
    public static int pendingIndex;
    public static String version;
    public static boolean cheatsEnabled;

    // ---------------------------------------------------------------- life cycle and loop

    public static GameCanvas initGame() {
        // Reads the JAD/manifest properties; a missing or non-numeric number property becomes 0
        // through parseInt, so Demo-Plays or Demo-Time left out disables that limit.
        display = Display.getDisplay(midlet);
        upsellUrl = midlet.getAppProperty("Upsell-URL");
        featureFlags[0] = upsellUrl != null;
        featureFlags[1] = false;
        featureFlags[2] = "true".equals(midlet.getAppProperty("Demo"));
        demoGameLimit = parseInt(midlet.getAppProperty("Demo-Levels"));
        demoPlays = parseInt(midlet.getAppProperty("Demo-Plays"));
        demoTime = parseInt(midlet.getAppProperty("Demo-Time"));
        wapType = midlet.getAppProperty("Wap-Type");
        cheatsEnabled = "true".equals(midlet.getAppProperty("Cheats"));
        version = midlet.getAppProperty("MIDlet-Version");
        String mode = midlet.getAppProperty("Sound-Mode");
        // Sound-Mode "none" turns all sound off; any other value is read as a number, and a
        // non-zero mode makes playSound stop other sounds first.
        soundsDisabled = "none".equals(mode);
        gameSoundMode = soundsDisabled ? 0 : parseInt(mode);
        gameCanvas = new GameCanvas();
        setScreenSize(gameCanvas.getWidth(), gameCanvas.getHeight());
        return gameCanvas;
    }

    /**
     * Returns 0 for null as well, because s.trim() throws and the catch handles it.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void init() {
        random = new Random();
        resetTimer();
        clearKeys(-1);
        loadStrings();
    }

    /**
     * Clears keys held over from before the pause and starts a new loop thread only if none is
     * running; the full redraw repaints whatever the system drew over the canvas.
     */
    public static void resume() {
        clearKeys(-1);
        if (!running) {
            running = true;
            loopThread = new Thread(gameCanvas);
            loopThread.start();
        }
        needsFullRedraw = true;
    }

    public static void pause(boolean pause) {
        running = false;
        stopAllSounds();
        // Pausing during GameFlow state 102 marks the game as interrupted so the flow code can
        // react on return.
        if (GameFlow.state == 102) {
            GameFlow.interrupted = true;
        }
    }

    public static void runGameLoop() {
        // Remembering the calling thread lets an older loop thread, still asleep when pause and
        // resume start a new one, see loopThread changed and leave.
        Thread me = Thread.currentThread();
        long last = System.currentTimeMillis();
        while (running && loopThread == me) {
            long now = System.currentTimeMillis();
            // Elapsed time is clamped to 0..200 ms so a clock step backwards gives 0 and a long
            // stall advances the game by at most 200 ms.
            int elapsed = (int) Math.min(Math.max(now - last, 0L), 200L);
            last = now;
            // On devices flagged keyReleasedNotWork, a release is faked for the held key once 100
            // ms pass with no new key event.
            if (keyReleasedNotWork && heldKeyCode != 0 && now > lastKeyTime + 100L) {
                gameCanvas.keyReleased(heldKeyCode);
            }
            latchKeys();
            FlowController.update(elapsed);
            // exiting makes this branch run once; clearing running ends the loop after this frame,
            // and the exit work runs on a task thread: task 2 with the pending URL, otherwise task
            // 3.
            if (FlowController.currentState == 38 && !exiting) {
                exiting = true;
                running = false;
                if (pendingUrl != null) {
                    ignoreNotify = true;
                    runTask(2, new Object[]{pendingUrl});
                } else {
                    runTask(3, null);
                }
            }
            gameCanvas.repaint();
            gameCanvas.serviceRepaints();
            // Sleeps the frame delay minus the time this frame took, at least 1 ms; with a 50 ms
            // delay, a 20 ms frame sleeps 30 ms and a 70 ms frame sleeps 1 ms.
            sleepMillis(Math.max(1L, frameDelay - (System.currentTimeMillis() - now)));
        }
    }

    public static void paint(Graphics g) {
        // The clip is reset first so clips pushed by earlier drawing do not limit this frame.
        resetClip(g);
        if (needsFullRedraw) {
            needsFullRedraw = false;
            fillScreen(g, 0);
        }
        FlowController.paint(g);
    }

    public static void runTask(int task, Object[] args) {
        // The task id and arguments go into statics before the thread starts, so the midlet's run
        // can read them; a second call before that read replaces them.
        taskId = task;
        taskArgs = args;
        Thread t = new Thread(midlet);
        threads[task] = t;
        t.start();
    }

    public static void sleepMillis(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static void setFrameDelay(long ms) {
        frameDelay = ms;
    }

    public static void collectGarbage() {
        System.gc();
    }

    public static void handleCommand(Command cmd) {
    }

    // ---------------------------------------------------------------- input

    private static int keyBit(int code) {
        // Maps a key code to game bits; digit codes are their ASCII values, '*' is 42 and '#' is
        // 35. Digits 2, 8, 4, 6 and 5 also set bits 1, 2, 4, 8 and 16, the same bits as codes -1
        // to -5, so they act as those keys as well. Any other digit gets 512 shifted by its value,
        // e.g. '7' (55) gives 512 << 7 = 65536; unknown codes give 0.
        switch (code) {
            case -1: return 1;
            case -2: return 2;
            case -3: return 4;
            case -4: return 8;
            case -5: return 16;
            case -6: return 4194304;
            case -7: return 8388608;
            case -8: return 2097152;
            case 42: return 524288;
            case 35: return 1048576;
            case 50: return 2048 | 1;
            case 56: return 131072 | 2;
            case 52: return 8192 | 4;
            case 54: return 32768 | 8;
            case 53: return 16384 | 16;
            default:
                return code >= 48 && code <= 57 ? 512 << (code - 48) : 0;
        }
    }

    /**
     * Called from the key callbacks on the system thread; a press sets both masks, a release
     * clears only the held mask so a quick tap is still seen on the next frame.
     */
    public static synchronized void handleKey(int keyCode, boolean pressed) {
        int bit = keyBit(keyCode);
        if (pressed) {
            latchedKeys |= bit;
            heldKeys |= bit;
        } else {
            heldKeys &= ~bit;
        }
    }

    private static synchronized void latchKeys() {
        pressedKeys = latchedKeys;
        latchedKeys = 0;
    }

    public static boolean isKeyDown(int mask) {
        // True only in the frame after the press was latched, so a single press moves a menu by
        // exactly one step.
        return (pressedKeys & mask) != 0;
    }

    public static boolean isKeyHeld(int mask) {
        return (heldKeys & mask) != 0;
    }

    public static synchronized void clearKeys(int mask) {
        // A mask of -1 clears every key bit in all three masks.
        pressedKeys &= ~mask;
        latchedKeys &= ~mask;
        heldKeys &= ~mask;
    }

    // ---------------------------------------------------------------- screen

    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        // Halves by shifting, e.g. a width of 176 gives halfWidth 88 (odd sizes round down).
        halfWidth = w >> 1;
        halfHeight = h >> 1;
        needsFullRedraw = true;
        // Once the font bank is loaded, the text size and flow layout are redone for the new size.
        if (FlowController.imageBank != null) {
            FlowController.updateTextSize();
            FlowController.reset();
        }
    }

    public static void fillScreen(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void pushClip(Graphics g) {
        // A save that would overflow the 16 levels is skipped.
        if (clipDepth + 4 <= clipStack.length) {
            clipStack[clipDepth++] = g.getClipX();
            clipStack[clipDepth++] = g.getClipY();
            clipStack[clipDepth++] = g.getClipWidth();
            clipStack[clipDepth++] = g.getClipHeight();
        }
    }

    public static void popClip(Graphics g) {
        // Restores the clip saved by the matching pushClip; with nothing saved it leaves the clip
        // as it is.
        if (clipDepth >= 4) {
            clipDepth -= 4;
            g.setClip(clipStack[clipDepth], clipStack[clipDepth + 1], clipStack[clipDepth + 2], clipStack[clipDepth + 3]);
        }
    }

    // false: the canvas stays full screen (the game draws its own softkey labels)
    public static void setFullScreen(boolean systemBar) {
        // ignoreNotify is raised only for the length of the mode change.
        ignoreNotify = true;
        gameCanvas.setFullScreenMode(!systemBar);
        ignoreNotify = false;
    }

    // ---------------------------------------------------------------- text

    // /res/strings.txt: HEXID=text per line, # comments, \n escape
    private static synchronized void loadStrings() {
        // The table is built once; a later call returns at once, even if the first read failed and
        // left it empty.
        if (strings != null) {
            return;
        }
        Hashtable table = new Hashtable();
        try {
            byte[] b = readResource("/res/strings.txt");
            // A missing file gives an empty string, so the loop runs no times and the table stays
            // empty.
            String all = b == null ? "" : new String(b, "UTF-8");
            int pos = 0;
            while (pos < all.length()) {
                int end = all.indexOf('\n', pos);
                if (end < 0) {
                    end = all.length();
                }
                String line = all.substring(pos, end);
                pos = end + 1;
                // Lines ending in CR LF lose the CR so values carry no trailing CR.
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                int eq = line.indexOf('=');
                // Skips comments and lines whose '=' is missing or first, since they have no id.
                if (line.startsWith("#") || eq <= 0) {
                    continue;
                }
                try {
                    // Parsed as long and cast to int so ids with the top bit set, such as
                    // 80000001, still fit. A line "1A2B=Hi\nthere" stores id 0x1A2B with a real
                    // newline in place of the two characters backslash and n. Bad hex skips just
                    // that line.
                    int id = (int) Long.parseLong(line.substring(0, eq).trim(), 16);
                    table.put(new Integer(id), replaceAll(line.substring(eq + 1), "\\n", "\n"));
                } catch (NumberFormatException e) {
                }
            }
        } catch (Exception e) {
        }
        strings = table;
    }

    private static String hex8(int id) {
        // Pads to eight hex digits, e.g. 42 gives "0000002A"; a negative id already yields eight
        // digits.
        String s = Integer.toHexString(id).toUpperCase();
        while (s.length() < 8) {
            s = "0" + s;
        }
        return s;
    }

    public static String getString(int id) {
        // Id 0 means no text and gives an empty string without loading the table.
        if (id == 0) {
            return "";
        }
        loadStrings();
        String s = (String) strings.get(new Integer(id));
        // An unknown id shows as '#' plus its hex, e.g. "#0000002A", so missing texts are visible
        // on screen.
        return s != null ? s : "#" + hex8(id);
    }

    public static String formatArgs(String fmt, String[] args) {
        for (int i = 0; i < args.length; i++) {
            // Replaces "%0s", "%1s" and so on with the matching argument, null as empty; "Level
            // %0s of %1s" with {"3", "10"} gives "Level 3 of 10".
            fmt = replaceAll(fmt, "%" + i + "s", args[i] == null ? "" : args[i]);
        }
        return fmt;
    }

    /**
     * Replaces each match from left to right without rescanning inserted text; from must not be
     * empty, or indexOf keeps finding it at pos and the loop never ends.
     */
    public static String replaceAll(String s, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        int at;
        while ((at = s.indexOf(from, pos)) >= 0) {
            sb.append(s.substring(pos, at)).append(to);
            pos = at + from.length();
        }
        return sb.append(s.substring(pos)).toString();
    }

    public static String[] toStringArray(Vector v) {
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    // ---------------------------------------------------------------- menus and overlays

    private static void open(int kind, String[] list, String head, String body, ImageBank f, int x, int y, int w, int h) {
        // Opening replaces whatever overlay was open, since there is one set of overlay fields,
        // and resets selection and both scroll positions.
        overlay = kind;
        items = list;
        title = head;
        text = body;
        font = f;
        boxX = x;
        boxY = y;
        boxW = w;
        boxH = h;
        selected = 0;
        topItem = 0;
        firstLine = 0;
        menuActive = kind == MENU;
        wrap();
    }

    private static void wrap() {
        // Wraps to the box width less 8, matching the 4-pixel margin drawLines adds on the left.
        lines = text == null || font == null ? null : font.wrapText(text, boxW - 8);
    }

    public static void showMenu(String[] list, String head, ImageBank f, int x, int y, int w, int h) {
        open(MENU, list, head, null, f, x, y, w, h);
    }

    public static void showScroll(String body, String head, ImageBank f, int x, int y, int w, int h) {
        open(SCROLL, null, head, body, f, x, y, w, h);
    }

    public static void showDialog(String[] options, String head, String body, ImageBank f, int y, int w, int h) {
        open(DIALOG, options, head, body, f, 0, y, w, h);
    }

    // the mission loading screen: title, a tip, the progress bar at y and the footer once loaded
    public static void showHelpFull(String head, String tip, String foot, ImageBank f, int y, boolean progress) {
        // footer and showProgress are set after open because open does not touch them; they are
        // read only for this kind.
        open(HELP, null, head, tip, f, 0, y, screenWidth, screenHeight);
        footer = foot;
        showProgress = progress;
    }

    // the "Loading" label with the progress bar below it (intro state 12)
    public static void showLoadingLabel(String label, ImageBank f, int y) {
        open(LABEL, null, label, null, f, 0, y, screenWidth, screenHeight);
    }

    public static void closeOverlay() {
        overlay = 0;
        items = null;
        lines = null;
        text = null;
        menuActive = false;
        helpBackground = false;
    }

    public static void refreshMenu() {
        // Stretches the open box to the screen width and down to the bottom, keeping its top, then
        // rewraps the text for the new width.
        boxW = screenWidth;
        boxH = screenHeight - boxY;
        wrap();
    }

    public static void initMenuResources() {
    }

    public static void setSoftkeys(int mask) {
        softkeys = mask;
    }

    public static void tickMenu(int ms) {
        if (overlay == MENU || overlay == DIALOG) {
            int n = items.length;
            // Dialogs also take bits 4 and 8 for previous and next. Selection wraps round: with 3
            // items, going up from 0 gives (0 + 3 - 1) % 3 = 2.
            int up = overlay == DIALOG ? 1 | 4 : 1;
            int down = overlay == DIALOG ? 2 | 8 : 2;
            if (n > 0 && isKeyDown(up)) {
                selected = (selected + n - 1) % n;
            }
            if (n > 0 && isKeyDown(down)) {
                selected = (selected + 1) % n;
            }
        } else if (overlay == SCROLL && lines != null) {
            if (isKeyDown(1) && firstLine > 0) {
                firstLine--;
            }
            // Scrolling stops when the last page is shown; with 12 lines and 5 per page firstLine
            // runs from 0 to 7.
            if (isKeyDown(2) && firstLine < lines[1].length - pageLines) {
                firstLine++;
            }
        }
    }

    public static void selectMenuItem(int index) {
        int n = items == null ? 0 : items.length;
        // Clamps into the item range; with no items n - 1 is -1 and the result is 0.
        selected = Math.max(0, Math.min(index, n - 1));
    }

    public static int getMenuSelected() {
        return overlay == MENU || overlay == DIALOG ? selected : 0;
    }

    public static String getMenuSelectedText() {
        // Only menus and dialogs have a selection; a null item or an index past the end gives an
        // empty string.
        if ((overlay == MENU || overlay == DIALOG) && selected < items.length && items[selected] != null) {
            return items[selected];
        }
        return "";
    }

    private static int lineHeight(ImageBank f) {
        // Font height, at least 10, plus 4 pixels of spacing; a font 8 high gives 14.
        return Math.max(f.getHeight(), 10) + 4;
    }

    private static void drawLines(Graphics g, ImageBank f, int from, int x, int y, int bottom, int lh, boolean centre) {
        // Stops before a line that would reach past bottom, so partial lines are never drawn.
        for (int i = from; i < lines[1].length && y + lh <= bottom; i++) {
            // Centred lines are offset by half of what the box width exceeds the line width;
            // others start 4 pixels in.
            int lx = centre ? x + (boxW - lines[3][i]) / 2 : x + 4;
            f.drawClipped(g, lines[0], lines[1][i], lines[2][i], lx, y + 2, 0, 0, screenWidth, screenHeight, 20);
            y += lh;
        }
    }

    private static void drawBar(Graphics g, int y) {
        int w = screenWidth - 40;
        g.setColor(0x808080);
        g.drawRect(20, y, w, 7);
        g.setColor(0xE0A030);
        // The fill is the inner width scaled by loadProgress clamped to 0..100; on a 176-pixel
        // screen w is 136 and 50 percent fills (133 * 50) / 100 = 66 pixels.
        g.fillRect(22, y + 2, (w - 3) * Math.max(0, Math.min(loadProgress, 100)) / 100, 4);
    }

    public static void drawMenu(Graphics g) {
        resetClip(g);
        ImageBank f = font;
        if (overlay != 0 && f != null) {
            int lh = lineHeight(f);
            int y = boxY;
            // The label kind draws its title centred at boxY with the progress bar one line below.
            if (overlay == LABEL) {
                f.drawStringAt(g, title, halfWidth, y, 17);
                drawBar(g, y + lh);
            } else if (overlay == HELP) {
                if (helpBackground) {
                    fillScreen(g, 0x101010);
                }
                f.drawStringAt(g, title, halfWidth, 8, 17);
                if (showProgress) {
                    drawBar(g, y);
                }
                // The footer appears only when loading reaches 100 and one was given.
                if (loadProgress >= 100 && footer != null) {
                    f.drawStringAt(g, footer, halfWidth, y + 12, 17);
                }
                if (lines != null) {
                    drawLines(g, f, 0, 0, y + 16 + lh, screenHeight, lh, true);
                }
            } else {
                // The last line height of the box is kept free for the arrow and softkey row.
                int bottom = boxY + boxH - lh;
                g.setColor(0x20180C);
                g.fillRect(boxX, boxY, boxW, boxH);
                if (title != null && title.length() > 0) {
                    g.setColor(0x704818);
                    g.fillRect(boxX, y, boxW, lh + 2);
                    f.drawStringAt(g, title, boxX + boxW / 2, y + 3, 17);
                    y += lh + 6;
                }
                boolean more = false;
                if (lines != null) {
                    // Lines that fit between the current y and bottom, at least 1.
                    pageLines = Math.max(1, (bottom - y) / lh);
                    if (overlay == SCROLL) {
                        drawLines(g, f, firstLine, boxX, y, bottom, lh, false);
                        more = firstLine + pageLines < lines[1].length;
                        drawArrows(g, f, firstLine > 0, more);
                    } else {
                        drawLines(g, f, 0, boxX, y, bottom, lh, true);
                        // In a menu or dialog the wrapped text is drawn above the items, which
                        // start below the visible lines.
                        y += Math.min(lines[1].length, pageLines) * lh + 6;
                    }
                }
                if (items != null) {
                    int rows = Math.max(1, (bottom - y) / lh);
                    // Moves the visible window just far enough to keep the selection on screen;
                    // with 4 rows and selection 6 from the top, topItem becomes 3.
                    if (selected < topItem) {
                        topItem = selected;
                    }
                    if (selected >= topItem + rows) {
                        topItem = selected - rows + 1;
                    }
                    for (int i = topItem; i < items.length && i < topItem + rows; i++) {
                        if (i == selected) {
                            g.setColor(0xA06020);
                            g.fillRect(boxX + 4, y, boxW - 8, lh);
                        }
                        if (items[i] != null) {
                            f.drawStringAt(g, items[i], boxX + boxW / 2, y + 2, 17);
                        }
                        y += lh;
                    }
                    drawArrows(g, f, topItem > 0, topItem + rows < items.length);
                }
            }
        }
        drawSoftkeys(g);
    }

    private static void drawArrows(Graphics g, ImageBank f, boolean up, boolean down) {
        // Anchor 24 is RIGHT|TOP and 20 is LEFT|TOP, so the up label ends just left of centre and
        // the down label starts just right of it, in the bottom row.
        int y = screenHeight - lineHeight(f) + 2;
        if (up && upLabel != null) {
            f.drawClipped(g, upLabel, 0, upLabel.length, halfWidth - 2, y, 0, 0, screenWidth, screenHeight, 24);
        }
        if (down && downLabel != null) {
            f.drawClipped(g, downLabel, 0, downLabel.length, halfWidth + 2, y, 0, 0, screenWidth, screenHeight, 20);
        }
    }

    private static void drawSoftkeys(Graphics g) {
        ImageBank f = FlowController.imageBank;
        if (f == null || softkeys == 0) {
            return;
        }
        int y = screenHeight - lineHeight(f) + 2;
        // OK takes the left softkey when bits 1 and 4 are both set.
        char[] left = (softkeys & 1) != 0 ? okLabel : (softkeys & 4) != 0 ? selectLabel : null;
        if (left != null) {
            f.drawClipped(g, left, 0, left.length, 3, y, 0, 0, screenWidth, screenHeight, 20);
        }
        if ((softkeys & 2) != 0 && cancelLabel != null) {
            f.drawClipped(g, cancelLabel, 0, cancelLabel.length, screenWidth - 3, y, 0, 0, screenWidth, screenHeight, 24);
        }
    }

    // ---------------------------------------------------------------- resources

    // /res/ + 8 hex digits + the extension given by the top byte of the id
    private static String resourceName(int id) {
        // The top byte of the id picks the type: 0x02 and 0x22 are PNG, 0x03 a font, 0x0B WAV, all
        // others text; id 0x02000005 becomes "/res/02000005.png".
        int type = id >>> 24;
        String ext = type == 0x02 || type == 0x22 ? ".png" : type == 0x03 ? ".fnt" : type == 0x0B ? ".wav" : ".txt";
        return "/res/" + hex8(id) + ext;
    }

    private static byte[] readResource(String name) {
        InputStream in = GameEngine.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Reads in 1 KB chunks until read reports no more bytes; any I/O error returns null.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] getResourceBytes(int id) {
        Integer key = new Integer(id);
        byte[] b = (byte[]) cache.get(key);
        if (b == null) {
            b = readResource(resourceName(id));
            // With noCache set the bytes are returned without keeping them, so the next call reads
            // the file again.
            if (b != null && !noCache) {
                cache.put(key, b);
            }
        }
        return b;
    }

    public static InputStream openResource(int id) {
        byte[] b = loadBytes(id);
        return b == null ? null : new ByteArrayInputStream(b);
    }

    public static byte[] loadBytes(int id) {
        // Uses a cached copy when there is one but never adds to the cache.
        byte[] b = (byte[]) cache.get(new Integer(id));
        return b != null ? b : readResource(resourceName(id));
    }

    // integers separated by whitespace or commas, decimal or 0x hex, # comments
    public static int[] loadIntArray(int id) {
        byte[] b = loadBytes(id);
        Vector v = new Vector();
        if (b != null) {
            String s = new String(b);
            int i = 0;
            int n = s.length();
            while (i < n) {
                char c = s.charAt(i);
                // A '#' skips the rest of the line.
                if (c == '#') {
                    while (i < n && s.charAt(i) != '\n') {
                        i++;
                    }
                } else if (c == '-' || (c >= '0' && c <= '9')) {
                    int start = i;
                    // A token runs until whitespace, a comma or '#'. "1, -0x10 # x" then "7" gives
                    // 1, -16 and 7; a token that is not a number throws NumberFormatException out
                    // of the method.
                    while (i < n && " \t\r\n,#".indexOf(s.charAt(i)) < 0) {
                        i++;
                    }
                    String t = s.substring(start, i);
                    boolean neg = t.startsWith("-");
                    if (neg) {
                        t = t.substring(1);
                    }
                    long value = t.startsWith("0x") || t.startsWith("0X") ? Long.parseLong(t.substring(2), 16) : Long.parseLong(t);
                    // Parsed as a long then cast, so "0xFFFFFFFF" becomes -1.
                    v.addElement(new Integer((int) (neg ? -value : value)));
                } else {
                    i++;
                }
            }
        }
        int[] a = new int[v.size()];
        for (int k = 0; k < a.length; k++) {
            a[k] = ((Integer) v.elementAt(k)).intValue();
        }
        return a;
    }

    public static void loadResourceBatch(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            getResourceBytes(ids[i]);
            // loadIndex is never reset here, so it counts across batches and can drive a progress
            // display.
            loadIndex++;
        }
    }

    public static void evictResource(int id) {
        cache.remove(new Integer(id));
    }

    // GameData's tables are static data, ready when the class is first used
    public static void loadSpriteTables() {
    }

    // sprite modules are drawn as coloured boxes (GameData has no image modules): nothing to load
    public static void loadSpriteFrame(int animId, int variant) {
    }

    public static int binarySearchIndex(int[] a, int key, int lo, int hi) {
        if (a == null) {
            return -1;
        }
        // Searches the open range (lo, hi] of an ascending array for the first index not less than
        // key. With a = {2, 5, 9}, lo -1, hi 2 and key 5: m = 0 gives lo 0, m = 1 gives hi 1, and
        // a[1] == 5 returns 1; key 4 ends at the same index and returns -1.
        while (hi - lo > 1) {
            int m = (lo + hi) >>> 1;
            if (a[m] < key) {
                lo = m;
            } else {
                hi = m;
            }
        }
        return hi >= 0 && hi > lo && a[hi] == key ? hi : -1;
    }

    // ---------------------------------------------------------------- sound and vibration

    private static Player player(int id) throws Exception {
        Integer key = new Integer(id);
        Player p = (Player) players.get(key);
        if (p == null) {
            byte[] b = getResourceBytes(id);
            if (b == null) {
                return null;
            }
            // Data starting with "MThd", the standard MIDI file header, is played as MIDI;
            // anything else as WAV.
            String type = b.length > 4 && b[0] == 'M' && b[1] == 'T' && b[2] == 'h' && b[3] == 'd' ? "audio/midi" : "audio/x-wav";
            p = Manager.createPlayer(new ByteArrayInputStream(b), type);
            // Realizing and prefetching once, when the player is first made, shortens the delay
            // when start is called later.
            p.realize();
            p.prefetch();
            players.put(key, p);
        }
        return p;
    }

    public static void playSound(int id, boolean loop) {
        // Looped sounds need music enabled; one-shot sounds play if either effects or music is
        // enabled.
        if (soundsDisabled || !soundEnabled || !(loop ? musicEnabled : effectsEnabled || musicEnabled)) {
            return;
        }
        try {
            // A non-zero sound mode allows one sound at a time, so all others are stopped first.
            if (gameSoundMode != 0) {
                stopAllSounds();
            }
            Player p = player(id);
            if (p != null) {
                p.stop();
                // Rewinds so a repeat starts from the beginning; a loop count of -1 repeats until
                // stopped.
                p.setMediaTime(0L);
                p.setLoopCount(loop ? -1 : 1);
                p.start();
            }
        } catch (Throwable t) {
        }
    }

    public static void stopSound(int id) {
        try {
            Player p = (Player) players.get(new Integer(id));
            if (p != null) {
                p.stop();
            }
        } catch (Throwable t) {
        }
    }

    public static void preloadSound(int id) {
        if (soundsDisabled) {
            return;
        }
        try {
            player(id);
        } catch (Throwable t) {
        }
    }

    public static void stopAllSounds() {
        // Each stop has its own catch so one failing player does not keep the rest playing.
        for (Enumeration e = players.elements(); e.hasMoreElements(); ) {
            try {
                ((Player) e.nextElement()).stop();
            } catch (Throwable t) {
            }
        }
    }

    public static void vibrate() {
        if (vibrationEnabled) {
            // Vibrates for 200 ms.
            display.vibrate(200);
        }
    }

    // ---------------------------------------------------------------- timers

    public static void setTimer(int slot, int ms) {
        timerPeriod[slot] = ms;
        timerLeft[slot] = ms;
    }

    // true when the slot runs out (then it starts again); a reset slot fires on every call
    public static boolean tickTimer(int slot, int elapsed) {
        // A slot with no period fires on every call. With a 500 ms period and 200 ms frames it
        // reports false at 300 and 100 left, then at -100 reloads to 500 and reports true; the
        // overshoot is dropped.
        if (timerPeriod[slot] <= 0) {
            return true;
        }
        timerLeft[slot] -= elapsed;
        if (timerLeft[slot] > 0) {
            return false;
        }
        timerLeft[slot] = timerPeriod[slot];
        return true;
    }

    public static boolean isTimerActive() {
        // Only slot 0 is checked.
        return timerPeriod[0] > 0;
    }

    public static void resetTimer() {
        for (int i = 0; i < timerPeriod.length; i++) {
            timerPeriod[i] = 0;
            timerLeft[i] = 0;
        }
    }

    // ---------------------------------------------------------------- saving

    public static void saveState() {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // One stream over one buffer: reset between stores makes each store get only its own
            // part. Settings hold four booleans and an int, progress two ints, the trial store one
            // int; loadSaveState must read them in this order.
            DataOutputStream o = new DataOutputStream(b);
            o.writeBoolean(soundEnabled);
            o.writeBoolean(effectsEnabled);
            o.writeBoolean(musicEnabled);
            o.writeBoolean(vibrationEnabled);
            o.writeInt(IsoView.getDisplayMode());
            // An exception at any step stops the remaining writes without a report.
            writeStore(0, b.toByteArray());
            b.reset();
            o.writeInt(FlowController.unlockedLevel);
            o.writeInt(FlowController.campaignDifficulty);
            writeStore(1, b.toByteArray());
            b.reset();
            o.writeInt(playsUsed);
            writeStore(2, b.toByteArray());
        } catch (Exception e) {
        }
    }

    private static void writeStore(int n, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(STORES[n], true);
        try {
            // Record 1 holds the data: the first write adds it, later writes replace it.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    private static DataInputStream readStore(int n) {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORES[n], false);
            try {
                // getRecord's bytes are read into the stream before the store is closed, so
                // closing does not affect the returned stream.
                return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // A missing store, or an empty one with no record 1, gives null and the caller skips
            // that part.
            return null;
        }
    }

    public static void loadSaveState() {
        try {
            DataInputStream in = readStore(0);
            if (in != null) {
                // A short or malformed record throws and ends loading, leaving the later stores
                // unread.
                soundEnabled = in.readBoolean();
                effectsEnabled = in.readBoolean();
                musicEnabled = in.readBoolean();
                vibrationEnabled = in.readBoolean();
                IsoView.setDisplayMode(in.readInt());
            }
            in = readStore(1);
            if (in != null) {
                FlowController.unlockedLevel = in.readInt();
                FlowController.campaignDifficulty = in.readInt();
            }
            in = readStore(2);
            if (in != null) {
                playsUsed = in.readInt();
            }
        } catch (Exception e) {
        }
    }

    public static void deleteRecordStore(int n) {
        try {
            RecordStore.deleteRecordStore(STORES[n]);
        } catch (Exception e) {
        }
    }

    // ---------------------------------------------------------------- trial

    public static boolean isPlayLimitReached() {
        // Only in demo builds with a play limit above 0; the count must exceed the limit, so with
        // Demo-Plays 3 this is true once playsUsed reaches 4.
        return featureFlags[2] && demoPlays > 0 && playsUsed > demoPlays;
    }

    // trial builds only: counts plays, and shows the trial pages 32 and 33 itself
    public static int nextState(int target) {
        switch (target) {
            case 100:
                // Each game start counts a play, resets the time budget from seconds to ms
                // (Demo-Time 120 gives 120000) and saves at once, so the count survives quitting.
                playsUsed++;
                demoTimeLeft = demoTime * 1000;
                saveState();
                return 0;
            case 32:
            case 33:
                // Trial pages use '|' as a line break and show lastScreen for 32 or nextScreen for
                // 33 with OK and Cancel labels.
                showScroll(replaceAll(target == 32 ? lastScreen : nextScreen, "|", "\n"), null, FlowController.imageBank, 0, 0, screenWidth, screenHeight);
                setSoftkeys(3);
                return target;
            default:
                return 0;
        }
    }

    // trial builds only, every frame: the play time limit, and "buy" from the trial pages
    public static int tickState(int ms) {
        // The play clock runs only in game states 100 and up while GameFlow is in state 102 and a
        // time limit is set; when it runs out the sounds stop and the expiry page 33 opens.
        if (FlowController.currentState >= 100 && GameFlow.state == 102 && demoTime > 0) {
            demoTimeLeft -= ms;
            if (demoTimeLeft <= 0) {
                stopAllSounds();
                nextScreen = demoTimeExpPrompt;
                return 33;
            }
        }
        // Bit 16 comes from fire or '5' and 4194304 from code -6; with an upsell URL it moves to
        // state 35, otherwise to 18 with pendingRetry set.
        if ((FlowController.currentState == 32 || FlowController.currentState == 33) && isKeyDown(16 | 4194304)) {
            FlowController.pendingRetry = upsellUrl == null;
            return upsellUrl != null ? 35 : 18;
        }
        return 0;
    }

    public static int randomBelow(int n) {
        // Values of n at or below 1 return 0 without calling nextInt, which rejects n of 0 or
        // less.
        return n <= 1 ? 0 : random.nextInt(n);
    }

    // ---------------------------------------------------------------- image instances

    private Image image;
    private int regionX, regionY, regionW, regionH;

    public GameEngine(byte[] png) {
        try {
            // Undecodable data gives a 40 by 16 magenta image instead, so the game keeps running
            // and the gap is visible.
            image = Image.createImage(png, 0, png.length);
        } catch (Throwable t) {
            image = Image.createImage(40, 16);
            Graphics g = image.getGraphics();
            g.setColor(0xFF00FF);
            g.fillRect(0, 0, 40, 16);
        }
        regionW = image.getWidth();
        regionH = image.getHeight();
    }

    public GameEngine(GameEngine src, int x, int y, int w, int h) {
        image = src.image;
        // Coordinates are relative to the source region and clamped inside it, so a region of a
        // region stays within the image. From a 64 by 32 region, (48, 8, 32, 32) gives width
        // min(32, 16) = 16 and height min(32, 24) = 24.
        x = Math.max(0, Math.min(x, src.regionW));
        y = Math.max(0, Math.min(y, src.regionH));
        regionX = src.regionX + x;
        regionY = src.regionY + y;
        regionW = Math.max(0, Math.min(w, src.regionW - x));
        regionH = Math.max(0, Math.min(h, src.regionH - y));
    }

    public int getImageWidth() {
        return regionW;
    }

    public int getImageHeight() {
        return regionH;
    }

    public void draw(Graphics g, int x, int y) {
        // Anchor 20 is LEFT|TOP, so x and y name the top-left corner.
        drawRegion(g, x, y, 20, 0);
    }

    public void draw(Graphics g, int x, int y, int transform) {
        drawRegion(g, x, y, 20, transform);
    }

    public void drawAlpha(Graphics g, int x, int y, int transform, int alpha) {
        drawRegion(g, x, y, 20, transform);
    }

    public void drawAnchored(Graphics g, int x, int y, int anchor) {
        drawRegion(g, x, y, anchor, 0);
    }

    public void drawRegion(Graphics g, int x, int y, int anchor, int transform) {
        // A region clamped to zero width or height is not drawn.
        if (regionW > 0 && regionH > 0) {
            g.drawRegion(image, regionX, regionY, regionW, regionH, transform, x, y, anchor);
        }
    }
}
