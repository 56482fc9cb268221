/*
 * Runs the front end as a single static state machine: a boot and splash sequence, the menus,
 * yes/no dialogs and scrolling text screens, and hand-off to GameFlow for every state of 100 or
 * more. Each tick, update reads keys, runs automatic per-state progress and picks at most one
 * target state. goToState first runs exit actions for the old state, then rewrites some targets,
 * then runs entry actions that build the menu or text and set the softkeys. paint draws whatever
 * the current state needs, with the engine's menu overlay drawn on top. Back navigation uses a
 * small stack of packed state-and-selection entries, and dialogs pass their text and yes/no
 * targets through the shared static fields messages, nextState and defaultState.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * All members are static, so there is one shared flow. Implementing Config gives direct access to
 * the level, map and stock tables that the menus index.
 */
public final class FlowController implements Config {
    /**
     * Slot 0 holds the message for the next dialog, optionally as "title|body". Slots 1 and 2 hold
     * the title and body after entry to state 30 splits it. Slot 3 holds a main-menu label loaded
     * in state 5 that update compares against by text.
     */
    public static final String[] messages = new String[7];
    private static String[] pauseMenu;
    private static String[] optionsMenu;
    private static String[] infoMenu;
    private static String[] levelNames;
    private static String[] difficultyMenu;
    private static String[] gameTypeMenu;
    private static String[] resourcesMenu;
    private static String[][] pageMenus;
    private static String[] helpMenu;
    private static String[] stageMenu;
    private static String[] cheatMenu;
    /**
     * Built from scratch each time state 44 lists the mission objectives.
     */
    private static String accumulatedText;
    /**
     * Start state; the first update moves it to 3 without going through goToState.
     */
    public static int currentState = 2;
    public static ImageBank imageBank;
    public static ImageBank lastImageBank;
    /**
     * Records whether the last dialog's chosen item matched the yes label. States 7 and 8 read it
     * to decide the sound setting.
     */
    private static boolean answeredYes;
    /**
     * Target after a dialog's yes; defaultState is the target after any other choice, and 1 means
     * pop the back stack.
     */
    public static int nextState;
    public static int defaultState = 1;
    /**
     * Carries the upsell URL from state 35 through 36, where it is handed to the engine.
     */
    public static String pendingText;
    /**
     * Back stack with room for ten entries. Each entry packs a state in the low 16 bits and the
     * menu selection above them, as written by pushState.
     */
    private static int[] stateStack = new int[10];
    private static int stackDepth = 0;
    /**
     * Draw position of the current splash image. update resets it to offsetX and baseX every tick,
     * and state 9 overrides it while the logo bounces in.
     */
    private static int drawX;
    private static int drawY;
    /**
     * Horizontal slide distance for state 9, set to (screen width + logo width) / 2.
     */
    private static int midY;
    /**
     * Vertical gap above the centred logo; used both as the bounce height and as the centred y.
     */
    private static int spanX;
    /**
     * In states 9 and 13, milliseconds elapsed. In state 10, the index of the logo frame being
     * shown.
     */
    private static int progress;
    /**
     * Horizontal and vertical offsets that centre the logo on screen.
     */
    private static int offsetX;
    private static int baseX;
    /**
     * The logo image, created in state 5 and dropped when state 13 ends.
     */
    private static GameEngine sprite;
    /**
     * The image paint draws in states 9 to 11, 14 and 15.
     */
    private static GameEngine currentSprite;
    /**
     * Holds either the three logo frames built on entry to state 9 or the images loaded by init.
     * Each entry to state 14 shows the next one and then advances spriteIndex.
     */
    private static GameEngine[] sprites;
    /**
     * Numerator and denominator for the loading percentage shown in state 12. init counts one per
     * loaded image against a fixed total of 62.
     */
    private static int loadedCount;
    private static int loadTotal;
    /**
     * Index of the next image state 14 will show. paint uses a non-black background when it equals
     * 4.
     */
    private static int spriteIndex;
    /**
     * True when options are opened from the main menu and false when opened from the pause menu,
     * so the reset entry appears only in the first case.
     */
    private static boolean showResetItem = true;
    /**
     * When set while the main menu is current, update stops all sounds, restarts the menu sound
     * once and clears it. The sound toggles in the options menu also set it.
     */
    public static boolean pendingRetry;
    /**
     * Set when leaving the pause state. A later dialog that leads to the main menu consumes it and
     * unloads the running game.
     */
    private static boolean restartPending = false;
    /**
     * Copies of the engine screen size used for menus and text boxes; updateTextSize refreshes
     * them.
     */
    private static int screenWidth;
    private static int screenHeight;
    public static int textWidth;
    public static int textHeight;
    /**
     * Prefixes for completed and uncompleted objective lines, and the text shown when there are no
     * objectives.
     */
    private static String labelSwitchOn;
    private static String labelSwitchOff;
    private static String emptyText;
    /**
     * Highest campaign level index the level list offers. Resetting progress sets it to 0, and the
     * cheat entry sets it to the last level.
     */
    public static int unlockedLevel = 0;
    /**
     * Difficulty stored with the campaign, restored by the continue entry and saved only when a
     * new campaign is started.
     */
    public static int campaignDifficulty = 0;
    /**
     * Whether finishing a campaign level in state 55 goes on to the next level instead of
     * returning to the main menu.
     */
    private static boolean canAdvance = false;
    /**
     * True between choosing a new campaign and choosing its difficulty, so that difficulty is
     * stored as campaignDifficulty.
     */
    private static boolean levelPending = false;

