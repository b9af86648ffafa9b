/*
 * Runs a patrolling melee enemy as a tick-driven state machine. updateBehaviour refreshes
 * targeting and then dispatches on state, and handlers change state only through setState, which
 * starts the matching frame table. The enemy idles until its idle animation ends, then walks back
 * and forth within patrolRange of the xStart recorded on landing, for up to 3000 ms, before idling
 * again. When both targeting states are nonzero it chases, and when both are 1 it starts a swing
 * at most once per 2000 ms. Losing floor flag 2 underfoot sends it into the falling state until it
 * lands.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Patrolling enemy: state 0 waits, 1 walks, 2 falls, 3 swings, 4 chases. heading 0 faces left, 1
 * right.
 */
public final class WalkerEnemy extends Enemy {

    /**
     * idleTable serves states 0 and 2, walkTable serves states 1 and 4, and attackTable serves
     * state 3.
     */
    public static final int[][] idleTable = {{0, 300}};
    public static final int[][] walkTable = {{1, 200}, {2, 200}, {3, 200}, {4, 200}};
    public static final int[][] attackTable = {{0, 500}, {5, 100}, {6, 100}, {7, 100, 1}, {8, 100}};

    public WalkerEnemy(GameLevel game, int x, int y) {
        // The type code 4 matches the int that saveExtra writes.
        super(game, 4, x, y - 8);
        init();
    }

    /**
     * State 2 (falling): it drops 2 px per tick until flag 2 shows up underfoot.
     */
    public final void detectLedge() {
        int cell = probeFloorFlags(0, 0);
        if ((cell & 2) == 2) {

            // The landing spot becomes the centre of the patrol leash that walk checks.
            xStart = posX;

            setState(1);
        } else {
            stepDown(2);
        }
    }

    public final void waitForFrames() {
        if (animator.finished) {
            // deathTime marks the start of the walk; walk returns to idle once 3000 ms have passed
            // since this stamp.
            deathTime = System.currentTimeMillis();
            setState(1);
            return;
        }

        // Both targeting states being nonzero switches the enemy straight to chasing, facing the
        // player.
        if (horizontalState != 0 && verticalState != 0) {
            heading = facing;
            setState(4);
        } else {
            animator.advance();
        }

    }

    public final void walk() {

        // For example, with deathTime at t=10000 the walk ends on the first tick after t=13000.
        if (deathTime + 3000L < System.currentTimeMillis()) {
            setState(0);
            return;
        }

        if (horizontalState != 0 && verticalState != 0) {
            setState(4);
            return;
        }

        int below = probeFloorFlags(0, 0);

        // Without flag 2 below, and unless isLadderAtFeet reports true, it starts falling.
        if ((below & 2) != 2 && isLadderAtFeet(0, 0) == false) {
            setState(2);
            return;
        }

        if (heading == 0) {

            // Patrol leash: it turns once it is more than patrolRange px from xStart. With xStart
            // 100 and patrolRange 40 it turns below 60 or above 140. A turn uses up the tick without
            // moving.
            if (xStart - posX > patrolRange) {
                heading = heading == 0 ? 1 : 0;
                return;

            } else {


                // It also turns when flag 2 is set on the side ahead or when probeWall reports 0
                // there. Each turn returns at once, so the heading 1 block below cannot undo it on
                // the same tick.
                if ((probeLeftFlags(-1, 0) & 2) == 2 || probeWall(-3, 1) == 0) {


                    heading = heading == 0 ? 1 : 0;
                    return;
                }
            }
        }

        if (heading == 1) {

            if (posX - xStart > patrolRange) {
                heading = heading == 0 ? 1 : 0;
                return;

            } else {


                if ((probeRightFlags(1, 0) & 2) == 2 || probeWall(3, 1) == 0) {


                    heading = heading == 0 ? 1 : 0;
                    return;
                }
            }
        }

        // The animation advances only on ticks that actually move.
        animator.setFlip(heading);
        animator.advance();

        // apply step
        if (heading == 0) {
            moveLeft(speed);
        } else {
            moveRight(speed);
        }


    }

    /**
     * State 3: it keeps facing the player and hits a 10 px wide, 20 px tall box that starts 8 px
     * below the hit top, then returns to chasing when the animation ends.
     */
    public final void attackSwing() {

        heading = facing;

        if (animator.finished) {
            setState(4);
            return;
        }

        int frame = animator.advance();

        if (frame == 1) {
            int dmgX = heading == 0 ? getLeft() - 10 : getRight();
            game.player.collidesWith(dmgX, getHitTop() + 8, 10, height / 2, damage);

        }


    }

    /**
     * State 4 tests, in this order, lost target, reach, floor, wall ahead and closeness before
     * stepping toward the player.
     */
    public final void chase() {

        heading = facing;

        if (horizontalState == 0 && verticalState == 0) {
            setState(1);
            return;
        }

        if (horizontalState == 1 && verticalState == 1) {

            // In reach it stands still until 2000 ms have passed since the last swing began in
            // setState(3).
            if (lastActionTime + 2000L < System.currentTimeMillis()) {
                setState(3);
            }

            return;
        }

        int below = probeFloorFlags(0, 0);

        if ((below & 2) != 2 && isLadderAtFeet(0, 0) == false) {
            setState(2);
            return;
        }

        // Flag 2 on the side it faces blocks the step, so it falls back to idle.
        if (heading == 0 && (probeLeftFlags(-1, 0) & 2) == 2) {
            setState(0);
            return;
        }
        if (heading == 1 && (probeRightFlags(1, 0) & 2) == 2) {
            setState(0);
            return;
        }

        animator.setFlip(heading);
        // Within less than 3 px horizontally it stops and idles instead of stepping.
        if (Math.abs(dxToPlayer) < 3) {
            setState(0);
            return;
        }

        animator.advance();

        if (heading == 0) {
            moveLeft(speed);
        } else {
            moveRight(speed);
        }
    }

    public final void setState(int state) {
        // The state is stored before the switch, so unknown codes are kept without changing the
        // animation.
        this.state = state;

        switch (state) {
            case 0:

                animator.play(idleTable, false);
                break;

            case 1:

                animator.play(walkTable, true);

                break;
            case 2:

                animator.play(idleTable, false);
                break;
            case 3:
                lastActionTime = System.currentTimeMillis();
                animator.play(attackTable, false);
                break;

            case 4:
                animator.play(walkTable, true);
                break;
            default:
                break;

        }

    }

    @Override
    public final void updateBehaviour() {

        // Targeting is refreshed before dispatch, so every handler reads values from this tick.
        updateTargeting();

        switch (state) {

            case 0:
                waitForFrames();
                break;

            case 1:
                walk();
                break;

            case 2:
                detectLedge();
                break;

            case 3:
                attackSwing();
                break;

            case 4:
                chase();
                break;

            default:

                break;
        }
    }

    public final void init() {

        // The animator is created first because setState(0) calls animator.play.
        this.animator = new FrameAnimator(GameAssets.crew, 40, 40, true);

        width = 40;
        height = 40;
        heading = 0;





        setState(0);

    }

    @Override
    public final void loadExtra(DataInputStream file) throws Exception {
    }

    @Override
    public final void saveExtra(DataOutputStream file) throws Exception {
        // Only the type code is written, and loadExtra reads nothing further.
        file.writeInt(4);
    }
}
