import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level map and the view. Each stage is read from /maps/stageN.txt, a text file of
 * whitespace-separated fields:
 * <pre>
 * tilesWide tilesHigh bossX bossY
 * flags of tile id 0, 1, 2, ... (one number each, ending with the word "map")
 * tilesHigh rows of tilesWide characters, '.' for tile 0 and a digit for any other id
 * then any number of "unit type x y" (a unit by its save tag, at pixel x, y) and
 * "item type column row" entries
 * </pre>
 * The last screen of the map is the arena: once the view reaches it, it holds there and combat
 * starts.
 */
public final class Camera {
   /** The view's left and top in world pixels */
   public static int scrollX;
   public static int scrollY;
   public GameLevel game;
   public int stageIndex;
   public int tilesWide;
   public int tilesHigh;
   /** Tile ids by [column][row]; backTiles keeps the map as loaded and shows where a tile is cleared */
   public int[][] tiles;
   public int[][] backTiles;
   public int[] flagsOfTile;
   /** The stage's tile sheet, kept while the level images are released for the victory message */
   public Image tileSheet;
   /** Where the stage's boss enters, in world pixels */
   public int bossX;
   public int bossY;
   public boolean combat;

   public Camera(GameLevel game) {
      this.game = game;
   }

   /**
    * Flag bits: 1 platform top, 2 solid, 4 slope surface (8 or 0x10 its direction), 0x20 ladder,
    * 64 stops the pistol's shot, 0x80 stuns a dock worker. Outside the map a pixel has no flags.
    */
   public final int tileFlagsAt(int x, int y) {
      if (x < 0 || y < 0 || x >= this.tilesWide * 16 || y >= this.tilesHigh * 16) {
         return 0;
      }
      return this.flagsOfTile[this.tiles[x / 16][y / 16]];
   }

   /**
    * Loads the stage's map and puts in its units and items. Stage 1 starts the train and stage 2
    * brings Blabrich, who is to be escorted to the arena.
    */
   public final void setStage(int index) {
      this.stageIndex = index;
      this.combat = false;
      try {
         InputStream in = this.openMap();
         String field;
         while ((field = readField(in)).length() > 0) {
            int type = Integer.parseInt(readField(in));
            int x = Integer.parseInt(readField(in));
            int y = Integer.parseInt(readField(in));
            if (field.equals("item")) {
               this.game.addItem(type, x, y);
            } else {
               this.game.addUnit(this.createUnit(type, x, y));
            }
         }
         in.close();
      } catch (Exception e) {
         System.out.println("Error loading map " + index + " (" + e + ")");
      }
      if (index == 1) {
         this.game.initWave();
      }
      if (index == 2) {
         this.game.spawnEscort();
      }
   }

   public final Enemy createUnit(int type, int x, int y) {
      switch (type) {
      case 0:
         return new Rat(this.game, x, y);
      case 1:
         return new Mutt(this.game, x, y);
      case 2:
         return new PitBull(this.game, x, y);
      case 3:
         return new ThugEnemy(this.game, x, y);
      case 4:
         return new WalkerEnemy(this.game, x, y);
      case 5:
         return new Soldier(this.game, x, y);
      case 6:
         return new Cop(this.game, x, y);
      case 7:
         return new SniperGround(this.game, x, y);
      case 8:
         return new SniperWindow(this.game, x, y);
      case 9:
         return new Shooter(this.game, x, y);
      default:
         // -3, a rolling barrel
         return new BouncingEnemy(this.game, x, y);
      }
   }

   /**
    * Opens the stage's map file and reads it up to its units and items.
    */
   public final InputStream openMap() throws Exception {
      this.tileSheet = GameAssets.tiles;
      InputStream in = this.getClass().getResourceAsStream("/maps/stage" + this.stageIndex + ".txt");
      this.tilesWide = Integer.parseInt(readField(in));
      this.tilesHigh = Integer.parseInt(readField(in));
      this.bossX = Integer.parseInt(readField(in));
      this.bossY = Integer.parseInt(readField(in));
      this.flagsOfTile = new int[16];
      String field;
      for (int i = 0; !(field = readField(in)).equals("map"); ++i) {
         this.flagsOfTile[i] = Integer.parseInt(field);
      }
      this.tiles = new int[this.tilesWide][this.tilesHigh];
      this.backTiles = new int[this.tilesWide][this.tilesHigh];
      for (int row = 0; row < this.tilesHigh; ++row) {
         String line = readField(in);
         for (int column = 0; column < this.tilesWide; ++column) {
            char c = line.charAt(column);
            this.tiles[column][row] = this.backTiles[column][row] = c == '.' ? 0 : c - '0';
         }
      }
      return in;
   }

