import static org.junit.Assert.*;

import org.junit.Test;

/* The cheat code and menu need the JAD's Cheats flag, so they boot in a JVM of their own. */
public class MissionCheatTest {
    // job: the code typed on the Controls help page unlocks the cheats; menu 58 acts on the mission,
    // and on none once the mission was quit
    @Test
    public void cheatCodeUnlocksMenuThatActsOnMission() {
        Harness.start("Cheats: true");
        Harness.select(MissionScreenTest.s(570360292));
        Harness.select(MissionScreenTest.s(570360305));
        Harness.waitState(50, 3000);
        int[] code = {50, 53, 52, 57, 53, 55, 56, 52};
        for (int i = 0; i < code.length; i++) {
            Harness.press(code[i]);
        }
        assertTrue(GameFlow.cheatUnlocked);
        Harness.start("Cheats: true");
        MissionScreenTest.newCampaign();
        cheat(570360262);
        Harness.waitFor(() -> GameFlow.state == 102, 3000);
        assertEquals(1200, MissionScreen.teamStock[0][1]);
        // quit to the main menu: its cheat items no longer reach the unloaded mission
        MissionScreenTest.quit();
        chooseCheat(570360273);
        Harness.press(Harness.DOWN);
        assertEquals(58, FlowController.currentState);
        Harness.start("Cheats: true");
        MissionScreenTest.newCampaign();
        cheat(570360199);
        Harness.waitState(55, 5000);
        assertEquals(1, FlowController.unlockedLevel);
    }

    static void cheat(int id) {
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitState(29, 3000);
        chooseCheat(id);
    }

    // Options > Cheats > the item, from the main menu or the pause menu
    static void chooseCheat(int id) {
        Harness.select(MissionScreenTest.s(570360366));
        Harness.select(MissionScreenTest.s(570360345));
        Harness.waitState(58, 3000);
        Harness.select(MissionScreenTest.s(id));
    }
}
