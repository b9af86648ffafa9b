/*
 * Runs a MIDP game's front end as a state machine. renderFrame is called once per frame with the
 * screen Graphics, dispatches on state to a draw or update method, then ends the key frame. Each
 * draw method both paints and reads keys, and moves on by calling setState, which runs the old
 * state's leave method (such as dropping images) and then the new state's enter method. Key events
 * are kept in keyStates, and a key reads as pressed only in the frame after it is released.
 * Settings persist in a record store, high scores go through HighScores, and play is handed to
 * game.game and hud.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The constructor only allocates arrays; initialize must run before the first renderFrame so that
 * state starts at -1 and dialog exists for updatePlaying.
 */
public final class MenuScreen {

    /* STATES */
   
	protected static final int ST_MENU = 1;

	
	/**
	 * State codes only need to be distinct. renderFrame has no case for ST_END, so nothing is
	 * drawn once Quit sets it, and ST_HISCORECHECK has no screen but runs checkHighScore each
	 * frame.
	 */
	protected static final int ST_CREDITS = 11;
	protected static final int ST_INTRO = 0;	
	protected static final int ST_GAME = 5;
	protected static final int ST_END = 12;
	protected static final int ST_HISCOREENTRY = 13;
	protected static final int ST_HELP = 10;
	protected static final int ST_OPTIONS = 3;
	protected static final int ST_HISCORECHECK = 8;
	protected static final int ST_HISCORES = 9;
	protected static final int ST_STARTMENU = 14;

	/* Pseudo-klawisz: dowolny wcisniety klawisz */
	private static final int KEY_ANY = 999;
	/* Klawisz pauzy / powrotu */
	private static final int KEY_MENU = 120;

	
	/**
	 * splashImage and maxiesImage serve splashState 0 and are dropped when splashScreen is loaded
	 * for state 1; maxiesImage is also the 2x2 sprite sheet used by drawSprite on every menu
	 * background.
	 */
	public Image splashImage;
	public Image maxiesImage;
	public Image splashScreen;
	/**
	 * 0 while the first splash shows, 1 once the title screen with Press Any Key is up.
	 */
	public int splashState;

	
	
	public Image creditsImage;
	

	public Image menuImage;
	public Image titleImage;
	public Image selectIcon;
	/**
	 * Shared by all menu screens, and in help it is the first visible line; most enter methods
	 * reset it to 0.
	 */
	public int menuCursor;
	
	/**
	 * Indices 0 to 2 label levelIndex and indices 3 and 4 label 3 + soundSetting; the empty
	 * entries are not read in this class.
	 */
	public final String optionLabels[] = { "<EASY>", "<MEDIUM>", "<HARD>",
			"<OFF>", "<ON>", "", "", "", "", "" };

	
	/**
	 * 0 is off and 1 is on. It is byte 0 of the settings record, and title music plays only when
	 * it is 1.
	 */
	public static int soundSetting = 0;
	/**
	 * Copy of Enemy.difficulty in the range 0 to 2 while options are open; each change is written
	 * straight back to Enemy.difficulty.
	 */
	public int levelIndex;
	public PauseMenu dialog;
	

	
	/**
	 * One entry per LF-terminated line of the help file; set to null when help is left.
	 */
	public String helpLines[];
	public Image scrollImage;

	
	/**
	 * 128 slots indexed by key code or game action: 0 is idle, 1 is held, -1 is released and not
	 * yet consumed. Codes outside 0 to 127 throw ArrayIndexOutOfBoundsException in pressKey and
	 * releaseKey.
	 */
	private int[] keyStates;
	/**
	 * Reset to the screen Graphics by each renderFrame, and swapped for the pause dialog's buffer
	 * in the frame a pause starts.
	 */
	public Graphics graphics;
	public MainCanvas game;
	public int state;
	/**
	 * True while a leave method runs, so a setState made from inside it does not run leave again.
	 */
	public boolean exiting;
	/**
	 * Set by the first state switch in a frame and cleared by renderFrame, which allows at most
	 * one enter per frame.
	 */
	public boolean stateChanging;
	/**
	 * 0 to 7 select a letter slot, 8 selects Clear and 9 selects End.
	 */
	public int nameCursor;
	public boolean paused = false;

	/* INTRO VARIABLES */
	public long lastSwitchTime;

	/* HISCORE VARIABLES */
	public int score;
	/**
	 * Row of scoreNames and scoreValues that holds the entry being named.
	 */
	public int enterPos;
	/**
	 * Five-row working copy of the stored table, with the new score slotted in.
	 */
	public String[] scoreNames;
	public int[] scoreValues;
	/**
	 * Byte 2 of the settings record; 0 greys out Load Game and makes the cursor skip it.
	 */
	public int hasSave;

	/* HISCORE */
	public HighScores hiScores;
	

	/**
	 * Set by the start menu and read and cleared by enterPlaying, so it picks between loading a
	 * save and retrying the level.
	 */
	public boolean loadRequested;
	/**
	 * Row of credits now on screen, advanced every three seconds.
	 */
	public int creditIndex;
	public String[][] credits;

	
	/**
	 * Updated and painted once per unpaused game frame.
	 */
	public GameLevel hud;

	/**
	 * When set, the next updatePlaying toggles pause as if the menu key had been released, then
	 * clears the flag.
	 */
	public boolean pendingToggle = false;
	
	/**
	 * Ustawia state.
	 * 
	 * @param nextState
	 *            odpowiadajacy
	 */

