import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Cyclops boss. The states are 0 spawning, 1 idle, 2 walking across the screen and 3 dead.
 */
public final class Cyclops extends Enemy {

    public int spawnsLeft;
    // sequence define the animation sequence
    // odd values define the animation state codes
    // even values define the duration of the states in keyframes
    public static final int walkFrames[][] = {
        {5, 50}, {6, 50}, {7, 50}, {8, 50}
    };
    public static final int deadFrames[][] = {
        {9, 50}
    };
    public static final int spawnFrames[][] = {
        {0, 300}
    };
    public static final int idleFrames[][] = {
        {1, 200}, {2, 200}, {3, 200}, {4, 200}
    };
    /**
     * Walking speed indexed by Enemy.difficulty, which must be 0, 1 or 2.
     */
    public static final int walkSpeeds[] = {4, 5, 6};
    public int passesLeft;

    /**
     * Creates a new Cyclops boss within it.
     * @param game The enemies GameLevel.
     * @param posX The initial X-Position on the screen
     * @param posY The initial Y-Position on the screen.
     */
    public Cyclops(GameLevel game, int posX, int posY) { // start first left
        // Class id 13 matches saveExtra.
        super(game, 13, posX, posY);
        init();
    }

    /**
     * he goes from end of the screen to the other
     */
    public final void walkAcross() {
        // touching the boss hurts the player
        this.game.player.collidesWith(getLeft(), getHitTop(), getWidth(), getHeadY(), damage);

        animator.setFlip(heading);
        if (heading == 0) {
            // destinationX holds the target x chosen in setState(2). Reaching it completes one pass.
            if (posX <= destinationX) {
                // Each pass costs one of the 3 walks. Example: 3 passes, then the next spawn wave
                // starts.
                passesLeft--;
                if (passesLeft == 0) {
                    setState(0);
                } else {
                    // setState(2) reverses direction and picks the opposite screen edge as the new
                    // target.
                    setState(2);
                }
                return;
            } else {

                moveLeft(walkSpeeds[Enemy.difficulty]);
            }
        }
        if (heading == 1) {
            if (posX >= destinationX) {
                passesLeft--;
                if (passesLeft == 0) {
                    setState(0);
                } else {
                    setState(2);
                }
                return;
            } else {
                moveRight(walkSpeeds[Enemy.difficulty]);
            }
        }
        animator.advance();
    }

    public final void spawnAssassins() {
        //animate; once all spawned enemies are gone, start walking
        animator.advance();
        // The wave ends only when its quota is used up and assassinsAlive is back to 0.
        if (spawnsLeft == 0 && assassinsAlive == 0) {
            passesLeft = 3;
            setState(2);
            return;
        } else if (spawnsLeft > 0 && Math.abs(game.random.nextInt(100)) < 10 && Enemy.assassinsAlive < 2) {
            spawnsLeft--;
            Enemy.assassinsAlive++;
            // spawn an enemy at a random x position
            int xp = Math.abs(game.random.nextInt(MainCanvas.screenWidth - 40));
            game.addUnit(new Assassin(game, xp + Camera.scrollX + 20, -32));
        }
    }

    /**
     * initial call to load resources and create Animator
     */
    public final void init() {
        this.animator = new FrameAnimator(GameAssets.cyclops, 40, 40, true);
        this.width = 40;
        this.height = 40;
        heading = 1;
        // setState(0) sets spawnsLeft to 2, but the next line overwrites it with 0. The first
        // spawnAssassins tick therefore starts walking if assassinsAlive is 0.
        setState(0);
        this.spawnsLeft = 0;
        this.boss = true;
        this.finishable = true;
    }

    public final void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                // Every spawn wave has a quota of 2 enemies.
                this.spawnsLeft = 2;
                animator.play(spawnFrames, false);
                break;
            case 1:
                animator.play(idleFrames, true);
                break;
            case 2:
                if (heading == 0) {
                    this.heading = 1;
                    this.destinationX = Camera.scrollX + MainCanvas.screenWidth - 30;
                } else {
                    this.heading = 0;
                    this.destinationX = Camera.scrollX;
                }
                animator.play(walkFrames, true);
                break;
            case 3:
                animator.play(deadFrames, false);
                break;
        }
    }

    public final void loadExtra(DataInputStream in) throws Exception {
        this.spawnsLeft = in.readInt();
        this.passesLeft = in.readInt();
    }

    public final void updateBehaviour() {
        // Enters state 3 once. State 3 has no handler below, so the dead boss just holds its final
        // frame.
        if (dead && state != 3) {
            setState(3);
            return;
        }
        // Outside combat nothing runs, not even targeting.
        if (!game.inCombat) {
            return;
        }
        updateTargeting();
        switch (state) {
            case 0:
                spawnAssassins();
                break;
            case 2:
                untouchable = false;
                walkAcross();
                break;
            case 1:
                untouchable = false;
                break;
        }
    }

    public final void saveExtra(DataOutputStream out) throws Exception {
        // class id
        out.writeInt(13);
        out.writeInt(spawnsLeft);
        out.writeInt(passesLeft);
    }
}
