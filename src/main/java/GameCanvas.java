/*
 * Full-screen canvas that hands its platform callbacks (visibility, keys, painting, commands,
 * resizes and its thread's run) to static GameEngine routines. Key input has two workaround modes
 * chosen by GameEngine flags. One keeps a single held key in lastKey and sends a release for it
 * before a different key is handled. The other keeps heldKeyCode with a deadline in lastKeyTime,
 * which keyRepeated refreshes. Pointer events are accepted and ignored.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
	public GameCanvas() {
		setFullScreenMode(true);
	}

	public final void hideNotify() {
		if (!GameEngine.ignoreNotify) {
			GameEngine.pause(true);
		}
	}

	public final void showNotify() {
		if (!GameEngine.ignoreNotify) {
			GameEngine.resume();
		}
	}

	public final void keyPressed(int keyCode) {
		if (GameEngine.handleC6620Key) {
			GameEngine.lastKeyPressTime = System.currentTimeMillis();
			// A different key pressed while one is still recorded first releases the old key; that
			// call clears lastKey, so the new press is handled below.
			if (GameEngine.lastKey != 0 && GameEngine.lastKey != keyCode) {
				keyReleased(GameEngine.lastKey);
			}
			// Pressing the same recorded key again is dropped until it is released.
			if (GameEngine.lastKey == 0) {
				// Non-positive codes are still handled but never recorded, so they never cause a
				// synthetic release later.
				if (keyCode > 0) {
					GameEngine.lastKey = keyCode;
				}
				GameEngine.handleKey(keyCode, true);
			}
		} else {
			if (GameEngine.keyReleasedNotWork) {
				// Releases the previous held key before handling a different one; that call resets
				// heldKeyCode to 0.
				if (keyCode != GameEngine.heldKeyCode) {
					keyReleased(GameEngine.heldKeyCode);
				}

				GameEngine.handleKey(keyCode, true);
				if (keyCode > 0) {
					GameEngine.heldKeyCode = keyCode;
					// The deadline starts 600 ms ahead; keyRepeated for the same key then sets it
					// to the current time.
					GameEngine.lastKeyTime = System.currentTimeMillis() + 600L;
				}
			} else {
				GameEngine.handleKey(keyCode, true);
			}
		}
	}

	public final void keyRepeated(int keyCode) {
		if (GameEngine.keyReleasedNotWork && GameEngine.heldKeyCode == keyCode) {
			GameEngine.lastKeyTime = System.currentTimeMillis();
		}
	}

	public final void keyReleased(int keyCode) {
		if (GameEngine.handleC6620Key) {
			// The recorded key is cleared before handleKey runs, in either mode.
			GameEngine.lastKey = 0;
		} else if (GameEngine.keyReleasedNotWork) {
			GameEngine.heldKeyCode = 0;
		}

		GameEngine.handleKey(keyCode, false);
	}

	public final void run() {
		GameEngine.runGameLoop();
	}

	public final void paint(Graphics g) {
		GameEngine.paint(g);
	}

	public final void commandAction(Command cmd, Displayable screen) {
		GameEngine.handleCommand(cmd);
	}

	public final void sizeChanged(int w, int h) {
		GameEngine.setScreenSize(w, h);
	}

	public final void pointerDragged(int x, int y) {
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void pointerReleased(int x, int y) {
	}
}
