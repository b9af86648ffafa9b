/*
 * Plays timed frame sequences from a sprite sheet. A sequence is an array of rows {frame, delay in
 * ms, optional value}. play starts at row 0, and advance, called each tick, moves to the next row
 * once the wall-clock delay has passed and returns that row's value. A non-looping sequence sets
 * finished after its last row's delay. draw uses a Sprite with a mirror transform when animated,
 * and otherwise clips one cell out of the sheet image.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class FrameAnimator {
   public Image image;
   public boolean animated;
   public Sprite sprite;
   public int[][] frames;
   public boolean looping;
   public int frameDelay;
   /**
    * Third element of the current row, or 0 when the row has only two.
    */
   public int frameValue;
    public int frameIndex;
    public int currentFrame;
   public boolean finished;
   public long frameStartTime;
    public int frameWidth;
    public int frameHeight;
   /**
    * Sheet size in cells, from integer division, so leftover pixels are ignored.
    */
   private int columns;
   private int rows;
   /**
    * Sprite transform: 0 draws the frame as is, and 2 (Sprite.TRANS_MIRROR) comes from setFlip
    * with a nonzero argument.
    */
   public int transform;

   public FrameAnimator() {
   }

   public FrameAnimator(Image image, int frameWidth, int frameHeight, boolean animated) {
      this.animated = animated;
      this.image = image;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.columns = image.getWidth() / frameWidth;
      this.rows = image.getHeight() / frameHeight;
      if (animated) {
         this.sprite = new Sprite(image, frameWidth, frameHeight);
      }

   }

   /**
    * Swaps in a sequence but keeps the current row index. Unlike play, it does not reset finished,
    * the delay or the timer, and it returns the previous row's value.
    */
   public final int startSequence(int[][] frames, boolean looping) {
      this.frames = frames;
      this.looping = looping;
      int index = this.frameIndex;
      this.currentFrame = this.frames[index][0];
      return this.frameValue;
   }

   /**
    * Reads what saveState writes. The image and sprite are not in the stream, so the object must
    * already hold them for draw.
    */
   public final void loadState(DataInputStream stream) throws Exception {
      this.frameWidth = stream.readInt();
      this.frameHeight = stream.readInt();
      this.columns = stream.readInt();
      this.rows = stream.readInt();
      this.animated = stream.readBoolean();
      this.frames = new int[stream.readInt()][];

      for(int i = 0; i < this.frames.length; ++i) {
         this.frames[i] = new int[stream.readInt()];

         for(int i1 = 0; i1 < this.frames[i].length; ++i1) {
            this.frames[i][i1] = stream.readInt();
         }
      }

      this.frameDelay = stream.readInt();
      this.frameValue = stream.readInt();
      this.frameIndex = stream.readInt();
      this.currentFrame = stream.readInt();
      this.looping = stream.readBoolean();
      this.finished = stream.readBoolean();
      // The save holds the time already spent on the current frame.
      this.frameStartTime = System.currentTimeMillis() - stream.readLong();
      this.transform = stream.readInt();
   }

   public final void draw(Graphics g, int x, int y) {
      // The clip limits drawing to one cell and is left set for the caller.
      g.setClip(x, y, this.frameWidth, this.frameHeight);
      if (this.animated) {
         this.sprite.setTransform(this.transform);
         ((Layer)this.sprite).setPosition(x, y);
         this.sprite.setFrame(this.currentFrame);
         this.sprite.paint(g);
      } else {
         // Example: 4 columns, 40-pixel cells and frame 6 give offsets 80 and 40. The sheet is
         // drawn up and left by those amounts, so only cell 6 shows inside the clip.
         int col = this.currentFrame % this.columns * this.frameWidth;
         int row = this.currentFrame / this.columns * this.frameHeight;
         g.drawImage(this.image, x - col, y - row, 0);
      }

   }

   public final void saveState(DataOutputStream stream) throws Exception {
      stream.writeInt(this.frameWidth);
      stream.writeInt(this.frameHeight);
      stream.writeInt(this.columns);
      stream.writeInt(this.rows);
      stream.writeBoolean(this.animated);
      stream.writeInt(this.frames.length);

      for(int i = 0; i < this.frames.length; ++i) {
         stream.writeInt(this.frames[i].length);

         for(int i1 = 0; i1 < this.frames[i].length; ++i1) {
            stream.writeInt(this.frames[i][i1]);
         }
      }

      stream.writeInt(this.frameDelay);
      stream.writeInt(this.frameValue);
      stream.writeInt(this.frameIndex);
      stream.writeInt(this.currentFrame);
      stream.writeBoolean(this.looping);
      stream.writeBoolean(this.finished);
      stream.writeLong(System.currentTimeMillis() - this.frameStartTime);
      stream.writeInt(this.transform);
   }

    /**
     * Restarts from row 0 and returns that row's value.
     */
    public final int play(int[][] frames, boolean looping) {
      this.finished = false;
      this.frames = frames;
      this.looping = looping;
      return this.setFrame(0);
   }

   public final void setFlip(int flip) {
      if (flip == 0) {
         this.transform = 0;
      } else {
         this.transform = 2;
      }

   }

   public final int setFrame(int frame) {
      this.frameIndex = frame;
      this.currentFrame = this.frames[frame][0];
      this.frameDelay = this.frames[frame][1];
      this.frameValue = 0;
      if (this.frames[frame].length == 3) {
         this.frameValue = this.frames[frame][2];
      }

      this.frameStartTime = System.currentTimeMillis();
      return this.frameValue;
   }

   /**
    * Returns -1 while the current row's delay runs or when a non-looping sequence has ended, and
    * otherwise the value of the row entered. Example with walkSeq: every 200 ms it steps through
    * frames 1 to 4, then wraps back to row 0.
    */
   public final int advance() {
      // finished is recomputed on every call; past the end of a non-looping sequence, each call
      // sets it true again.
      this.finished = false;
      if (this.frameStartTime + this.frameDelay > System.currentTimeMillis()) {
         return -1;
      } else {
         int length = this.frames.length;
         if (this.frameIndex + 1 == length) {
            if (this.looping) {
               return this.setFrame(0);
            } else {
               this.finished = true;
               return -1;
            }
         } else {
            return this.setFrame(this.frameIndex + 1);
         }
      }
   }
}