   /**
    * Reads the next run of characters up to white space, or "" at the end of the stream.
    */
   public static final String readField(InputStream in) throws Exception {
      StringBuffer field = new StringBuffer();
      int c;
      while ((c = in.read()) != -1 && c <= ' ') {
      }
      while (c > ' ') {
         field.append((char) c);
         c = in.read();
      }
      return field.toString();
   }

   /**
    * Keeps the player in the middle of the view, inside the map. The view holds once it reaches
    * the arena, the map's last screen.
    */
   public final void follow(int px, int py) {
      if (!this.combat) {
         int arenaX = this.tilesWide * 16 - MainCanvas.screenWidth;
         scrollX = Math.max(0, Math.min(arenaX, px + 8 - MainCanvas.screenWidth / 2));
         if (scrollX == arenaX) {
            this.startCombat();
         }
      }
      scrollY = Math.max(0, Math.min(this.tilesHigh * 16 - MainCanvas.screenHeight, py + 16 - MainCanvas.screenHeight / 2));
   }

   /**
    * The stage's boss enters with its message. Stage 3 has none: the player leaves by the arena's
    * right edge.
    */
   public final void startCombat() {
      this.combat = true;
      GameAssets.loadBossImages(this.stageIndex);
      switch (this.stageIndex) {
      case 0:
         this.game.addUnit(new MonsieurTot(this.game, this.bossX, this.bossY));
         this.game.showMessages(Enemy.messages[0]);
         break;
      case 1:
         this.game.addUnit(new Cyclops(this.game, this.bossX, this.bossY));
         this.game.showMessages(Enemy.messages[5]);
         break;
      case 2:
         this.game.addUnit(new ShotBat(this.game, this.bossX, this.bossY));
         break;
      case 4:
         this.game.addUnit(new Helicopter(this.game));
         this.game.showMessages(Enemy.messages[1]);
         break;
      }
   }

   /**
    * The propeller is down: Black Noah enters.
    */
   public final void setComplete(boolean complete) {
      if (complete) {
         this.game.addUnit(new Boss(this.game, this.bossX, this.bossY));
      }
   }

   /**
    * Blabrich reached her goal: the stage is cleared.
    */
   public final void setCleared(boolean cleared) {
      if (cleared) {
         this.game.showLevelComplete();
      }
   }

   /**
    * A boss that had to be brought alive is dead: dismissing its message starts the stage again.
    */
   public final void setFrozen(boolean frozen) {
      this.game.repeatLevel = frozen;
      this.game.autoRestart = frozen;
   }

   public final void drawStage(Graphics g, int x, int y) {
      g.setClip(x, y, MainCanvas.screenWidth, MainCanvas.screenHeight);
      g.setColor(32, 48, 64);
      g.fillRect(x, y, MainCanvas.screenWidth, MainCanvas.screenHeight);
      int columns = this.tileSheet.getWidth() / 16;
      for (int column = scrollX / 16; column <= (scrollX + MainCanvas.screenWidth) / 16 && column < this.tilesWide; ++column) {
         for (int row = scrollY / 16; row <= (scrollY + MainCanvas.screenHeight) / 16 && row < this.tilesHigh; ++row) {
            int tile = this.tiles[column][row];
            if (tile != 0) {
               int tileX = x + column * 16 - scrollX;
               int tileY = y + row * 16 - scrollY;
               g.setClip(tileX, tileY, 16, 16);
               g.drawImage(this.tileSheet, tileX - tile % columns * 16, tileY - tile / columns * 16, 0);
            }
         }
      }
   }

   /**
    * The map comes back from its file, the tiles as they were saved.
    */
   public final void loadState(DataInputStream in) throws Exception {
      this.stageIndex = in.readInt();
      GameAssets.loadLevelImages(this.stageIndex);
      this.openMap().close();
      this.combat = in.readBoolean();
      scrollX = in.readInt();
      scrollY = in.readInt();
      for (int column = 0; column < this.tilesWide; ++column) {
         for (int row = 0; row < this.tilesHigh; ++row) {
            this.tiles[column][row] = in.readByte();
         }
      }
   }

   public final void saveState(DataOutputStream out) throws Exception {
      out.writeInt(this.stageIndex);
      out.writeBoolean(this.combat);
      out.writeInt(scrollX);
      out.writeInt(scrollY);
      for (int column = 0; column < this.tilesWide; ++column) {
         for (int row = 0; row < this.tilesHigh; ++row) {
            out.writeByte(this.tiles[column][row]);
         }
      }
   }
}
