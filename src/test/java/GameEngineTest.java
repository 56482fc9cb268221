import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class GameEngineTest {
    @Before
    public void boot() {
        Harness.start();
    }

    // job 1: the intro ends in the main menu; hideNotify stops the loop, showNotify starts it again
    @Test
    public void startUpReachesMainMenuAndPausesOnHide() throws Exception {
        assertTrue(GameEngine.menuActive);
        assertFalse(GameEngine.soundEnabled);
        assertEquals(GameEngine.getString(570360238), GameEngine.getMenuSelectedText());
        GameEngine.gameCanvas.hideNotify();
        GameEngine.gameCanvas.keyPressed(Harness.DOWN);
        Thread.sleep(200);
        GameEngine.gameCanvas.keyReleased(Harness.DOWN);
        assertEquals(0, GameEngine.getMenuSelected());
        GameEngine.gameCanvas.showNotify(); // drops the key pressed while paused
        Harness.press(Harness.DOWN);
        assertEquals(1, GameEngine.getMenuSelected());
    }

    // a held key acts once: isKeyDown is the press of this frame, isKeyHeld lasts until release
    @Test
    public void heldKeyMovesSelectionOnce() throws Exception {
        GameEngine.gameCanvas.keyPressed(Harness.DOWN);
        Thread.sleep(300);
        assertEquals(1, GameEngine.getMenuSelected());
        assertTrue(GameEngine.isKeyHeld(2));
        assertFalse(GameEngine.isKeyDown(2));
        GameEngine.gameCanvas.keyReleased(Harness.DOWN);
        assertFalse(GameEngine.isKeyHeld(2));
    }

    // job 7: the display mode and the sound toggle in Options; reset progress deletes the saved levels
    @Test
    public void optionsToggleDisplayModeAndResetProgress() {
        FlowController.unlockedLevel = 2;
        GameEngine.saveState();
        Harness.select(GameEngine.getString(570360366));
        Harness.waitState(23, 3000);
        int mode = IsoView.getDisplayMode();
        Harness.select(GameEngine.getString(570360138));
        assertEquals(1 - mode, IsoView.getDisplayMode());
        boolean sound = GameEngine.soundEnabled;
        Harness.select(GameEngine.getString(570360116));
        assertEquals(!sound, GameEngine.soundEnabled);
        Harness.select(GameEngine.getString(570360214));
        Harness.waitState(30, 3000);
        Harness.select(GameEngine.getString(570360376));
        Harness.waitState(23, 3000);
        assertEquals(0, FlowController.unlockedLevel);
        GameEngine.loadSaveState();
        assertEquals(0, FlowController.unlockedLevel);
    }

    // job 11: leaving Options saves; a restart (state 3 loads the stores) gets the settings and levels back
    @Test
    public void settingsAndLevelsSurviveRestart() {
        FlowController.unlockedLevel = 2;
        FlowController.campaignDifficulty = 1;
        Harness.select(GameEngine.getString(570360366));
        Harness.waitState(23, 3000);
        Harness.select(GameEngine.getString(570360138));
        int mode = IsoView.getDisplayMode();
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitState(18, 3000);
        FlowController.unlockedLevel = 0;
        FlowController.campaignDifficulty = 0;
        IsoView.setDisplayMode(1 - mode);
        GameEngine.loadSaveState();
        assertEquals(2, FlowController.unlockedLevel);
        assertEquals(1, FlowController.campaignDifficulty);
        assertEquals(mode, IsoView.getDisplayMode());
    }

    // job 8: the help pages and the About page with the version from the JAD
    @Test
    public void helpAndAbout() {
        Harness.select(GameEngine.getString(570360292));
        Harness.waitState(25, 3000);
        Harness.select(GameEngine.getString(570360305));
        Harness.waitState(50, 3000);
        assertTrue(Harness.shown().contains(GameEngine.getString(570360329)));
        // each wrapped line records the width of its own characters, which centring uses
        char[][] l = (char[][]) Harness.field(GameEngine.class, "lines", null);
        ImageBank f = (ImageBank) Harness.field(GameEngine.class, "font", null);
        for (int i = 0; i < l[1].length; i++) {
            assertEquals(f.stringWidth(new String(l[0], l[1][i], l[2][i])), l[3][i]);
        }
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitState(25, 3000);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitState(18, 3000);
        Harness.select(GameEngine.getString(570360398));
        Harness.waitState(26, 3000);
        assertTrue(Harness.shown().contains("1.0.0"));
    }

    @Test
    public void stringsAndFormat() {
        assertEquals("", GameEngine.getString(0));
        assertEquals("#21FFFFF0", GameEngine.getString(0x21FFFFF0));
        assertFalse(GameEngine.getString(570360376).startsWith("#"));
        assertEquals("a-b-a", GameEngine.formatArgs("%0s-%1s-%0s", new String[]{"a", "b"}));
    }

    // state 10 ticks timer 1 after resetTimer only: a reset timer fires at once, an armed one after its time
    @Test
    public void resetTimerFires() {
        GameEngine.resetTimer();
        assertTrue(GameEngine.tickTimer(1, 0));
        GameEngine.setTimer(1, 100);
        assertFalse(GameEngine.tickTimer(1, 60));
        assertTrue(GameEngine.tickTimer(1, 60));
        assertFalse(GameEngine.tickTimer(1, 60));
    }
}
