/*
 * A stationary shooter that alternates between an idle state and a firing state. updateBehaviour
 * refreshes targeting first, then runs the handler for the current state. Entering the firing
 * state records the time and plays a five-step animation, firing a bullet whenever advance returns
 * 1. When the animation finishes, it returns to idle.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SniperGround extends Enemy {
   public static final int[][] idleFrames = new int[][]{{0, 300}};
   public static final int[][] fireFrames = new int[][]{{0, 100}, {1, 100}, {2, 100}, {3, 200, 1}, {2, 100}};

   public SniperGround(GameLevel level, int x, int y) {
      super(level, 7, x, y);
      this.initSprite();
   }

   public final void updateIdle() {
      this.heading = this.facing;
      // It fires only when both targeting states are nonzero and 2.5 s have passed since the last
      // firing state began.
      if (this.horizontalState != 0 && this.verticalState != 0) {
         if (this.lastActionTime + 2500L < System.currentTimeMillis()) {
            this.heading = this.facing;
            this.setState(1);
         }
      }

      this.animator.setFlip(this.heading);
   }

   public final void updateFiring() {
      this.heading = this.facing;
      if (this.animator.finished) {
         this.setState(0);
      } else {
         int frame = this.animator.advance();
         if (frame == 1) {
            int bulletX = this.heading == 0 ? this.getLeft() : this.getRight();
            // Spawns a type 4 Actor from the left edge when heading is 0, with speed -7, or from
            // the right edge otherwise, 6 px below the hit top.
            this.game.addBullet(new Actor(4, bulletX, this.getHitTop() + 6, this.heading, 0, this.game.stage));
         }

      }
   }

   public final void initSprite() {
      this.animator = new FrameAnimator(GameAssets.sniperGround, 48, 32, true);
      this.width = 48;
      this.height = 32;
      this.heading = 0;
      this.setState(0);
   }

   public final void setState(int state) {
      this.state = state;
      switch(state) {
      case 0:
         this.animator.play(idleFrames, false);
         return;
      case 1:
         // The 2.5 s cooldown in updateIdle is measured from this moment, the start of firing.
         this.lastActionTime = System.currentTimeMillis();
         this.animator.play(fireFrames, false);
         return;
      default:
      }
   }

   public final void loadExtra(DataInputStream input) throws Exception {
   }

   public final void updateBehaviour() {
      this.updateTargeting();
      switch(this.state) {
      case 0:
         this.updateIdle();
         return;
      case 1:
         this.updateFiring();
      default:
      }
   }

   public final void saveExtra(DataOutputStream output) throws Exception {
      // Only the id tag is written. The current state and animation progress are not stored.
      output.writeInt(7);
   }
}
