/*
 * Drives one mission session through integer states. setState(100) shows a help screen with a
 * random hint, or routes to 105 once the play limit is reached, and otherwise moves to 101 and
 * starts loader task 4. runLoading then walks loadStep from its resume point up to 43, updating
 * loadProgress. updateState is polled each frame: it waits in 101 for key 16 once loading is done,
 * hands 102 to the mission and maps the end states to return codes. checkCombo matches a key
 * sequence to set cheatUnlocked.
 */
import javax.microedition.lcdui.Graphics;

// Game flow state machine: loading (101), mission play (102) and end states (103-105).
// Loads MissionScreen assets one step per loop pass while the loading screen is shown.
public final class GameFlow implements Config {
	public static boolean ended;
	public static boolean interrupted;
	private static int halfScreenHeight;
	public static int state;
	public static MissionScreen mission;
	private static int musicId;
	private static int resumeStep;
	private static int loadStep;
	private static boolean loadDone;
	private static int[] hintStringIds;
	public static boolean cheatUnlocked;
	private static final int[] cheatKeys;
	private static int cheatProgress;

	public static void paintState(Graphics g) {
		switch (state) {
			case 102:
				GameEngine.fillScreen(g, 0);
				MissionScreen.paint(g);
		}
	}

	public static void unloadGame() {
		ended = false;
		state = 0;
		MissionScreen.unloadAssets();
		GameEngine.collectGarbage();
	}

	public static void runLoading() {
		// A loadStep already past 43 skips the loop; otherwise each pass yields first and then
		// runs one step.
		loadDone = loadStep > 43;
		while (!loadDone) {
			Thread.yield();
			// Steps 0 to 25 are the main load: 0 collects garbage, 1 builds the MissionScreen, 2
			// to 25 map to mission steps 0 to 23. resumeStep records the next one, so a later
			// setState(100) restarts there. Steps 26 to 43 map to post-load steps 0 to 17 and are
			// never recorded, so they run again after a restart.
			if (loadStep < 26) {
				switch (loadStep) {
					case 0:
						GameEngine.collectGarbage();
						break;
					case 1:
						GameEngine.loadSpriteTables();
						mission = new MissionScreen();
						break;
					default:
						mission.runLoadStep(loadStep - 2);
						break;
				}
				resumeStep = loadStep + 1;
			} else {
				mission.runPostLoadStep(loadStep - 26);
			}
			// Progress is completed steps over 43; after step 20 it is 21*100/43 = 48, and after
			// step 43 it is 4400/43 = 102.
			GameEngine.loadProgress = (++loadStep * 100) / 43;
			loadDone = loadStep > 43;
		}
		return;
	}

	public static void setState(int newState) {
		interrupted = false;
		state = newState;
		switch (newState) {
			case 100:
				musicId = 184549632 + GameEngine.randomBelow(1);
				GameEngine.setSoftkeys(0);
				if (GameEngine.isPlayLimitReached()) {
					GameEngine.nextScreen = GameEngine.demoPlayExpText;
					state = 105;
					return;
				}
				GameEngine.showHelpFull(GameEngine.getString(570360356),
						GameEngine.getString(hintStringIds[GameEngine.randomBelow(hintStringIds.length)]),
						GameEngine.getString(570360175),
						FlowController.imageBank, halfScreenHeight, true);
				GameEngine.helpBackground = true;
				GameEngine.loadProgress = 0;
				state = 101;
				// Loading restarts at resumeStep, at most 26, the step after the last main-load
				// step finished.
				loadStep = resumeStep;
				GameEngine.runTask(4, null);
				return;
			case 102:
				GameEngine.closeOverlay();
				if (GameEngine.musicEnabled) {
					GameEngine.stopSound(184549901);
					GameEngine.playSound(musicId, true);
				}
				MissionScreen.updateSoftKeys();
		}
		return;
	}

	public static int updateState(int n) {
		// Any interruption outside loading stops every sound and returns 29, whatever the state.
		if (interrupted && state != 101) {
			GameEngine.stopAllSounds();
			return 29;
		}
		int result = 0;
		switch (state) {
			case 101:
				if (loadDone) {
					// Play starts only after loading has finished and key mask 16 is down; until
					// then the state stays 101.
					if (GameEngine.isKeyDown(16)) {
						setState(102);
					}
				}
				return 0;
			case 102:
				return mission.update(n);
			case 103:
				GameEngine.closeOverlay();
				ended = true;
				FlowController.pendingRetry = true;
				FlowController.messages[0] = GameEngine.getString(570360399);
				// Sets up a retry message and next state 100 before returning 30; state 104 only
				// flags the retry and returns 55.
				FlowController.nextState = 100;
				FlowController.defaultState = 18;
				return 30;
			case 104:
				GameEngine.closeOverlay();
				ended = true;
				FlowController.pendingRetry = true;
				return 55;
			case 105:
				return 33;
			default:
				return result;
		}
	}

	public static final void checkCombo() {
		if (GameEngine.cheatsEnabled) {
			// Polls with no key down leave progress as it is, so pauses between presses do not
			// reset the sequence.
			if (GameEngine.pressedKeys == 0) {
				return;
			}
			if (GameEngine.isKeyDown(cheatKeys[cheatProgress])) {
				cheatProgress++;
				if (cheatProgress >= cheatKeys.length) {
					cheatProgress = 0;
					cheatUnlocked = true;
					GameEngine.playSound(184549901, false);
					return;
				}
			} else {
				// A wrong key restarts the sequence, counting as step one when it is the first
				// key; holding key 2048 therefore keeps progress at 1.
				cheatProgress = GameEngine.isKeyDown(cheatKeys[0]) ? 1 : 0;
			}
			return;
		}
	}

	static {
		// Taken once at class initialisation; a later setScreenSize does not change it.
		halfScreenHeight = GameEngine.screenHeight >> 1;
		resumeStep = 0;
		loadStep = 0;
		loadDone = false;
		hintStringIds = new int[]{570360277, 570360355, 570360166, 570360256, 570360169, 570360098, 570360342, 570360260,
				570360180, 570360359};
		cheatUnlocked = false;
		cheatKeys = new int[]{2048, 16384, 8192, 262144, 16384, 65536, 131072, 8192};
		cheatProgress = 0;
	}
}
