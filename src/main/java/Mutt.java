import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Golden dog. The states are 0 watch, 1 patrol, 2 fall, 3 attack and 4 chase. heading holds the
 * walking direction: 0 moves left and 1 moves right.
 */
public final class Mutt extends Enemy {

    // sequence define the animation sequence
    // odd values define the animation state codes
    // even values define the duration of the states in keyframes
    public static final int attackFrames[][] = {
        {0, 200}, {7, 200, 1}
    };
    /**
     * Used for both watching (state 0) and falling (state 2), and never looped. Watching ends
     * after 300 + 500 + 500 = 1300 keyframes and then turns into patrol.
     */
    public static final int restFrames[][] = {
        {0, 300}, {1, 500}, {0, 500}
    };
    public static final int patrolFrames[][] = {
        {1, 300}, {2, 300}, {1, 300}, {3, 300}
    };
    public static final int chaseFrames[][] = {
        {4, 100}, {5, 100}, {4, 100}, {6, 100}
    };

    /**
     * Create a new Mutt Enemy
     * 
     * @param game The enemies gamelevel
     * @param posX initial X-Position on screen
     * @param posY initial Y-Position on screen
     */
    public Mutt(GameLevel game, int posX, int posY) {
        // The same 1 is written as the class id in saveExtra.
        super(game, 1, posX, posY);
        init();
    }

    public final void loadExtra(DataInputStream in) throws Exception {
    }

    /**
     * golden dog
     *
     * this enemy lies in wait and patrols, if the player is detected it chases
     * him, when the player is in reach it attacks.
     */
    public final void updateBehaviour() {
        // Runs before the state handler, which reads horizontalState, verticalState, facing and
        // dxToPlayer.
        updateTargeting();
        // An unlisted state value does nothing, so the dog freezes.
        switch (state) {
            case 0:
                watch();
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
            case 2:
                fall();
                break;
        }
    }

    public final void saveExtra(DataOutputStream out) throws Exception {
        // class id
        out.writeInt(1);
    }

    /**
     * plays the attack animation, the player gets hit on the marked frame
     */
    public final void attack() {
        // The attack sequence is not looped. Once it finishes, the dog goes back to watching, and
        // the cooldown stamp from setState(3) stays in force.
        if (animator.finished) {
            setState(0);
            return;
        }
        int hit = animator.advance();
        if (hit == 1) {
            // The 10 px wide hit box sits on the leading edge: at the left edge when facing left,
            // and the last 10 px when facing right.
            int bulletPosX = heading == 0 ? getLeft() : getRight() - 10;
            // if the player really gets hit, it will record that
            game.player.collidesWith(bulletPosX, getHitTop() + 8, 10, height / 2, damage);
        }
    }

    /**
     * the dog falls until there is ground to stand on, then starts patrolling
     */
    public final void fall() {
        //check if there´s ground for me to stand on
        if ((probeFloorFlags(0, 0) & 2) == 2) {
            // The patrol range is measured from the landing spot, so xStart is reset on every
            // landing.
            xStart = posX;
            setState(1);
            return;
        }
        // Drops 2 per tick until floor flag bit 2 is found.
        stepDown(2);
    }

    /**
     * the golden dog is laying down, just watching the player...
     */
    public final void watch() {
        // done lying down: patrol
        if (animator.finished) {
            setState(1);
            return;
        }
        // player in reach: attack once the cooldown has passed
        if (horizontalState == 1 && verticalState == 1) {
            // Cooldown is 1500 ms from the start of the last attack. While it runs, this returns
            // before animator.advance(), so the watch animation pauses and cannot finish into
            // patrol.
            if (lastActionTime + 1500L < System.currentTimeMillis()) {
                heading = facing;
                setState(3);
            }
            return;
        }
        // player detected: chase after him
        if (horizontalState != 0 && verticalState != 0) {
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
        }//else if the dog is not standing let him fall
        else if ((probeFloorFlags(0, 0) & 2) != 2 &&
                !isLadderAtFeet(0, 0)) {
            setState(2);
            return;
        }// else evaluate: is there a wall nearby?
        else {// left
            if (heading == 0) {
                // patrolRange acts as the patrol half-width. Example: xStart 100 and patrolRange 40
                // means the dog turns and rests once posX drops below 60.
                if (xStart - posX > patrolRange) {
                    // heading is 0 here, so this sets it to 1 and the dog heads back after resting.
                    heading = heading == 0 ? 1 : 0;
                    setState(0);
                    return;
                } else {
                    int collisionFlags = probeLeftFlags(-1, 0);
                    if ((collisionFlags & 2) == 2) {
                        // After turning at a wall, the right-hand check below runs in the same
                        // tick.
                        heading = 1;
                    }
                }
            }
            // right
            if (heading == 1) {
                if (posX - xStart > patrolRange) {
                    heading = heading == 0 ? 1 : 0;
                    setState(0);
                    return;
                } else {
                    int collisionFlags = probeRightFlags(1, 0);
                    if ((collisionFlags & 2) == 2) {
                        heading = 0;
                    }
                }
            }
        }

        // patrol
        animator.setFlip(heading);
        animator.advance();
        if (heading == 0) {
            // Patrol walks one unit slower than chase.
            moveLeft(speed-1);
        } else {
            moveRight(speed-1);
        }
    }

    /**
     * checks the player position in relation to the dog and whether he is in reach
     * if so he performs the attack else he follows the player
     */
    public final void chase() {
        // if the dog doesnt see the player anymore he lies down again
        if (horizontalState != 0 && verticalState != 0) {
            // While the player is seen, the dog always heads toward the side facing reports.
            heading = facing;
            // check dog and player either on same height or distance
            if (horizontalState == 1 && verticalState == 1) {
                // attack once the cooldown has passed
                if (lastActionTime + 1500L < System.currentTimeMillis()) {
                    heading = facing;
                    setState(3);
                }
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
                collisionFlags = probeLeftFlags(-1, 0);
                if ((collisionFlags & 2) == 2) {
                    heading = 1;
                }
            }
            // check right wall stop
            if (heading == 1) {
                collisionFlags = probeRightFlags(1, 0);
                if ((collisionFlags & 2) == 2) {
                    heading = 0;
                }
            }
            animator.setFlip(heading);

            // Within 2 px of the player horizontally, the dog stops and goes back to watching.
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

        } else // the player is not in viewing range
        {
            setState(0);
        }
    }

    /**
     * loads resources and creates Animator
     */
    public final void init() {
        this.animator = new FrameAnimator(GameAssets.mutt, 32, 32, true);
        this.width = 32;
        this.height = 32;
        heading = 0;
        setState(0);
    }

    /**
     * sets the state and the according animation sequence
     * @param state enum
     */
    public final void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                animator.play(restFrames, false);
                break;
            case 4:
                // Only chase and patrol loop. The other states end when animator.finished turns
                // true, which the handlers poll.
                animator.play(chaseFrames, true);
                break;
            case 2:
                animator.play(restFrames, false);
                break;
            case 3:
                // Stamped when the attack starts, so the 1500 ms cooldown counts from the start of
                // the previous attack.
                lastActionTime = System.currentTimeMillis();
                animator.play(attackFrames, false);
                break;
            case 1:
                animator.play(patrolFrames, true);
                break;
        }
    }
}
