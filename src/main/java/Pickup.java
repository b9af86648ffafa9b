/*
 * An item placed on a 16 px tile grid and drawn from the items sheet, where type picks both its 16
 * px cell and its movement per step. move shifts it by its offsetTable row and marks it done once
 * it is outside the screen-sized range. render draws it with a bob. writeState and readState keep
 * the five fields in one shared order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Pickup {
   /**
    * One step per type, so type must be 0..20. bobTable's 30 entries give a ±5 px
    * vertical bob.
    */
   public static final int[][] offsetTable = new int[][]{{-5, 8}, {6, 8}, {6, 8}, {0, 0}, {0, 0}, {0, -8}, {-7, -7}, {-7, -7}, {-5, 8}, {0, 0}, {0, 8}, {8, 0}, {8, 0}, {-7, -7}, {0, -8}, {0, 0}, {0, 0}, {6, 8}, {6, 8}, {0, -8}, {0, -8}};
   public static final int[] bobTable = new int[]{5, 5, 5, 4, 4, 3, 2, 1, 0, -1, -2, -3, -4, -4, -5, -5, -5, -5, -4, -4, -3, -2, -1, 0, 1, 2, 3, 4, 4, 5};
   public int type;
   public int pixelX;
   public int pixelY;
   public boolean done;
   public int animIndex;

   public Pickup(int type, int tileX, int tileY) {
      this.type = type;
      this.pixelX = tileX * 16;
      this.pixelY = tileY * 16;
   }

   public final void move() {
      this.pixelX += offsetTable[this.type][0];
      this.pixelY += offsetTable[this.type][1];
      // These bounds compare raw pixel coordinates with -16 and the screen size. The camera scroll
      // is not subtracted here.
      if (this.pixelX < -16 || this.pixelX > MainCanvas.screenWidth || this.pixelY < -16 || this.pixelY > MainCanvas.screenHeight) {
         this.done = true;
      }
   }

   public final void readState(DataInputStream input) throws Exception {
      this.type = input.readInt();
      this.pixelX = input.readInt();
      this.pixelY = input.readInt();
      this.done = input.readBoolean();
      this.animIndex = input.readInt();
   }

   public static final void drawTile(Graphics g, int tile, int x, int y) {
      g.setClip(x, y, 16, 16);
      // The sheet has 8 cells per row. Tile 11 is column 3, row 1, so the sheet is drawn 48 px
      // left and 16 px up, and the clip shows only that cell.
      x = x - tile % 8 * 16;
      y = y - tile / 8 * 16;
      g.drawImage(GameAssets.items, x, y, 0);
   }

   public final void render(Graphics g) {
      // The bob is read before animIndex advances, so the first render uses bobTable[0] = 5. The
      // cell is then chosen from type exactly as in drawTile, offset by scroll and bob.
      int bob = bobTable[this.animIndex];
      ++this.animIndex;
      this.animIndex %= bobTable.length;
      g.setClip(this.pixelX - Camera.scrollX, this.pixelY - Camera.scrollY + bob, 16, 16);
      int drawX = this.pixelX - Camera.scrollX - this.type % 8 * 16;
      int drawY = this.pixelY - Camera.scrollY - this.type / 8 * 16 + bob;
      g.drawImage(GameAssets.items, drawX, drawY, 0);
   }

   public final void writeState(DataOutputStream output) throws Exception {
      output.writeInt(this.type);
      output.writeInt(this.pixelX);
      output.writeInt(this.pixelY);
      output.writeBoolean(this.done);
      output.writeInt(this.animIndex);
   }
}
