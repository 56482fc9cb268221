import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

// This class serves as the application entry point
public class AOEasian extends MIDlet implements Runnable {
    // Private members
    private static GameCanvas game; // Main game view object
    private static Displayable displayable; // Displayable shown when the application is started
    
    // Runs the task selected by the engine state on a background thread
    public void run() {
        ++GameEngine.runningTasks;
        try {
            switch (GameEngine.taskId) {
            case 4:
                GameFlow.runLoading();
                break;

            case 0:
                FlowController.init();
                break;
                    
            case 2:
                platformRequest((String) GameEngine.taskArgs[0]);
                GameEngine.sleepMillis(100L);
                notifyDestroyed();
                break;
            
            case 3:
                notifyDestroyed();
                break;

            default:
                break;
            }
        } catch (Exception e) {
            // Task failures are ignored
        } finally {
            --GameEngine.runningTasks;
            GameEngine.threads[GameEngine.taskId] = null;
        }
    }

    // MIDP 2.0 interface methods
    public AOEasian() {
        GameEngine.midlet = this;
        displayable = game = GameEngine.initGame();
    }
    
    // Called when our application is to be destroyed
    public void destroyApp(boolean unconditional) {}
    
    // Called when our application is to be paused
    public void pauseApp() {
        GameEngine.pause(true);
    }
    
    // Called when our application is to be made visible
    public void startApp() {
        // Reactivate the current LCDUI displayable
        Displayable disp;
        if ((disp = displayable) != null) {
            // Assign the current displayable if it isn't already assigned
            if (GameEngine.display.getCurrent() != disp) {
                GameEngine.display.setCurrent(disp);
            }
        }
        
        // Start the game when the game view is the current displayable
        if (displayable == game) GameEngine.resume();
    }
}
