import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/*
 * MissionScreen through the running MIDlet: missions start from the menus; a test that needs exact
 * ticks stops the game loop (freeze) and calls the tick itself, as GameFlow does in state 102.
 */
public class MissionScreenTest {
    static final int CAMPAIGN = 570360238, NEW_CAMPAIGN = 570360288, SELECT_MISSION = 570360341, SKIRMISH = 570360384,
            CONQUEST = 570360308, PROTECT = 570360309, OBJECTIVES = 570360107, MAIN_MENU = 570360202, YES = 570360376;
    private boolean frozen;

    @Before
    public void boot() {
        Harness.start();
    }

    @After
    public void leave() {
        if (frozen) {
            thaw();
        }
        if (FlowController.currentState >= 100) {
            quit();
        }
    }

    // the pause menu's Main Menu, confirmed: from a running mission to the main menu
    static void quit() {
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitState(29, 3000);
        Harness.select(s(MAIN_MENU));
        Harness.waitState(30, 3000);
        Harness.select(s(YES));
        Harness.waitState(18, 3000);
    }

    // job (issue 6): a campaign mission and a custom game of each mode load from the menus, draw and tick
    @Test
    public void campaignAndCustomGamesLoadFromMenusAndTick() {
        newCampaign();
        assertEquals(24, MissionScreen.mapWidth);
        assertBase(0);
        assertBase(1);
        assertEquals(1, MissionScreen.tileAt(2, 8).unitType);
        assertEquals(150, MissionScreen.tileAt(2, 8).amount);
        assertEquals(200, MissionScreen.teamStock[1][2]);
        freeze();
        assertEquals(0, tick(100));
        MissionScreen.paint(Image.createImage(240, 320).getGraphics());
        leave();
        skirmish(CONQUEST);
        assertEquals(1, IsoView.mode);
        assertEquals(28, MissionScreen.mapWidth);
        assertBase(1);
        leave();
        skirmish(PROTECT);
        assertEquals(4, IsoView.mode);
        assertNotNull(MissionScreen.findUnit(1, 8, 0));
        assertBase(1);
    }

    // job: a unit ordered by code walks around the river (rows 11-12, ford at columns 9-11) to its goal
    @Test
    public void orderedUnitWalksAroundObstacle() {
        newCampaign();
        freeze();
        MobileUnit u = (MobileUnit) MissionScreen.entityAt(7, 4);
        u.tryMove(3, 16, true);
        boolean ford = false;
        for (int i = 0; i < 3000 && (u.col != 3 || u.row != 16); i++) {
            tick(1);
            assertFalse(MissionScreen.hasFlag(2, u.col, u.row));
            ford |= u.row == 11 && u.col >= 9 && u.col <= 11;
        }
        assertTrue(ford);
        assertEquals(3, u.col);
        assertEquals(16, u.row);
    }

    // rule: a team cannot spend what it lacks (a house costs 30 wood)
    @Test
    public void teamCannotSpendWhatItLacks() {
        newCampaign();
        freeze();
        MissionScreen.teamStock[0][1] = 29;
        assertNull(MissionScreen.placeBuilding(1, 0, 12, 4));
        assertEquals(29, MissionScreen.teamStock[0][1]);
        MissionScreen.teamStock[0][1] = 30;
        assertNotNull(MissionScreen.placeBuilding(1, 0, 12, 4));
        assertEquals(0, MissionScreen.teamStock[0][1]);
    }

    // rule: training stops at the supply cap; below it the unit is trained and counted
    @Test
    public void supplyCapStopsTraining() {
        newCampaign();
        freeze();
        Building tc = (Building) MissionScreen.findUnit(2, 0, 0);
        int cap = MissionScreen.getSupplyCap(0);
        assertEquals(15, cap);
        MissionScreen.usedSupply[0] = cap;
        assertFalse(tc.tryOrder(0));
        assertEquals(s(570360397), MissionScreen.message);
        MissionScreen.usedSupply[0] = cap - 1;
        int units = MissionScreen.unitCounts[0];
        assertTrue(tc.tryOrder(0));
        assertEquals(cap, MissionScreen.usedSupply[0]);
        tick(130);
        assertEquals(units + 1, MissionScreen.unitCounts[0]);
    }

    // rule: a dead unit gives its supply back
    @Test
    public void deadUnitReleasesSupply() {
        newCampaign();
        freeze();
        int used = MissionScreen.usedSupply[0];
        MobileUnit u = (MobileUnit) MissionScreen.entityAt(7, 4);
        u.takeDamage(null, u.hp);
        for (int i = 0; i < 500 && Arrays.asList(MissionScreen.units).contains(u); i++) {
            tick(1);
        }
        assertEquals(used - 1, MissionScreen.usedSupply[0]);
        assertEquals(1, MissionScreen.lostCount);
    }

    // rule: a computer team that can pay gathers, builds and trains
    @Test
    public void computerTeamBuildsAndTrainsWhenItCanPay() {
        skirmish(CONQUEST);
        freeze();
        MissionScreen.ais[1].delay = 0;
        for (int r = 0; r < 3; r++) {
            MissionScreen.teamStock[1][r] = 1000;
        }
        int buildings = MissionScreen.buildingCounts[1];
        int units = MissionScreen.unitCounts[1];
        boolean gathering = false;
        for (int i = 0; i < 60 && (MissionScreen.buildingCounts[1] <= buildings + 1 || MissionScreen.unitCounts[1] <= units
                || !gathering); i++) {
            tick(50);
            for (int r = 0; r < 3; r++) {
                assertTrue(MissionScreen.teamStock[1][r] >= 0);
            }
            for (int k = 0; k < MissionScreen.units.length; k++) {
                MobileUnit u = MissionScreen.units[k];
                gathering |= u != null && u.team == 1 && u.target != null && u.target.isTile();
            }
        }
        assertTrue(gathering);
        assertTrue(MissionScreen.buildingCounts[1] > buildings + 1);
        assertTrue(MissionScreen.unitCounts[1] > units);
    }

