import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class GameEngineTrialTest {
    // job 13: in a trial the campaign is locked, the play time and the number of plays are limited,
    // and "reset progress" does not give the plays back
    @Test
    public void trialLimitsStayInForce() throws Exception {
        Harness.start("Demo: true\nDemo-Plays: 1\nDemo-Time: 1");
        assertTrue(GameEngine.featureFlags[2]);
        Harness.select(GameEngine.getString(570360238));
        Harness.waitState(32, 3000);
        assertTrue(Harness.shown().contains(GameEngine.demoUnavailableText));
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitState(18, 3000);
        playDemo();
        Harness.waitFor(() -> GameFlow.state == 101 && GameEngine.threads[4] == null, 30000);
        Harness.press(Harness.FIRE);
        Harness.waitState(33, 5000);
        assertSame(GameEngine.demoTimeExpPrompt, GameEngine.nextScreen);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitState(18, 3000);
        GameEngine.deleteRecordStore(1);
        GameEngine.deleteRecordStore(0);
        Field plays = GameEngine.class.getDeclaredField("playsUsed"); // a restart starts from 0
        plays.setAccessible(true);
        plays.setInt(null, 0);
        GameEngine.loadSaveState();
        playDemo();
        Harness.waitState(33, 5000);
        assertSame(GameEngine.demoPlayExpText, GameEngine.nextScreen);
    }

    private static void playDemo() {
        Harness.select(GameEngine.getString(570360283));
        Harness.waitState(47, 3000);
        Harness.select(GameEngine.getString(570360308));
        MissionScreenTest.firstMapAndChoices();
    }
}
