/*
 * Drives a patrolling gunner with a seven-state machine that starts in patrol. When both targeting
 * states are nonzero it waits, fires two shots a second apart, then chases and strikes at close
 * range. It returns to patrol when both targeting states drop to 0. updateBehaviour refreshes
 * targeting and then calls one handler per state. setState plays each state's animation, stamps
 * lastActionTime on strike and fire, and clears shotCount on idle and patrol.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Soldier extends Enemy {
    public static final int[][] idleFrames = new int[][]{{0, 300}};
    public static final int[][] walkFrames = new int[][]{{1, 200}, {2, 200}, {3, 200}, {4, 200}};
    public static final int[][] strikeFrames = new int[][]{{0, 50}, {7, 200}, {8, 50, 1}, {9, 200}};
    public static final int[][] shootFrames = new int[][]{{5, 200}, {6, 100, 1}};

    public Soldier(GameLevel level, int x, int y) {
        // The 5 matches the type id saveExtra writes. The spawn point is raised by 8.
        super(level, 5, x, y - 8);
        this.initSprite();
    }

    public final void updateFall() {
        // Flag bit 2 marks solid ground below
        if ((this.probeFloorFlags(0, 0) & 2) == 2) {
            // xStart is reset on landing, so patrolRange counts from the landing point, and the
            // enemy resumes patrolling.
            this.xStart = this.posX;
            this.setState(6);
        } else {
            this.stepDown(2);
        }
    }

    public final void updateIdle() {
        // Idle exits only when both targeting states are nonzero; the enemy then takes the facing
        // side and waits.
        if (this.horizontalState != 0 && this.verticalState != 0) {
            this.direction = this.facing;
            this.setState(5);
        } else {
            this.animator.advance();
        }
    }

    public final void updatePatrol() {
        if (this.horizontalState != 0 && this.verticalState != 0) {
            this.setState(5);
        } else if ((this.probeFloorFlags(0, 0) & 2) != 2 && !this.isLadderAtFeet(0, 0)) {
            this.setState(2);
        } else {
            // Turn around at the patrol limit, a wall or a ledge
            if (this.direction == 0) {
                // Worked case: with xStart 200, patrolRange 40 and posX 159 moving left, 200 - 159
                // = 41 > 40, so this tick only turns and movement resumes on the next tick.
                if (this.xStart - this.posX > this.patrolRange) {
                    this.direction = this.direction == 0 ? 1 : 0;
                    return;
                }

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

            // Only a tick without a turn reaches the move.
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
        this.direction = this.facing;
        if (this.animator.finished) {
            // A finished strike goes back to chasing.
            this.setState(1);
        } else {
            int frameEvent;
            if ((frameEvent = this.animator.advance()) == 1) {
                // The 10 px strike box sits just outside the facing edge. Unlike Cop, a hit
                // grants no invulnerability and plays no sound.
                int hitX = this.direction == 0 ? this.getLeft() - 10 : this.getRight();
                this.game.player.collidesWith(hitX, this.getHitTop() + 4, 10, this.height / 2, this.damage);
            }

        }
    }

    public final void updateChase() {
        this.direction = this.facing;
        if (this.horizontalState == 0 && this.verticalState == 0) {
            this.setState(6);
        } else if (this.horizontalState == 1 && this.verticalState == 1) {
            // With both states 1, the enemy stands still until two seconds have passed since
            // lastActionTime, then strikes.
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
            // Each shot returns to state 5, which counts shots in shotCount.
            this.setState(5);
        } else {
            int frameEvent;
            if ((frameEvent = this.animator.advance()) == 1) {
                int spawnX = this.direction == 0 ? this.getLeft() : this.getRight();
                // A bullet of kind 2 spawns at the facing edge, 6 below getHitTop.
                this.game.addBullet(new Actor(2, spawnX, this.getHitTop() + 6, this.direction, 0, this.game.stage));
            }

        }
    }

    public final void updateWait() {
        this.direction = this.facing;
        if (this.horizontalState == 0 && this.verticalState == 0) {
            this.setState(6);
        } else if (this.shotCount == 2) {
            this.setState(1);
        } else if (this.lastActionTime + 1000L < System.currentTimeMillis()) {
            this.setState(4);
            ++this.shotCount;
        } else {
            this.animator.setFlip(this.direction);
        }
    }

    public final void initSprite() {
        this.animator = new FrameAnimator(GameAssets.soldier, 40, 40, true);
        this.width = 40;
        this.height = 40;
        this.direction = 0;
        // The enemy starts out patrolling, with walkFrames looping.
        this.setState(6);
    }

    public final void setState(int newState) {
        this.state = newState;
        switch (newState) {
            case 0:
                // Idle and patrol reset the shot count that updateWait compares with 2.
                this.shotCount = 0;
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
                this.lastActionTime = System.currentTimeMillis();
                this.animator.play(shootFrames, false);
                return;
            case 5:
                this.animator.play(idleFrames, false);
                return;
            case 6:
                this.shotCount = 0;
                this.animator.play(walkFrames, true);
                return;
            default:
                return;
        }
    }

    public final void loadExtra(DataInputStream in) throws Exception {
    }

    public final void updateBehaviour() {
        // Targeting is refreshed before dispatch, so every handler reads the targeting fields
        // after this call.
        this.updateTargeting();
        switch(this.state) {
            case 0:
                this.updateIdle();
                return;
            case 1:
                this.updateChase();
                return;
            case 2:
                this.updateFall();
                return;
            case 3:
                this.updateStrike();
                return;
            case 4:
                this.updateFire();
                return;
            case 5:
                this.updateWait();
                return;
            case 6:
                this.updatePatrol();
            default:
        }
    }

    /**
     * Only the type id is written, matching the empty loadExtra.
     */
    public final void saveExtra(DataOutputStream out) throws Exception {
        // Type id of this enemy
        out.writeInt(5);
    }
}
