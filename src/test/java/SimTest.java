import org.junit.Test;
public class SimTest {
    @Test public void sim() {
        Harness.start();
        FlowController.selectedLevel = 2; Harness.select(MissionScreenTest.s(MissionScreenTest.CAMPAIGN)); Harness.select(MissionScreenTest.s(MissionScreenTest.SELECT_MISSION)); Harness.waitState(42, 3000); Harness.press(Harness.FIRE); Harness.waitState(46, 3000); Harness.press(Harness.FIRE); MissionScreenTest.play();
        MissionScreenTest t = new MissionScreenTest();
        t.freeze();
        for (int m = 0; m < 40; m++) {
            int r = MissionScreenTest.tick(750); // 15 s
            StringBuffer b = new StringBuffer("t=" + (m + 1) * 15 + "s r=" + r);
            for (int team = 0; team < 2; team++) {
                b.append(" | T" + team + " units " + MissionScreen.unitCounts[team] + " bld " + MissionScreen.buildingCounts[team] + " stock " + MissionScreen.teamStock[team][0] + "/" + MissionScreen.teamStock[team][1] + "/" + MissionScreen.teamStock[team][2] + " sup " + MissionScreen.usedSupply[team] + "/" + MissionScreen.getMorale(team) + " lvl " + MissionScreen.getTeamLevel(team));
            }
            TowerAi ai = MissionScreen.regions[1];
            b.append(" goals " + java.util.Arrays.toString(ai.goals) + " def " + java.util.Arrays.toString(ai.defends) + " tgt " + ai.targetCol + "," + ai.targetRow);
            int near = 0;
            for (int i = 0; i < MissionScreen.units.length; i++) { MobileUnit u = MissionScreen.units[i]; if (u != null && u.team == 1 && u.col < 14 && u.row < 14) near++; }
            b.append(" aiNearPlayer " + near + " shrine " + (MissionScreen.commandBuilding == null ? -1 : MissionScreen.commandBuilding.team) + " lost " + MissionScreen.lostCount + " killed " + MissionScreen.enemyLostCount);
            System.out.println(b);
            if (r != 0) break;
        }
    }
}
