import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Pit bull. The states are 0 search, 1 patrol, 2 fall, 3 attack, 4 chase and 5 escape. An attack
 * always leads into an escape run, then back to chase.
 */
public final class PitBull extends Enemy {

    /**
     * Distance budget for the escape run, reduced by speed each tick. It is set to 48 on entering
     * state 5 and saved by saveExtra.
     */
    public int runLeft;
    // sequence define the animation sequence
    // odd values define the animation state codes
    // even values define the duration of the states in keyframes
    public static final int attackFrames[][] = {
        {0, 100}, {7, 200, 1}
    };
    public static final int waitFrames[][] = {
        {0, 300}
    };
    public static final int patrolFrames[][] = {
        {1, 300}, {2, 300}, {3, 300}
    };
    public static final int runFrames[][] = {
        {4, 100}, {5, 100}, {4, 100}, {6, 100}
    };

    /**
     * Creates a new PitBull Enemy within it.
     * @param game The enemies GameLevel.
     * @param posX The initial X-Position on the screen
     * @param posY The initial Y-Position on the screen.
     */
    public PitBull(GameLevel game, int posX, int posY) {
        super(game, 2, posX, posY);
        init();
    }
    /**
     * runs on after an attack until the time is up or the way is blocked,
     * then goes back to chasing
     */
    public final void escape() {
        // Example: with speed 4 the dog moves on 11 ticks, and the 12th tick brings runLeft to 0
        // and switches to chase.
        runLeft -= speed;
        if (runLeft <= 0) {
            setState(4);
            return;
        }
        //check if there´s ground for me to stand on
        int collisionFlags = probeFloorFlags(0, 0);
        if ((collisionFlags & 2) != 2 && !isLadderAtFeet(0, 0)) {
            setState(2);
            return;
        } else {
            if(heading == 0){
                // The run also ends early if the tile flag to the side has bit 2 set, or if
                // probeWall at the next step's offset returns 0.
                if((probeLeftFlags(-1, 0) & 2) == 2 || (probeWall(-speed, 3)==0)){
                    setState(4);
                    return;
                }
            }
            if(heading == 1){
                if((probeRightFlags(1, 0) & 2) == 2 || (probeWall(speed, 3)==0)){
                    setState(4);
                    return;
                }
            }
        }

        animator.setFlip(heading);
        animator.advance();
        if (heading == 0) {
            moveLeft(speed);
        } else {
            moveRight(speed);
        }
    }

    /**
     * plays the attack animation, the player gets hit on the marked frame
     */
    public final void attack() {
        // Keeps turning toward the player on every attack frame. Unlike Mutt, there is no
        // cooldown gate before an attack.
        heading = facing;
        if (animator.finished) {
            // State 5 sets runLeft and runs on in the direction set during the attack.
            setState(5);
            return;
        }
        int hit = animator.advance();
        if (hit == 1) {
            int bulletPosX = heading == 0 ? getLeft() : getRight() - 10;
            // if the player really gets hit, it will record that
            game.player.collidesWith(bulletPosX, getHitTop() + 8, 10, height / 2, damage);
        }
    }

    /**
     * the dog falls until there is ground to stand on, then starts patrolling
     */
    public final void fall() {
        // extract some collision info
        int collisionFlags = probeFloorFlags(0, 0);
        //check if there´s ground for me to stand on
        if ((collisionFlags & 2) == 2) {
            // xStart is reset on landing, so patrol measures its range from here.
            xStart = posX;
            setState(1);
            return;
        }
        //apply gravity
        stepDown(2);
    }

    /**
     * uses the player attributes to detect when the player is nearby
     * if he is not nearby the dog turns around and starts to patrol.
     */
    public final void search() {
        // done waiting: turn around and patrol
        if (animator.finished) {
            // Waiting ran its 300 keyframes without seeing the player. The dog reverses and walks
            // the other way, which also takes it away from whatever stopped it.
            heading = heading == 0 ? 1 : 0;
            setState(1);
            return;
        }
        // if the player is in reach attack him
        if (horizontalState == 1 && verticalState == 1) {
            //attack the player
            heading = facing;
            // Attacks at once whenever the player is in reach, with no time check.
            setState(3);
            return;

        } // else if the dog detects the player chase after him
        else if (horizontalState != 0 && verticalState != 0) {
            heading = facing;
            setState(4);
            return;
        }
        animator.advance();
    }

