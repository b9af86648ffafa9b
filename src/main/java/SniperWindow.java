import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Sniper. States 0 to 2 are aiming poses from steep to flat, and states 3 to 5 fire the matching
 * shot types 5, 6 and 7.
 */
public final class SniperWindow extends Enemy {

    public int shotType;
    public int slope;    // define the animation sequence
    // odd values define the animation state codes
    // even values define the duration of the states in keyframes
    public static final int steepAimFrames[][] = {
        {4, 300}
    };
    public static final int middleAimFrames[][] = {
        {2, 300}
    };
    public static final int flatAimFrames[][] = {
        {0, 300}
    };
    public static final int steepShotFrames[][] = {
        {5, 100}, {4, 300, 1}
    };
    public static final int middleShotFrames[][] = {
        {3, 100}, {2, 300, 1}
    };
    public static final int flatShotFrames[][] = {
        {1, 100}, {0, 300, 1}
    };

    /**
     * Creates a new SniperWindow Enemy within it.
     * @param game The enemies GameLevel.
     * @param posX The initial X-Position on the screen
     * @param posY The initial Y-Position on the screen.
     */
    public SniperWindow(GameLevel game, int posX, int posY) {
        // Class id 8 matches the value written in saveExtra.
        super(game, 8, posX + 8, posY);
        init();
    }

    /**
     * the sniper picks his aiming pose from the slope towards the player
     * and fires when the player is below him and the cooldown has passed.
     */
    public final void aim() {
        heading = facing;
        animator.setFlip(heading);
        //compute stuff
        if (dxToPlayer == 0) {
            // Keeps the division below from hitting zero, at the cost of a 1 px slope error.
            dxToPlayer++;
        }
        // Ten times the integer slope toward the player. Example: dy 40 and dx 10 gives 40, the
        // steep pose 0. dy 10 and dx 20 gives 5, the flat pose 2.
        slope = Math.abs(10 * dyToPlayer / dxToPlayer);

        // With the player above, the flat pose is used. The fire condition below also requires the
        // player to be lower.
        if (Player2.worldY < posY + height) {
            slope = 0;  // the player is above us
        }
        // The pose is re-chosen every tick. Each pose is a single non-looping frame, so
        // re-entering it restarts that frame.
        if (slope > 32) {
            setState(0);
        } else if (slope > 8) {
            setState(1);
        } else {
            setState(2);
        }

        // Fires only after 2500 ms since the last shot began, and only while the player is
        // horizontally detected and below.
        if (horizontalState != 0 && posY + height < Player2.worldY &&
                lastActionTime + 2500L <
                System.currentTimeMillis()) {

            heading = facing;

            // The shot state is always the pose index plus 3.
            if (slope > 32) {
                setState(3);
            } else if (slope > 8) {
                setState(4);
            } else {
                setState(5);
            }
        }
    }

    /**
     * plays the shooting animation and fires the shot on the marked frame
     */
    public final void fire() {
        heading = facing;
        if (animator.finished) {
            // slope is not recomputed while firing, so this returns to the pose the shot
            // started from.
            if (slope > 32) {
                setState(0);
            } else if (slope > 8) {
                setState(1);
            } else {
                setState(2);
            }
            return;
        }
        int hit = animator.advance();
        if (hit == 1) {
            // The muzzle x starts at the centre. Shot type 5 keeps the centre, while types 6 and 7
            // shift it toward the facing side.
            int effectX = posX + width / 2;
            // muzzle offset per shot type
            switch (shotType) {
                case 7:
                    effectX += heading == 0 ? -14 : 6;
                    break;
                case 6:
                    effectX += heading == 0 ? -4 : 0;
                    break;
            }
            game.addBullet(new Actor(shotType, effectX, getFeetY() - 16, heading, 0, game.stage));
        }
    }

    /**
     * initial call to load resources and create Animator
     */
    public final void init() {
        this.animator = new FrameAnimator(GameAssets.sniperWindow, 32, 32, true);
        this.width = 32;
        this.height = 32;
        heading = 0;
        setState(0);
        // Doubled after the shared setup, so the sniper detects at twice the base range.
        this.detectRange *= 2;
    }

    /**
     * sets the state and the according animation sequence
     * @param state enum
     */
    public final void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                animator.play(steepAimFrames, false);
                break;
            case 1:
                animator.play(middleAimFrames, false);
                break;
            case 2:
                animator.play(flatAimFrames, false);
                break;
            case 3:
                shotType = 5;
                lastActionTime = System.currentTimeMillis();
                animator.play(steepShotFrames, false);
                break;
            case 4:
                shotType = 6;
                lastActionTime = System.currentTimeMillis();
                animator.play(middleShotFrames, false);
                break;
            case 5:
                shotType = 7;
                lastActionTime = System.currentTimeMillis();
                animator.play(flatShotFrames, false);
                break;
        }
    }

    public final void loadExtra(DataInputStream in) throws Exception {
        // Same order as saveExtra writes: shotType, then slope.
        shotType = in.readInt();
        slope = in.readInt();
    }

    public final void updateBehaviour() {
        updateTargeting();
        switch (state) {
            case 0:
            case 1:
            case 2:
                aim();
                break;
            case 3:
            case 4:
            case 5:
                fire();
                break;
        }
    }

    public final void saveExtra(DataOutputStream out) throws Exception {
        // class id
        out.writeInt(8);
        out.writeInt(shotType);
        out.writeInt(slope);
    }
}
