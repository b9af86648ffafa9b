/*
 * Runs a boss as a tick-driven state machine. updateBehaviour dispatches on state to one handler
 * per state, and handlers change state only through setState, which starts the matching frame
 * table on the animator and, for most codes, records previousState. State 1 (chooseAction) is the
 * hub: it picks a melee hit, a shot, a jump or a dash from the targeting results, and every action
 * except state 8 leads back to state 1. A jump shares savedState, jumpTarget, jumpPhase,
 * attackCounter and aggressive between chooseAction, setState(5) and jumpArc. saveExtra and
 * loadExtra persist previousState, savedState and jumpTarget in that order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Boss enemy run by state codes 0 to 9. heading holds the direction it acts in: 0 moves and aims
 * left, 1 right.
 */
public final class ShotBat extends Enemy {

    /**
     * Heading latched when a jump starts. jumpArc copies it back every tick, so the jump keeps one
     * direction even if facing changes mid-air.
     */
    public int savedState;

    /**
     * Frame tables that setState hands to animator.play: waitTable for state 9, chaseTable for 3,
     * idleTable for 0 and 1, hitTable for 2, flinchTable for 6, aimTable for 4, attackTable for 7,
     * jumpTable for 5 and dropTable for 8.
     */
    public static final int[][] waitTable = {{1, 50}, {2, 50}, {3, 50}, {4, 50}};
    public int previousState;
    public static final int[][] chaseTable = {{5, 500}, {6, 50, 1}, {7, 100}};
    public static final int[][] idleTable = {{0, 300}};
    public static final int[][] hitTable = {{8, 100}};
    public static final int[][] flinchTable = {{1, 200}, {2, 200}, {3, 200}, {4, 200}};
    public static final int[][] aimTable = {{9, 400}, {10, 50, 1}, {11, 100}};
    public static final int[][] attackTable = {{12, 400}, {13, 80, 1}, {14, 80}, {15, 40}};
    public static final int[][] jumpTable = {{8, 100}, {16, 100}, {17, 100, 1}, {18, 100}, {19, 100, 1}, {8, 100}};
    public static final int[][] dropTable = {{20, 100}};
    /**
     * Vertical step per jump tick. It is read forward from jumpTarget while rising and backward
     * while falling, so the fall undoes the rise exactly. For example, jumpTarget 5 sums indices 5
     * to 15 to 27 px each way, and jumpTarget 0 gives 55 px.
     */
    public static final int[] jumpOffsets = {6, 6, 6, 5, 5, 5, 4, 4, 3, 3, 3, 2, 2, 1, 0, 0};
    /**
     * Index into jumpOffsets where a jump starts. The fall ends once attackCounter drops one below
     * it.
     */
    public int jumpTarget;
    /**
     * chooseAction indexes this with nextInt(2), so jumpTarget becomes 0 or 5.
     */
    public static final int[] sideSteps = {0, 5, 8};

    public ShotBat(GameLevel game, int x, int y) {
        // The type code 11 is also the first int that saveExtra writes.
        super(game, 11, x, y);

        init();
    }

    /**
     * State 7 melee hit. Every tick on which advance returns 1 it tests the player against a box
     * in front of the boss, and it returns to state 1 when the animation finishes.
     */
    public final void playEffect() {
        animator.setFlip(heading);

        if (animator.finished) {
            setState(1);
            return;
        }

        int frame = animator.advance();

        if (frame == 1) {
            // With an 80x48 body the box is 16 px wide and 24 px tall, starting 4 px below the hit
            // top. It lies left of getLeft() for heading 0 and starts at getRight() for heading 1.
            int dmgX = heading == 0 ? getLeft() - 16 : getRight();
            game.player.collidesWith(dmgX, getHitTop() + 4, 16, height / 2, damage);
        }

    }

