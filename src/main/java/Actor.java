/*
 * Models a projectile or thrown object whose type selects a spriteTable row, which fixes its box,
 * frame offset, per-difficulty value, velocity and extra value. Each update moves it and marks it
 * removed when it leaves the camera's horizontal strip or the level, or meets a tile with flag bit
 * 2. render draws it clipped to its box and animates types 1, 8 and 15. Types 8 and 15 pass
 * through a dying phase that render ends. writeState and readState share one field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {
   /**
    * One row per type, 0 to 15: column 0 becomes drawOffsetY, 1 and 2 width and height, 3 to 5 the
    * variant chosen by Enemy.difficulty (so that must be 0..2), 6 and 7 the x and y speed
    * magnitudes, and 8 extra, which is -1 for every type but 15.
    */
   public static final int[][] spriteTable = new int[][]{{0, 9, 4, 7, 7, 7, 5, 0, -1}, {0, 12, 12, 12, 14, 16, 4, 0, -1}, {20, 9, 3, 10, 14, 18, 5, 0, -1}, {25, 9, 3, 10, 10, 10, 7, 0, -1}, {30, 9, 3, 12, 15, 18, 7, 0, -1}, {20, 10, 10, 12, 15, 18, 0, 7, -1}, {10, 10, 10, 12, 15, 18, 4, 4, -1}, {0, 10, 10, 12, 15, 18, 6, 2, -1}, {0, 16, 16, 8, 10, 12, 5, -4, -1}, {35, 9, 3, 10, 15, 20, 5, 0, -1}, {40, 9, 5, 20, 25, 30, 6, 0, -1}, {45, 9, 4, 10, 15, 20, 6, 0, -1}, {45, 9, 4, 10, 15, 20, 6, 1, -1}, {45, 9, 4, 10, 15, 20, 6, 2, -1}, {20, 9, 3, 10, 10, 10, 7, 0, -1}, {50, 9, 5, 64, 64, 64, 7, 0, 80}};
   public static boolean globalFlag;
   public int type;
   public int x;
   public int y;
   public int width;
   public int height;
   public int drawOffsetX;
   public int drawOffsetY;
   public int velocityX;
   public int velocityY;
   public Image sprite;
   public boolean removed;
   public int variant;
   public int extra;
   public int animFrame;
   public boolean dying;
   public Camera level;

   /**
    * direction 0 sends the actor left and any other value right, and verticalDir 2 flips the y
    * speed. For example, type 4 with direction 0 gets velocityX 7 * -1 = -7 and drawOffsetX 0.
    */
   public Actor(int typeId, int spawnX, int spawnY, int direction, int verticalDir, Camera level) {
      this.level = level;
      this.type = typeId;
      this.x = spawnX;
      this.y = spawnY;
      this.drawOffsetX = direction == 0 ? 0 : 9;
      this.drawOffsetY = spriteTable[typeId][0];
      this.width = spriteTable[typeId][1];
      this.height = spriteTable[typeId][2];
      this.variant = spriteTable[typeId][3 + Enemy.difficulty];
      this.velocityX = spriteTable[typeId][6] * (direction == 0 ? -1 : 1);
      this.velocityY = spriteTable[typeId][7] * (verticalDir == 2 ? -1 : 1);
      this.extra = spriteTable[typeId][8];
      switch(typeId) {
      case 0:
      case 14:
      case 15:
         GameAssets.playSfx(0);
         this.sprite = GameAssets.bullet;
         return;
      case 1:
         this.sprite = GameAssets.thugBottle;
         return;
      case 2:
      case 3:
      case 4:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
         GameAssets.playSfx(2);
         this.sprite = GameAssets.bullet;
         return;
      case 5:
      case 6:
      case 7:
         GameAssets.playSfx(2);
         this.sprite = GameAssets.sniperWindowBullet;
         // The window-bullet sheet offset is mirrored when facing right: type 6, with a row value
         // of 10, uses offset 10 facing left and 40 - 10 = 30 facing right.
         this.drawOffsetX = direction == 0 ? this.drawOffsetY : 40 - this.drawOffsetY;
         return;
      case 8:
         this.sprite = GameAssets.smallCrate;
         // Type 8 replaces its table y speed with an upward launch of 6, then falls through to
         // default, which only returns.
         this.velocityY = -6;
         this.drawOffsetX = 0;
      default:
         return;
      }
   }

   /**
    * Type 0 reports two more than its variant, so at difficulty 0 it gives 7 + 2 = 9. Other types
    * return the variant unchanged.
    */
   public final int getHitHeight() {
      return this.type == 0 ? this.variant + 2 : this.variant;
   }

   public final void kill() {
      // Types 8 and 15 enter the dying phase, so that render can play their closing frames before
      // it sets removed. Other types vanish at once.
      if (this.type != 8 && this.type != 15) {
         this.removed = true;
      } else {
         this.dying = true;
      }

   }

   /**
    * Must read in exactly writeState's order. The sprite is not in the stream and is reattached by
    * type. Unlike the constructor, no sound plays, and drawOffsetX keeps its saved value.
    */
   public final void readState(DataInputStream input) throws Exception {
      this.type = input.readInt();
      this.x = input.readInt();
      this.y = input.readInt();
      this.width = input.readInt();
      this.height = input.readInt();
      this.drawOffsetX = input.readInt();
      this.drawOffsetY = input.readInt();
      this.variant = input.readInt();
      this.velocityX = input.readInt();
      this.velocityY = input.readInt();
      this.extra = input.readInt();
      this.removed = input.readBoolean();
      this.animFrame = input.readInt();
      this.dying = input.readBoolean();
      switch(this.type) {
      case 0:
      case 14:
      case 15:
         this.sprite = GameAssets.bullet;
         break;
      case 1:
         this.sprite = GameAssets.thugBottle;
         break;
      case 2:
      case 3:
      case 4:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
         this.sprite = GameAssets.bullet;
         break;
      case 5:
      case 6:
      case 7:
         this.sprite = GameAssets.sniperWindowBullet;
         break;
      case 8:
         this.sprite = GameAssets.smallCrate;
      }

   }

   public final void update() {
      if (!this.dying) {
         switch(this.type) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
            this.x += this.velocityX;
            this.y += this.velocityY;
            break;
         case 8:
            this.x += this.velocityX;
            this.y += this.velocityY;
            // Gravity for type 8: from -6 it rises 6, 5, 4, 3, 2 and 1 px over six updates, 21 px
            // in all, before velocityY turns positive and it falls.
            ++this.velocityY;
         }
      }

      // Dying actors skip movement but still face these bounds checks. There is no check against
      // the level top.
      if (this.x > Camera.scrollX + MainCanvas.screenWidth || this.x + this.width < Camera.scrollX || this.x < 0 || this.x >= this.level.tilesWide * 16 || this.y >= this.level.tilesHigh * 16) {
         this.removed = true;
      }

      // Flags are sampled at the box centre, so a type 0 box of 9 by 4 samples at x + 4, y + 2.
      int flags = this.level.tileFlagsAt(this.x + this.width / 2, this.y + this.height / 2);
      if ((flags & 2) == 2) {
         // Types 8 and 15 start dying and return, which also skips the flag-64 test below. That
         // test stops only type 0.
         if (this.type != 8 && this.type != 15) {
            this.removed = true;
         } else {
            this.dying = true;
            return;
         }
      }

      if (this.type == 0 && (flags & 64) == 64) {
         this.removed = true;
      }

   }

   public final void render(Graphics g) {
      if (!this.dying || this.type != 15) {
         g.setClip(this.x - Camera.scrollX, this.y - Camera.scrollY, this.width, this.height);
         switch(this.type) {
         case 0:
         case 2:
         case 3:
         case 4:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
            g.drawImage(this.sprite, this.x - Camera.scrollX - this.drawOffsetX, this.y - Camera.scrollY - this.drawOffsetY, 0);
            break;
         case 1:
            // Type 1 steps through eight 12 px wide frames, one per render, wrapping from 7 back
            // to 0.
            g.drawImage(this.sprite, this.x - Camera.scrollX - this.animFrame * 12, this.y - Camera.scrollY, 0);
            ++this.animFrame;
            this.animFrame %= 8;
            break;
         case 5:
         case 6:
         case 7:
            g.drawImage(this.sprite, this.x - Camera.scrollX - this.drawOffsetX, this.y - Camera.scrollY, 0);
            break;
         case 8:
            g.drawImage(this.sprite, this.x - Camera.scrollX - this.drawOffsetX, this.y - Camera.scrollY, 0);
            // drawOffsetX walks 0, 16, 32, so three frames show. The render that draws frame 32
            // sets removed and clears dying.
            if (this.dying) {
               if (this.drawOffsetX < 32) {
                  this.drawOffsetX += 16;
               } else {
                  this.removed = true;
                  this.dying = false;
               }
            }
         }
      } else {
         // A dying type 15 instead draws a 48 px explosion centred on its position. animFrame / 2
         // picks the frame, so frames 0, 1 and 2 each last two renders, and the sixth render
         // removes it.
         g.setClip(this.x - Camera.scrollX - 24, this.y - Camera.scrollY - 24, 48, 48);
         g.drawImage(GameAssets.explosion, this.x - Camera.scrollX - 24 - this.animFrame / 2 * 48, this.y - Camera.scrollY - 24, 0);
         ++this.animFrame;
         if (this.animFrame == 6) {
            this.removed = true;
            this.dying = false;
         }

      }
   }

   public final void writeState(DataOutputStream output) throws Exception {
      output.writeInt(this.type);
      output.writeInt(this.x);
      output.writeInt(this.y);
      output.writeInt(this.width);
      output.writeInt(this.height);
      output.writeInt(this.drawOffsetX);
      output.writeInt(this.drawOffsetY);
      output.writeInt(this.variant);
      output.writeInt(this.velocityX);
      output.writeInt(this.velocityY);
      output.writeInt(this.extra);
      output.writeBoolean(this.removed);
      output.writeInt(this.animFrame);
      output.writeBoolean(this.dying);
   }
}
