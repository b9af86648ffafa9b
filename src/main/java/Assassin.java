/*
 * Drives one enemy type through a five-state machine that updateBehaviour dispatches each tick,
 * after updateTargeting has pointed facing at the player. It starts in state 2 and drops a few
 * pixels per tick until it lands. It then walks in state 1 between the edges of the visible
 * screen. The first walking tick switches once to state 3, and later ticks switch at random to
 * state 4. Both of those play a non-looping sequence, spawn one Actor when the sequence enters its
 * marked row, and go back to walking when it ends. The alerted flag is the only extra field saved.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Assassin extends Enemy {
   /**
    * Rows are {frame, delay in ms, optional value}. A third element of 1 makes
    * FrameAnimator.advance return 1 when that row starts, and on that tick the state 4 handler
    * spawns its Actor.
    */
   public static int[][] fallSeq = new int[][]{{0, 50}, {7, 200}, {8, 50, 1}, {9, 100}};
   /**
    * Played in state 3. Frame 5 shows for 100 ms, then the marked row (frame 5 again) returns 1
    * and an Actor is spawned, then frame 6 shows for 100 ms before the sequence finishes.
    */
   public static int[][] hitSeq = new int[][]{{5, 100}, {5, 100, 1}, {6, 100}};
   public static int[][] waitSeq = new int[][]{{0, 300}};
   public static int[][] walkSeq = new int[][]{{1, 200}, {2, 200}, {3, 200}, {4, 200}};
   /**
    * Set on the first walking tick so the state 3 sequence plays only once. saveExtra and
    * loadExtra keep it across saves.
    */
   public boolean alerted;

   public Assassin(GameLevel game, int x, int y) {
      super(game, 12, x, y);
      this.initAnimator();
   }

   /**
    * Descends at most 4 pixels per tick. It lands only where the floor bit (2) is set and posY is
    * at least a third of the screen height, so above that line it keeps falling past floors.
    */
   public final void fallDown() {
      for(int i = 0; i < 4; ++i) {
         if ((this.probeFloorFlags(0, 0) & 2) == 2 && !(this.posY < MainCanvas.screenHeight / 3)) {
            this.setState(1);
            return;
         }

         ++this.posY;
      }

   }

   /**
    * Handles state 0: plays waitSeq once and then switches to walking.
    */
   public final void waitStep() {
      if (this.animator.finished) {
         this.setState(1);
      } else {
         this.animator.advance();
      }
   }

   public final void shootLeft() {
      // heading holds the direction here: 0 fires from the left edge, 1 from the right.
      this.heading = this.facing;
      this.animator.setFlip(this.heading);
      // finished is tested before advance, so the tick after the last row does nothing but switch
      // back to walking.
      if (this.animator.finished) {
         this.setState(1);
      } else {
         int result;
         if ((result = this.animator.advance()) == 1) {
            int muzzleX;
            if (this.heading == 0) {
               muzzleX = this.getLeft();
            } else {
               muzzleX = this.getRight();
            }

            // The Actor starts at the hit box edge on the heading side, 8 pixels below the hit box
            // top, and receives heading.
            this.game.addBullet(new Actor(2, muzzleX, this.getHitTop() + 8, this.heading, 0, this.game.stage));
         }

      }
   }

   public final void shootRight() {
      this.heading = this.facing;
      this.animator.setFlip(this.heading);
      if (this.animator.finished) {
         this.setState(1);
      } else {
         int result;
         if ((result = this.animator.advance()) == 1) {
            int muzzleX;
            if (this.heading == 0) {
               muzzleX = this.getLeft();
            } else {
               muzzleX = this.getRight();
            }

            // Same as shootLeft except for the first Actor argument.
            this.game.addBullet(new Actor(1, muzzleX, this.getHitTop() + 8, this.heading, 0, this.game.stage));
         }

      }
   }

   public final void chase() {
      if (!this.alerted) {
         this.alerted = true;
         this.setState(3);
      } else {
         // About a 10% chance per tick, and only once 3000 ms have passed since setState last
         // stamped lastActionTime on entering state 3 or 4.
         if (Math.abs(this.game.random.nextInt(100)) < 10 && System.currentTimeMillis() - this.lastActionTime > 3000L) {
            this.setState(4);
            return;
         }

         // With no floor bit and no ladder under the feet the ground is gone, so it switches to
         // falling.
         if ((this.probeFloorFlags(0, 0) & 2) != 2 && !this.isLadderAtFeet(0, 0)) {
            this.setState(2);
            return;
         }

         int offset;
         // The walkToScreen calls do the walking; reaching a screen edge reverses the direction.
         if (this.heading == 0 && this.walkToScreenLeft(this.speed)) {
            offset = this.heading;
            byte command = 1;
            if (offset == 0) {
               offset = command;
            } else {
               offset = 0;
            }

            this.heading = offset;
         }

         // This runs after the block above, so a turn at the left edge also walks right in the
         // same tick.
         if (this.heading == 1 && this.walkToScreenRight(this.speed)) {
            offset = this.heading;
            byte command = 0;
            if (offset == 0) {
               offset = 1;
            } else {
               offset = command;
            }

            this.heading = offset;
         }

         this.animator.setFlip(this.heading);
         this.animator.advance();
      }
   }

   /**
    * Cells are 40x40. The Enemy constructor has already set the insets, so the hit box spans
    * posX+leftInset to posX+40-leftInset.
    */
   public final void initAnimator() {
      this.animator = new FrameAnimator(GameAssets.assassin, 40, 40, true);
      this.width = 40;
      this.height = 40;
      this.heading = 0;
      this.setState(2);
   }

   /**
    * States 0 and 2 share waitSeq. States 3 and 4 stamp lastActionTime, which chase uses for its
    * 3000 ms gap.
    */
   public final void setState(int state) {
      this.state = state;
      switch(state) {
      case 0:
         this.animator.play(waitSeq, false);
         break;
      case 1:
         this.animator.play(walkSeq, true);
         break;
      case 2:
         this.animator.play(waitSeq, false);
         break;
      case 3:
         this.lastActionTime = System.currentTimeMillis();
         this.animator.play(hitSeq, false);
         break;
      case 4:
         this.lastActionTime = System.currentTimeMillis();
         this.animator.play(fallSeq, false);
      }

   }

   public final void loadExtra(DataInputStream stream) throws Exception {
      this.alerted = stream.readBoolean();
   }

   /**
    * updateTargeting runs first so facing is current before the shoot handlers copy it into
    * heading.
    */
   public final void updateBehaviour() {
      this.updateTargeting();
      switch(this.state) {
      case 0:
         this.waitStep();
         break;
      case 1:
         this.chase();
         break;
      case 2:
         this.fallDown();
         break;
      case 3:
         this.shootLeft();
         break;
      case 4:
         this.shootRight();
      }

   }

   /**
    * Writes the type id 12 ahead of the alerted flag that loadExtra reads. The base saveState
    * writes its own fields after these.
    */
   public final void saveExtra(DataOutputStream stream) throws Exception {
      stream.writeInt(12);
      stream.writeBoolean(this.alerted);
   }
}