    /**
     * Runs every tick in state 1 and picks the next action from horizontalState and verticalState
     * after refreshing targeting.
     */
    public final void chooseAction() {
        updateTargeting();
        heading = facing;

        animator.setFlip(heading);

        if (horizontalState == 1 && verticalState == 1) {
            setState(7);
        } else if (horizontalState == 0 && verticalState != 0) {
            // 30% of the time it fires a state 3 shot; otherwise it dashes or walks to a point
            // offset from the player.
            int chance = Math.abs(game.random.nextInt(100));

            if (chance < 30) {
                setState(3);
            } else {
                // For example, with the player at worldX 300 the target is 305 for heading 0 and
                // 245 for heading 1.
                destinationX = Player2.worldX;
                // depending on our enemy's direction we alter
                // this position just a bit

                destinationX += heading == 0 ? 5 : -55;

                chance = Math.abs(game.random.nextInt(100));

                if (chance < 30) {
                    setState(6);
                } else {
                    setState(9);
                }
            }

        } else if (horizontalState == 0 && verticalState == 0) {
            // nextInt(2) picks between sideSteps[0] and sideSteps[1], which gives a high or a low
            // jump.
            int chance = Math.abs(game.random.nextInt(2));
            // jumpArc restores heading from savedState every tick. This field and jumpTarget must
            // be set before setState(5), which reads jumpTarget.
            this.savedState = heading;
            jumpTarget = sideSteps[chance];

            setState(5);


        } else {
            // A 10% chance fires a state 4 shot. Otherwise the boss stays in state 1 and rolls
            // again on the next tick.
            int chance = Math.abs(game.random.nextInt(100));

            if (chance < 10) {
                setState(4);


            }
        }
    }

    /**
     * State 2 plays hitTable once and then hands control back to state 1.
     */
    public final void waitAndFire() {
        animator.setFlip(heading);
        if (animator.finished) {
            setState(1);
            return;
        }

        animator.advance();

    }

    /**
     * State 4: every tick on which advance returns 1 it spawns an Actor of kind 10 at the front
     * edge, 16 px below the hit top, moving along heading.
     */
    public final void shootBullet() {
        if (animator.finished) {
            setState(1);
            return;
        }

        int frame = animator.advance();

        if (frame == 1) {
            int bx = heading == 0 ? getLeft() : getRight();
            game.addBullet(new Actor(10, bx, getHitTop() + 16, heading, 0, game.stage));

        }
        animator.setFlip(heading);
    }

    /**
     * State 3 works like shootBullet, but the bullet spawns 6 px below the hit top instead of 16.
     */
    public final void shootLow() {
        if (animator.finished) {
            setState(1);

            return;
        }

        int frame = animator.advance();

        if (frame == 1) {
            int bx = heading == 0 ? getLeft() : getRight();
            game.addBullet(new Actor(10, bx, getHitTop() + 6, heading, 0, game.stage));

        }
        animator.setFlip(heading);
    }

    /**
     * State 0: it animates in place until game.inCombat is set, then takes facing as its heading
     * and enters the hub state.
     */
    public final void idleUntilSeen() {
        if (game.inCombat) {

            heading = facing;
            setState(1);

            return;
        }

        animator.advance();

    }

    public final void jumpArc() {
        heading = savedState;

        // Horizontal drift of 4 per tick, applied on both the rising and the falling ticks.
        if (heading == 0) {
            walkToScreenRight(4);

        } else {
            walkToScreenLeft(4);
        }

        // rising while jumpPhase is 2, falling afterwards
        if (jumpPhase == 2) {


            posY -= jumpOffsets[attackCounter];
            attackCounter++;

            // At the top it switches to falling and resets attackCounter to the last index, so the
            // first falling step reuses jumpOffsets[15]. Clearing aggressive lets the animator
            // advance again.
            if (attackCounter == jumpOffsets.length) {

                jumpPhase = 3;
                attackCounter = jumpOffsets.length - 1;
                aggressive = false;

            } else {
                // aggressive works as a latch: the animator advances each tick until it reports
                // frame 1, then holds that frame for the rest of the phase.
                if (aggressive == false) {
                    int jumpFrame = animator.advance();

                    if (jumpFrame == 1) {
                        aggressive = true;
                    }
                }

            }


        } else {

            posY += jumpOffsets[attackCounter];
            attackCounter--;

            if (attackCounter == jumpTarget + 1) {
                animator.advance();
            }

            // With jumpTarget 5 this fires when attackCounter reaches 4, after offsets 15 down to
            // 5 (27 px) have been added back, so the boss lands at its takeoff height.
            if (attackCounter == jumpTarget - 1) {
                setState(1);
                return;

            }

            if (aggressive == false) {
                int jumpFrame = animator.advance();

                if (jumpFrame == 1) {
                    aggressive = true;
                }
            }

        }

        animator.setFlip(heading);

    }

