/*
 * Runs a boss enemy whose fight repeats one cycle. It waits and fires a bullet every second until
 * shotCount reaches 5, plays a hit animation, then makes a bounce jump that ends by flipping
 * bounceDirection. updateBehaviour calls updateTargeting and then one handler per state; setState
 * stores the state, plays its animation and primes the bounce fields. Once dead, the boss finishes
 * any bounce and then settles in state 5, which has no handler. bounceDirection is the only field
 * kept across saveExtra and loadExtra.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class MonsieurTot extends Enemy {
    /**
     * Side of the next bounce: 0 moves left and 1 moves right. It flips after each landing.
     */
    public int bounceDirection = 0;
    public static final int[][] idleFrames = new int[][]{{0, 300}};
    /**
     * wobbleFrames carries a trailing 1 on its third row, and bounceFrames on its third and fifth
     * rows. Fire and bounce react when advance() returns 1.
     */
    public static final int[][] wobbleFrames = new int[][]{{0, 30}, {5, 200}, {6, 30, 1}, {7, 200}};
    public static final int[][] bounceFrames = new int[][]{{8, 100}, {9, 100}, {10, 100, 1}, {11, 100}, {12, 100, 1}, {8, 100}};
    public static final int[][] hitFrames = new int[][]{{13, 200}, {14, 200}, {13, 200}, {14, 200}, {13, 200}, {14, 200}, {13, 200}, {14, 200}, {13, 200}, {14, 200}};
    public static final int[][] lowFrames = new int[][]{{15, 100}};
    // Vertical step per tick of the bounce arc
    public static final int[] heightOffsets = new int[]{6, 6, 5, 5, 5, 4, 4, 3, 3, 3, 2, 2, 1, 0, 0};

    public MonsieurTot(GameLevel level, int x, int y) {
        // The 10 matches the type id saveExtra writes.
        super(level, 10, x, y);
        this.initSprite();
    }

    public final void updateWait() {
        this.direction = this.facing;
        // A shotCount of 5 or more ends the firing phase. Idle sets it to 6, so first contact goes
        // straight to the hit animation and a bounce.
        if (this.shotCount >= 5) {
            this.setState(3);
        } else if (this.lastActionTime + 1000L < System.currentTimeMillis()) {
            this.setState(2);
            ++this.shotCount;
        } else {
            this.animator.setFlip(this.direction);
        }
    }

    public final void updateIdle() {
        if (this.horizontalState != 0 && this.verticalState != 0) {
            this.direction = this.facing;
            this.shotCount = 6;
            this.setState(1);
        } else {
            this.animator.advance();
        }
    }

    public final void updateBounce() {
        // The bounce follows bounceDirection, not the side the player is on.
        this.direction = this.bounceDirection;
        // Each bounce tick moves 5 sideways. The arc takes 30 ticks, so a bounce covers 150 and
        // lands at its starting height.
        if (this.direction == 0) {
            this.posX -= 5;
        } else {
            this.posX += 5;
        }

        int frameEvent;
        // jumpPhase marks the phase here: 2 means rising, anything else means falling. setState(4)
        // sets it to 2.
        if (this.jumpPhase == 2) {
            // Rising part of the arc
            this.posY -= heightOffsets[this.attackCounter];
            ++this.attackCounter;
            // After 15 rising ticks the counter reaches 15 and the rise totals 49. Setting the
            // counter back to 14 makes the fall replay the same steps in reverse, and clearing
            // aggressive lets the animation move on.
            if (this.attackCounter == heightOffsets.length) {
                this.jumpPhase = 3;
                this.attackCounter = heightOffsets.length - 1;
                this.aggressive = false;
            } else if (!this.aggressive && (frameEvent = this.animator.advance()) == 1) {
                this.aggressive = true;
            }
        } else {
            // Falling part of the arc
            this.posY += heightOffsets[this.attackCounter];
            --this.attackCounter;
            // When the counter reaches 0, the animation steps once more regardless of aggressive.
            if (this.attackCounter == 0) {
                this.animator.advance();
            }

            // The tick that applies heightOffsets[0] leaves the counter at -1, so the boss has
            // dropped back the full 49. It then reverses for the next bounce and waits with the
            // shotCount of 0 set after the hit.
            if (this.attackCounter == -1) {
                this.bounceDirection = this.bounceDirection == 0 ? 1 : 0;
                this.setState(1);
                return;
            }

            if (!this.aggressive && (frameEvent = this.animator.advance()) == 1) {
                this.aggressive = true;
            }
        }

        this.animator.setFlip(this.direction);
    }

    public final void updateHit() {
        if (this.animator.finished) {
            // Resetting shotCount here gives the wait after the bounce a full run of five shots.
            this.shotCount = 0;
            this.setState(4);
        } else {
            this.animator.advance();
        }
    }

    public final void updateFire() {
        this.direction = this.facing;
        if (this.animator.finished) {
            this.setState(1);
        } else {
            int frameEvent;
            if ((frameEvent = this.animator.advance()) == 1) {
                int spawnX = this.direction == 0 ? this.getLeft() : this.getRight();
                // A bullet of kind 9 spawns at the facing edge, 6 below getHitTop.
                this.game.addBullet(new Actor(9, spawnX, this.getHitTop() + 6, this.direction, 0, this.game.stage));
            }

            this.animator.setFlip(this.direction);
        }
    }

    public final void initSprite() {
        this.animator = new FrameAnimator(GameAssets.monsieurTot, 48, 48, true);
        this.width = 48;
        this.height = 48;
        this.direction = 0;
        this.setState(0);
        this.boss = true;
        this.finishable = true;
        this.stunTimer = 10;
    }

    public final void setState(int newState) {
        this.state = newState;
        switch(newState) {
            case 0:
                this.animator.play(idleFrames, false);
                return;
            case 1:
                this.animator.play(idleFrames, false);
                return;
            case 2:
                this.lastActionTime = System.currentTimeMillis();
                this.animator.play(wobbleFrames, false);
                return;
            case 3:
                this.animator.play(hitFrames, false);
                return;
            case 4:
                // Entering the bounce starts the rise at heightOffsets[0] with the animation free
                // to advance.
                this.jumpPhase = 2;
                this.attackCounter = 0;
                this.aggressive = false;
                this.animator.play(bounceFrames, false);
                return;
            case 5:
                this.animator.play(lowFrames, false);
                return;
            default:
                return;
        }
    }

    public final void loadExtra(DataInputStream in) throws Exception {
        // Reads the value saveExtra writes after the type id; the id itself is not read here.
        this.bounceDirection = in.readInt();
    }

    public final void updateBehaviour() {
        // A dead boss switches to the low pose unless it is bouncing or already low. A bounce
        // finishes first, ends in state 1, and is caught on the next tick.
        if (this.dead && this.state != 4 && this.state != 5) {
            this.setState(5);
        } else {
            this.updateTargeting();
            switch(this.state) {
                case 0:
                    this.updateIdle();
                    return;
                case 1:
                    this.updateWait();
                    return;
                case 2:
                    this.updateFire();
                    return;
                case 3:
                    this.updateHit();
                    return;
                case 4:
                    this.updateBounce();
                    return;
                default:
            }
        }
    }

    public final void saveExtra(DataOutputStream out) throws Exception {
        // Type id of this enemy, then its bounce direction
        out.writeInt(10);
        // bounceDirection follows the id and is the only value loadExtra reads back.
        out.writeInt(this.bounceDirection);
    }
}
