/*
 * Loads, holds and frees the game's images, music and sound effects as static fields shared by the
 * whole program. Constructing it once loads the menu and HUD images. loadLevelImages and
 * loadBossImages then fill the level and boss slots by index, and releaseLevelImages or
 * releaseMenuImages drop them before the next set is loaded. Audio goes through Player objects
 * built from resources found through a lazily cached Class, and playTitleMusic and playSfx stay
 * silent when MenuScreen.soundSetting is 0. A failed load prints a message and leaves null behind,
 * so callers must tolerate null images and players.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameAssets {

	// Static menu assets
	public static Image items;
	public static Image numbers;
	public static Image healthBar;
	public static Image scrollGfx;
	public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Stays null until the constructor runs createBlankImage.
	 */
	public static Image blankFrame = null;
	public static Image weaponsIcon;
	public static Image explosion;
	public static Image bullet;
	public static Image player;
	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError, which is an Error, so the
	 * catch (Exception) blocks in the audio loaders do not catch it when the class is missing.
	 */
	public static final Class loadClass(final String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Game tiles and objects
	public static Image tiles;
	public static Image rat;
	public static Image mutt;
	public static Image pitBull;
	public static Image thug;
	public static Image thugBottle;
	public static Image cop;
	public static Image crew;
	public static Image soldier;
	public static Image sniperGround;
	public static Image sniperWindowBullet;
	public static Image sniperWindow;
	public static Image blabrich;
	public static Image dockWorker;
	public static Image smallCrate;
	public static Image barrel;
	public static Image train;
	public static Image propeller;

	// Boss graphics
	public static Image monsieurTot;
	public static Image shotBat;
	public static Image assassin;
	public static Image arrow;
	public static Image cyclops;
	public static Image blackNoah;

	/**
	 * Drops the references to every level and boss image so they can be collected, then asks for a
	 * collection. Call it before loadLevelImages for a new index, because that method only
	 * overwrites the slots its case lists and leaves the rest holding the previous level's images.
	 */
	public static final void releaseLevelImages() {
		tiles = null;
		rat = null;
		mutt = null;
		pitBull = null;
		thug = null;
		thugBottle = null;
		cop = null;
		crew = null;
		soldier = null;
		sniperGround = null;
		sniperWindow = null;
		sniperWindowBullet = null;
		dockWorker = null;
		smallCrate = null;
		train = null;
		barrel = null;
		monsieurTot = null;
		shotBat = null;
		assassin = null;
		cyclops=null;
		arrow=null;
		propeller=null;
		blackNoah=null;
		blabrich=null;
		System.gc();
	}

	/**
	 * Index 3, and any index outside 0 to 4, loads nothing; index 1 loads two images.
	 */
	public static final void loadBossImages(final int ord) {
		switch (ord) {
		case 0:
			monsieurTot = loadImage("MonsieurTot");
			break;
		case 1:
			assassin = loadImage("Assassin");		
			cyclops = loadImage("Cyclops");
			break;
		case 2:
			shotBat = loadImage("ShotBat");
			break;
		case 3:
			break;
		case 4:
			blackNoah=loadImage("BlackNoah");
			break;
		}
	}

	// Fills a 50x40 frame with semi-transparent black
	public final void createBlankImage() {
		// 2000 pixels is exactly 50 by 40, the width and height passed to createRGBImage, so
		// changing one means changing both.
		final int[] pixels = new int[2000];
		for (int i = 0; i < pixels.length; ++i)
			pixels[i] = -1342177280;
		// The final true keeps each pixel's alpha channel; with false the frame would be drawn
		// opaque.
		blankFrame = Image.createRGBImage(pixels, 50, 40, true);
	}

	/**
	 * Builds the path /gfx/<name>.png, so a name such as menu/scrollgfx reaches a subfolder. Any
	 * exception, including a missing file, is printed and turned into a null return.
	 */
	public final static Image loadImage(final String resName) {
		String iurl = "/gfx/" + resName + ".png";
		try {
			return Image.createImage(iurl);
		} catch (Exception e) {
			System.out.println("Error loading image: " + iurl + " (" + e + ")");
			return null;
		}
	}

	/**
	 * Each case loads that level's tile sheet plus the enemy and object images it uses. An index
	 * outside 0 to 4 loads nothing and leaves tiles as it was.
	 */
	public static final void loadLevelImages(final int index) {

		switch (index) {
		case 0:
			tiles = loadImage("tiles0");
			thug = loadImage("Thug");
			thugBottle = loadImage("ThugBottle");
			rat = loadImage("Rat");
			mutt = loadImage("Mutt");
			soldier = loadImage("Soldier");
			cop = loadImage("Cop");
			break;
		case 1:
			tiles = loadImage("tiles1");
			thug = loadImage("Thug");
			thugBottle = loadImage("ThugBottle");
			rat = loadImage("Rat");
			pitBull = loadImage("PitBull");
			soldier = loadImage("Soldier");
			sniperGround = loadImage("SniperGround");
			crew = loadImage("Crew");
			train = loadImage("train");
			break;
		case 2:
			tiles = loadImage("tiles2");
			thug = loadImage("Thug");
			thugBottle = loadImage("ThugBottle");
			crew = loadImage("Crew");
			mutt = loadImage("Mutt");
			cop = loadImage("Cop");
			sniperWindow = loadImage("SniperWindow");
			sniperWindowBullet = loadImage("SniperWindowBullet");
			blabrich = loadImage("Blabrich");
			break;
		case 3:
			rat = loadImage("Rat");
			arrow= loadImage("arrow");
			tiles = loadImage("tiles3");
			dockWorker = loadImage("DockWorker");
			smallCrate = loadImage("smallCrate");
			soldier = loadImage("Soldier");
			crew = loadImage("Crew");
			sniperGround = loadImage("SniperGround");
			sniperWindow = loadImage("SniperWindow");
			sniperWindowBullet = loadImage("SniperWindowBullet");
			break;
		case 4:
			tiles = loadImage("tiles4");
			rat = loadImage("Rat");
			pitBull = loadImage("PitBull");
			cop = loadImage("Cop");
			dockWorker = loadImage("DockWorker");
			smallCrate = loadImage("smallCrate");
			propeller = loadImage("propeller");
			barrel = loadImage("barrel");
			break;
		}
	}

	/**
	 * Frees the level images first through releaseLevelImages, then the menu and HUD images;
	 * blankFrame, font and the audio players are left untouched.
	 */
	public static final void releaseMenuImages() {
		releaseLevelImages();
		player = null;
		bullet = null;
		healthBar = null;
		numbers = null;
		weaponsIcon = null;
		explosion = null;
		items = null;
		scrollGfx = null;
		System.gc();
	}

	/**
	 * Runs createBlankImage and loads the menu and HUD images into the static fields; the instance
	 * itself holds no state.
	 */
	public GameAssets() {
		createBlankImage();
		scrollGfx = loadImage("menu/scrollgfx");
		loadImage("Font");
		player = loadImage("player");
		bullet = loadImage("bullet");
		healthBar = loadImage("HealthBar");
		numbers = loadImage("Numbers");
		weaponsIcon = loadImage("weaponsIcon");
		explosion = loadImage("explosion");
		items=loadImage("Items");
	}

	// Music
	public static Player music;
	
	// SFX
	public static String[] sfxNames = { "heroshot", "heroshot", "enemyshot",
			"heropunch", "shocker" };
	/**
	 * Holds one player per entry in sfxNames, so playSfx indices follow that array; the repeated
	 * name gives indices 0 and 1 separate players for the same sound.
	 */
	public static Player[] sfxPlayers = new Player[sfxNames.length];

	public static final void releaseSfx() {
		for (int i = 0; i < sfxNames.length; i++) {
			if (sfxPlayers[i] != null) {
				// close frees the player's media resources before the reference is dropped.
				sfxPlayers[i].close();
				sfxPlayers[i] = null;
			}
		}
	}

	/**
	 * Any exception is swallowed; if stop or close throws, music keeps its reference.
	 */
	public static final void stopMusic() {
		try {
			if (music != null) {
				music.stop();
				music.close();
				music = null;
			}
		} catch (Exception e) {

		}
	}

	public static Class assetClass;
	
	public static final void playTitleMusic() {
		if (MenuScreen.soundSetting == 0)
			return;
		try {
			// The Class is looked up once and cached in assetClass, and its getResourceAsStream
			// opens the MIDI file by its absolute resource path.
			music = Manager
					.createPlayer((assetClass == null ? (assetClass = loadClass("GameAssets"))
							: assetClass).getResourceAsStream("/snd/title.mid"), "audio/midi");
			music.start();
		} catch (Exception e) {
			System.out.println("MUSIC loading error! " + e);
		}
	}
	
	public static final void loadSoundEffects() {
		/* Load specified sfx assets */
		try {
			// A failure on one name ends the loop, so that slot and later slots keep their earlier
			// value, which is null unless a previous load filled them.
			for (int i = 0; i < sfxNames.length; i++) {
				sfxPlayers[i] = Manager
						.createPlayer((assetClass == null ? (assetClass = loadClass("GameAssets"))
								: assetClass).getResourceAsStream("/snd/" + sfxNames[i]
								+ ".mid"), "audio/midi");
			}
		} catch (Exception e) {
			System.out.println("SFX loading error! " + e);
		}
	}

	public static final void playSfx(final int index) {
		if (MenuScreen.soundSetting > 0)
			try {
				// An out-of-range index throws inside the try and is ignored like any other
				// playback error, and a null slot from a failed load is skipped.
				if (sfxPlayers[index] == null)
					return;
				// start on a player that is already started returns at once, so stop comes first
				// to let the sound be triggered again.
				sfxPlayers[index].stop();
				sfxPlayers[index].start();
			} catch (Exception e) {

			}
	}
}