    /**
     * patrols around the start position until the player is detected
     */
    public final void patrol() {
        // if the dog detects the player chaser after him
        if (horizontalState != 0 && verticalState != 0) {
            setState(4);
            return;
        } // else if the dog is not standing let him fall
        else // extract some collision info
        if ((probeFloorFlags(0, 0) & 2) != 2 &&
                !isLadderAtFeet(0, 0)) {
            setState(2);
            return;
        } else // else evaluate: is there a wall nearby?
        {
            // if i get too far away
            if (heading == 0) {
                // Past the range limit the dog only stops. The direction flips later, when search
                // finishes.
                if (xStart - posX > patrolRange) {
                    setState(0);
                    return;
                }

                // Blocked by a wall or by probeWall returning 0: the dog waits in search, then
                // reverses.
                if((probeLeftFlags(-1, 0) & 2) == 2 ||
                        (probeWall(-speed, 3)==0)){
                    // blocked: stop and wait
                    setState(0);
                    return;
                }

            }
            if (heading == 1) {
                // if i get too far away
                if (posX - xStart > patrolRange) {
                    setState(0);
                    return;
                }

                if((probeRightFlags(+1, 0) & 2) == 2
                        || (probeWall(speed, 3)==0)){
                    // blocked: stop and wait
                    setState(0);
                    return;
                }

            }
        }

        // patrol
        animator.setFlip(heading);
        animator.advance();
        if (heading == 0) {
            // speed / 2 rounds down. With speed 1 the dog animates but does not move.
            moveLeft(speed / 2);
        } else {
            moveRight(speed / 2);
        }
    }

    /**
     * checks the player position in relation to the dog and whether he is in reach
     * if so he performs the attack else he follows the player
     */
    public final void chase() {
        // if the dog doesnt see the player anymore he goes back to waiting
        if (horizontalState != 0 && verticalState != 0) {
            heading = facing;
            // check dog and player either on same height or distance
            if (horizontalState == 1 && verticalState == 1) {
                setState(3);
                return;
            }

            // check if the dog has ground to stand on
            int collisionFlags = probeFloorFlags(0, 0);
            //check if there´s ground for me to stand on
            if ((collisionFlags & 2) != 2 && !isLadderAtFeet(0, 0)) {
                setState(2);
                return;
            }

            // check left wall stop
            if (heading == 0) {
                if ((probeLeftFlags(-1, 0) & 2) == 2 ||
                        (probeWall(-speed, 3)==0)) { // blocked: stay put
                    // Blocked while chasing: this returns without animating, flipping or changing
                    // state, so the dog holds position until the player moves.
                    return;
                }

            }
            // check right wall stop
            if (heading == 1) {
                if ((probeRightFlags(+1, 0) & 2) == 2 ||
                        (probeWall(speed, 3)==0)) { // blocked: stay put
                    return;
                }

            }
            animator.setFlip(heading);

            // Within 2 px of the player horizontally, the dog stops and searches.
            if(Math.abs(dxToPlayer)<3){
                setState(0);
                return;
            }

            // move it
            animator.advance();
            if (heading == 0) {
                moveLeft(speed);
            } else {
                moveRight(speed);
            }

        } // the player is not in viewing range
        else {
            setState(0);
        }
    }

    /**
     * initial call to load resources and create Animator
     */
    public final void init() {
        this.animator = new FrameAnimator(GameAssets.pitBull, 40, 32, true);
        // Matches the 40 px frame width given to the FrameAnimator.
        this.width = 32 + 8;
        this.height = 32;
        heading = 0;
        setState(0);
    }

    public final void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                animator.play(waitFrames, false);
                break;
            case 1:
                animator.play(patrolFrames, true);
                break;
            case 2:
                animator.play(waitFrames, false);
                break;
            case 3:
                animator.play(attackFrames, false);
                break;
            case 5:
                // Falls through so escape reuses the run sequence. runLeft is reset only on
                // entering 5, not on entering 4.
                runLeft = 48;
                // falls through
            case 4:
                animator.play(runFrames, true);
        }
    }

    public final void loadExtra(DataInputStream in) throws Exception {
        // Reads the one field that saveExtra writes after the class id, in the same order.
        runLeft = in.readInt();
    }

    public final void updateBehaviour() {
        updateTargeting();
        switch (state) {
            case 0:
                search();
                break;
            case 1:
                patrol();
                break;
            case 4:
                chase();
                break;
            case 3:
                attack();
                break;
            case 5:
                escape();
                break;
            case 2:
                // land on floor
                fall();
                break;
        }
    }

    public final void saveExtra(DataOutputStream out) throws Exception {
        // class id
        out.writeInt(2);
        out.writeInt(runLeft);
    }
}