    /**
     * State 9. Because it moves by speed*2, it can overshoot destinationX by up to one step. For
     * example, with speed 4 it goes 200, 208 and so on to 248, then stops short of 245 on the next
     * check.
     */
    public final void moveTowardTarget() {

        animator.setFlip(heading);

        // Reaching destinationX at double speed leads straight into the attack, state 7.
        // approachTarget returns to state 1 instead.
        if (heading == 0) {


            if (posX > destinationX) {


                moveLeft(speed * 2);
            } else {
                setState(7);
            }
        }

        if (heading == 1) {
            if (posX < destinationX) {


                moveRight(speed * 2);
            } else {
                setState(7);
            }
        }

        animator.advance();

    }

    public final void approachTarget() {
        animator.setFlip(heading);

        if (heading == 0) {


            if (posX > destinationX) {


                moveLeft(speed);
            } else {
                setState(1);
            }
        }

        if (heading == 1) {
            if (posX < destinationX) {


                moveRight(speed);
            } else {
                setState(1);
            }
        }

        animator.advance();

    }

    public final void init() {
        // The animator must exist before setState(0), because setState calls animator.play.
        this.animator = new FrameAnimator(GameAssets.shotBat, 80, 48, true);

        width = 80;
        height = 48;
        heading = 0;
        setState(0);
        boss = true;

    }

    /**
     * Unknown codes leave the animator untouched but are still stored in state.
     */
    public final void setState(int state) {
        switch (state) {
            case 0:
                previousState = this.state;


                animator.play(idleTable, false);
                break;
            case 1:


                animator.play(idleTable, false);
                break;
            case 2:
                previousState = this.state;

                animator.play(hitTable, false);
                break;
            case 3:
                previousState = this.state;
                // Only state 3 stamps lastActionTime.
                lastActionTime = System.currentTimeMillis();

                animator.play(chaseTable, false);
                break;
            case 4:
                previousState = this.state;

                animator.play(aimTable, false);


                break;
            case 5:
                previousState = this.state;

                // jumpPhase 2 marks the rising phase. attackCounter starts at jumpTarget, so
                // jumpTarget must already be chosen.
                jumpPhase = 2;
                attackCounter = jumpTarget;
                aggressive = false;
                animator.play(jumpTable, false);

                break;

            case 6:
                previousState = this.state;

                animator.play(flinchTable, true);
                break;
            case 7:
                previousState = this.state;


                animator.play(attackTable, false);
                break;
            case 8:


                animator.play(dropTable, false);
                break;
            case 9:

                previousState = this.state;
                animator.play(waitTable, true);
                break;
            default:
                break;
        }

        // state is assigned after the switch, so the previousState lines capture the state being
        // left.
        this.state = state;
    }

    @Override
    public final void loadExtra(DataInputStream file) throws Exception {
        // Reads the three ints in the order saveExtra writes them after its leading 11.
        previousState = file.readInt();
        savedState = file.readInt();
        jumpTarget = file.readInt();


    }

    @Override
    public final void updateBehaviour() {

        // A dead boss switches to state 8 at once, unless it is mid-jump, in which case the jump
        // first lands in state 1 and the next tick switches it. State 8 has no per-tick action
        // here.
        if (dead && state != 5 && state != 8) {
            setState(8);

            return;
        }

        switch (state) {
            case 0:
                idleUntilSeen();
                break;
            case 3:
                shootLow();
                break;

            case 1:
                chooseAction();
                break;

            case 5:
                jumpArc();
                break;
            case 4:
                shootBullet();
                break;
            case 9:
                moveTowardTarget();
                break;
            case 6:
                approachTarget();

                break;
            case 2:
                waitAndFire();
                break;

            case 7:
                playEffect();
                break;
            case 8:
                break;
            default:
                break;
        }
    }

    @Override
    public final void saveExtra(DataOutputStream file) throws Exception {
        // The type code goes first, then the same three fields that loadExtra reads.
        file.writeInt(11);

        file.writeInt(previousState);
        file.writeInt(savedState);
        file.writeInt(jumpTarget);


    }
}
