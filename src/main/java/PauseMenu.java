/*
 * Runs the pause screen. render draws a tiled overlay cached in a 176 by 220 back buffer, the
 * Save, Resume and Exit entries and a cursor, then reads keys and reports the choice. Choosing
 * Save only sets a flag: the next render call writes the game through saveGame, then shows a
 * Saving animation of seven half-second steps before the list returns. saveGame and loadGame keep
 * the owner's serialized state in record 1 of a RecordStore named by openPauseMenu, so
 * openPauseMenu must run first. Both return 2 when a store operation fails and 0 otherwise.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PauseMenu {
   public PauseMenu(MenuScreen owner) {
      this.bufferDrawn = false;
      this.saveFrames = 0;
      this.lastSaveTick = 0L;
      this.owner = owner;
      // Fixed at 176 by 220 whatever the canvas size.
      this.backBuffer = this.backBuffer = Image.createImage(176, 220);

      try {
         // overlayImage is static, so all instances share it. A load failure is caught and
         // ignored.
         overlayImage = Image.createImage("/gfx/menu/overlay.png");
      } catch (Exception e) {
      }

   }

   // Draws text with a one-pixel black outline; centered ignores x and centers on the screen
   private void drawText(Graphics g, String text, int x, int y, int red, int green, int blue, boolean centered, boolean bold) {
      Font font = Font.getFont(Font.FACE_MONOSPACE, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      int halfWidth = font.stringWidth(text) / 2;
      g.setFont(font);
      g.setColor(0, 0, 0);
      if (centered) {
         x = this.owner.game.getWidth() / 2;
         g.drawString(text, x - halfWidth - 1, y - 1, Graphics.TOP | Graphics.LEFT);
         g.drawString(text, x - halfWidth - 1, y + 1, Graphics.TOP | Graphics.LEFT);
         g.drawString(text, x - halfWidth + 1, y - 1, Graphics.TOP | Graphics.LEFT);
         g.drawString(text, x - halfWidth + 1, y + 1, Graphics.TOP | Graphics.LEFT);
         g.setColor(red, green, blue);
         g.drawString(text, x - halfWidth, y, Graphics.TOP | Graphics.LEFT);
      } else {
         g.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
         g.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
         g.drawString(text, x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
         g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
         g.setColor(red, green, blue);
         g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
      }
   }

   // Returns -1 while the menu stays open, otherwise the chosen entry (0 save, 1 resume, 2 exit)
   public final int render(Graphics g) {
      // The save runs on the render call after the one that returned 0. hasSave is set only when
      // saveGame returns 0, but the Saving screen shows either way.
      if (this.saveRequested) {
         if (this.saveGame() == 0) {
            this.owner.hasSave = 1;
         }

         this.saveRequested = false;
         this.saveFrames = 7;
         this.lastSaveTick = System.currentTimeMillis();
      }

      // Tiling runs once per opening, and bufferDrawn is cleared on Resume, Exit and
      // openPauseMenu. 48 px tiles stepped up to 300 cover the whole 176 by 220 buffer.
      if (!this.bufferDrawn) {
         Graphics bufferGraphics = this.backBuffer.getGraphics();

         for(int row = 0; row < 300; row += 48) {
            for(int col = 0; col < 300; col += 48) {
               bufferGraphics.drawImage(overlayImage, col, row, 0);
            }
         }

         this.bufferDrawn = true;
      }

      g.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      int dotsX;
      // While saveFrames counts down from 7, the list is hidden and keys are not read. The dots
      // grow from 0 to 6, one more each time over 500 ms has passed, and the list returns once the
      // count reaches 0.
      if (this.saveFrames != 0) {
         this.drawText(g, "Saving", 0, this.owner.game.getHeight() / 2 - 5, 255, 255, 255, true, true);
         dotsX = this.owner.game.getWidth() / 2 - 20;

         for(int dot = 0; dot < 7 - this.saveFrames; ++dot) {
            this.drawText(g, ".", dotsX + dot * 7, this.owner.game.getHeight() / 2, 255, 255, 255, false, true);
         }

         if (System.currentTimeMillis() - this.lastSaveTick > 500L) {
            --this.saveFrames;
            this.lastSaveTick = System.currentTimeMillis();
         }

         return -1;
      } else {
         this.drawText(g, "PAUSED", 0, this.owner.game.getHeight() / 2 - 20, 255, 255, 255, true, true);
         this.drawText(g, "Save", 0, this.owner.game.getHeight() / 2 + 8, 255, 255, 255, true, this.menuIndex == 0);
         this.drawText(g, "Resume", 0, this.owner.game.getHeight() / 2 + 22, 255, 255, 255, true, this.menuIndex == 1);
         this.drawText(g, "Exit", 0, this.owner.game.getHeight() / 2 + 38, 255, 255, 255, true, this.menuIndex == 2);
         // The cursor moves 13 px per entry, starting from the Save row.
         this.drawText(g, ">", this.owner.game.getWidth() / 2 - 50, this.owner.game.getHeight() / 2 + 8 + 13 * this.menuIndex, 255, 255, 255, false, false);
         // Only one of up, down and select is handled per frame, checked in that order.
         if (!this.owner.isKeyDown(Canvas.UP) && !this.owner.isKeyDown(Canvas.KEY_NUM2)) {
            if (!this.owner.isKeyDown(Canvas.DOWN) && !this.owner.isKeyDown(Canvas.KEY_NUM8)) {
               if (this.owner.isKeyDown(Canvas.FIRE) || this.owner.isKeyDown(Canvas.KEY_NUM5)) {
                  switch(this.menuIndex) {
                  case 0:
                     this.saveRequested = true;
                     return 0;
                  case 1:
                     this.bufferDrawn = false;
                     return 1;
                  case 2:
                     this.bufferDrawn = false;
                     return 2;
                  default:
                     // Keys are cleared after a cursor move. A Save, Resume or Exit choice returns
                     // without clearing them.
                     this.owner.clearKeys();
                  }
               }
            } else {
               ++this.menuIndex;
               if (this.menuIndex > 2) {
                  this.menuIndex = 0;
               }

               this.owner.clearKeys();
            }
         } else {
            --this.menuIndex;
            if (this.menuIndex < 0) {
               this.menuIndex = 2;
            }

            this.owner.clearKeys();
         }

         return -1;
      }
   }

   public final Graphics getBufferGraphics() {
      return this.backBuffer.getGraphics();
   }

   /**
    * Reads only when the next record id is 2, that is when exactly one record, id 1, has been
    * added. An empty store still returns 0, and so does an exception inside loadState, which is
    * only printed.
    */
   public final int loadGame() {
      try {
         RecordStore store = RecordStore.openRecordStore(this.recordName, true);

         try {
            if (store.getNextRecordID() == 2) {
               byte[] record = store.getRecord(1);
               ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
               DataInputStream input = new DataInputStream(byteStream);

               try {
                  this.owner.loadState(input);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         } catch (RecordStoreException e) {
            store.closeRecordStore();
            return 2;
         }

         try {
            store.closeRecordStore();
         } catch (RecordStoreException e) {
            return 2;
         }

         return 0;
      } catch (RecordStoreException e) {
         return 2;
      }
   }

   /**
    * The whole state is serialized into memory before the store is touched, so a failure in
    * saveState leaves the stored record as it was. Each failure path closes the store and returns
    * 2.
    */
   public final int saveGame() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(this.recordName, true);
      } catch (RecordStoreException e) {
         return 2;
      }

      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(byteStream);

      try {
         this.owner.saveState(output);
      } catch (Exception e) {
         e.printStackTrace();
         try {
            store.closeRecordStore();
         } catch (RecordStoreException closeError) {
         }
         return 2;
      }

      byte[] data = byteStream.toByteArray();

      try {
         // When record 1 exists it is overwritten. Otherwise the data is added, which in a fresh
         // store becomes record 1, the one loadGame reads.
         if (store.getNextRecordID() == 2) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
      } catch (RecordStoreException e) {
         try {
            store.closeRecordStore();
         } catch (RecordStoreException closeError) {
         }
         return 2;
      }

      try {
         store.closeRecordStore();
      } catch (RecordStoreException e) {
         return 2;
      }

      return 0;
   }

   public final void openPauseMenu(String recordName) {
      // Starts with Resume highlighted and no pending save, and forces the overlay to be redrawn
      // on the next render.
      this.menuIndex = 1;
      this.saveRequested = false;
      this.recordName = recordName;
      this.bufferDrawn = false;
      this.getBufferGraphics().setColor(0, 0, 0);
   }

   public MenuScreen owner;
   public int menuIndex = 0;
   public Image backBuffer;
   public boolean bufferDrawn;
   public boolean saveRequested = false;
   public static Image overlayImage;
   public String recordName;
   /**
    * Steps left on the Saving screen. Any nonzero value hides the menu.
    */
   public int saveFrames;
   /**
    * System time in ms of the last countdown step.
    */
   public long lastSaveTick;
}
