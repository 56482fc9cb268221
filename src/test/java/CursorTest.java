import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/*
 * The player's control (Cursor) with key presses through the running MIDlet, in campaign level 1:
 * town centre at (3,3), villagers at (7,4), (7,5), (7,6), the warlord at (5,7), berries at (3,8);
 * every team starts with 200 of each resource.
 */
public class CursorTest {
    static final int BUILD = 0x21FF0480, CANT_BUILD = 0x21FF0481, NO_RES = 0x21FF0482;
    static Cursor c;

    @Before
    public void mission() {
        Harness.start();
        Harness.select(s(570360238));
        Harness.select(s(570360288));
        Harness.waitState(46, 3000);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> GameFlow.state == 101, 10000);
        Harness.waitFor(() -> GameEngine.loadProgress > 100, 20000);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> GameFlow.state == 102, 3000);
        c = MissionScreen.cursor;
    }

    @After
    public void leave() {
        while (MissionScreen.cursor.mode != 0) {
            Harness.press(Harness.SOFT_RIGHT);
        }
        if (FlowController.currentState != 29) {
            Harness.press(Harness.SOFT_RIGHT);
        }
        Harness.waitState(29, 3000);
        Harness.select(s(570360202));
        Harness.waitState(30, 3000);
        Harness.select(s(570360376));
        Harness.waitState(18, 3000);
    }

    // job: fire on an own unit selects it, fire again selects the villagers linked to it
    @Test
    public void selectUnitThenItsGroup() {
        MobileUnit v = unit(7, 4);
        select(v);
        assertTrue(v.hovered);
        assertSame(v, MissionScreen.highlightedEntity);
        assertSame(v, MissionScreen.selectedEntity);
        assertFalse(unit(7, 5).marked);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> unit(7, 5).marked && unit(7, 6).marked, 2000);
        assertTrue(v.marked);
        assertFalse(unit(5, 7).marked);
    }

    // job: fire on an empty cell walks the selected unit there
    @Test
    public void moveSelectedUnit() {
        MobileUnit v = unit(7, 4);
        select(v);
        order(10, 4);
        Harness.waitFor(() -> v.col == 10 && v.row == 4, 15000);
    }

    // job: fire on an enemy (out of the warlord's sight, so no target of its own) attacks it
    @Test
    public void attackEnemy() {
        MobileUnit w = unit(5, 7);
        MobileUnit enemy = MissionScreen.spawnUnit(1, 1, 14, 5, false);
        select(w);
        goTo(14, 5);
        assertNull(w.target);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> w.target == enemy && w.state == 1, 2000);
    }

    // job: fire on a resource sends a villager to gather it; the stock grows
    @Test
    public void gatherResource() {
        MobileUnit v = unit(7, 5);
        TileSprite berries = MissionScreen.tileAt(3, 8);
        int food = MissionScreen.teamStock[0][0];
        select(v);
        order(3, 8);
        Harness.waitFor(() -> v.target == berries, 2000);
        Harness.waitFor(() -> MissionScreen.teamStock[0][0] > food, 15000);
    }

    // job: a villager's menu places a house (green footprint, cost paid) that then builds itself
    @Test
    public void buildHouse() {
        placeHouse();
        int[] cell = free(1, 7, 4);
        goTo(cell[0], cell[1]);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> c.mode == 0, 2000);
        Building b = (Building) MissionScreen.entityAt(cell[0], cell[1]);
        assertEquals(1, b.unitType);
        assertEquals(0, b.team);
        assertEquals(170, MissionScreen.teamStock[0][1]);
        Harness.waitFor(() -> b.state == 1, 10000);
    }

    // rules: the town centre (300 wood) is refused for lack of wood; a house is refused on a taken cell
    @Test
    public void placementRefusals() {
        select(unit(7, 4));
        Harness.press(Harness.SOFT_LEFT);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> s(NO_RES).equals(MissionScreen.message), 2000);
        assertEquals(0, c.mode);
        Harness.press(Harness.SOFT_LEFT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> c.mode == 1, 2000);
        int buildings = MissionScreen.buildingCounts[0];
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> s(CANT_BUILD).equals(MissionScreen.message), 2000);
        assertEquals(1, c.mode);
        assertEquals(buildings, MissionScreen.buildingCounts[0]);
    }

    // job: the town centre's menu sets a rally point and trains a villager (paid) who walks there
    @Test
    public void trainVillagerToRallyPoint() {
        Building tc = (Building) MissionScreen.findUnit(2, 0, 0);
        goTo(tc.col, tc.row);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> MissionScreen.selectedEntity == tc, 2000);
        Harness.press(Harness.SOFT_LEFT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> c.mode == 2, 2000);
        goTo(8, 8);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> c.mode == 0 && tc.origin[0] == 8 && tc.origin[1] == 8, 2000);
        int units = MissionScreen.unitCounts[0];
        Harness.press(Harness.SOFT_LEFT);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> tc.orders.length == 2 && tc.orders[0] == 0, 2000);
        assertEquals(150, MissionScreen.teamStock[0][0]);
        Harness.waitFor(() -> MissionScreen.unitCounts[0] > units, 15000);
        Harness.waitFor(() -> MissionScreen.entityAt(8, 8) instanceof MobileUnit, 15000);
    }

    // job: a blacksmith's menu starts its first upgrade (paid, counted in progress; no second one
    // offered meanwhile) that finishUpgrade applies; then the left softkey offers the menu again
    @Test
    public void upgradeAtBlacksmith() {
        int[] cell = free(9, 10, 4);
        Building b = MissionScreen.placeBuilding(9, 0, cell[0], cell[1]);
        Harness.waitFor(() -> b.state == 1, 10000);
        int o = MissionScreen.buildingOrders[9][0], up = Config.orderInfo[o][3];
        goTo(cell[0], cell[1]);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> MissionScreen.selectedEntity == b, 2000);
        Harness.press(Harness.SOFT_LEFT);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> b.orders.length == 2 && b.orders[0] == o, 2000);
        assertEquals(1, MissionScreen.upgradesInProgress[0][0]);
        assertEquals(200 - Config.orderCosts[o][0], MissionScreen.teamStock[0][0]);
        assertEquals(200 - Config.orderCosts[o][2], MissionScreen.teamStock[0][2]);
        Harness.press(Harness.SOFT_LEFT);
        Harness.press(Harness.FIRE);
        assertEquals(2, b.orders.length);
        Harness.waitFor(() -> MissionScreen.upgradeLevels[0][up] == 1 && MissionScreen.upgradesInProgress[0][0] == 0, 20000);
        Harness.waitFor(() -> ((Integer) Harness.field(GameEngine.class, "softkeys", null)).intValue() == 6, 2000);
    }

    // rules: the age advance ends the placement of a type the new age no longer offers (the palace),
    // and the standing town centre stays drawn as finished
    @Test
    public void ageAdvanceEndsPalacePlacement() {
        MissionScreen.teamStock[0] = new int[]{2000, 2000, 2000};
        int[] cell = free(8, 12, 12);
        MissionScreen.placeBuilding(8, 0, cell[0], cell[1]);
        select(unit(7, 4));
        Harness.press(Harness.SOFT_LEFT);
        for (int t = 0; t < 8; t++) {
            if (MissionScreen.getBuildCost(0, t) != null) {
                Harness.press(Harness.DOWN);
            }
        }
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> c.mode == 1, 2000);
        Harness.waitFor(() -> MissionScreen.getTeamLevel(0) == 1, 20000);
        Harness.waitFor(() -> c.mode == 0, 2000);
        Building tc = (Building) MissionScreen.findUnit(2, 0, 0);
        assertEquals(tc.getMaxHp(), Harness.field(Building.class, "displayHp", tc));
    }

    // rule: a building lost before it is finished leaves the counts of finished buildings as they were
    @Test
    public void unfinishedBuildingLostKeepsCounts() {
        int[] cell = free(1, 7, 4);
        int houses = MissionScreen.ownBuildingCounts[1];
        Building b = MissionScreen.placeBuilding(1, 0, cell[0], cell[1]);
        b.takeDamage(null, b.hp);
        Harness.waitFor(() -> MissionScreen.entityAt(cell[0], cell[1]) == null, 5000);
        assertEquals(houses, MissionScreen.ownBuildingCounts[1]);
    }

    // job: the right softkey leaves placement mode first, then opens the pause menu (29)
    @Test
    public void rightSoftkeyCancelsThenPauses() {
        placeHouse();
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitFor(() -> c.mode == 0, 2000);
        assertNotEquals(29, FlowController.currentState);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitState(29, 2000);
    }

    // job: a market's menu switches its payout (Building.mode)
    @Test
    public void marketPayoutSwitch() {
        int[] cell = free(7, 10, 4);
        Building m = MissionScreen.placeBuilding(7, 0, cell[0], cell[1]);
        Harness.waitFor(() -> m.state == 1, 10000);
        goTo(cell[0], cell[1]);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.SOFT_LEFT);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> m.mode == 1, 2000);
    }

    // rule: key 0 puts the cursor on an idle villager
    @Test
    public void zeroFindsIdleVillager() {
        Harness.press(48);
        Harness.waitFor(() -> MissionScreen.entityAt(c.x, c.y) instanceof MobileUnit && unit(c.x, c.y).isHomeIdle(), 2000);
    }

    // rule: a pause from outside (hideNotify) leaves placement mode on the way into the pause menu
    @Test
    public void interruptionLeavesPlacementMode() {
        placeHouse();
        GameEngine.gameCanvas.hideNotify();
        GameEngine.gameCanvas.showNotify();
        Harness.waitState(29, 3000);
        assertEquals(0, c.mode);
    }

    // rule: losing the selected building ends its selection and the rally choice
    @Test
    public void destroyedBuildingLeavesSelection() {
        Building tc = (Building) MissionScreen.findUnit(2, 0, 0);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.SOFT_LEFT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> c.mode == 2, 2000);
        tc.takeDamage(null, tc.hp);
        Harness.waitFor(() -> c.mode == 0 && MissionScreen.selectedEntity == null, 2000);
    }

    static String s(int id) {
        return GameEngine.getString(id);
    }

    static MobileUnit unit(int x, int y) {
        return (MobileUnit) MissionScreen.entityAt(x, y);
    }

    static void select(MobileUnit u) {
        goTo(u.col, u.row);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> u.marked, 2000);
    }

    static void order(int x, int y) {
        goTo(x, y);
        Harness.press(Harness.FIRE);
    }

    // the arrows, one cell per press
    static void goTo(int x, int y) {
        while (c.x != x || c.y != y) {
            int ox = c.x, oy = c.y;
            Harness.press(c.x < x ? Harness.RIGHT : c.x > x ? Harness.LEFT : c.y < y ? Harness.DOWN : Harness.UP);
            Harness.waitFor(() -> c.x != ox || c.y != oy, 2000);
        }
    }

    // the cell nearest (x,y) where the player may place the building type
    static int[] free(int type, int x, int y) {
        int[] best = null;
        for (int d = 1; best == null; d++) {
            for (int i = x - d; i <= x + d && best == null; i++) {
                for (int j = y - d; j <= y + d && best == null; j++) {
                    if (MissionScreen.canPlace(type, i, j)) {
                        best = new int[]{i, j};
                    }
                }
            }
        }
        return best;
    }

    // a villager's build list: the house (second item) puts the cursor in placement mode
    void placeHouse() {
        select(unit(7, 4));
        Harness.press(Harness.SOFT_LEFT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> c.mode == 1, 2000);
    }
}