    /**
     * Runs exit actions for currentState, then maps the target through a few rewrites (1 pops the
     * stack, 6 becomes a dialog, 14 steps images, 24 wipes progress, 34 becomes 35). Next comes an
     * optional demo override, and then entry actions that set up the screen and softkeys. It
     * finally stores the state or recurses if the result is still 1.
     */
    private static void goToState(int state) {
        // Any transition after the game has ended releases the game first.
        if (GameFlow.ended) {
            GameFlow.unloadGame();
        }
        // Leaving pause arms restartPending; update's dialog handling consumes it when the answer
        // leads to the main menu.
        if (currentState == 29) {
            restartPending = true;
        }

        // A value of -1 means the new state does not restore a menu selection.
        int restoredSelection = -1;

        switch (currentState) {
            // Leaving the options menu saves the settings.
            case 23:
                GameEngine.saveState();
                break;
            // Leaving a dialog clears its message and resets the branches. The next dialog then
            // pops the stack by default unless its caller sets a yes target.
            case 30:
                messages[0] = null;
                nextState = 0;
                defaultState = 1;
        }

        // Becomes 1 when the demo hook replaced the target, which skips entry actions for that
        // state.
        int overridden = 0;

        switch (state) {
            // Pops the top entry. The caller must only send 1 while stackDepth > 0. For example,
            // entry 196631 unpacks to selection 196631 >>> 16 = 3 and state 196631 & 0xffff = 23,
            // so the options menu reopens with item 3 selected.
            case 1:
                // stack entries keep the state in the low 16 bits and the menu selection above them
                state = stateStack[--stackDepth];
                restoredSelection = state >>> 16;
                state &= '\uffff';
                break;
            // State 6 becomes a yes/no dialog: yes leads to 7 and any other choice to 8. update
            // treats both the same way and reads answeredYes.
            case 6:
                nextState = 7;
                defaultState = 8;
                messages[0] = GameEngine.getString(570360320);
                state = 30;
                break;
            // Each entry shows the next image and plays a sound as the last one appears. For
            // example, with three images, entries show indexes 0, 1 and 2, and the fourth entry
            // clears the array and moves on to 17, which update forwards to the main menu.
            case 14:
                if (spriteIndex < sprites.length) {
                    currentSprite = sprites[spriteIndex];
                    ++spriteIndex;
                    if (spriteIndex == sprites.length) {
                        GameEngine.playSound(184549896, false);
                    }

                    break;
                }

                sprites = null;
                spriteIndex = 0;
                currentSprite = null;
                state = 17;
                break;
            // Progress reset deletes both record stores and zeroes the unlocked level and
            // difficulty. Turning the target into 1 makes the call at the end recurse and pop back
            // to the screen that asked.
            case 24:
                GameEngine.deleteRecordStore(1);
                GameEngine.deleteRecordStore(0);
                unlockedLevel = 0;
                campaignDifficulty = 0;
                state = 1;
                break;
            case 34:
                state = 35;
                break;
            default:
                break;
        }

        // With flag 2 set, the engine may supply a replacement state. A non-zero result is used
        // and its entry actions are skipped, except for 30 so the dialog is still built.
        if (GameEngine.featureFlags[2]) {
            int demoState = GameEngine.nextState(state);
            if (demoState != 0) {
                overridden = 1;
                state = demoState;
                if (demoState == 30) {
                    overridden = 0;
                }
            }
        }

        int softkeys = 0;
        if (overridden == 0) {
            // States of 100 or more belong to GameFlow. The back stack is emptied because play
            // starts from a fresh stack.
            if (state >= 100) {
                stackDepth = 0;
                GameFlow.setState(state);
            } else {
                switch (state) {
                    // Builds three frames: 30- and 39-pixel-wide crops of the logo plus the whole
                    // logo. Because + binds tighter than >>, midY is (W + w) >> 1. For example, a
                    // 240x320 screen and a 100x60 logo give midY 170, spanX 130, offsetX 70 and
                    // baseX 130.
                    case 9: {
                        GameEngine.closeOverlay();
                        int height = sprite.getImageHeight();
                        sprites = new GameEngine[3];
                        sprites[0] = new GameEngine(sprite, 0, 0, 30, height);
                        sprites[1] = new GameEngine(sprite, 0, 0, 39, height);
                        sprites[2] = sprite;
                        progress = 0;
                        midY = GameEngine.screenWidth + sprite.getImageWidth() >> 1;
                        spanX = (GameEngine.screenHeight - height) / 2;
                        offsetX = (GameEngine.screenWidth - sprite.getImageWidth()) / 2;
                        baseX = spanX;
                        GameEngine.playSound(184549901, false);
                        break;
                    }
                    // Restarts progress as a frame index from 0, parks the logo at its centred
                    // position and resets the engine timer.
                    case 10:
                        progress = 0;
                        drawX = offsetX;
                        drawY = baseX;
                        GameEngine.resetTimer();
                        break;
                    // Shows the whole logo and arms timer 1 for 800 ms; update leaves on expiry or
                    // on fire.
                    case 11:
                        currentSprite = sprite;
                        GameEngine.setTimer(1, 800);
                        break;
                    case 12:
                        // Places the loading label below the logo, baseX + logo height + image
                        // bank height + 10 pixels down. It then starts background task 0, whose
                        // thread slot update polls.
                        GameEngine.showLoadingLabel(GameEngine.getString(570360356), imageBank, baseX + sprite.getImageHeight() + imageBank.getHeight() + 10);
                        GameEngine.runTask(0, null);
                        break;
                    // Arms a 1000 ms timer for the wipe-out. progress counts milliseconds for the
                    // band thickness that paint draws.
                    case 13:
                        progress = 0;
                        GameEngine.closeOverlay();
                        GameEngine.setTimer(1, 1000);
                        GameEngine.stopAllSounds();
                        break;
                    // The main menu's entries depend on the feature flags. Flag 2 adds the
                    // messages[3] label at the top and swaps the second entry. update matches
                    // choices by label text, so these labels must stay equal to the ones compared
                    // there. The stack is emptied because this menu is the root.
                    case 18: {
                        Vector items = new Vector(20);
                        if (GameEngine.featureFlags[2]) {
                            items.addElement(messages[3]);
                        }
                        if (GameEngine.featureFlags[2]) {
                            items.addElement(GameEngine.getString(570360283));
                            items.addElement(GameEngine.getString(570360238));
                        } else {
                            items.addElement(GameEngine.getString(570360238));
                            items.addElement(GameEngine.getString(570360384));
                        }

                        if (GameEngine.featureFlags[0]) {
                            items.addElement(GameEngine.getString(570360265));
                        }

                        items.addElement(GameEngine.getString(570360366));
                        items.addElement(GameEngine.getString(570360292));
                        items.addElement(GameEngine.getString(570360398));
                        if (GameEngine.featureFlags[1]) {
                            items.addElement(GameEngine.getString(0));
                        }

                        items.addElement(GameEngine.getString(570360204));
                        GameEngine.showMenu(GameEngine.toStringArray(items), GameEngine.getString(GameEngine.featureFlags[2] ? 570360316 : 570360202), imageBank, 0, 0, screenWidth, screenHeight);
                        pendingText = null;
                        softkeys = 3;
                        stackDepth = 0;
                        break;
                    }
                    // Rebuilt on every entry so the on/off suffixes reflect the current settings.
                    case 23:
                        buildOptionMenu();
                        GameEngine.showMenu(optionsMenu, GameEngine.getString(570360366), imageBank, 0, 0, screenWidth, screenHeight);
                        softkeys = 4;
                        break;
                    case 25:
                        GameEngine.showMenu(helpMenu, GameEngine.getString(570360292), imageBank, 0, 0, screenWidth, screenHeight);
                        softkeys = 4;
                        break;
                    case 26: {
                        // Fills a format string with six values, passing an empty sixth value
                        // unless cheats are enabled.
                        String text = GameEngine.formatArgs(GameEngine.getString(570360373), new String[]{GameEngine.getString(570360319), GameEngine.version, GameEngine.getString(570360297), GameEngine.getString(570360147), GameEngine.getString(570360115), GameEngine.cheatsEnabled ? "$Name: AOEASIAN_20100226-2147_J $" : ""});
                        // Appends an extra paragraph once the cheat has been unlocked.
                        if (GameFlow.cheatUnlocked) {
                            text = new StringBuffer().append(text).append("\n\n").append(GameEngine.getString(570360139)).toString();
                        }

                        GameEngine.showScroll(text, GameEngine.getString(570360398), imageBank, 0, 0, textWidth, textHeight);
                        break;
                    }
                    // Empties the stack before play starts; update then stops sounds and moves to
                    // 100 on the next tick.
                    case 27:
                        stackDepth = 0;
                        GameEngine.pendingIndex = 0;
                        break;
                    case 29:
                        // Cancels any pending cursor mode in the mission before covering it with
                        // the pause menu.
                        if (GameFlow.mission != null && MissionScreen.cursor.mode != 0) {
                            GameFlow.mission.cancelCursorMode();
                        }

                        GameEngine.showMenu(pauseMenu, GameEngine.getString(570360113), imageBank, 0, 0, screenWidth, screenHeight);
                        softkeys = 3;
                        break;
                    // Splits only at the first '|'. For example, "Quit|Sure?" gives title "Quit"
                    // and body "Sure?", while a message without '|' becomes the whole title with a
                    // null body.
                    case 30: {
                        // the message may hold "title|body"
                        String message = messages[0];
                        String body = null;
                        String title;
                        int separator;
                        if (message != null && (separator = message.indexOf('|')) != -1) {
                            title = message.substring(0, separator);
                            body = message.substring(separator + 1);
                        } else {
                            title = message;
                        }

                        messages[1] = title;
                        messages[2] = body;
                        GameEngine.showDialog(infoMenu, messages[1], messages[2], imageBank, 0, screenWidth, screenHeight);
                        softkeys = 1;
                        break;
                    }
                    // '|' in the resource text becomes a line break. For any wapType other than
                    // "2", the "%0s" placeholder is replaced with the upsell URL. Select then
                    // leads to 36 or 38.
                    case 35: {
                        String text;
                        if ("2".equals(GameEngine.wapType)) {
                            text = GameEngine.replaceAll(GameEngine.getString(570360248), "|", "\n");
                            GameEngine.showScroll(text, null, imageBank, 0, 0, textWidth, textHeight);
                        } else {
                            text = GameEngine.replaceAll(GameEngine.getString(570360191), "|", "\n");
                            GameEngine.showScroll(GameEngine.replaceAll(text, "%0s", GameEngine.upsellUrl), null, imageBank, 0, 0, textWidth, textHeight);
                        }

                        softkeys = 3;
                        break;
                    }
                    // Both exits close the overlay and empty the stack.
                    case 36:
                    case 38:
                        GameEngine.closeOverlay();
                        stackDepth = 0;
                        break;
                    case 40:
                        GameEngine.showScroll(GameEngine.getString(570360252), null, imageBank, 0, 0, textWidth, textHeight);
                        softkeys = 1;
                        break;
                    // The level-select entry is added only after at least one level is unlocked.
                    // levelPending is cleared so an earlier, unfinished choice does not carry
                    // over.
                    case 41: {
                        Vector items = new Vector(3);
                        if (unlockedLevel > 0) {
                            items.addElement(GameEngine.getString(570360341));
                        }

                        items.addElement(GameEngine.getString(570360288));
                        GameEngine.showMenu(GameEngine.toStringArray(items), GameEngine.getString(570360238), imageBank, 0, 0, screenWidth, screenHeight);
                        pendingText = null;
                        softkeys = 3;
                        levelPending = false;
                        break;
                    }
                    // Lists levels 0 through unlockedLevel, capped at the table length and
                    // numbered from 1. For example, unlockedLevel 2 gives three entries "1. ", "2.
                    // " and "3. " followed by their names, with the cursor on the last.
                    case 42: {
                        Vector items = new Vector(Config.levelDefs.length);

                        for (int level = 0; level < Config.levelDefs.length && level <= unlockedLevel; ++level) {
                            items.addElement(new StringBuffer().append(formatItemNumber(level)).append(GameEngine.getString(Config.levelDefs[level][1])).toString());
                        }

                        GameEngine.showMenu(GameEngine.toStringArray(items), GameEngine.getString(570360341), imageBank, 0, 0, screenWidth, screenHeight);
                        GameEngine.selectMenuItem(unlockedLevel);
                        pendingText = null;
                        softkeys = 3;
                        break;
                    }
                    case 43:
                        GameEngine.showMenu(levelNames, GameEngine.getString(570360228), imageBank, 0, 0, screenWidth, screenHeight);
                        pendingText = null;
                        softkeys = 3;
                        break;
                    // Reads objectives until objectiveStatus returns -1. Status 0 gets the off
                    // prefix and status 1 the on prefix; other statuses are counted but not
                    // listed. If the first status is already -1, entry stays 0 and the empty text
                    // is shown.
                    case 44: {
                        accumulatedText = "";

                        int entry;
                        int entryType;
                        for (entry = 0; (entryType = MissionScreen.objectiveStatus(entry)) != -1; ++entry) {
                            switch (entryType) {
                                case 0:
                                    accumulatedText = new StringBuffer().append(accumulatedText).append(labelSwitchOff).append(MissionScreen.objectiveText(entry)).append("\n").toString();
                                    break;
                                case 1:
                                    accumulatedText = new StringBuffer().append(accumulatedText).append(labelSwitchOn).append(MissionScreen.objectiveText(entry)).append("\n").toString();
                            }
                        }

                        if (entry == 0) {
                            accumulatedText = emptyText;
                        }

                        GameEngine.showScroll(accumulatedText, GameEngine.getString(IsoView.currentTable[1]), imageBank, 0, 0, textWidth, textHeight);
                        softkeys = 2;
                        break;
                    }
                    case 46:
                        GameEngine.showMenu(difficultyMenu, GameEngine.getString(570360396), imageBank, 0, 0, screenWidth, screenHeight);
                        pendingText = null;
                        softkeys = 3;
                        break;
                    case 47:
                        GameEngine.showMenu(gameTypeMenu, GameEngine.getString(570360221), imageBank, 0, 0, screenWidth, screenHeight);
                        pendingText = null;
                        softkeys = 3;
                        break;
                    case 48:
                        GameEngine.showMenu(resourcesMenu, GameEngine.getString(570360207), imageBank, 0, 0, screenWidth, screenHeight);
                        pendingText = null;
                        softkeys = 3;
                        break;
                    // The page row is taken from IsoView's cursor x, which must be 0, 1 or 2 to
                    // index pageMenus.
                    case 49: {
                        int page = IsoView.getCursorX();
                        GameEngine.showMenu(pageMenus[page], GameEngine.getString(0), imageBank, 0, 0, screenWidth, screenHeight);
                        pendingText = null;
                        softkeys = 3;
                        break;
                    }
                    case 50:
                        GameEngine.showScroll(GameEngine.getString(570360329), GameEngine.getString(570360305), imageBank, 0, 0, textWidth, textHeight);
                        break;
                    case 51:
                        GameEngine.showScroll(GameEngine.getString(570360388), GameEngine.getString(570360338), imageBank, 0, 0, textWidth, textHeight);
                        break;
                    case 52:
                        GameEngine.showScroll(GameEngine.getString(570360268), GameEngine.getString(570360323), imageBank, 0, 0, textWidth, textHeight);
                        break;
                    case 53: {
                        // Joins ten help strings, each separated by a blank line.
                        String text = new StringBuffer().append(GameEngine.getString(570360277)).append("\n\n").append(GameEngine.getString(570360355)).append("\n\n").append(GameEngine.getString(570360166)).append("\n\n").append(GameEngine.getString(570360256)).append("\n\n").append(GameEngine.getString(570360169)).append("\n\n").append(GameEngine.getString(570360098)).append("\n\n").append(GameEngine.getString(570360342)).append("\n\n").append(GameEngine.getString(570360260)).append("\n\n").append(GameEngine.getString(570360180)).append("\n\n").append(GameEngine.getString(570360359)).toString();
                        GameEngine.showScroll(text, GameEngine.getString(570360281), imageBank, 0, 0, textWidth, textHeight);
                        break;
                    }
                    case 54:
                        GameEngine.showMenu(stageMenu, GameEngine.getString(570360228), imageBank, 0, 0, screenWidth, screenHeight);
                        pendingText = null;
                        softkeys = 3;
                        break;
                    case 55:
                        GameEngine.showScroll(MissionScreen.reportText(), GameEngine.getString(570360218), imageBank, 0, 0, textWidth, textHeight);
                        softkeys = 1;
                        break;
                    case 57:
                        GameEngine.showScroll(GameEngine.getString(570360330), null, imageBank, 0, 0, textWidth, textHeight);
                        softkeys = 1;
                        break;
                    case 58:
                        GameEngine.showMenu(cheatMenu, GameEngine.getString(570360345), imageBank, 0, 0, screenWidth, screenHeight);
                        softkeys = 3;
                        break;
                    case 61:
                        GameEngine.showScroll(GameEngine.getString(570360159), GameEngine.getString(570360145), imageBank, 0, 0, textWidth, textHeight);
                        softkeys = 1;
                        break;
                    default:
                        break;
                }

                // Adds the back softkey bit whenever there is somewhere to go back to; OR-ing
                // keeps the other bits, so 3 stays 3.
                if (stackDepth > 0) {
                    softkeys |= 2;
                }

                GameEngine.setSoftkeys(softkeys);
                GameEngine.needsFullRedraw = true;
            }
        }

        // The target can still be 1 after the reset in state 24 or a demo override. Recursing pops
        // the stack.
        if (state == 1) {
            goToState(state);
        } else {
            currentState = state;
        }

        // Reselects the item saved with the popped entry, but only if the restored state put up a
        // menu.
        if (GameEngine.menuActive && restoredSelection != -1) {
            GameEngine.selectMenuItem(restoredSelection);
        }

    }

