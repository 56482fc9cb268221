/*
 * Drives the MIDlet from the main menu through the state 30 confirmation dialog to its end, in a
 * test class of its own because the MIDlet cannot boot twice in one JVM.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameEngineExitTest {
    // job 10: Exit, confirmed with Yes, reaches state 38 and the MIDlet ends
    @Test
    public void exitEndsTheMidlet() {
        Harness.start();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof AOEasian);
        Harness.select(GameEngine.getString(570360204));
        Harness.waitState(30, 3000);
        Harness.select(GameEngine.getString(570360376));
        Harness.waitState(38, 3000);
        // The MIDlet ends after the key press, so the test polls until the bridge no longer
        // reports it.
        Harness.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof AOEasian), 5000);
        assertNull(GameEngine.pendingUrl);
    }
}
