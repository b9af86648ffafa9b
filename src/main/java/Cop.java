/*
 * Drives an enemy with both a melee strike and a gun, using a seven-state machine. updateBehaviour
 * calls updateTargeting and then the handler for the current state. Each handler either acts for
 * the tick or calls setState, which stores the state and starts its animation. The enemy idles,
 * patrols around xStart, falls when it loses ground, and waits while both targeting states are
 * nonzero. From waiting it shoots after three seconds, or chases when |dxToPlayer| drops below 40.
 * While chasing it strikes when both targeting states are 1, at most once every two seconds.
 * lastActionTime is the shared timer for these cooldowns, and deathTime times the patrol.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Cop extends Enemy {
    /**
     * Each row is a frame index and a time passed to FrameAnimator.play. strikeFrames carries a
     * trailing 1 only on its third row, and shootFrames only on its last. updateStrike and
     * updateFire act on the tick where advance() returns 1.
     */
    public static final int[][] idleFrames = new int[][]{{0, 300}};
    public static final int[][] walkFrames = new int[][]{{1, 200}, {2, 200}, {3, 200}, {4, 200}};
    public static final int[][] strikeFrames = new int[][]{{7, 100}, {8, 100}, {9, 100, 1}, {10, 100}, {9, 100}, {10, 100}, {9, 100}, {10, 100}};
    public static final int[][] shootFrames = new int[][]{{5, 200}, {6, 100, 1}};

    public Cop(GameLevel level, int x, int y) {
        // The 6 given to Enemy matches the type id saveExtra writes. The spawn point is raised by
        // 8.
        super(level, 6, x, y - 8);
        this.initSprite();
    }

    public final void updateFall() {
        // Flag bit 2 marks solid ground below
        if ((this.probeFloorFlags(0, 0) & 2) == 2) {
            // Landing resets xStart, so patrolRange is measured from where the enemy came down,
            // not from where it spawned.
            this.xStart = this.posX;
            this.setState(1);
        } else {
            this.stepDown(2);
        }
    }

    public final void updateIdle() {
        if (this.animator.finished) {
            // Starts the 3000 ms patrol window that updatePatrol checks.
            this.deathTime = System.currentTimeMillis();
            this.setState(1);
        } else if (this.horizontalState != 0 && this.verticalState != 0) {
            this.direction = this.facing;
            this.setState(6);
        } else {
            this.animator.advance();
        }
    }

    public final void updatePatrol() {
        // Patrol lasts three seconds from entry. For example, entered at 10000 ms, the first tick
        // after 13000 ms returns to idle, and idle's one-frame animation then sends it back to
        // patrol.
        if (this.deathTime + 3000L < System.currentTimeMillis()) {
            this.setState(0);
        } else if (this.horizontalState != 0 && this.verticalState != 0) {
            this.setState(6);
        } else if ((this.probeFloorFlags(0, 0) & 2) != 2 && !this.isLadderAtFeet(0, 0)) {
            this.setState(2);
        } else {
            // Turn around at the patrol limit, a wall or a ledge
            if (this.direction == 0) {
                // patrolRange is the furthest the enemy may move from xStart. A turn costs one tick
                // with no movement. The return also stops the direction 1 block below from running
                // in the same tick.
                if (this.xStart - this.posX > this.patrolRange) {
                    this.direction = this.direction == 0 ? 1 : 0;
                    return;
                }

                // A blocking flag one step left, or probeWall returning 0 three to the left and
                // one down, also reverses direction.
                if ((this.probeLeftFlags(-1, 0) & 2) == 2 || this.probeWall(-3, 1) == 0) {
                    this.direction = this.direction == 0 ? 1 : 0;
                    return;
                }
            }

            if (this.direction == 1) {
                if (this.posX - this.xStart > this.patrolRange) {
                    this.direction = this.direction == 0 ? 1 : 0;
                    return;
                }

                if ((this.probeRightFlags(1, 0) & 2) == 2 || this.probeWall(3, 1) == 0) {
                    this.direction = this.direction == 0 ? 1 : 0;
                    return;
                }
            }

            // Reached only on a tick with no turn: the walk frame advances and the enemy moves by
            // speed the way it faces.
            this.animator.setFlip(this.direction);
            this.animator.advance();
            if (this.direction == 0) {
                this.moveLeft(this.speed);
            } else {
                this.moveRight(this.speed);
            }
        }

    }

    public final void updateStrike() {
        // direction follows facing on every tick, so the side of the hit box can change
        // mid-animation.
        this.direction = this.facing;
        if (this.animator.finished) {
            // A finished strike goes straight back to chasing.
            this.setState(4);
        } else {
            int frameEvent;
            if ((frameEvent = this.animator.advance()) == 1) {
                // The strike box is 16 wide just outside the facing edge, starts 4 below getHitTop
                // and is half the body height. With getLeft()=100 facing left, it spans 84 to 100.
                int hitX = this.direction == 0 ? this.getLeft() - 16 : this.getRight();
                if (this.game.player.collidesWith(hitX, this.getHitTop() + 4, 16, this.height / 2, this.damage)) {
                    this.game.player.startInvulnerability(1000L);
                }

                // Invulnerability starts only when collidesWith reports a hit, but the sound plays
                // on every marked frame, hit or miss.
                GameAssets.playSfx(4);
            }

        }
    }

    public final void updateChase() {
        this.direction = this.facing;
        // Both targeting states at 0 ends the chase and resumes patrol.
        if (this.horizontalState == 0 && this.verticalState == 0) {
            this.setState(1);
        } else if (this.horizontalState == 1 && this.verticalState == 1) {
            if (this.lastActionTime + 2000L < System.currentTimeMillis()) {
                this.setState(3);
            }

        } else if ((this.probeFloorFlags(0, 0) & 2) != 2 && !this.isLadderAtFeet(0, 0)) {
            this.setState(2);
        } else if (this.direction == 0 && (this.probeLeftFlags(-1, 0) & 2) == 2) {
            this.setState(0);
        } else if (this.direction == 1 && (this.probeRightFlags(1, 0) & 2) == 2) {
            this.setState(0);
        } else {
            this.animator.setFlip(this.direction);
            // Within 3 of the player it stops in idle instead of stepping further.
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

    public final void updateFire() {
        this.direction = this.facing;
        if (this.animator.finished) {
            // After the shot animation the enemy waits again. lastActionTime, stamped on entering
            // fire, now starts the next three-second wait.
            this.setState(6);
        } else {
            int frameEvent;
            if ((frameEvent = this.animator.advance()) == 1) {
                int spawnX = this.direction == 0 ? this.getLeft() : this.getRight();
                // A bullet of kind 3 spawns at the facing edge, 12 below getHitTop, and is given
                // the current direction.
                this.game.addBullet(new Actor(3, spawnX, this.getHitTop() + 12, this.direction, 0, this.game.stage));
            }

        }
    }

    public final void updateWait() {
        this.direction = this.facing;
        if (this.horizontalState == 0 && this.verticalState == 0) {
            this.setState(1);
        } else if (Math.abs(this.dxToPlayer) < 40) {
            this.setState(4);
        } else if (this.lastActionTime + 3000L < System.currentTimeMillis()) {
            this.setState(5);
        } else {
            this.animator.setFlip(this.direction);
        }
    }

    public final void initSprite() {
        // setState plays through the animator, so the animator must exist before setState(0) runs.
        this.animator = new FrameAnimator(GameAssets.cop, 40, 40, true);
        this.width = 40;
        this.height = 40;
        this.direction = 0;
        this.setState(0);
    }

    /**
     * Entering strike or fire stamps lastActionTime for the cooldowns in chase and wait. States 0,
     * 2 and 6 share the single idle frame.
     */
    public final void setState(int newState) {
        this.state = newState;
        switch(newState) {
            case 0:
                this.animator.play(idleFrames, false);
                return;
            case 1:
                this.animator.play(walkFrames, true);
                return;
            case 2:
                this.animator.play(idleFrames, false);
                return;
            case 3:
                this.lastActionTime = System.currentTimeMillis();
                this.animator.play(strikeFrames, false);
                return;
            case 4:
                this.animator.play(walkFrames, true);
                return;
            case 5:
                this.lastActionTime = System.currentTimeMillis();
                this.animator.play(shootFrames, false);
                return;
            case 6:
                this.animator.play(idleFrames, false);
                return;
            default:
                return;
        }
    }

    public final void loadExtra(DataInputStream in) throws Exception {
    }

    public final void updateBehaviour() {
        // Targeting is refreshed before dispatch, so every handler reads horizontalState,
        // verticalState, facing and dxToPlayer after this call.
        this.updateTargeting();
        switch(this.state) {
            case 0:
                this.updateIdle();
                return;
            case 1:
                this.updatePatrol();
                return;
            case 2:
                this.updateFall();
                return;
            case 3:
                this.updateStrike();
                return;
            case 4:
                this.updateChase();
                return;
            case 5:
                this.updateFire();
                return;
            case 6:
                this.updateWait();
            default:
        }
    }

    /**
     * Nothing follows the type id, which is why loadExtra reads nothing back.
     */
    public final void saveExtra(DataOutputStream out) throws Exception {
        // Type id of this enemy
        out.writeInt(6);
    }
}