    /**
     * Called once per tick with the elapsed milliseconds. It samples keys, lets the demo hook or
     * GameFlow choose first, then applies back and select handling for front-end states, then
     * automatic per-state progress. At most one goToState call happens at the end. Key bit 16
     * counts as both fire and select; two other masks count as back and one more as select.
     */
    public static void update(int elapsed) {
        GameEngine.tickMenu(elapsed);
        int firePressed = GameEngine.isKeyDown(16) ? 1 : 0;
        int backPressed = !GameEngine.isKeyDown(8388608) && !GameEngine.isKeyDown(2097152) ? 0 : 1;
        int selectPressed = !GameEngine.isKeyDown(16) && !GameEngine.isKeyDown(4194304) ? 0 : 1;
        // Consumes pendingRetry on the main menu by restarting its sound once.
        if (currentState == 18 && pendingRetry) {
            GameEngine.stopAllSounds();
            GameEngine.playSound(184549896, false);
            pendingRetry = false;
        }

        int next = 0;
        // Back in pause or state 39 resumes play through 102, though the later back handling can
        // still replace this with a pop.
        if ((currentState == 29 || currentState == 39) && backPressed != 0) {
            next = 102;
        }

        // Select on the upsell screen goes to 36 for wapType "2" and to 38 otherwise, carrying the
        // URL along.
        if (currentState == 35 && selectPressed != 0) {
            next = "2".equals(GameEngine.wapType) ? 36 : 38;
            pendingText = GameEngine.upsellUrl;
        }

        // Recentres the splash image every tick; state 9 moves it again below.
        drawX = offsetX;
        drawY = baseX;
        int demoState = 0;
        // A non-zero state from the demo tick overrides everything else this tick.
        if (GameEngine.featureFlags[2]) {
            demoState = GameEngine.tickState(elapsed);
        }

        if (demoState != 0) {
            next = demoState;
        } else if (currentState >= 100) {
            next = GameFlow.updateState(elapsed);
        } else {
            // Back pops when the stack is not empty. On the main menu it instead pushes and asks
            // for confirmation, with yes going to 38 and any other choice popping back. In demo
            // screens 32 and 33 it returns to the main menu and requests a sound restart.
            if (backPressed != 0) {
                if (stackDepth > 0) {
                    next = 1;
                } else if (currentState == 18) {
                    messages[0] = GameEngine.getString(570360161);
                    nextState = 38;
                    next = 30;
                    pushState();
                } else if (GameEngine.featureFlags[2] && backPressed != 0 && (currentState == 32 || currentState == 33)) {
                    pendingRetry = true;
                    next = 18;
                }
            }

            // Choices are matched by label text rather than position, so menu order can change
            // without touching this code.
            if (selectPressed != 0) {
                int selected = GameEngine.getMenuSelected();
                String selectedText = GameEngine.getMenuSelectedText();
                switch (currentState) {
                    case 18:
                        if (selectedText.equals(GameEngine.getString(570360238))) {
                            if (GameEngine.featureFlags[2]) {
                                GameEngine.lastScreen = GameEngine.demoUnavailableText;
                                next = 32;
                            } else {
                                next = 41;
                                IsoView.setMode(0);
                                IsoView.setTeamCivs(Config.teamCivChoices[0]);
                            }
                        } else if (selectedText.equals(GameEngine.getString(570360384))) {
                            next = 47;
                        } else if (selectedText.equals(GameEngine.getString(0))) {
                            next = 20;
                        } else if (selectedText.equals(GameEngine.getString(570360366))) {
                            next = 23;
                            showResetItem = true;
                        } else if (selectedText.equals(GameEngine.getString(570360292))) {
                            next = 25;
                        } else if (selectedText.equals(GameEngine.getString(570360398))) {
                            next = 26;
                        } else if (selectedText.equals(GameEngine.getString(570360265))) {
                            next = 34;
                        } else if (GameEngine.featureFlags[2] && selectedText.equals(messages[3])) {
                            GameEngine.lastScreen = GameEngine.demoUpgradePrompt;
                            next = 32;
                        } else if (GameEngine.featureFlags[2] && selectedText.equals(GameEngine.getString(570360283))) {
                            next = 47;
                        } else {
                            messages[0] = GameEngine.getString(570360161);
                            nextState = 38;
                            next = 30;
                        }
                        break;
                    // The reset entry asks for confirmation with yes leading to 24, and the cheat
                    // entry opens 58. Anything else toggles a setting in place. Labels are
                    // compared with startsWith because buildOptionMenu appends an on/off suffix.
                    case 23:
                        if (selectedText.equals(GameEngine.getString(570360214))) {
                            messages[0] = GameEngine.getString(570360127);
                            nextState = 24;
                            next = 30;
                        } else if (selectedText.equals(GameEngine.getString(570360345))) {
                            next = 58;
                        } else {
                            // Sound mode 3 has separate effects and music rows; other modes have
                            // one sound row. No sound rows exist when sounds are disabled.
                            if (!GameEngine.soundsDisabled) {
                                if (GameEngine.gameSoundMode == 3) {
                                    if (selectedText.startsWith(GameEngine.getString(570360116))) {
                                        toggleEffectsOrMusic(false);
                                        pendingRetry = true;
                                    } else if (selectedText.startsWith(GameEngine.getString(570360104))) {
                                        toggleEffectsOrMusic(true);
                                        pendingRetry = true;
                                    }
                                } else if (selectedText.startsWith(GameEngine.getString(570360116))) {
                                    toggleSoundOrVibration(false);
                                    pendingRetry = true;
                                }
                            }

                            if (selectedText.startsWith(GameEngine.getString(570360227))) {
                                toggleSoundOrVibration(true);
                            }

                            if (selectedText.startsWith(GameEngine.getString(570360138))) {
                                IsoView.setDisplayMode(IsoView.getDisplayMode() == 0 ? 1 : 0);
                            }

                            // Rebuilds the menu so the toggled suffix shows, and keeps the cursor
                            // on the same row.
                            buildOptionMenu();
                            GameEngine.showMenu(optionsMenu, GameEngine.getString(570360366), imageBank, 0, 0, screenWidth, screenHeight);
                            GameEngine.selectMenuItem(selected);
                        }
                        break;
                    case 25:
                        if (selectedText.equals(GameEngine.getString(570360305))) {
                            next = 50;
                        } else if (selectedText.equals(GameEngine.getString(570360338))) {
                            next = 51;
                        } else if (selectedText.equals(GameEngine.getString(570360323))) {
                            next = 52;
                        } else if (selectedText.equals(GameEngine.getString(570360281))) {
                            next = 53;
                        }
                        break;
                    // Restart asks for confirmation with yes leading to 100; objectives, help and
                    // options open directly. Main menu asks for confirmation with yes leading to
                    // 18. Any other label, including the first pause entry, resumes through 102.
                    case 29:
                        if (selectedText.equals(GameEngine.getString(570360401))) {
                            messages[0] = GameEngine.getString(570360379);
                            nextState = 100;
                            next = 30;
                        } else if (selectedText.equals(GameEngine.getString(570360107))) {
                            next = 44;
                        } else if (selectedText.equals(GameEngine.getString(570360292))) {
                            next = 25;
                        } else if (selectedText.equals(GameEngine.getString(570360366))) {
                            next = 23;
                            showResetItem = false;
                        } else if (selectedText.equals(GameEngine.getString(570360202))) {
                            messages[0] = GameEngine.getString(570360235);
                            nextState = 18;
                            next = 30;
                        } else {
                            next = 102;
                        }

                        // Clears all keys so the press that closed the menu does not reach the
                        // game.
                        GameEngine.clearKeys(-1);
                        break;
                    // A new campaign starts at level 0 with the cursor on that level's map
                    // position, then asks for difficulty with levelPending set. The continue label
                    // restores the saved level and difficulty and starts at once through 27. The
                    // level-select label opens the list.
                    case 41:
                        if (selectedText.equals(GameEngine.getString(570360288))) {
                            IsoView.setIndex(0);
                            int position = Config.levelDefs[0][3];
                            IsoView.setCursor(Config.levelPositions[position][0], Config.levelPositions[position][1]);
                            next = 46;
                            levelPending = true;
                            canAdvance = true;
                        } else if (selectedText.equals(GameEngine.getString(570360385))) {
                            IsoView.setIndex(unlockedLevel);
                            IsoView.setDifficulty(campaignDifficulty);
                            int position = Config.levelDefs[unlockedLevel][3];
                            IsoView.setCursor(Config.levelPositions[position][0], Config.levelPositions[position][1]);
                            canAdvance = true;
                            next = 27;
                        } else if (selectedText.equals(GameEngine.getString(570360341))) {
                            next = 42;
                        }
                        break;
                    case 42: {
                        // The list position is the level index, because entries start at level 0
                        // with none skipped. canAdvance is true only at or past the frontier. For
                        // example, with unlockedLevel 3, choosing level 1 gives false, so
                        // finishing it returns to the menu.
                        IsoView.setIndex(selected);
                        int position = Config.levelDefs[selected][3];
                        IsoView.setCursor(Config.levelPositions[position][0], Config.levelPositions[position][1]);
                        next = 46;
                        canAdvance = selected >= unlockedLevel;
                        levelPending = false;
                        break;
                    }
                    case 43:
                        IsoView.setIndex(selected);
                        next = 48;
                        break;
                    case 46:
                        // The difficulty applies to this game and is saved as the campaign
                        // difficulty only right after a new campaign was chosen.
                        IsoView.setDifficulty(selected);
                        if (levelPending) {
                            campaignDifficulty = selected;
                            levelPending = false;
                        }

                        next = 27;
                        break;
                    case 47:
                        // The first game type sets mode 1 and opens the map list. With demo flag 2
                        // set, every other type is refused with the unavailable screen.
                        if (selectedText.equals(GameEngine.getString(570360308))) {
                            IsoView.setMode(1);
                            next = 43;
                        } else if (GameEngine.featureFlags[2]) {
                            GameEngine.lastScreen = GameEngine.demoUnavailableText;
                            next = 32;
                        } else if (selectedText.equals(GameEngine.getString(0))) {
                            IsoView.setMode(2);
                            next = 43;
                        } else if (selectedText.equals(GameEngine.getString(0))) {
                            IsoView.setMode(3);
                            next = 54;
                        } else if (selectedText.equals(GameEngine.getString(570360309))) {
                            IsoView.setMode(4);
                            next = 43;
                        }
                        break;
                    case 48:
                        // Applies the chosen resource row, takes column 0 of the starting stocks
                        // and uses the first team choice.
                        IsoView.setFrame(selected);
                        IsoView.setCursorY(Config.startingStocks[selected][0]);
                        IsoView.setTeamCivs(Config.teamCivChoices[0]);
                        next = 46;
                        break;
                    case 49:
                        // The page comes from cursor x and the chosen row is the column, so the
                        // selection must be within that row of startingStocks and teamCivChoices.
                        IsoView.setCursorY(Config.startingStocks[IsoView.getCursorX()][selected]);
                        IsoView.setTeamCivs(Config.teamCivChoices[selected]);
                        next = 46;
                        break;
                    case 54:
                        IsoView.setIndex(selected);
                        next = 48;
                        break;
                    case 55: {
                        // After a report, non-campaign games return to the main menu, and
                        // finishing the last level shows the ending text. Otherwise the next level
                        // starts only if canAdvance is set. For example, with five levels,
                        // finishing index 4 gives nextLevel 5 ≥ 5 and leads to 61.
                        int nextLevel;
                        if (IsoView.getMode() != 0) {
                            next = 18;
                        } else if ((nextLevel = IsoView.getIndex() + 1) >= Config.levelDefs.length) {
                            next = 61;
                        } else if (canAdvance) {
                            IsoView.setIndex(nextLevel);
                            int position = Config.levelDefs[nextLevel][3];
                            IsoView.setCursor(Config.levelPositions[position][0], Config.levelPositions[position][1]);
                            next = 100;
                        } else {
                            next = 18;
                        }
                        break;
                    }
                    case 58:
                        // The unlock entry opens every level. Other entries are handed to the
                        // mission, but only while GameFlow is in state 102.
                        if (selectedText.equals(GameEngine.getString(570360154))) {
                            unlockedLevel = Config.levelDefs.length - 1;
                        } else if (GameFlow.state == 102) {
                            next = GameFlow.mission.resolveOption(selected);
                        }
                        break;
                    case 61:
                        next = 18;
                        break;
                    default:
                        break;
                }

                // Saves the current screen and selection before leaving, so back returns to the
                // same item.
                if (next != 0) {
                    pushState();
                }

                // Screens whose select always has a fixed outcome; these run after the push above.
                switch (currentState) {
                    case 20:
                        next = 18;
                        break;
                    case 30:
                        // A yes choice leads to nextState and any other to defaultState. If either
                        // leads to the main menu, a game pending restart is unloaded and the menu
                        // sound is restarted.
                        next = selectedText.equals(GameEngine.getString(570360376)) ? nextState : defaultState;
                        answeredYes = selectedText.equals(GameEngine.getString(570360376));
                        if (answeredYes && nextState == 18 || !answeredYes && defaultState == 18) {
                            if (restartPending) {
                                restartPending = false;
                                GameFlow.unloadGame();
                            }

                            pendingRetry = true;
                        }
                        break;
                    case 40:
                    // Both text screens close by popping back to whoever opened them.
                    case 57:
                        next = 1;
                        break;
                    default:
                        break;
                }
            }

            switch (currentState) {
                // Moving straight to 3 without a transition lets one "..." frame be painted before
                // the heavy initialisation.
                case 2:
                    currentState = 3;
                    break;
                // Initialises the engine, takes the canvas size, loads saved settings, menu
                // resources and map images.
                case 3:
                    GameEngine.init();
                    GameEngine.setFullScreen(false);
                    GameEngine.setScreenSize(GameEngine.gameCanvas.getWidth(), GameEngine.gameCanvas.getHeight());
                    GameEngine.loadSaveState();
                    GameEngine.initMenuResources();
                    IsoView.loadImages();
                    next = 5;
                    break;
                case 5:
                    // Loads strings, the logo, softkey labels and the image bank, and copies the
                    // screen size. It then asks the sound question (6) unless sounds are disabled,
                    // in which case it goes straight to the splash (9).
                    GameEngine.loadResourceBatch(GameEngine.loadIntArray(621609246));
                    messages[3] = GameEngine.getString(570360128);
                    if (GameEngine.featureFlags[2]) {
                        GameEngine.demoInfoText = GameEngine.getString(570360122);
                        GameEngine.demoPlayExpText = GameEngine.getString(570360195);
                        GameEngine.demoTimeExpPrompt = GameEngine.getString(570360251);
                        GameEngine.demoUnavailableText = GameEngine.getString(570360188);
                        GameEngine.demoUpgradePrompt = GameEngine.getString(570360291);
                    }

                    sprite = new GameEngine(GameEngine.getResourceBytes(33554904));
                    GameEngine.evictResource(33554904);
                    infoMenu = new String[]{GameEngine.getString(570360106), GameEngine.getString(570360376)};
                    GameEngine.okLabel = GameEngine.getString(570360381).toCharArray();
                    GameEngine.upLabel = GameEngine.getString(570360377).toCharArray();
                    GameEngine.cancelLabel = GameEngine.getString(570360255).toCharArray();
                    GameEngine.selectLabel = GameEngine.getString(570360242).toCharArray();
                    GameEngine.downLabel = GameEngine.getString(570360295).toCharArray();
                    imageBank = new ImageBank(144116541040886356L);
                    screenWidth = GameEngine.screenWidth;
                    screenHeight = GameEngine.screenHeight;
                    textWidth = GameEngine.screenWidth;
                    textHeight = GameEngine.screenHeight;
                    GameEngine.preloadSound(184549901);
                    next = 6;
                    if (GameEngine.soundsDisabled) {
                        next = 9;
                    }
                    break;
                case 7:
                case 8:
                    // The dialog answer sets sound. Mode 0 enables both channels, mode 2 enables
                    // music only when sound was accepted, and otherwise effects follow the answer
                    // while music stays off.
                    GameEngine.soundEnabled = answeredYes;
                    next = 9;
                    if (GameEngine.gameSoundMode == 0) {
                        GameEngine.musicEnabled = true;
                        GameEngine.effectsEnabled = true;
                    } else if (GameEngine.gameSoundMode == 2) {
                        GameEngine.effectsEnabled = false;
                        GameEngine.musicEnabled = GameEngine.soundEnabled;
                    } else if (0 != (GameEngine.gameSoundMode | 1)) {
                        GameEngine.effectsEnabled = GameEngine.soundEnabled;
                        GameEngine.musicEnabled = false;
                    }
                    break;
                case 9:
                    // Each tick counts at most 200 ms, so a long stall cannot skip the animation.
                    // Fire jumps straight to loading, and after 1500 ms the frame sequence (10)
                    // begins.
                    progress += Math.min(elapsed, 200);
                    if (firePressed != 0) {
                        next = 12;
                    } else if (progress > 1500) {
                        next = 10;
                    } else {
                        // bounce along a parabola every 500 ms while sliding in from the right
                        int phase = progress % 500 - 250;
                        // The phase runs from -250 to 249. For example, with spanX 130 and
                        // progress 125, phase -125 gives 130 * 15625 / 62500 = 32. The result is
                        // spanX at each bounce edge and 0 at mid-bounce.
                        drawY = spanX * (phase * phase) / 62500;
                        // Moves from x = screen width at progress 0 to W - midY at 1500. Since
                        // midY is (W + w) / 2, W - midY equals offsetX; for example, 240 - 170 =
                        // 70, which is the centred x.
                        drawX = GameEngine.screenWidth - midY + midY * (1500 - progress) / 1500;
                        currentSprite = sprites[0];
                    }
                    break;
                case 10:
                    if (firePressed != 0) {
                        next = 12;
                    } else {
                        // Each expiry of timer 1 advances to the next logo frame; after the last
                        // frame comes the hold state 11.
                        if (GameEngine.tickTimer(1, elapsed)) {
                            ++progress;
                        }

                        if (progress < sprites.length) {
                            currentSprite = sprites[progress];
                        } else {
                            next = 11;
                        }
                    }
                    break;
                case 11:
                    if (firePressed != 0 || GameEngine.tickTimer(1, elapsed)) {
                        next = 12;
                    }
                    break;
                case 12:
                    // An empty thread slot means the loading task has finished. Otherwise the
                    // percentage uses loadTotal + 1 so it stays below 100 until then. For example,
                    // loadedCount 31 with loadIndex 0 gives 3100 / 63 = 49.
                    if (GameEngine.threads[0] == null) {
                        GameEngine.loadProgress = 100;
                        next = 13;
                    } else {
                        GameEngine.loadProgress = (loadedCount + GameEngine.loadIndex) * 100 / (loadTotal + 1);
                    }
                    break;
                case 13:
                    if (firePressed != 0 || GameEngine.tickTimer(1, elapsed)) {
                        // Drops the logo once the wipe ends or fire is pressed; paint no longer
                        // draws it after this state.
                        sprite = null;
                        next = 14;
                    } else {
                        progress += elapsed;
                    }
                    break;
                case 14:
                case 15:
                    // The first tick starts a 3000 ms timer. When it expires or fire is pressed,
                    // the same state is entered again, which for 14 shows the next image.
                    if (!GameEngine.isTimerActive()) {
                        GameEngine.setTimer(0, 3000);
                    } else if (GameEngine.tickTimer(0, elapsed) || firePressed != 0) {
                        next = currentState;
                    }
                    break;
                case 17:
                    next = 18;
                    break;
                case 27:
                    GameEngine.stopAllSounds();
                    next = 100;
                    break;
                case 36:
                    // Hands the URL to the engine, then leaves for 38.
                    GameEngine.pendingUrl = pendingText;
                    next = 38;
                    break;
                case 50:
                    // While this help page is shown, GameFlow checks for its key combination every
                    // tick.
                    GameFlow.checkCombo();
            }
        }

        if (next != 0) {
            goToState(next);
        }

    }

