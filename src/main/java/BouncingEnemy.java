/*
 * An enemy that stays still until its first draw, then moves left 3 px per update in a repeating
 * arc. It falls with growing steps until stepDown fails, climbs back with shrinking steps, and
 * falls again. Contact with the player starts a 2 second invulnerability.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class BouncingEnemy extends Enemy {
   public static final int[][] pathTable = new int[][]{{7, 0}, {6, 0}, {5, 0}, {4, 0}, {3, 0}, {2, 0}, {1, 0}, {0, 0}};
   public boolean active;
   /**
    * Step sizes indexed by attackCounter. Falling walks the index down from 7, giving steps 0, 1,
    * 1, 2, 3, 3, 4, 5 and then 5 repeatedly. Climbing walks it back up to 7.
    */
   public static final int[] speedTable = new int[]{5, 4, 3, 3, 2, 1, 1, 0};
   public boolean turning;

   public BouncingEnemy(GameLevel level, int x, int y) {
      super(level, -3, x, y + 3);
      this.animator = new FrameAnimator(GameAssets.barrel, 28, 29, false);
      this.width = 28;
      this.height = 29;
      this.heading = 0;
      this.health = 20;
      this.animator.play(pathTable, true);
      this.attackCounter = speedTable.length - 1;
      this.turning = true;
   }

   public final void loadExtra(DataInputStream input) throws Exception {
      this.active = input.readBoolean();
      this.turning = input.readBoolean();
   }

   public final void updateBehaviour() {
      if (this.active) {
         this.posX -= 3;
         if (this.posX + 28 < Camera.scrollX) {
            this.removed = true;
         }

         if ((this.probeFloorFlags(0, 0) & 2) != 2 && !this.turning) {
            int step = speedTable[this.attackCounter];
            --this.attackCounter;
            if (this.attackCounter < 0) {
               this.attackCounter = 0;
            }

            if (!this.stepDown(step)) {
               this.turning = true;
            }
         } else {
            this.turning = true;
            this.posY -= speedTable[this.attackCounter];
            if (this.attackCounter < speedTable.length - 1) {
               ++this.attackCounter;
            }

            // The climb ends only when the index is back at 7 and the floor probe lacks flag 2.
            // Until then, turning keeps it rising.
            if (this.attackCounter == speedTable.length - 1 && (this.probeFloorFlags(0, 0) & 2) != 2) {
               this.turning = false;
            }
         }

         this.animator.advance();
         if (this.game.player.collidesWith(this.posX + 2, this.posY + 2, 24, 25, 10)) {
            this.game.player.startInvulnerability(2000L);
         }

      }
   }

   public final void draw(Graphics g) {
      // Drawing is what sets active, so updateBehaviour does nothing before the first draw.
      this.active = true;
      super.draw(g);
   }

   public final void saveExtra(DataOutputStream output) throws Exception {
      // The -3 tag matches the id passed to super. loadExtra reads only the two booleans that
      // follow it.
      output.writeInt(-3);
      output.writeBoolean(this.active);
      output.writeBoolean(this.turning);
   }
}
