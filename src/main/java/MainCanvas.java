import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {

	/** Set true to stop the render loop **/
	public static boolean quitting;

	/* Time taken by the last frame */
	public long frameTime;

	public final void hideNotify() {
		// Releases the soft key so it does not stay held while the canvas is hidden.
		state.releaseKey(120);
	}

	/** Routes key input to the menu screen and, while playing, to the game **/
	public final void keyPressed(final int key) {
		// Soft key is forwarded as code 120
		if (key == -7) {
			state.pressKey(120);
			// The soft key reaches only the menu, never the gameplay.
			return;
		}
		// Forward the game action, or the raw key code
		else if (getGameAction(key) != 0)
			state.pressKey(getGameAction(key));
		else if (key > 0)
			state.pressKey(key);
		// The game receives both the raw code and the game action. Presses are skipped while
		// paused, but releases always reach the game, so no key stays stuck after unpausing.
		if (state.state == 5 && !state.paused)
			game.setKeyState(key, getGameAction(key), true);
	}

	/** Releases a key in the menu screen and, while playing, in the game **/
	public final void keyReleased(final int theKey) {
		// Soft key is forwarded as code 120
		if (theKey == -7) {
			state.releaseKey(120);
			return;
		}
		// Forward the game action, or the raw key code
		else if (getGameAction(theKey) != 0)
			state.releaseKey(getGameAction(theKey));
		else if (theKey > 0)
			state.releaseKey(theKey);

		// Send to gameplay if necessary
		if (state.state == 5)
			game.setKeyState(theKey, getGameAction(theKey), false);
	}

	/* Contains all current game data */
	public GameLevel game;

	// Active display type
	public MenuScreen state;

	/** Screen dimensions **/
	public static int screenWidth;
	public static int screenHeight;

	/** Sets up the screen, assets, game and menu, and starts the render loop **/
	public MainCanvas() {
		// false keeps keyPressed and keyReleased events coming to this canvas.
		super(false);
		setFullScreenMode(true);
		// Store the screen dimensions
		screenWidth = getWidth();
		screenHeight = getHeight();

		// Load display graphics
		new GameAssets();
		// Load world template
		game = new GameLevel(this);
		// Start the render loop
		new Thread(this).start();
		// Initialize the menu screen
		state = new MenuScreen();
		state.game = this;
		state.initialize();
		state.hud = game;
	}

	public final void paint(final Graphics g) {
		state.renderFrame(g);
	}

	/** Repaints the screen in a loop until quitting is set **/
	public final void run() {
		try {
			// quitting is static and checked once per frame, so setting it stops the loop after
			// the current frame.
			while (!quitting) {
				final long startTime = System.currentTimeMillis();
				repaint();
				// serviceRepaints blocks until paint returns, so frameTime includes the rendering
				// time.
				serviceRepaints();
				// Keep each frame at least 60 ms long
				frameTime = System.currentTimeMillis() - startTime;
				// Frames are capped at about 16 per second. For example, a 25 ms frame sleeps 35
				// ms.
				if (frameTime < 60L) {
					Thread.currentThread().sleep(60L - frameTime);
				} else
					Thread.yield();
			}
		} catch (final Exception e) {

		}
	}

	public final void showNotify() {
		// Clears keys whose release may have been missed while hidden.
		game.clearKeys();
	}

}