    /**
     * Draws the frame for the current state: GameFlow handles play states, the splash states draw
     * their images, and the menu overlay is always drawn last on top.
     */
    public static void paint(Graphics graphics) {
        if (currentState >= 100) {
            GameFlow.paintState(graphics);
        } else {
            switch (currentState) {
                case 2:
                case 3:
                case 5:
                    GameEngine.resetClip(graphics);
                    GameEngine.fillScreen(graphics, 0);
                    graphics.setColor(16777215);
                    // White "..." centred horizontally at half height; anchor 17 is HCENTER | TOP.
                    graphics.drawString("...", GameEngine.halfWidth, GameEngine.screenHeight / 2, 17);
                    break;
                case 9:
                case 10:
                case 11:
                    // The image moves every frame, so the whole screen must be redrawn.
                    GameEngine.needsFullRedraw = true;
                    if (currentSprite != null) {
                        currentSprite.draw(graphics, drawX, drawY);
                    }
                    break;
                case 12:
                    GameEngine.needsFullRedraw = true;
                    sprite.draw(graphics, offsetX, baseX);
                    break;
                case 13: {
                    GameEngine.needsFullRedraw = true;
                    graphics.setColor(0);
                    sprite.draw(graphics, offsetX, baseX);
                    // ten horizontal bands that thicken as time passes, wiping the logo out
                    int lineCount = (sprite.getImageHeight() * progress << 2) / 1000 / 10 / 3 + 1;

                    for (int band = 0; band < 10; ++band) {
                        int width = sprite.getImageWidth();
                        int top = drawY + sprite.getImageHeight() * band / 10;

                        for (int line = 0; line < lineCount; ++line) {
                            graphics.drawLine(drawX, top + line, drawX + width, top + line);
                        }
                    }
                    break;
                }
                case 14:
                case 15:
                    // Image index 4 gets a non-black background fill; every other image gets
                    // black.
                    if (spriteIndex == 4) {
                        graphics.setColor(5574912);
                    } else {
                        graphics.setColor(0);
                    }

                    graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                    // Images taller than the screen are drawn from the top-left corner; smaller
                    // ones are drawn at the screen centre.
                    if (currentSprite.getImageHeight() > GameEngine.screenHeight) {
                        currentSprite.drawRegion(graphics, 0, 0, 20, 0);
                    } else {
                        currentSprite.drawRegion(graphics, GameEngine.halfWidth, GameEngine.halfHeight, 3, 0);
                    }
                    break;
                default:
                    break;
            }
        }

        GameEngine.drawMenu(graphics);
    }