	public void setState(int nextState) {
		// State is -1 only before the first switch, so the very first call skips leaving. exiting
		// is set even for states with no leave case, such as ST_HISCORECHECK.
		if (state != -1 && !exiting) {
			exiting = true;
			switch (state) {
			/* Tu zwalnia i wysyla do leaveStane */
			case ST_INTRO:
				leaveIntro();
				break;
			case ST_MENU:
				leaveMainMenu();
				break;
			case ST_OPTIONS:
				leaveOptions();
				break;
			case ST_GAME:
				leavePlaying();
				break;
			case ST_HELP:
				leaveHelp();
				break;
			case ST_HISCORES:
				leaveHiScores();
				break;
			case ST_CREDITS:
				leaveCredits();
				break;
			case ST_HISCOREENTRY:
				leaveHighScoreEntry();
				break;
			case ST_STARTMENU:
				leaveStartMenu();
				break;
			}
		}

		if (!stateChanging) {

			// State is assigned before the enter method runs, so enter code and drawBackground
			// already see the new state.
			state = nextState;
			stateChanging = true;

			switch (nextState) {
			/* Tu uruchamia nowy stan(enterStane) */
			case ST_INTRO:
				enterIntro();
				break;
			case ST_MENU:
				enterMainMenu();
				break;
			case ST_OPTIONS:
				enterOptions();
				break;
			case ST_HISCORES:
				enterHiScores();
				break;
			case ST_GAME:
				enterPlaying();
				break;
			case ST_HISCOREENTRY:
				enterHighScoreEntry();
				break;
			case ST_HELP:
				enterHelp();
				break;
			case ST_CREDITS:
				enterCredits();
				break;
			case ST_HISCORECHECK:
				loadScore();
				break;
			case ST_STARTMENU:
				enterStartMenu();
				break;
			}

			// exiting is only cleared here, after the enter method has run.
			exiting = false;
		}
	}

	/**
	 * Zeroing every slot drops keys held or released before the switch. Since releaseKey marks -1
	 * only from 1, a key held across this point never fires.
	 */
	public void clearKeys() {
		for (int i = 0; i < keyStates.length; i++) {
			keyStates[i] = 0;
		}
	}

	/**
	 * Drops the four shared menu images and asks for a collection, so the next screen's images
	 * load into freed heap.
	 */
	public void releaseImages() {
		maxiesImage = menuImage = titleImage = selectIcon = null;
		System.gc();
	}

	/**
	 * Odwraca do intro.
	 */
	public void showIntro() {
		setState(ST_INTRO);
	}

	public void enterIntro() {
		// Settings load first so soundSetting is known before the title music decision in
		// drawIntro.
		loadSettings();
		clearKeys();
		splashState = 0;
		try {
			splashImage = Image.createImage("/gfx/menu/maxpre.png");
			maxiesImage = Image.createImage("/gfx/menu/maxies.png");
		} catch (IOException ex) {
			System.out.println("exception: " + ex);
		}
		// Starts the three-second timer for the first splash.
		lastSwitchTime = System.currentTimeMillis();
	}

	/**
	 * Rysuje intro.
	 */

