/*
 * Boots with an upsell URL and Wap-Type 2, then wraps the emulator in a proxy that records each
 * platformRequest argument. It picks the main-menu item and checks that the URL reached the
 * platform and the state became 38.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class GameEngineUpsellTest {
    // job 9: with an upsell URL the main menu offers More games; Wap-Type 2 opens the URL and ends
    @Test
    public void moreGamesOpensTheUrl() {
        String url = "http://example.com/more";
        Harness.start("Upsell-URL: " + url + "\nWap-Type: 2");
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // A one-element array, so the proxy's lambda can store the URL it sees.
        String[] asked = new String[1];
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MicroEmulator.class}, (p, m, a) -> {
                    if (m.getName().equals("platformRequest")) {
                        asked[0] = (String) a[0];
                    }
                    // Every call is forwarded, so the MIDlet still gets the real emulator's
                    // results.
                    return m.invoke(emulator, a);
                }));
        Harness.select(GameEngine.getString(570360265));
        Harness.waitState(35, 3000);
        Harness.press(Harness.FIRE);
        Harness.waitFor(() -> asked[0] != null, 5000);
        assertEquals(url, asked[0]);
        assertEquals(38, FlowController.currentState);
    }
}