    /**
     * Packs the current state with the current menu selection. For example, state 29 with item 2
     * gives 29 | 2 << 16 = 131101, which state 1 in goToState unpacks.
     */
    private static void pushState() {
        stateStack[stackDepth++] = currentState | GameEngine.getMenuSelected() << 16;
    }

    /**
     * With vibration false, it flips sound and leaves vibration unchanged; with vibration true, it
     * flips vibration and leaves sound unchanged. Turning vibration on gives a test pulse, and
     * turning sound off or on stops all sounds or plays a sample.
     */
    private static void toggleSoundOrVibration(boolean vibration) {
        boolean wasEnabled = GameEngine.soundEnabled;
        boolean wasAllowed = GameEngine.vibrationEnabled;
        GameEngine.soundEnabled = !vibration && !wasEnabled || true & vibration & wasEnabled;
        GameEngine.vibrationEnabled = vibration && !wasAllowed || true & !vibration & wasAllowed;
        if (vibration && !wasAllowed) {
            GameEngine.vibrate();
        } else if (!vibration) {
            if (wasEnabled) {
                GameEngine.stopAllSounds();
            } else {
                GameEngine.playSound(184549901, false);
            }
        }

    }

    /**
     * Flips the chosen channel and switches the other off, so at most one of effects and music
     * stays on. Overall sound is on if either is on, and then a sample plays.
     */
    private static void toggleEffectsOrMusic(boolean music) {
        GameEngine.stopAllSounds();
        GameEngine.effectsEnabled = !music && !GameEngine.effectsEnabled;
        GameEngine.musicEnabled = music && !GameEngine.musicEnabled;
        if (GameEngine.soundEnabled = GameEngine.effectsEnabled || GameEngine.musicEnabled) {
            GameEngine.playSound(184549901, false);
        }

    }