	public void drawIntro() {
		// State 0 paints a flat backdrop, the sprite frame 0 near the top, and the splash image
		// centred 10 px above the bottom.
		if (splashState == 0) {
			graphics.setColor(0xbfaed9);
			graphics.fillRect(0, 0, game.getWidth(), game.getHeight());
			drawSprite(0, game.getWidth() / 2 - maxiesImage.getHeight() / 4,
					20);
			graphics.drawImage(splashImage, (game.getWidth() - splashImage
					.getWidth()) / 2, game.getHeight() - splashImage.getHeight()
					- 10, Graphics.LEFT | Graphics.TOP);
		}
		if (splashState == 1) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, game.getWidth(), game.getHeight());
			graphics.drawImage(splashScreen, 0, 0, Graphics.LEFT | Graphics.TOP);
			Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM);
			graphics.setFont(font);
			graphics.setColor(0, 0, 0);
			// Centres the prompt horizontally, 20 px above the bottom edge.
			int pax = game.getWidth() / 2 - font.stringWidth("Press Any Key")
					/ 2;
			int pay = game.getHeight() - font.getHeight() - 20;
			// Four black copies offset by one pixel diagonally form an outline around the coloured
			// text drawn last.
			graphics.drawString("Press Any Key", pax - 1, pay - 1,
					Graphics.LEFT | Graphics.TOP);
			graphics.drawString("Press Any Key", pax - 1, pay + 1,
					Graphics.LEFT | Graphics.TOP);
			graphics.drawString("Press Any Key", pax + 1, pay - 1,
					Graphics.LEFT | Graphics.TOP);
			graphics.drawString("Press Any Key", pax + 1, pay + 1,
					Graphics.LEFT | Graphics.TOP);
			// All three channels take the same value of time modulo 0xff, so the prompt cycles
			// through grey levels 0 to 254.
			graphics.setColor((int) (System.currentTimeMillis() % 0xff),
					(int) (System.currentTimeMillis() % 0xff),
					(int) (System.currentTimeMillis() % 0xff));
			graphics.drawString("Press Any Key", pax, pay, Graphics.LEFT
					| Graphics.TOP);
		}

		// In state 1 any released key goes to the main menu, which runs leaveIntro and stops the
		// music.
		if (splashState == 1 && isKeyDown(KEY_ANY)) {
			setState(ST_MENU);
			return;
		}

		// State 0 waits until 3000 ms pass or a key is released. For example, at 2500 ms with no
		// key it returns, and at 3001 ms it falls through to load the title screen.
		if (splashState == 1 || System.currentTimeMillis() - lastSwitchTime <= 3000)
			if (!isKeyDown(KEY_ANY))
				return;
		try {
			// The state 0 images are dropped and collected before splash.png is decoded, so both
			// sets are not held at once.
			splashImage = null;
			maxiesImage = null;
			System.gc();
			splashScreen = Image.createImage("/gfx/menu/splash.png");
		} catch (IOException ex) {
			System.out.println("exception:" + ex);
		}
		splashState = 1;
		// Music starts only on this one-time switch, because state 1 returns above on every later
		// frame.
		if (soundSetting == 1) GameAssets.playTitleMusic();
	}

	public void leaveIntro() {
		splashScreen = null;
		GameAssets.stopMusic();
	}

	
	/**
	 * Runs each frame while in ST_HISCORECHECK. A score strictly greater than the value returned
	 * by loadScores goes to name entry, and an equal or lower one goes back to the menu.
	 */
	public void checkHighScore () {
		HighScores scores = new HighScores();
		int minScore = scores.loadScores();
		if (score > minScore)
		setState(ST_HISCOREENTRY);
		else setState(ST_MENU);
	}

	public void enterMainMenu() {
		// Keys are cleared so the release that chose this screen does not also act on the menu.
		clearKeys();
		loadImages();
		menuCursor = 0;
	}

	/**
	 * Rysuje glowne menu.
	 */

	public void drawMainMenu() {
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		graphics.setFont(font);

		drawBackground();
		// Rows are 15 px apart from y 75, and the icon sits 3 px lower; for example cursor 2 puts
		// it at y 108 beside Manual.
		graphics.drawImage(selectIcon, 10, (75 + menuCursor * 15) + 3,
				Graphics.LEFT | Graphics.TOP);

		graphics.setColor(0, 0, 0);

		graphics.drawString("Play", 40, 75, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("Options", 40, 90, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("Manual", 40, 105, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("Hiscore", 40, 120, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("Credits", 40, 135, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("Quit", 40, 150, Graphics.LEFT | Graphics.TOP);

		// The cursor wraps over six rows: down from 5 goes to 0, and up from 0 goes to 5.
		if (isKeyDown(Canvas.DOWN) || isKeyDown(Canvas.KEY_NUM8)) {
			menuCursor++;
			if (menuCursor > 5)
				menuCursor = 0;
		}

		if (isKeyDown(Canvas.UP) || isKeyDown(Canvas.KEY_NUM2)) {
			menuCursor--;
			if (menuCursor < 0)
				menuCursor = 5;
		}

		if (isKeyDown(Canvas.FIRE) || isKeyDown(Canvas.KEY_NUM5)) {
			switch (menuCursor) {
			case 0: // start game
				setState(ST_STARTMENU);
				return;
			case 1: // options
				setState(ST_OPTIONS);
				return;
			case 2: // help
				setState(ST_HELP);
				return;
				
			case 3: // hiscores
				setState(ST_HISCORES);
				return;
			case 4: // credits
				setState(ST_CREDITS);
				return;
			// Settings are written before quitting. The state is set directly rather than through
			// setState, so no leave method runs.
			case 5:
				saveSettings();
				state = ST_END;
				DetectiveMIDlet.quit();
			}
		}
	}

	public void leaveMainMenu() {
		releaseImages();
	}

	public void enterOptions() {
		// Loads the current difficulty so the Level row shows and cycles from it.
		levelIndex = Enemy.difficulty;
		clearKeys();
		loadImages();
		menuCursor = 0;
	}

	public void drawOptions() {
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		graphics.setFont(font);

		drawBackground();
		graphics.drawImage(selectIcon, 10, (75 + menuCursor * 15) + 3,
				Graphics.LEFT | Graphics.TOP);

		graphics.setColor(0, 0, 0);

		// soundSetting 0 shows label 3 and 1 shows label 4; levelIndex 0 to 2 shows the difficulty
		// labels.
		graphics.drawString("Sound   " + optionLabels[3+soundSetting], 40, 75,
				Graphics.LEFT | Graphics.TOP);
		graphics.drawString("Level   " + optionLabels[levelIndex], 40, 92,
				Graphics.LEFT | Graphics.TOP);

		graphics.drawString("Back", 40, 109, Graphics.LEFT | Graphics.TOP);

		if (isKeyDown(Canvas.DOWN) || isKeyDown(Canvas.KEY_NUM8)) {
			menuCursor++;
			if (menuCursor > 2)
				menuCursor = 0;
		}

		if (isKeyDown(Canvas.UP) || isKeyDown(Canvas.KEY_NUM2)) {
			menuCursor--;
			if (menuCursor < 0)
				menuCursor = 2;
		}

		if (isKeyDown(Canvas.FIRE) || isKeyDown(Canvas.KEY_NUM5)) {
			// FIRE on a value row cycles it, Level through 0, 1, 2, 0 and Sound through 0, 1, 0.
			// Neither is stored until saveSettings runs, which happens on Quit and when no
			// settings record exists.
			if (menuCursor == 1) {
				levelIndex++;
				if (levelIndex > 2) {
					levelIndex = 0;
				}
				Enemy.difficulty = levelIndex;
			}
			if (menuCursor == 0) {
				soundSetting++;
				if (soundSetting > 1) {
					soundSetting = 0;
				}
			}
			if (menuCursor == 2)
				setState(ST_MENU);
		}
		if (isKeyDown(KEY_MENU)) {
			setState(ST_MENU);
		}
	}

	public void leaveOptions() {
		releaseImages();
	}

	/**
	 * Lists New Game, Load Game and Back at y 70, 85 and 100, with the icon 3 px below the chosen
	 * row.
	 */
	public void drawStartMenu() {
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		graphics.setFont(font);

		drawBackground();
		graphics.setColor(0, 0, 0);

		graphics.drawImage(selectIcon, 10, (70 + menuCursor * 15) + 3,
				Graphics.LEFT | Graphics.TOP);
		graphics.drawString("New Game", 40, 70, Graphics.LEFT | Graphics.TOP);
		// Grey marks Load Game as unavailable when no save is flagged; black is restored for Back.
		if (hasSave == 0)
			graphics.setColor(0x808080);
		graphics.drawString("Load Game", 40, 85, Graphics.LEFT | Graphics.TOP);
		graphics.setColor(0, 0, 0);
		graphics.drawString("Back", 40, 100, Graphics.LEFT | Graphics.TOP);
		// With hasSave 0 the cursor steps over row 1. Down from 0 goes to 1 and then 2, and up
		// from 2 goes to 1 and then 0; from -1 it wraps to 2.
		if (isKeyDown(Canvas.DOWN) || isKeyDown(Canvas.KEY_NUM8)) {
			menuCursor++;
			if (hasSave == 0 && menuCursor == 1)
				menuCursor++;
			if (menuCursor > 2)
				menuCursor = 0;
		}

		if (isKeyDown(Canvas.UP) || isKeyDown(Canvas.KEY_NUM2)) {
			menuCursor--;
			if (hasSave == 0 && menuCursor == 1)
				menuCursor--;
			if (menuCursor < 0)
				menuCursor = 2;
		}

		// Both game choices go through ST_GAME and differ only in loadRequested, which
		// enterPlaying reads.
		if (isKeyDown(Canvas.FIRE) || isKeyDown(Canvas.KEY_NUM5)) {
			switch (menuCursor) {
			case 0: // start game
				loadRequested = false;
				setState(ST_GAME);
				return;
			case 1:
				loadRequested = true;
				setState(ST_GAME);
				return;
			case 2:
				setState(ST_MENU);
			}

		}
	}

	/**
	 * Rysuje tlo dla generycznego menu.
	 */

	public void drawBackground() {
		// The white fill clears the screen, then each menu state picks a band of the menu strip
		// and a sprite frame. States not listed use band 0 and frame 0.
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, game.getWidth(), game.getHeight());
		int frame = 0;
		int tframe = 0;
		switch (state) {
		case ST_MENU:
			frame = 2;
			tframe = 3;
			break;
		
		case ST_HISCORES:
			frame = 3;
			tframe = 2;
			break;
		
		case ST_OPTIONS:
			frame = 4;
			tframe = 1;
			break;
		case ST_HELP:
			frame = 1;
			tframe = 1;
			break;
		case ST_CREDITS:
			frame = 6;
			tframe = 2;
			break;
		case ST_HISCOREENTRY:
			frame = 5;
			tframe = 2;
			break;
		case ST_STARTMENU:
			frame = 2;
			tframe = 3;
			break;
		}

		// menuImage is a strip of 33 px bands, drawn shifted up by frame * 33 under a 33 px clip.
		// For example, frame 2 draws at y -64, so clip rows 2 to 34 show image rows 66 to 98, the
		// third band.
		graphics.setClip(2, 2, menuImage.getWidth(), 33);
		graphics.drawImage(menuImage, 2, 2 - frame * 33, Graphics.LEFT
				| Graphics.TOP);
		graphics.setClip(2, 33, menuImage.getWidth(), 33);
		graphics.drawImage(titleImage, 2, 33, Graphics.LEFT | Graphics.TOP);
		// The bottom strip is drawn 4 px below its clip top, so it shows the upper rows of the
		// first band centred along the bottom edge.
		graphics.setClip(0, game.getHeight() - 33 - 2, game.getWidth(), 33);
		graphics.drawImage(menuImage, game.getWidth() / 2, game.getHeight()
				- 33 + 2, Graphics.TOP | Graphics.HCENTER);
		// The sprite's x is the screen width minus one frame width, so the frame sits flush with
		// the right edge.
		drawSprite(tframe, game.getWidth() - maxiesImage.getWidth() / 2, 0);
		// Clip is restored so later drawing in the caller is not cut to the last strip.
		graphics.setClip(0, 0, game.getWidth(), game.getHeight());
	}

	public void enterStartMenu() {
		clearKeys();
		loadImages();
		menuCursor = 0;

	}

	public void leaveStartMenu() {
		releaseImages();
	}

	/**
	 * Rysuje ekran z credits.
	 */

	public void enterCredits() {
		clearKeys();
		loadImages();
		// Any failure loading the credits image is ignored.
		try {
			creditsImage = Image.createImage("/gfx/menu/creditscreen.png");

		} catch (Exception ex) {
		}
		menuCursor = 0;
		creditIndex = 0;
		lastSwitchTime = System.currentTimeMillis();

	}

	public void drawCredits() {
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		graphics.setFont(font);
		drawBackground();

		graphics
				.drawImage(creditsImage, game.getWidth() / 2
						- creditsImage.getWidth() / 2, (int) (game.getHeight()
						/ 2 - (creditsImage.getHeight() / 2) + 10),
						Graphics.LEFT | Graphics.TOP);

		// Rotates to the next credit every three seconds, wrapping after the last one.
		if (System.currentTimeMillis() - lastSwitchTime > 3000) {
			creditIndex++;
			if (creditIndex >= credits.length)
				creditIndex = 0;
			lastSwitchTime = System.currentTimeMillis();
		}

		String[] currentCredit = credits[creditIndex];

		// Offsets the block so it is centred on one line whatever its length, with rows 18 px
		// apart. For example, two lines give 22 - 18 = 4, and three give 22 - 27 = -5.
		int yy = 22 - 18 * currentCredit.length / 2;

		graphics.setColor(0xffffff);
		for (int i = 0; i < currentCredit.length; i++) {

			// Each line is centred horizontally and placed relative to the vertically centred
			// credits image.
			graphics.drawString(currentCredit[i],
					(game.getWidth() - font.stringWidth(currentCredit[i])) / 2,
					(int) ((game.getHeight() - creditsImage.getHeight()) / 2)
							+ 30 + yy + i * 18, Graphics.LEFT | Graphics.TOP);
		}

		graphics.setColor(0, 0, 0);
		graphics.drawString("Press Any Key", game.getWidth() / 2
				- font.stringWidth("Press Any Key") / 2, 165, Graphics.TOP
				| Graphics.LEFT);
		if (isKeyDown(KEY_ANY)) {
			setState(ST_MENU);
		}
	}

	public void leaveCredits() {
		// creditsImage is not among the images releaseImages drops, so it is cleared here.
		releaseImages();
		creditsImage = null;
	}
	
	public void enterHighScoreEntry() {
		clearKeys();
		loadImages();
		try {
			// Copies the stored table into the five-row working arrays; a failure is ignored and
			// leaves their previous contents.
			HighScores scores = new HighScores();
			scores.refresh();
			for (int i = 0; i < scores.scores.length; i++) {
				scoreNames[i] = scores.names[i];
				scoreValues[i] = scores.scores[i];
			}
		} catch (Exception ex) {
		}
		int i = 0;
		// The new score goes into the first row it beats, and lower rows shift down so the fifth
		// is dropped. For example, with values 900, 700, 500, 300, 100 and a score of 600, row 2
		// is taken, the rows below it move down and 100 falls off.
		for (i = 0; i < 5; i++) {
			if (score > scoreValues[i]) {
				for (int j = 4; j > i; j--) {
					scoreNames[j] = scoreNames[j - 1];
					scoreValues[j] = scoreValues[j - 1];
				}
				enterPos = i;
				nameCursor = 0;
				// Eight spaces give one slot per letter cell, and UP on a space turns it into A.
				scoreNames[i] = "        ";
				scoreValues[i] = score;
				break;
			}

		}
		System.out.println("m_score=" + score);
		System.out.println("m_scoreEnterPos=" + enterPos);
		System.out.println("n_scoreNames[i]=" + scoreNames[enterPos]);
		if (i == 5) {
			// not in top 5
			System.out.println("not a hiscore");
			setState(ST_MENU);
		}
		

	}

	/**
	 * Paints the prompt, eight letter cells, the Clear and End buttons and the cursor, then
	 * handles keys that edit the name or commit it.
	 */
	public void drawHighScoreEntry() {
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		graphics.setFont(font);
		drawBackground();
		graphics.setColor(0, 0, 0);

		graphics.drawString("You Have A High Score", 1, game.getHeight() / 2
				- font.getHeight() * 2 - 10, Graphics.LEFT | Graphics.TOP);

		graphics.drawString("Enter Your Name", 1, game.getHeight() / 2
				- font.getHeight() * 2 + 3, Graphics.LEFT | Graphics.TOP);

		// Clear and End are drawn as one string right-aligned 37 px from the right edge; the boxes
		// for cursor 8 and 9 are placed from its measured parts.
		int len = font.stringWidth("Clear   End");

		graphics.drawString("Clear   End", game.getWidth() - 5
				- 32 - len, game.getHeight() / 2
				+ font.getHeight() * 2, Graphics.LEFT | Graphics.TOP);

		if (nameCursor == 8) {

			graphics.drawRect(game.getWidth() - 7 - 32
					- len, game.getHeight() / 2 + font.getHeight() * 2 - 2, font
					.stringWidth("Clear") + 2, font.getHeight());
		}
		if (nameCursor == 9) {

			graphics.drawRect(game.getWidth() - 7 - 32
					- len + font.stringWidth("Clear   "), game.getHeight() / 2
					+ font.getHeight() * 2 - 2, font.stringWidth("End") + 2, font.getHeight());
		}

		// Each cell is as wide as W plus I, and the eight cells are centred by starting 4 cells
		// left of the middle.
		int offset = font.charWidth('W');
		int offset2 = font.charWidth('I');

		for (int i = 0; i < 8; i++) {

			int xpos = game.getWidth() / 2 - (offset + offset2) * 4 + i
					* (offset + offset2);
			graphics.drawLine(xpos, game.getHeight() / 2 + font.getHeight()
					* 1 + 3, xpos + offset, game.getHeight() / 2
					+ font.getHeight() * 1 + 3);
			graphics.drawLine(xpos, game.getHeight() / 2 + font.getHeight()
					* 1 + 4, xpos + offset, game.getHeight() / 2
					+ font.getHeight() * 1 + 4);
		}
		for (int i = 0; i < scoreNames[enterPos].length(); i++) {

			int xpos = game.getWidth() / 2 - (offset + offset2) * 4 + i
					* (offset + offset2);
			// Narrow letters are shifted right by half their width difference from W, so they sit
			// centred over the underline.
			int xoff = xpos
					- (font.charWidth(scoreNames[enterPos].charAt(i)) - offset)
					/ 2;
			graphics.drawString(String.valueOf(scoreNames[enterPos].charAt(i)),
					xoff, game.getHeight() / 2 + font.getHeight() * 0,
					Graphics.LEFT | Graphics.TOP);
			// The selected cell gets a triangle above it pointing up and one below it pointing
			// down.
			if (i == nameCursor) {
				int half = xpos + offset / 2;
				int quarter = xpos ;
				int threequarter = xpos + offset;
				graphics.drawLine(quarter, game.getHeight() / 2 + 5 + 9
						- font.getHeight(), half, game.getHeight() / 2 - 2 + 9
						- font.getHeight());
				graphics.drawLine(half, game.getHeight() / 2 - 2 + 9
                        - font.getHeight(), threequarter, game.getHeight() / 2 + 5+9
						- font.getHeight());
				graphics.drawLine(quarter, game.getHeight() / 2 + 5+9
                        - font.getHeight(), threequarter, game.getHeight() / 2 + 5+9
						- font.getHeight());
				
				
				graphics.drawLine(quarter, game.getHeight() / 2 + font.getHeight()
						* 1 +6, half, game.getHeight() / 2
						+ font.getHeight() * 1 +13);
				graphics.drawLine(half, game.getHeight() / 2 + font.getHeight()
						* 1 +13, threequarter, game.getHeight() / 2
						+ font.getHeight() * 1 +6);
				graphics.drawLine(quarter, game.getHeight() / 2 + font.getHeight()
						* 1 +6, threequarter, game.getHeight() / 2
						+ font.getHeight() * 1 +6);
			
			}
		}

		if (isKeyDown(Canvas.UP) || isKeyDown(Canvas.KEY_NUM2)) {
			if (nameCursor < 8) {
				char[] temp = scoreNames[enterPos].toCharArray();
				// Letters step within A to Z. A space becomes '!', which maps to A, and Z wraps to
				// A.
				temp[nameCursor]++;
				if (temp[nameCursor] == '!')
					temp[nameCursor] = 'A';
				if (temp[nameCursor] > 'Z')
					temp[nameCursor] = 'A';
				scoreNames[enterPos] = String.valueOf(temp);
			}
		}
		if (isKeyDown(Canvas.DOWN) || isKeyDown(Canvas.KEY_NUM8)) {
			if (nameCursor < 8) {
				char[] temp = scoreNames[enterPos].toCharArray();
				// Stepping down below A, including from a space, wraps to Z.
				temp[nameCursor]--;
				if (temp[nameCursor] < 'A')
					temp[nameCursor] = 'Z';

				scoreNames[enterPos] = String.valueOf(temp);
			}
		}
		// Left and right move over ten positions, the eight letters then Clear and End, wrapping
		// at each end.
		if ((isKeyDown(Canvas.RIGHT)) || (isKeyDown(Canvas.KEY_NUM6))) {
			nameCursor++;
			if (nameCursor > 9)
				nameCursor = 0;
		}
		if ((isKeyDown(Canvas.LEFT)) || (isKeyDown(Canvas.KEY_NUM4))) {
			nameCursor--;
			if (nameCursor < 0)
				nameCursor = 9;
		}

		if ((isKeyDown(Canvas.FIRE)) || (isKeyDown(Canvas.KEY_NUM5))) {
			// Clear works like backspace, blanking the rightmost character that is not a space.
			if (nameCursor == 8) {
				char[] temp = scoreNames[enterPos].toCharArray();
				for (int i = temp.length - 1; i >= 0; i--) {
					if (temp[i] != ' ') {
						temp[i] = ' ';
						break;
					}
				}
				scoreNames[enterPos] = String.valueOf(temp);
			} else if (nameCursor == 9) {
				// End reloads the stored table and inserts the entry's score and padded name.
				// Errors are ignored and the menu is shown either way.
				try {
					HighScores scores = new HighScores();
					scores.refresh();
					scores.insertScore(scoreValues[enterPos],
							scoreNames[enterPos]);
				} catch (Exception ex) {
				}
				setState(ST_MENU);
			}
		}

	}

	public void leaveHighScoreEntry() {
		releaseImages();
		
	}
	
	
	public void enterPlaying() {
		// Sound effects load on entry and are released by leavePlaying.
		GameAssets.loadSoundEffects();
		clearKeys();
		paused = false;
		// The flag is cleared here so a later entry starts a new game unless the start menu sets
		// it again. A load resets level state before the pause dialog reads the save.
		if (loadRequested) {
			loadRequested = false;
			
			game.game.resetLevelState();
			
		    dialog.loadGame();
		} else {
			game.game.retryLevel();
		}
	}

	public void updatePlaying() {
        // While paused only the dialog runs: result 1 resumes and 2 leaves to the menu.
        if (paused) {
            int result = dialog.render(graphics);
            // 1: zamknij pauze, 2: wyjdz do menu
            if(result==1)
            	paused = !paused;
            if(result==2)
	            	setState(ST_MENU);
            return;
        }
        
        // The menu key or pendingToggle flips the pause flag, so either one can also unpause in a
        // frame where the dialog is not open.
        if (isKeyDown(KEY_MENU) || pendingToggle) {
        	pendingToggle = false;
            paused = !paused;
            if (paused) {
               
                // From here to the end of the frame, hud drawing goes into the dialog's buffer
                // instead of the screen.
                graphics = dialog.getBufferGraphics();
               
                dialog.openPauseMenu("Vigor Mortis");
                
             
            }
      
        }
        hud.update();
        // Painting is skipped if the state is no longer ST_GAME by this point.
        if (state == ST_GAME) {
        	hud.paint(graphics);
        }
        graphics.setClip(0, 0, game.getWidth(), game.getHeight());
    }
	
	public void leavePlaying () {
		GameAssets.releaseSfx();
	}
	/**
	 * Rysuje helpa.
	 */

	public void enterHelp() {
		// Also loads the scroll bar image, whose 8 px bands are the up arrow, down arrow and
		// thumb.
		clearKeys();
		loadImages();

		menuCursor = 0;

		try {
			scrollImage = Image.createImage("/gfx/menu/scrollgfx.png");
		} catch (Exception ex4) {
		}
		InputStream inn1 = null;
		String result = "";
		try {
			byte[] temp1 = new byte[1];
			int msieze = 0;

			// The first pass counts LF bytes to size helpLines; the second pass builds the lines.
			inn1 = this.getClass().getResourceAsStream("/gfx/help.txt");
			while (inn1.read(temp1) != -1) {

				if (temp1[0] == 0x0A)
					msieze++;

			}
			inn1.close();
			helpLines = new String[msieze];
			inn1 = this.getClass().getResourceAsStream("/gfx/help.txt");
			int nnnn = 0;
			// Bytes are turned into text one at a time and gathered until an LF. Text after the
			// last LF is not stored.
			while (inn1.read(temp1) != -1) {
				String ss = new String(temp1);
				if (!ss.endsWith(String.valueOf((char) 0x0A))) {
					result += ss;
					continue;
				}

				// Drops the character before the LF, which expects CRLF line ends. For example, ab
				// CR LF cd CR LF gives the lines ab and cd.
				String nn = result.substring(0, result.length() - 1);
				helpLines[nnnn++] = nn;
				result = "";
			}
			inn1.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void drawHelp() {
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);
		graphics.setFont(font);
		drawBackground();
		graphics.setColor(0, 0, 0);

		graphics.setClip(0, 0, game.getWidth(), game.getHeight());
		int end = 0;
		// Shows seven lines from menuCursor, 15 px apart starting at y 64, and stops early at the
		// end of the text.
		end = menuCursor + 7;
		if (end >= helpLines.length)
			end = helpLines.length;
		int y = 0;
		y = 64;
		for (int i = menuCursor; i < end; i++) {
			graphics.drawString(helpLines[i], 5, y + (i - menuCursor) * 15,
					Graphics.TOP | Graphics.LEFT);
		}
		int scrollO = 0;
		int yy = 0;
		scrollO = 8;
		// The same strip image is drawn at three offsets under 11 by 8 clips: rows 0 to 7 at y 71
		// for the up arrow, rows 8 to 15 at y 156 for the down arrow, and rows 16 to 23 for the
		// thumb.
		graphics.setClip(game.getWidth() - scrollImage.getWidth() - 4, 71, 11,
				8);
		graphics.drawImage(scrollImage, game.getWidth()
				- scrollImage.getWidth() - 4, 71, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(game.getWidth() - scrollImage.getWidth() - 4, 156, 11,
				8);
		graphics.drawImage(scrollImage, game.getWidth()
				- scrollImage.getWidth() - 4, 70 + 78, Graphics.TOP
				| Graphics.LEFT);

		// Moves the thumb in proportion to the scroll position. For example, with 21 lines, cursor
		// 0 gives table 8 (thumb at y 78) and cursor 14 gives 78 (thumb at y 148).
		int table = 8 + 70 * (menuCursor) / (helpLines.length - 7);
		graphics.setClip(game.getWidth() - scrollImage.getWidth() - 4,
				70 + table, 11, 8);
		graphics.drawImage(scrollImage, game.getWidth()
				- scrollImage.getWidth() - 4, 70 + table - 16, Graphics.TOP
				| Graphics.LEFT);

		// Pages by seven lines, clamped between 0 and the start of the last full page. For
		// example, with 21 lines the cursor goes 0, 7, 14, 14.
		if (isKeyDown(Canvas.DOWN) || isKeyDown(Canvas.KEY_NUM8)) {
			menuCursor += 7;
			if (menuCursor > helpLines.length - 7) {
				menuCursor = helpLines.length - 7;

			}

		} else if (isKeyDown(Canvas.UP) || isKeyDown(Canvas.KEY_NUM2)) {
			menuCursor -= 7;
			if (menuCursor < 0)
				menuCursor = 0;
		}
		graphics.setClip(0, 0, game.getWidth(), game.getHeight());
		graphics.drawString("Back", game.getWidth() - 1, 170, Graphics.RIGHT
				| Graphics.TOP);

		if (isKeyDown(KEY_MENU)) {
			setState(ST_MENU);
		}

	}

	public void leaveHelp() {
		scrollImage = null;
		helpLines = null;

		releaseImages();
	}

	/**
	 * Rysuje wyniki.
	 */

	public void enterHiScores() {
		loadImages();
		// Reads the table once on entry; drawHiScores only reads the loaded arrays.
		hiScores = new HighScores();
		hiScores.refresh();
	}

	public void drawHiScores() {
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		graphics.setFont(font);
		drawBackground();
		graphics.setColor(0, 0, 0);

		try {
			int y = 70;
			// Names are left-aligned at x 12 and scores right-aligned 12 px from the screen edge,
			// 15 px per row from y 70. An error stops the list where it occurred.
			for (int i = 0; i < hiScores.scores.length; i++) {
				graphics.drawString(hiScores.names[i], 12, y,
						Graphics.LEFT | Graphics.TOP);
				graphics.drawString(Integer.toString(hiScores.scores[i]),
						MainCanvas.screenWidth
								- 12
								- font
										.stringWidth(Integer
												.toString(hiScores.scores[i])),
						y, Graphics.LEFT | Graphics.TOP);
				y += 15;
			}
		} catch (Exception ex) {
		}

		graphics.drawString("Press Any Key", game.getWidth() / 2
				- font.stringWidth("Press Any Key") / 2, 160, Graphics.TOP
				| Graphics.LEFT);
		if (isKeyDown(KEY_ANY)) {
			setState(ST_MENU);
		}
	}

	public void leaveHiScores() {
		releaseImages();
	}

	/**
	 * Rysuje sprite.
	 * 
	 * @param frame
	 *            klatka sprita
	 * @param x
	 * @param y
	 *            pozycja sprita
	 */

	public void drawSprite(int frame, int x, int y) {
		// maxiesImage is a 2x2 grid: frame 0 is top-left, 1 top-right, 2 bottom-left and 3
		// bottom-right. The image is shifted so the chosen quarter falls inside a one-cell clip at
		// (x, y), then the full-screen clip is restored.
		int w = maxiesImage.getWidth() / 2;
		int h = maxiesImage.getHeight() / 2;
		graphics.setClip(x, y, w, h);
		int xx = x;
		int yy = y;
		if (frame == 1 || frame == 3) {
			xx -= w;
		}
		if (frame == 2 || frame == 3) {
			yy -= h;
		}
		graphics.drawImage(maxiesImage, xx, yy, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(0, 0, game.getWidth(), game.getHeight());
	}

	/**
	 * Runs after every frame, so a released key reads as pressed for exactly one frame and held
	 * keys stay at 1.
	 */
	public int endKeyFrame() {
		for (int i = 0; i < keyStates.length; i++) {
			keyStates[i] = keyStates[i] == -1 ? 0 : keyStates[i];
		}
		return 1;
	}

	public boolean isKeyDown(int keyCode) {
		// The pseudo key is not an index; it scans all 128 slots for any release.
		if (keyCode == KEY_ANY) {
			for (int i = 0; i < keyStates.length; i++)
				if (isKeyDown(i))
					return true;
			return false;
		}
		// Only a key released since the last frame counts, so actions fire on release, once each.
		return keyStates[keyCode] == -1;
	}

	/**
	 * Loading and saving of play state are handed to game.game; this class adds no data of its own
	 * to the stream.
	 */
	public void loadState(DataInputStream in) throws Exception {

		game.game.load(in);

	}
	/**
	 * Laduje obrazki.
	 */

	public void loadImages() {

		// Loads the four images shared by every menu screen. A failure is ignored, leaving earlier
		// or null images in place.
		try {
			maxiesImage = Image.createImage("/gfx/menu/maxies.png");
			menuImage = Image.createImage("/gfx/menu/menu.png");
			titleImage = Image.createImage("/gfx/menu/title.png");
			selectIcon = Image.createImage("/gfx/menu/selecticon.png");

		} catch (Exception ex4) {
		}
	}

	/**
	 * Laduje ustawienia.
	 */

	public void loadSettings() {

		try {
			// Opens the store without creating it, so a missing store throws RecordStoreException
			// and falls to the defaults below.
			RecordStore rs = RecordStore.openRecordStore("menu save", false);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			System.out.println("JEST REKORD\u00D3W: " + re.numRecords());
			// Only the first record is read, as three bytes: sound, difficulty and the save flag.
			byte[] b = re.nextRecord();
			soundSetting = b[0];
			Enemy.difficulty = b[1];
			hasSave = b[2];
			re.destroy();
			rs.closeRecordStore();
			System.out.println("Loading menu save! " + soundSetting + " "
					+ Enemy.difficulty);

		} catch (RecordStoreException ex) {
			System.out.println("There isn't menu save!");
			// With no settings, sound defaults to on and a settings record is written at once.
			soundSetting = 1;
			saveSettings();
		}
	}

	/**
	 * Konstruktor menu.
	 */

	public MenuScreen() {  
		// Each row is one credit page: a heading line, then one or more name lines.
		credits = new String[][] {
					{ "Developed By", "Studio Example" },
	                { "Producer", "Alex Morgan" },
	                { "Game Design", "Sam Rivera", "Jordan Lee" },
	                { "Coding By", "Chris Walker" },
	                { "Artwork By", "Taylor Quinn" },
	                { "Level Design", "Robin Hale" },
	                { "Music And Sounds", "Jamie Ford" },
	                { "Quality Assurance", "Drew Ellis", "Kim Porter" } };
		pendingToggle = false;
		Random rrr = new Random(0);
	
		int[] linia = {0, 1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 2, 2, 1, 1, 0,
				0, 1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 2, 2, 1, 1, 0};
		// Sized to hold key codes and game actions up to 127.
		keyStates = new int[128];
		
		scoreNames = new String[5];
		scoreValues = new int[5];
	}

	/**
	 * Inicjalizuje menu pauzy i przechodzi do intro.
	 */

	public void initialize() {
		// State -1 makes the first setState skip the leave step; both guards start cleared.
		state = -1;
		exiting = false;
		stateChanging = false;
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		// The pause dialog is created and opened once here, before the intro, and updatePlaying
		// reopens it on each pause.
		dialog = new PauseMenu(this);
		dialog.openPauseMenu("Vigor Mortis");
		showIntro();
	}

	/**
	 * Zapisuje ustawienioa.
	 */

	public void saveSettings() {
		try {
			// Deleting first means the store always ends up holding this one record; a failed
			// delete, such as when no store exists, is ignored.
			RecordStore.deleteRecordStore("menu save");
		} catch (RecordStoreException ex) {
		}

		try {
			RecordStore rs = RecordStore.openRecordStore("menu save", true);

			byte[] b = new byte[3];
			// Values are written as single bytes in the order loadSettings reads them.
			b[0] = (byte) soundSetting;
			b[1] = (byte) Enemy.difficulty;
			b[2] = (byte) hasSave;
			rs.addRecord(b, 0, b.length);
			rs.closeRecordStore();
			System.out.println("Creating menu save! " + soundSetting + " "
					+ Enemy.difficulty);
		} catch (RecordStoreException ex2) {
			System.out.println("Can't save menu state!");
		}
	}

	public void saveState(DataOutputStream out) throws Exception {
		game.game.save(out);
	}

	public void loadScore() {
		// Runs on entering ST_HISCORECHECK, so the player's score is copied before checkHighScore
		// compares it on the next frame.
		score = game.game.player.score;
	}

	public void pressKey(int whatKey) {
		// Marks the key as held; it only reads as pressed once releaseKey changes it to -1.
		keyStates[whatKey] = 1;
	}

	public void releaseKey(int whatKey) {
		// A key held since before clearKeys, such as fire held on the game over screen, is not
		// read as a press when it is let go.
		if (keyStates[whatKey] == 1)
			keyStates[whatKey] = -1;
	}

	
	
	public boolean renderFrame(Graphics g) {
		// Screen Graphics are set fresh each frame, which undoes any swap to the pause buffer from
		// the last frame.
		graphics = g;	
		// Clearing this allows one state switch during the coming dispatch.
		stateChanging = false;
		switch (state) {
		case ST_INTRO:
			drawIntro();
			break;
		case ST_CREDITS:
			drawCredits();
			break;
		case ST_MENU:
			drawMainMenu();
			break;
		
		
		case ST_OPTIONS:
			drawOptions();
			break;
		case ST_HISCOREENTRY:
			drawHighScoreEntry();
			break;
		case ST_HISCORES:
			drawHiScores();
			break;
		case ST_GAME:
			updatePlaying();
			break;
		case ST_HELP:
			drawHelp();
			break;
		case ST_HISCORECHECK:
			checkHighScore();
			break;
		case ST_STARTMENU:
			drawStartMenu();
			break;
		};
		 // Consumes this frame's releases after the state code has read them.
		 endKeyFrame();
		 return true;
	}

}