    // job (issue 9): losing every building and unit is a defeat; yes in the dialog replays the mission
    @Test
    public void defeatOffersRetryThatReloads() {
        newCampaign();
        freeze();
        destroyTeam(0);
        thaw();
        Harness.waitState(30, 5000);
        assertTrue(Harness.shown().indexOf("Try again") >= 0);
        Harness.select(s(YES));
        play();
        assertBase(0);
        assertEquals(0, MissionScreen.lostCount);
    }

    // job: victory shows the report, unlocks and saves the next level, and the report leads to it
    @Test
    public void victoryReportsUnlocksAndSavesNextLevel() {
        FlowController.unlockedLevel = 0;
        newCampaign();
        freeze();
        destroyTeam(1);
        thaw();
        Harness.waitState(55, 5000);
        String report = Harness.shown();
        assertTrue(report, report.indexOf("Units trained: 0") >= 0);
        assertTrue(report, report.indexOf("Enemies killed: 4") >= 0);
        assertTrue(report, report.indexOf("Enemy buildings destroyed: 2") >= 0);
        assertTrue(report, report.indexOf(s(Config.levelDefs[1][1])) >= 0);
        assertEquals(1, FlowController.unlockedLevel);
        FlowController.unlockedLevel = 0;
        GameEngine.loadSaveState();
        assertEquals(1, FlowController.unlockedLevel);
        Harness.press(Harness.FIRE);
        play();
        assertEquals(1, IsoView.index);
        assertEquals(28, MissionScreen.mapWidth);
    }

    // jobs: the objectives of level 3 (shrine, timer) in the pause menu; the timer running out loses
    @Test
    public void objectivesAndTimerOfTimedLevel() {
        FlowController.unlockedLevel = 2;
        Harness.select(s(CAMPAIGN));
        Harness.select(s(SELECT_MISSION));
        Harness.waitState(42, 3000);
        Harness.press(Harness.FIRE);
        Harness.waitState(46, 3000);
        Harness.press(Harness.FIRE);
        play();
        assertNotNull(MissionScreen.commandBuilding);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitState(29, 3000);
        Harness.select(s(OBJECTIVES));
        Harness.waitState(44, 3000);
        String text = Harness.shown();
        assertTrue(text, text.startsWith(s(Config.levelDefs[2][1])));
        assertTrue(text, text.indexOf(s(570360226) + s(0x21FF0408)) >= 0);
        assertTrue(text, text.indexOf("Shrine and hold it for 1:30") >= 0);
        assertTrue(text, text.indexOf("Win within 15:00") >= 0);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitState(29, 3000);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitFor(() -> GameFlow.state == 102 && FlowController.currentState == 102, 3000);
        freeze();
        int left = MissionScreen.timer.time;
        assertEquals(0, tick(50));
        assertEquals(left - 1000, MissionScreen.timer.time);
        MissionScreen.timer.addTime(200 - MissionScreen.timer.time);
        assertEquals(103, tick(20));
    }

    static String s(int id) {
        return GameEngine.getString(id);
    }

    static void assertBase(int team) {
        assertNotNull(MissionScreen.findUnit(2, 0, team));
        assertNotNull(MissionScreen.findUnit(1, 0, team));
    }

    static void newCampaign() {
        Harness.select(s(CAMPAIGN));
        Harness.select(s(NEW_CAMPAIGN));
        Harness.waitState(46, 3000);
        Harness.press(Harness.FIRE);
        play();
    }

    static void skirmish(int mode) {
        Harness.select(s(SKIRMISH));
        Harness.select(s(mode));
        firstMapAndChoices();
        play();
    }

    // the custom-game menus after the game type: the first map, the first setup, the first difficulty
    static void firstMapAndChoices() {
        Harness.waitState(43, 3000);
        Harness.press(Harness.FIRE);
        Harness.waitState(48, 3000);
        Harness.press(Harness.FIRE);
        Harness.waitState(46, 3000);
        Harness.press(Harness.FIRE);
    }

    // from the loading screen into the mission
    static void play() {
        Harness.waitFor(() -> GameFlow.state == 101, 10000);
        Harness.waitFor(() -> GameEngine.loadProgress > 100, 20000);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> GameFlow.state == 102, 3000);
    }

    static void destroyTeam(int team) {
        for (int i = 0; i < MissionScreen.units.length + MissionScreen.buildings.length; i++) {
            Entity e = i < MissionScreen.units.length ? (Entity) MissionScreen.units[i] : MissionScreen.buildings[i - MissionScreen.units.length];
            if (e != null && e.team == team) {
                e.takeDamage(null, e.hp);
            }
        }
    }

    // stops the game loop, so the test runs the ticks. Not through hideNotify: its interruption could
    // reach a frame still running and open the pause menu.
    void freeze() {
        sleep(100);
        try {
            java.lang.reflect.Field running = GameEngine.class.getDeclaredField("running");
            running.setAccessible(true);
            running.setBoolean(null, false);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        sleep(200);
        frozen = true;
    }

    void thaw() {
        frozen = false;
        GameEngine.gameCanvas.showNotify();
    }

    static int tick(int n) {
        for (int i = 0; i < n; i++) {
            int r = GameFlow.mission.update(20);
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