    /**
     * Turns a zero-based index into a one-based prefix; for example, 0 gives "1. ".
     */
    private static String formatItemNumber(int index) {
        return new StringBuffer().append("").append(index + 1).append(". ").toString();
    }

    /**
     * Builds the static menu arrays and then loads the splash images, counting each one into
     * loadedCount for the state 12 percentage. It must run before states 29, 42 to 54 and 58 show
     * their menus, since they read these arrays.
     */
    public static void init() {
        GameEngine.setFrameDelay(20L);
        int[] resources = GameEngine.loadIntArray(621609247);
        int[] spriteIds = GameEngine.loadIntArray(621609242);
        loadTotal = 62;
        loadedCount = 0;
        GameEngine.loadResourceBatch(resources);
        Vector items = new Vector(20);
        items.removeAllElements();
        items.addElement(GameEngine.getString(570360262));
        items.addElement(GameEngine.getString(570360273));
        items.addElement(GameEngine.getString(570360199));
        items.addElement(GameEngine.getString(570360250));
        items.addElement(GameEngine.getString(570360190));
        items.addElement(GameEngine.getString(570360231));
        items.addElement(GameEngine.getString(570360276));
        items.addElement(GameEngine.getString(570360222));
        items.addElement(GameEngine.getString(570360154));
        cheatMenu = GameEngine.toStringArray(items);
        items.removeAllElements();
        items.addElement(GameEngine.getString(570360216));
        items.addElement(GameEngine.getString(570360401));
        items.addElement(GameEngine.getString(570360107));
        items.addElement(GameEngine.getString(570360366));
        items.addElement(GameEngine.getString(570360292));
        items.addElement(GameEngine.getString(570360202));
        pauseMenu = GameEngine.toStringArray(items);
        items.removeAllElements();

        // With flag 2 and a positive demo limit, only the first demoGameLimit maps are listed. For
        // example, a limit of 2 with five maps gives two entries; a limit of 0 or less lists them
        // all.
        for (int index = 0; index < Config.customMaps.length; ++index) {
            if (!GameEngine.featureFlags[2] || GameEngine.demoGameLimit <= 0 || index < GameEngine.demoGameLimit) {
                items.addElement(new StringBuffer().append(formatItemNumber(index)).append(GameEngine.getString(Config.customMaps[index][1])).toString());
            }
        }

        levelNames = GameEngine.toStringArray(items);
        items.removeAllElements();

        for (int index = 0; index < Config.optionEntries.length; ++index) {
            if (!GameEngine.featureFlags[2] || GameEngine.demoGameLimit <= 0 || index < GameEngine.demoGameLimit) {
                items.addElement(new StringBuffer().append(formatItemNumber(index)).append(GameEngine.getString(Config.optionEntries[index][1])).toString());
            }
        }

        stageMenu = GameEngine.toStringArray(items);
        items.removeAllElements();
        items.addElement(GameEngine.getString(570360097));
        items.addElement(GameEngine.getString(570360358));
        difficultyMenu = GameEngine.toStringArray(items);
        String[] labels = new String[]{GameEngine.getString(570360308), GameEngine.getString(570360309)};
        gameTypeMenu = labels;
        labels = new String[]{GameEngine.getString(570360223), GameEngine.getString(570360232)};
        resourcesMenu = labels;
        labels = new String[]{GameEngine.getString(570360259), GameEngine.getString(0)};
        String[] moreLabels = new String[]{GameEngine.getString(570360340), GameEngine.getString(0)};
        String[] extraLabels = new String[]{GameEngine.getString(0), GameEngine.getString(0)};
        String[][] labelTable = new String[][]{labels, moreLabels, extraLabels};
        pageMenus = labelTable;
        labels = new String[]{GameEngine.getString(570360259), GameEngine.getString(0), GameEngine.getString(0), GameEngine.getString(0), GameEngine.getString(0), GameEngine.getString(0)};
        moreLabels = new String[]{GameEngine.getString(570360340), GameEngine.getString(0), GameEngine.getString(0), GameEngine.getString(0), GameEngine.getString(0), GameEngine.getString(0)};
        extraLabels = new String[]{GameEngine.getString(0), GameEngine.getString(0), GameEngine.getString(0), GameEngine.getString(0), GameEngine.getString(0), GameEngine.getString(0)};
        labelTable = new String[][]{labels, moreLabels, extraLabels};
        items.removeAllElements();
        items.addElement(GameEngine.getString(570360305));
        items.addElement(GameEngine.getString(570360338));
        items.addElement(GameEngine.getString(570360323));
        items.addElement(GameEngine.getString(570360281));
        helpMenu = GameEngine.toStringArray(items);
        labelSwitchOn = GameEngine.getString(570360324);
        labelSwitchOff = GameEngine.getString(570360226);
        emptyText = GameEngine.getString(570360134);
        // noCache stays set only while the splash images load and is cleared afterwards.
        GameEngine.noCache = true;
        GameEngine.preloadSound(184549896);
        sprites = new GameEngine[spriteIds.length];

        for (int index = 0; index < spriteIds.length; ++index) {
            sprites[index] = new GameEngine(GameEngine.getResourceBytes(spriteIds[index]));
            ++loadedCount;
        }

        GameEngine.noCache = false;
        lastImageBank = imageBank;
    }

