/*
 * Drives a small ground enemy with four states: idle, run, fall and strike. updateBehaviour
 * refreshes targeting and dispatches on state. Idle and run start a strike when both targeting
 * states are 1 and three seconds have passed since lastActionTime, which setState stamps on
 * entering the strike. A running rat reverses at blocking flags and falls when it has neither
 * floor nor ladder. A finished strike returns to idle and a landing returns to running.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Rat extends Enemy {
    public static final int[][] idleFrames = new int[][]{{0, 100}};
    /**
     * strikeFrames has a long first row before the marked third row, which is where updateStrike
     * tests the hit.
     */
    public static final int[][] runFrames = new int[][]{{0, 300}, {1, 300}, {0, 300}, {2, 300}};
    public static final int[][] strikeFrames = new int[][]{{0, 500}, {3, 100}, {4, 100, 1}};

    public Rat(GameLevel level, int x, int y) {
        // The 0 matches the type id saveExtra writes. The spawn point is lowered by 4.
        super(level, 0, x, y + 4);
        this.initSprite();
    }

    public final void updateStrike() {
        if (this.animator.finished) {
            this.setState(0);
        } else {
            int frameEvent;
            if ((frameEvent = this.animator.advance()) == 1) {
                // The 10-wide box lies inside the body at the facing edge. With getLeft()=50
                // facing left it spans 50 to 60; with getRight()=74 facing right it spans 64 to
                // 74. The result of collidesWith is not used.
                int hitX = this.direction == 0 ? this.getLeft() : this.getRight() - 10;
                this.game.player.collidesWith(hitX, this.getHitTop(), 10, this.height / 2, this.damage);
            }

        }
    }

    public final void updateFall() {
        // Flag bit 2 marks solid ground below
        if ((this.probeFloorFlags(0, 0) & 2) == 2) {
            // Landing resumes running, not idle.
            this.setState(1);
        } else {
            this.stepDown(2);
        }
    }

    public final void updateIdle() {
        // Idle never advances its animation and only watches the targeting states. Here the rat
        // stays idle until the three-second cooldown allows a strike.
        if (this.horizontalState == 1 && this.verticalState == 1) {
            if (this.lastActionTime + 3000L < System.currentTimeMillis()) {
                this.direction = this.facing;
                this.setState(3);
            }

        } else if (this.horizontalState == 2 && this.verticalState != 0) {
            this.direction = this.facing;
            this.setState(1);
        }
    }

    public final void updateRun() {
        // Either targeting state at 0 stops the run.
        if (this.horizontalState == 0 || this.verticalState == 0) {
            this.setState(0);
            return;
        }

        this.direction = this.facing;
        if (this.horizontalState == 1 && this.verticalState == 1) {
            if (this.lastActionTime + 3000L < System.currentTimeMillis()) {
                this.direction = this.facing;
                this.setState(3);
            }

        } else if ((this.probeFloorFlags(0, 0) & 2) != 2 && !this.isLadderAtFeet(0, 0)) {
            this.setState(2);
        } else {
            // Blocking flags reverse the rat. The right check runs after the left one, so a rat
            // blocked on both sides ends the tick facing left.
            if (this.direction == 0 && (this.probeLeftFlags(-1, 0) & 2) == 2) {
                this.direction = 1;
            }

            if (this.direction == 1 && (this.probeRightFlags(1, 0) & 2) == 2) {
                this.direction = 0;
            }

            this.animator.setFlip(this.direction);
            // Within 3 of the player it stops in idle.
            if (Math.abs(this.dxToPlayer) < 3) {
                this.setState(0);
            } else {
                this.animator.advance();
                if (this.direction == 0) {
                    this.moveLeft(this.speed);
                } else {
                    this.moveRight(this.speed);
                }
            }
        }

    }

    public final void initSprite() {
        this.animator = new FrameAnimator(GameAssets.rat, 24, 12, true);
        this.width = 24;
        this.height = 12;
        this.direction = 0;
        this.setState(0);
    }

    public final void setState(int newState) {
        this.state = newState;
        switch(newState) {
            case 0:
                this.animator.play(idleFrames, false);
                return;
            case 1:
                this.animator.play(runFrames, true);
                return;
            case 2:
                this.animator.play(idleFrames, false);
                return;
            case 3:
                this.lastActionTime = System.currentTimeMillis();
                this.animator.play(strikeFrames, false);
                return;
            default:
                return;
        }
    }

    public final void loadExtra(DataInputStream in) throws Exception {
    }

    public final void updateBehaviour() {
        this.updateTargeting();
        switch(this.state) {
            case 0:
                this.updateIdle();
                return;
            case 1:
                this.updateRun();
                return;
            case 2:
                this.updateFall();
                return;
            case 3:
                this.updateStrike();
            default:
        }
    }

    public final void saveExtra(DataOutputStream out) throws Exception {
        // Type id of this enemy
        out.writeInt(0);
    }
}