    /**
     * Builds the option rows with the current state appended after a space. Sound mode 3 gets
     * separate effects and music rows, other modes get one sound row, and disabled sounds get
     * none. The display row is always present, reset appears only from the main menu, and cheats
     * appear only once unlocked.
     */
    private static void buildOptionMenu() {
        Vector items = new Vector(4);
        if (!GameEngine.soundsDisabled) {
            if (GameEngine.gameSoundMode == 3) {
                items.addElement(new StringBuffer().append(GameEngine.getString(570360116)).append(" ").append(GameEngine.effectsEnabled ? GameEngine.getString(570360229) : GameEngine.getString(570360146)).toString());
                items.addElement(new StringBuffer().append(GameEngine.getString(570360104)).append(" ").append(GameEngine.musicEnabled ? GameEngine.getString(570360229) : GameEngine.getString(570360146)).toString());
            } else {
                items.addElement(new StringBuffer().append(GameEngine.getString(570360116)).append(" ").append(GameEngine.soundEnabled ? GameEngine.getString(570360229) : GameEngine.getString(570360146)).toString());
            }
        }

        items.addElement(new StringBuffer().append(GameEngine.getString(570360138)).append(" ").append(IsoView.getDisplayMode() == 0 ? GameEngine.getString(570360302) : GameEngine.getString(570360178)).toString());
        if (showResetItem) {
            items.addElement(GameEngine.getString(570360214));
        }

        if (GameFlow.cheatUnlocked) {
            items.addElement(GameEngine.getString(570360345));
        }

        optionsMenu = GameEngine.toStringArray(items);
    }

    /**
     * Asks the engine to refresh the menu it is showing.
     */
    public static void reset() {
        GameEngine.refreshMenu();
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Copies the current engine screen size into the menu and text box sizes; screens built
     * afterwards use the new values.
     */
    public static void updateTextSize() {
        screenWidth = GameEngine.screenWidth;
        screenHeight = GameEngine.screenHeight;
        textWidth = GameEngine.screenWidth;
        textHeight = GameEngine.screenHeight;
    }
}
