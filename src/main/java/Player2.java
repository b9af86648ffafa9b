/*
 * Runs the player character: movement, jumping, ladders, ducking, whip and gun attacks, damage,
 * pickups, the HUD and save data. Each frame `update` copies input from `game` into the held-key
 * flags and then dispatches on `state` (0 idle, 1 run, 2 fall, 3 jump, 4 ladder, 5 duck, 6 whip, 7
 * shoot, 8 duck-shoot). The state handlers move the body pixel by pixel through `moveLeft`,
 * `moveRight` and `canMove`, which test `level.tileFlagsAt` bits: 2 solid, 1 solid only near a
 * tile top, 4/8/0x10 slopes and 0x20 ladder. `setState` is the one place that switches animation
 * and resets per-state values. `readState` must read fields in exactly the order `writeState`
 * writes them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The body is a box 16 px wide and 32 px tall whose top-left corner is (worldX, worldY). Facing 0
 * means left and 1 means right, since `moveLeft` and `moveRight` flip it on a change of direction.
 */
public final class Player2 {

    // Facing direction
    public int facing;

    // Weapons
    public int[] ammo;
    /**
     * Cleared and set by `reset` and carried through save data; weapon switching in `update` looks
     * only at ammo.
     */
    public boolean[] weaponUnlocked;

    /**
     * Ranges 0 to 2; it picks the projectile Actor type (0, 14 or 15), the shoot animation and the
     * HUD icon.
     */
    public int weaponIndex;

    // World position
    public static int worldX;
    /**
     * Static, like worldX, so every instance and any other code using these fields shares one
     * position in world pixels.
     */
    public static int worldY;

    // Stats
    public int score;
    /**
     * Kept between 0 and 100 by pickups, `takeDamage`, `spawn` and `respawn`; `drawHud` scales it
     * to a 44 px bar.
     */
    public int health;
    public int lives;

    // Animation
    public FrameAnimator sprite;
    /**
     * Pixels moved per frame. A jump reads it upward from index 0, rising
     * 4,4,4,4,3,3,3,3,2,2,1,1,0 for 34 px in total over 13 frames. A fall reads it downward from
     * index 12, so it speeds up 0,1,1,2,2,3,3,3,3,4 and then holds 4 px once the index is clamped
     * at 0.
     */
    public final int[] jumpSteps = {
        4, 4, 4, 4, 3, 3, 3, 3, 2, 2, 1, 1, 0
    };
    public int jumpIndex;

    // Top offset of the hitbox, lowered while crouching
    public int stateTimer;

    // animation sequences
    public int[][] idleFrames = {{0, 1}};
    public int[][] idleFramesFlipped = {{16, 1}};
    /**
     * Each entry is {frame index, duration}. Flipped variants of frames 0 to 15 use frame index +
     * 16.
     */
    public int[][] runFrames = {{1, 100}, {2, 100}, {3, 100}, {4, 100}};
    public int[][] runFramesFlipped = {{17, 100}, {18, 100}, {19, 100}, {20, 100}};
    /**
     * A third value of 1 tags a frame. The whip, shoot and air handlers act only when
     * `sprite.advance()` returns 1.
     */
    public int[][] whipFrames = {{5, 100},
    {6, 200, 1}, {5, 100}, {7, 200}};

    public int[][] whipFramesFlipped = {{21, 100},
    {22, 200, 1}, {21, 100}, {23, 200}};

    public int[][] shootFrames0 = {{8, 200},
    {9, 100, 1}};
    public int[][] shootFrames0Flipped = {{24, 200},
    {25, 100, 1}};
    public int[][] shootFrames1 = {{8, 200},
    {9, 100, 1}, {8, 100},
    {9, 100, 1}, {8, 100},
    {9, 100, 1}};

    public int[][] shootFrames1Flipped = {{24, 200},
    {25, 100, 1}, {24, 100},
    {25, 100, 1}, {24, 100},
    {25, 100, 1}};

    /**
     * Weapon 2 uses its own frames (35 to 42), and each of these sequences ends with a longer held
     * frame.
     */
    public int[][] shootFrames2 = {{35, 200},
    {36, 100, 1}, {36, 300}};

    public int[][] shootFrames2Flipped = {{37, 200},
    {38, 100, 1}, {38, 300}};

    public int[][] fallFrames = {{15, 200}};

    public int[][] fallFramesFlipped = {{31, 200}};

    public int[][] jumpFrames = {{13, 200}, {14, 100}};

    public int[][] jumpFramesFlipped = {{29, 200}, {30, 100}};

    public int[][] climbFrames = {{32, 100},
    {33, 200}, {32, 100},
    {34, 200}};

    public int[][] duckFrames = {{10, 200}};

    public int[][] duckFramesFlipped = {{26, 200}};

    public int[][] duckShootFrames0 = {{11, 200}, {12, 100, 1}};

    public int[][] duckShootFrames0Flipped = {{27, 200}, {28, 100, 1}};

    public int[][] duckShootFrames1 = {{11, 200}, {12, 100, 1},
    {11, 100}, {12, 100, 1},
    {11, 100}, {12, 100, 1}};

    public int[][] duckShootFrames1Flipped = {{27, 200}, {28, 100, 1},
    {27, 100}, {28, 100, 1},
    {27, 100}, {28, 100, 1}};

    public int[][] duckShootFrames2 = {{39, 200}, {40, 100, 1}, {40, 300}};

    public int[][] duckShootFrames2Flipped = {{41, 200}, {42, 100, 1}, {42, 300}};

    // Last safe position
    public int savedX;
    /**
     * The respawn point, with savedX. It is written by idle frames and grounded run frames, and
     * read back by `respawn` and by the fell-off-map branch in `update`.
     */
    public int savedY;
    // Movement flags
    public boolean downHeld;
    /**
     * `update` never sets movingLeft and movingRight true together, because holding both
     * directions cancels out.
     */
    public boolean movingLeft;
    public boolean movingRight;
    /**
     * Set on every jump start by `setState(3)` and cleared only on landing in `updateFall`; while
     * set, air movement is 3 px per frame instead of 2.
     */
    public boolean climbPending;
    public boolean climbHeld;
    /**
     * True only in states 7 and 8; while true, `update` ignores weapon-switch presses.
     */
    public boolean attacking;
    public boolean fireHeld;
    public boolean whipHeld;
    /**
     * Marks a whip swing played over the jump or fall animation. `setState(2)` keeps the swing
     * running instead of switching to fall frames.
     */
    public boolean whipping;

    /**
     * Once set, `update` skips all input and state handling and only sinks the body until
     * `respawn`.
     */
    public boolean dead;

    // Timers and counters
    public int hitCooldown;           // invulnerability frames after taking damage
    /**
     * The tile map: it provides `tileFlagsAt` for all probes, `tilesHigh` for the bottom of the
     * world and `stageIndex` for start positions.
     */
    public Camera level;

    // State
    public int state;
    // Power-ups
    public boolean shieldActive;
    public boolean bonusActive;
    /**
     * `update` clears this before each handler and runs the dispatch again while it is set. Among
     * the handlers, only the ceiling hit in `updateJump` sets it, so the fall begins in the same
     * frame.
     */
    public boolean stateChanged;
    /**
     * With invulnerableDuration this marks a window of milliseconds, and `update` ignores every
     * input key until the window ends.
     */
    public long invulnerableStart;
    public long invulnerableDuration;

    public GameLevel game;

    /**
     * Only allocates the weapon arrays and the 40x40 animator. Lives, score and weapons are set by
     * `reset`, and health and position by `spawn`.
     */
    public Player2(GameLevel game) {
        this.ammo = new int[3];
        this.weaponUnlocked = new boolean[3];

        this.dead = false;
        this.game = game;
        this.level = game.stage;
        this.sprite = new FrameAnimator(GameAssets.player, 40, 40, false);
    }

    /**
     * Toggles facing and restarts the current state's animation in the new direction. It uses
     * `startSequence` rather than `play`, and only states 0 to 3 get a new sequence; other states
     * keep what is playing.
     */
    public final void animate() {
        this.facing = (this.facing == 0 ? 1 : 0);
        switch (this.state) {
            case 0:
                this.sprite.startSequence(this.facing == 0 ? this.idleFrames : this.idleFramesFlipped, false);
                break;

            case 1:
                this.sprite.startSequence(this.facing == 0 ? this.runFrames : this.runFramesFlipped, true);
                break;
            case 2:
                if (this.whipping) {
                    this.sprite.startSequence(this.facing == 0 ? this.whipFrames : this.whipFramesFlipped, false);
                } else {
                    this.sprite.startSequence(this.facing == 0 ? this.fallFrames : this.fallFramesFlipped, false);
                }
                break;
            case 3:
                if (this.whipping) {
                    this.sprite.startSequence(this.facing == 0 ? this.whipFrames : this.whipFramesFlipped, false);
                } else {
                    this.sprite.startSequence(this.facing == 0 ? this.jumpFrames : this.jumpFramesFlipped, false);
                }
                break;
        }

    }

    /**
     * Only the upper bound is enforced. For example, 80 + 25 gives 105, which is stored as 99,
     * matching the two-digit HUD display.
     */
    public final void addAmmo(int weapon, int amount) {

        this.ammo[weapon] = (this.ammo[weapon] + amount);
        if (this.ammo[weapon] > 99) {
            this.ammo[weapon] = 99;
        }

    }

    /**
     * Grants a life when the score crosses a multiple of 50000. The remainder of the new score
     * falls below the added amount only when it wraps. Example: 49,900 + 100 leaves remainder 0,
     * and 100 > 0 grants a life; 10,000 + 100 leaves 10,100, which is not below 100, so no life.
     */
    public final void addScore(int points) {
        int _pts50k = points % 50000;
        this.score += points;
        if (_pts50k > (this.score % 50000)) {
            this.lives++;
        }
    }

    /**
     * Takes the lower of two probes one pixel apart, so a value of 0 or less means the feet reach
     * the slope surface at either column.
     */
    public final int surfaceHeight(int dx, int dy) {
        return Math.min(this.probeSlope(dx, dy), this.probeSlope(dx + 1, dy));
    }

    /**
     * Samples one point at the body's horizontal centre (x+8), just below the feet (y+32), and
     * works in pixel offsets inside that 16 px tile. Any tile without flag 4 returns 1, which
     * callers read as above the surface.
     */
    public final int probeSlope(int dx, int dy) {
        int flags;
        if (((flags = this.level.tileFlagsAt(worldX + dx + 8, worldY + dy + 32)) & 4) == 4) {

            int _y_px = ((worldY + dy + 32) % 16);

            if ((flags & 8) == 8) {
                // Flag 8 case. Example: x offset 4 and y offset 10 give (16 - 4) - 10 = 2.
                // Otherwise the result is y offset - x offset + 1, so 10 - 4 + 1 = 7.
                int _surf_wall = 16 - ((worldX + dx + 8) % 16);
                return (_surf_wall - _y_px);
            } else {
                return (_y_px - (worldX + dx + 8) % 16 + 1);
            }
        }
        return 1;
    }

    /**
     * Moves up to 2 px per frame on a ladder and advances the climb animation only after a full
     * step. Horizontal input is checked last, so it can drop the player into a fall even in a
     * frame that also climbed.
     */
    public final void updateLadder() {
        int i;
        // Double-height climb (two steps per frame)

        if (this.downHeld) {
            // With down held, moves down up to 2 px per frame. It goes to state 0 on floor flag
            // 2 and to state 2 on leaving the ladder.
            for (i = 0; i < 2; i++) {
                if ((this.probeFloor(0, 0) & 2) == 2) {
                    this.setState(0);
                    return;
                }
                if (!this.isOnLadder(0, 0)) {
                    this.setState(2);
                    return;
                }
                worldY++;
            }
            this.sprite.advance();
            return;
        }
        if (this.climbHeld) {
            for (i = 0; i < 2; i++) {
                // A solid tile at head height stops the climb for this frame without leaving the
                // ladder.
                if ((this.probeCollision(0, 0) & 2) == 2) {

                    return;
                }
                // Rising past the ladder's top moves back down one pixel and switches to running,
                // so the player stands on the ledge.
                if (!this.isOnLadder(0, 0)) {
                    worldY++;
                    this.setState(1);

                    return;
                }
                if (this.isOnLadder(0, 0)) {
                    worldY--;
                }
            }
            this.sprite.advance();
        }
        if (this.movingRight || this.movingLeft) {
            this.setState(2);
        }
    }

    /**
     * Leaving the duck happens only by releasing down. Firing with no ammo for the current weapon
     * leaves the duck unchanged.
     */
    public final void updateDuck() {
        if (!this.downHeld) {
            this.setState(0);
            return;
        }
        if (this.fireHeld) {
            if (this.ammo[this.weaponIndex] > 0) {
                this.setState(8);
            }
        }

    }

    /**
     * Plays the crouched shot animation. On each frame where `advance()` returns 1 it spawns one
     * projectile at y+16 and uses one round. When the animation ends or the ammo runs out it
     * returns to ducking, and `setState(5)` keeps the crouch hitbox offset at 22.
     */
    public final void updateDuckShoot() {
        int i;
        int k;

        if (!this.sprite.finished && this.ammo[this.weaponIndex] != 0) {
            if ((i = this.sprite.advance()) == 1) {

                // The projectile starts at the body's right edge when facing right (1) and at the
                // left edge when facing left (0).
                k = this.facing == 1 ? 16 : 0;
                if (this.weaponIndex == 0) {
                    this.game.addHazard(new Actor(0, worldX + k, worldY + 16, this.facing, 0, level));
                }
                if (this.weaponIndex == 1) {
                    this.game.addHazard(new Actor(14, worldX + k, worldY + 16, this.facing, 0, level));
                }
                if (this.weaponIndex == 2) {
                    this.game.addHazard(new Actor(15, worldX + k, worldY + 16, this.facing, 0, level));
                }
                this.ammo[this.weaponIndex]--;
            }
            return;
        }
        this.setState(5);

    }

    /**
     * Reads the fall speed before moving the index down, so the first falling frame moves 0 px.
     * `canMove` moves the body down pixel by pixel and may already have moved part of the step
     * when it reports ground.
     */
    public final void updateFall() {
        int i;
        int k;

        k = this.jumpSteps[this.jumpIndex];

        this.jumpIndex--;
        if (this.jumpIndex < 0) {
            this.jumpIndex = 0;
        }
        // Landing returns to idle and ends the faster air movement that started with the jump.
        if (!this.canMove(k)) {
            this.setState(0);
            this.climbPending = false;
            return;
        }
        if (this.movingLeft) {
            this.moveLeft(2 + (this.climbPending ? 1 : 0));

        }
        if (this.movingRight) {
            this.moveRight(2 + (this.climbPending ? 1 : 0));

        }
        // Holding up over a ladder catches it mid-fall. This path does not return, so the rest of
        // this frame's movement and animation code still runs.
        if (this.climbHeld) {
            if (this.isOnLadder(0, 0)) {
                this.setState(4);
            }
        }

        // During an air whip, the tagged frame hits the area in front of the player through
        // `shoot`.
        if ((i = this.sprite.advance()) == 1) {
            this.shoot();
        }
        // A finished swing goes back to fall frames, and holding the whip key starts a new swing.
        if (this.sprite.finished && this.whipping) {
            this.whipping = false;
            this.sprite.play(this.facing == 0 ? this.fallFrames : this.fallFramesFlipped, false);
        }
        if (this.whipHeld && !this.whipping) {
            this.sprite.play(this.facing == 0 ? this.whipFrames : this.whipFramesFlipped, false);
            this.whipping = true;
        }
    }

    public final void updateIdle() {
        // Input priority is climb, down, whip, fire, then horizontal. The respawn point is
        // only recorded when none of the first four returned.
        if (this.climbHeld) {
            // Up on a ladder starts climbing; up anywhere else starts a jump.
            if (this.isOnLadder(0, 0)) {
                this.setState(4);
            } else {
                this.setState(3);
            }
            return;
        }
        if (this.downHeld) {
            // Moving down 2 px puts the body onto a ladder below the feet, so `updateLadder`'s
            // down branch finds ladder tiles at once.
            if (this.isLadderAtFeet(0, 0)) {
                worldY += 2;
                this.setState(4);
            } else {
                this.setState(5);

            }
            return;
        }

        if (this.whipHeld) {
            this.setState(6);

            return;
        }
        // Fire returns even with no ammo, so in that frame the player neither starts running nor
        // updates the respawn point.
        if (this.fireHeld) {
            if (this.ammo[this.weaponIndex] > 0) {
                this.setState(7);
            }
            return;
        }
        // No return here, so the respawn point is still recorded on the frame a run begins.
        if (this.movingRight || this.movingLeft) {
            this.setState(1);
        }

        this.savedX = worldX;
        this.savedY = worldY;

    }

    /**
     * Rises by the current jumpSteps entry one pixel at a time, then moves to the next entry.
     * Horizontal movement and whip handling still run on the frame the table ends and the state
     * becomes fall.
     */
    public final void updateJump() {
        int j;

        int k = this.jumpSteps[this.jumpIndex];

        for (j = 0; j < k; j++) {
            // Bit 2 at either top corner is a ceiling. This bounces into a fall, and stateChanged
            // makes `update` run `updateFall` in the same frame.
            if ((this.probeCollision(0, 0) & 2) == 2) { // ceiling collision

                this.stateChanged = true;
                this.setState(2);
                return;
            }
            worldY--;
        }

        this.jumpIndex++;
        if (this.jumpIndex == this.jumpSteps.length) {
            this.setState(2);
        }
        if (this.movingLeft) {
            this.moveLeft(2 + (this.climbPending ? 1 : 0));

        }
        if (this.movingRight) {
            this.moveRight(2 + (this.climbPending ? 1 : 0));

        }

        if ((j = this.sprite.advance()) == 1) {
            this.shoot();
        }
        if (this.sprite.finished && this.whipping) {
            this.whipping = false;
            this.sprite.play(this.facing == 0 ? this.jumpFrames : this.jumpFramesFlipped, false);

        }
        if (this.whipHeld && !this.whipping) {
            this.sprite.play(this.facing == 0 ? this.whipFrames : this.whipFramesFlipped, false);
            this.whipping = true;
        }

    }

    /**
     * The ground whip stands still until its animation finishes, then returns to idle. The tagged
     * frame calls `shoot` for the melee hit.
     */
    public final void updateWhip() {
        if (this.sprite.finished) {
            this.setState(0);
            return;
        }
        int i;
        if ((i = this.sprite.advance()) == 1) {
            this.shoot();
        }
    }

    public final void updateShoot() {
        int i;
        int k;

        // The shot ends when the animation finishes or the current weapon's ammo reaches 0,
        // whichever comes first.
        if (!this.sprite.finished && this.ammo[this.weaponIndex] != 0) {

            // Same firing loop as updateDuckShoot, spawning 5 px higher and returning to state 0.
            if ((i = this.sprite.advance()) == 1) {

                k = this.facing == 1 ? 16 : 0;
                if (this.weaponIndex == 0) {
                    this.game.addHazard(new Actor(0, worldX + k, worldY + 11, this.facing, 0, level));
                }
                if (this.weaponIndex == 1) {
                    this.game.addHazard(new Actor(14, worldX + k, worldY + 11, this.facing, 0, level));
                }
                if (this.weaponIndex == 2) {
                    this.game.addHazard(new Actor(15, worldX + k, worldY + 11, this.facing, 0, level));
                }
                this.ammo[this.weaponIndex]--;
            }
            return;
        }
        this.setState(0);
    }

    /**
     * Stays grounded while the floor probe finds bit 2 or a ladder sits under the feet; otherwise
     * it falls. Each grounded frame records the respawn point before moving, and each 2 px step
     * advances the run animation.
     */
    public final void updateRun() {
        if ((this.probeFloor(0, 0) & 2) == 2 || this.isLadderAtFeet(0, 0)) // check gravity 

        {
            this.savedX = worldX;
            this.savedY = worldY;

            if (this.movingLeft) {
                this.moveLeft(2);
                this.sprite.advance();
            }
            if (this.movingRight) {
                this.moveRight(2);
                this.sprite.advance();
            }
            if (this.climbHeld) {
                // Checks for a ladder one pixel higher than idle does before choosing climb over
                // jump.
                if (this.isOnLadder(0, -1)) {
                    this.setState(4);

                } else {
                    this.setState(3);

                }
                return;
            }

            if (this.downHeld && this.isLadderAtFeet(0, 0)) {
                worldY += 2;
                this.setState(4);
                return;

            }
            if (this.whipHeld) {
                this.setState(6);
            } else if (this.fireHeld) {
                // Fire with no ammo changes nothing, so the run state continues even without
                // movement input.
                if (this.ammo[this.weaponIndex] > 0) {
                    this.setState(7);
                }
            } else if (this.movingLeft || this.movingRight) {
                return;
            } else {

                this.setState(0);
                return;
            }
        } else {
            this.setState(2);
        }

    }

    /**
     * Any hit starts 30 frames of cooldown in which further damage is ignored. The shield scales
     * damage by 100/125 with integer division, so 10 becomes 8 and 1 becomes 0. Health is floored
     * at 0, and reaching 0 plays sound 1 and sets dead.
     */
    public final void takeDamage(int damage) {
        if (this.hitCooldown <= 0) {
            this.hitCooldown = 30; // reset cooldown
            if (this.shieldActive) {
                damage = (((damage * 100) / 125));
            }
            this.health -= damage;
            if (this.health <= 0) {
                this.health = 0;
                GameAssets.playSfx(1);
                this.dead = true;
            }
        }
    }

    /**
     * An inclusive overlap test, so boxes that only touch count. The player box spans worldX to
     * worldX+16 horizontally and worldY+stateTimer to worldY+32 vertically. stateTimer is 5 in
     * most states and 22 while ducking, giving a shorter target. It returns true only when the hit
     * is applied, never during cooldown.
     */
    public final boolean collidesWith(int x, int y, int width, int height, int damage) {
        if (this.hitCooldown > 0) {
            return false;
        }

        if (x + width >= worldX && x <= worldX + 16) {
            if (y + height >= worldY + this.stateTimer && y <= worldY + 32) {

                this.takeDamage(damage);
                return true;
            }
        }

        return false;

    }

    /**
     * The melee hit: a 16x32 area beside the body on the facing side, starting 4 px below the top,
     * dealing 6 damage and playing sound 3.
     */
    public final void shoot() {
        int k = this.facing == 0 ? worldX - 16 : worldX + 16;
        this.game.damageUnitsInRect(k, worldY + 4, 16, 32, 6);
        GameAssets.playSfx(3);
    }

    /**
     * Restores the last safe position and uses a life. Going below 0 lives shows game over instead
     * of restoring health.
     */
    public final void respawn() {
        this.dead = false;
        worldX = this.savedX;
        worldY = this.savedY;
        this.lives--;
        if (this.lives < 0) {
            this.game.showGameOver();
        } else {
            this.health = 100;
        }
    }

    /**
     * ORs the tile flags at the body's top-left and top-right corners, offset by (dx, dy).
     */
    public final int probeCollision(int dx, int dy) {
        int flags = this.level.tileFlagsAt(worldX + dx, worldY + dy);
        flags |= this.level.tileFlagsAt(worldX + dx + 16, worldY + dy);
        flags |= this.level.tileFlagsAt(worldX + dx + 16, worldY + dy);
        return flags;
    }

    /**
     * Health pickups are capped at 100 and ammo pickups at 99 through `addAmmo`. Codes not listed
     * are ignored.
     */
    public final void applyPickup(int pickup) {
        switch (pickup) {
            case 0:
                this.health += 50;
                if (this.health > 100) {
                    this.health = 100;
                }
                break;
            case 1:
                this.addAmmo(0, 10);
                break;
            case 2:
                this.addAmmo(0, 25);
                break;
            case 6:
                this.addScore(100);

                break;
            case 7:
                this.addScore(1000);
                break;
            case 8:
                this.health += 15;
                if (this.health > 100) {
                    this.health = 100;
                }
                break;
            case 10:
                this.lives++;
                break;
            case 11:
                this.bonusActive = true;
                // Also sets a static flag shared by all Actor instances; `reset` clears it again.
                Actor.globalFlag = true;
                break;
            case 12:
                this.shieldActive = true;
                break;
            case 13:
                this.addScore(10000);
                break;
            case 17:
                this.addAmmo(1, 20);
                break;
            case 18:
                this.addAmmo(2, 3);
                break;
        }
    }

    // check wall (map check)
    public final int probeWall(int dx, int dy) {
        // Samples the column at worldX+dx at the head, at mid-body (+16) and at the feet (+31).
        // `moveLeft` passes dx = -1, the column just left of the box. The feet sample is skipped
        // while a slope is under the body centre, so the slope tile itself does not block walking.
        int flags = this.level.tileFlagsAt(worldX + dx, worldY + dy);
        flags |= this.level.tileFlagsAt(worldX + dx, worldY + dy + 16);
        if (!this.isSlope(0, -1)) {
            flags |= this.level.tileFlagsAt(worldX + dx, worldY + dy + 32 - 1);
        }
        return flags;
    }

    // check floor (map check)
    public final int probeFloor(int dx, int dy) {
        // Samples two columns 5 px either side of the body centre, one pixel below the feet.
        int flags = this.level.tileFlagsAt(worldX + dx + 8 - 5, worldY + dy + 32);

        flags |= this.level.tileFlagsAt(worldX + dx + 8 + 5, worldY + dy + 32);

        // Flag 1 counts as solid only when the feet are within the top 2 px of a tile row.
        // Example: worldY 96 gives remainder 0, so solid; worldY 100 gives 4, so not solid.
        if ((flags & 1) == 1 && ((worldY + dy) % 16) < 2 && (worldY + dy) >= 0) {
            flags |= 2;
        }

        // On a slope the floor is solid once either sampled column reaches the surface computed by
        // `probeSlope`.
        if (isSlope(0, -1)) {
            if (this.surfaceHeight(0, -1) <= 0) {
                flags |= 2;
            }
        }

        return flags;

    }

    // check wall ahead
    public final int probeWallAhead(int dx, int dy) {
        // Mirrors `probeWall` for the column at worldX+dx+16. `moveRight` passes dx = 1, the
        // column just right of the box.
        int flags = this.level.tileFlagsAt(worldX + dx + 16, worldY + dy);
        flags |= this.level.tileFlagsAt(worldX + dx + 16, worldY + dy + 16);
        if (!this.isSlope(0, -1)) {
            flags |= this.level.tileFlagsAt(worldX + dx + 16, worldY + dy + 32 - 1);
        }
        return flags;
    }

    public final boolean isOnLadder(int dx, int dy) {
        // Checks the body's centre column at the head, mid-body and just below the feet, so any
        // ladder tile along that line counts.
        int flags = this.level.tileFlagsAt(worldX + dx + 8, worldY + dy);
        flags |= this.level.tileFlagsAt(worldX + dx + 8, worldY + dy + 16);
        flags |= this.level.tileFlagsAt(worldX + dx + 8, worldY + dy + 32);
        if ((flags & 0x20) == 0x20) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isLadderAtFeet(int dx, int dy) {
        // Checks only the point just below the feet; idle and run use it to step down onto a
        // ladder.
        int flags = this.level.tileFlagsAt(worldX + dx + 8, worldY + dy + 32);
        if ((flags & 0x20) == 0x20) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isSlope(int dx, int dy) {
        // Flag 4 just below the body centre marks any slope tile; `probeWall` and `probeWallAhead`
        // call this to decide whether to skip the feet sample.
        int flags = this.level.tileFlagsAt(worldX + dx + 8, worldY + dy + 32);
        if ((flags & 4) == 4) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isSlopeRisingRight(int dx, int dy) {
        // Used in both move methods: checked one pixel up before a step, and at the feet after a
        // step.
        int flags = this.level.tileFlagsAt(worldX + dx + 8, worldY + dy + 32);
        if ((flags & 8) == 8) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isSlopeRisingLeft(int dx, int dy) {
        int flags = this.level.tileFlagsAt(worldX + dx + 8, worldY + dy + 32);
        if ((flags & 0x10) == 0x10) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fields are read in exactly the order `writeState` wrote them; changing either method alone
     * misaligns every later field.
     */
    public final void readState(DataInputStream in) throws Exception {
        this.sprite.loadState(in);
        this.lives = in.readInt();
        this.health = in.readInt();
        worldX = in.readInt();
        worldY = in.readInt();
        this.state = in.readInt();
        this.facing = in.readInt();
        for (int i = 0; i < 3; i++) {
            this.ammo[i] = in.readInt();
            this.weaponUnlocked[i] = in.readBoolean();
        }
        this.weaponIndex = in.readInt();
        this.score = in.readInt();
        this.stateChanged = in.readBoolean();
        this.invulnerableDuration = in.readLong();
        this.invulnerableStart = System.currentTimeMillis() + in.readLong();
        this.invulnerableStart = 0;
        this.stateTimer = in.readInt();
        this.hitCooldown = in.readInt();
        this.attacking = in.readBoolean();
        this.shieldActive = in.readBoolean();
        this.bonusActive = in.readBoolean();
        this.savedX = in.readInt();
        this.savedY = in.readInt();
        this.whipping = in.readBoolean();
        this.climbPending = in.readBoolean();
        this.jumpIndex = in.readInt();
        // Consumes the last boolean `writeState` writes (the dead flag) without storing it,
        // keeping the stream position aligned.
        in.readBoolean();
    }

    /**
     * Called once per frame. A dead player ignores input and sinks 4 px per frame until past the
     * bottom of the map (tilesHigh * 16), then respawns.
     */
    public final void update() {
        boolean canPlay = true;

        if (this.dead) {
            worldY += 4;

            if (worldY > 16 * this.level.tilesHigh) {
                this.respawn();

            }
            return;
        }

        // During the invulnerability window canPlay is false, so every input flag below is forced
        // false.
        if ((this.invulnerableDuration + this.invulnerableStart) > System.currentTimeMillis()) {
            canPlay = false;

        }
        this.climbHeld = (this.game.upHeld & canPlay);
        this.downHeld = (this.game.downHeld & canPlay);
        this.movingLeft = ((this.game.leftHeld & canPlay) & (!this.game.rightHeld));
        this.movingRight = ((this.game.rightHeld & canPlay) & (!this.game.leftHeld));

        this.fireHeld = (this.game.fireHeld & canPlay);
        this.whipHeld = (this.game.key0Held & canPlay);
        // Each press moves to the next weapon, wrapping at 3, and stops at the first one with
        // ammo; at most 3 steps are tried. Example: index 0 with ammo {50, 0, 3} skips 1 and
        // selects 2. If no weapon has ammo, three steps bring it back to the starting index.
        if (this.game.hashPressed && !this.attacking) {
            int tw;
            this.game.hashPressed = false;

            for (tw = 0; tw < 3; tw++) {
                this.weaponIndex++;
                this.weaponIndex = (this.weaponIndex % 3);
                if (this.ammo[this.weaponIndex] > 0) {
                    break;
                }
            }
        }
        if (this.hitCooldown > 0) {
            this.hitCooldown--;
        }
        // On stage index 3, while the game reports combat, reaching the last 32 px of the screen
        // ends the level.
        if (this.level.stageIndex == 3 && this.game.inCombat && worldX >= Camera.scrollX + MainCanvas.screenWidth - 32) {

            this.game.showLevelComplete();
            return;
        }

        // Falling off the map clears the cooldown so the 1000 damage always applies and kills,
        // then puts the body back at the respawn point. On later frames the dead branch sinks it
        // from there until it leaves the map and `respawn` uses a life.
        if (worldY > (this.level.tilesHigh * 16)) {
            this.hitCooldown = 0;
            this.takeDamage(1000);
            worldX = this.savedX;
            worldY = this.savedY;
            return;
        }
        // Runs the current state's handler. A handler that calls `setState` without setting
        // stateChanged has its new state run on the next frame.
        do {
            this.stateChanged = false;
            switch (this.state) {
                case 0:
                    this.updateIdle();
                    continue;
                case 1:
                    this.updateRun();
                    continue;
                case 2:
                    this.updateFall();
                    continue;
                case 3:
                    this.updateJump();
                    continue;
                case 4:
                    this.updateLadder();
                    continue;
                case 5:
                    this.updateDuck();
                    continue;
                case 6:
                    this.updateWhip();
                    continue;
                case 7:
                    this.updateShoot();
                    continue;
                case 8:
                    this.updateDuckShoot();
                    continue;
            }
        } while (this.stateChanged);
    }

    /**
     * Moves the body down one pixel per step until it meets ground. It returns false on ground,
     * where ground is the slope surface reached exactly at 0 or a solid floor away from a slope.
     * Example: 3 steps with a floor 1 px below moves 1 px and then returns false.
     */
    public final boolean canMove(int steps) {
        for (int _i = 0; _i < steps; _i++) {
            if (this.surfaceHeight(0, -1) == 0 || ((this.probeFloor(0, 0) & 2) == 2 && !isSlope(0, 0))) {

                return false;
            }
            worldY++;
        }
        return true;
    }

    /**
     * Turning from right to left flips facing first. The move is refused when it would take worldX
     * left of the camera's scrollX.
     */
    public final void moveLeft(int distance) {
        if (this.facing == 1) {
            this.animate();
        }
        if (Camera.scrollX > worldX - distance) {

            return;
        }
        for (int k = 0; k < distance; k++) {
            // Per pixel: rises one pixel before stepping on a flag 0x10 slope, stops at a solid
            // wall column, and sinks one pixel after stepping onto a flag 8 slope, so the feet
            // follow the slope.
            if (this.isSlopeRisingLeft(0, -1)) {
                worldY--;
            }
            if ((this.probeWall(-1, 0) & 2) == 2) {
                return;
            }
            worldX--;
            if (this.isSlopeRisingRight(0, 0)) {
                worldY++;
            }
        }

    }

    public final void moveRight(int distance) {
        if (this.facing == 0) {
            this.animate();
        }
        // The right bound keeps the whole 16 px box on screen.
        if ((Camera.scrollX + MainCanvas.screenWidth - 16) < worldX + distance) {
            return;
        }
        for (int k = 0; k < distance; k++) {
            if (this.isSlopeRisingRight(0, -1)) {
                worldY--;
            }
            if ((this.probeWallAhead(1, 0) & 2) == 2) {

                return;
            }
            worldX++;
            if (this.isSlopeRisingLeft(0, 0)) {
                worldY++;
            }
        }

    }

    /**
     * Prepares a new game: ammo is zeroed, weapons 0 and 2 are marked unlocked, and there are 3
     * lives and no power-ups. `spawn` then gives the starting ammo.
     */
    public final void reset() {
        for (int i = 0; i < this.ammo.length; i++) {
            this.ammo[i] = 0;
        }
        this.weaponUnlocked[0] = true;
        this.weaponUnlocked[1] = false;
        this.weaponUnlocked[2] = true;

        this.lives = 3;
        this.score = 0;
        this.bonusActive = false;
        Actor.globalFlag = false;
        this.shieldActive = false;
    }

    /**
     * Skips drawing on odd cooldown counts, so the player blinks through the 30 frames after a
     * hit. The offsets (-12, -4) centre the 40x40 frame over the 16x32 body, since (40 - 16) / 2 =
     * 12.
     */
    public final void draw(Graphics g) {
        if (this.hitCooldown % 2 == 0) {
            this.sprite.draw(g, worldX - Camera.scrollX - 12, worldY - Camera.scrollY - 4);
        }
        this.drawHud(g);
    }

    public final void drawHud(Graphics g) {

        g.setClip(0, MainCanvas.screenHeight - GameAssets.healthBar.getHeight(), GameAssets.healthBar.getWidth(), GameAssets.healthBar.getHeight());
        g.drawImage(GameAssets.healthBar, 0, MainCanvas.screenHeight - GameAssets.healthBar.getHeight(), 0);
        // Integer scaling of 0 to 100 health to 0 to 44 px: 100 gives 44 and 50 gives 22.
        int _lifeW = this.health * 4400 / 10000;
        g.setColor(255, 0, 0);
        g.fillRect(14, 4 + MainCanvas.screenHeight - GameAssets.healthBar.getHeight(), _lifeW, 4);
        // The weapons image is a strip of 32 px icons shifted left by weaponIndex * 32, so the
        // 32x20 clip shows only the current weapon.
        g.setClip(MainCanvas.screenWidth - 32, MainCanvas.screenHeight - 20, 32, 20);
        g.drawImage(GameAssets.weaponsIcon, MainCanvas.screenWidth - 32 - this.weaponIndex * 32, MainCanvas.screenHeight - 20, 0);
        this.game.drawNumber(g, this.ammo[this.weaponIndex], 2, MainCanvas.screenWidth - 15, MainCanvas.screenHeight - 9);
        this.game.drawNumber(g, this.score, 7, 0, 0);
        // One icon per life, 16 px apart starting at x = 60.
        for (int i = 0; i < this.lives; i++) {
            Pickup.drawTile(g, 10, 60 + i * 16, 204 - 2);

        }
    }

    /**
     * Starts a level in the run state facing right, at full health with weapon 0. The 50 rounds
     * are added to any remaining ammo and capped at 99.
     */
    public final void spawn() {
        this.hitCooldown = 0;
        this.health = 100;
        this.facing = 1;
        this.setState(1);
        // Start positions are in tiles. Level 0's {28, 5} becomes (448, 80). stageIndex must be 0
        // to 4.
        worldX = Player2.startPositions[this.level.stageIndex][0] * 16;
        worldY = Player2.startPositions[this.level.stageIndex][1] * 16;
        this.weaponIndex = 0;
        this.addAmmo(0, 50);
    }

    /**
     * Saves the invulnerability time already elapsed rather than the clock value, and ends with
     * the dead flag.
     */
    public final void writeState(DataOutputStream out) throws Exception {
        this.sprite.saveState(out);
        out.writeInt(this.lives);
        out.writeInt(this.health);
        out.writeInt(worldX);
        out.writeInt(worldY);
        out.writeInt(this.state);
        out.writeInt(this.facing);
        for (int i = 0; i < 3; i++) {
            out.writeInt(this.ammo[i]);
            out.writeBoolean(this.weaponUnlocked[i]);
        }
        out.writeInt(this.weaponIndex);
        out.writeInt(this.score);
        out.writeBoolean(this.stateChanged);
        out.writeLong(this.invulnerableDuration);
        out.writeLong((System.currentTimeMillis() - this.invulnerableStart));
        out.writeInt(this.stateTimer);
        out.writeInt(this.hitCooldown);
        out.writeBoolean(this.attacking);
        out.writeBoolean(this.shieldActive);
        out.writeBoolean(this.bonusActive);
        out.writeInt(this.savedX);
        out.writeInt(this.savedY);
        out.writeBoolean(this.whipping);
        out.writeBoolean(this.climbPending);
        out.writeInt(this.jumpIndex);
        out.writeBoolean(this.dead);
    }

    /**
     * Every transition goes through here. It sets the hitbox top offset to 5, or 22 for states 5
     * and 8, clears attacking except in the shooting states 7 and 8, and plays the state's
     * animation in the facing direction. The ladder animation is the same for both directions. A
     * state code outside 0 to 8 only sets these values.
     */
    public final void setState(int newState) {
        this.state = newState;
        this.stateTimer = 5;
        this.attacking = false;
        switch (newState) {
            case 0:
                this.sprite.play(this.facing == 0 ? this.idleFrames : this.idleFramesFlipped, false);
                break;
            case 1:
                this.sprite.play(this.facing == 0 ? this.runFrames : this.runFramesFlipped, true);
                break;
            case 2:
                // Starts the downward read of jumpSteps from its last entry. When whipping, the
                // whip animation already playing is kept.
                this.jumpIndex = this.jumpSteps.length - 1;
                if (this.whipping) {
                    break;
                }
                this.sprite.play(this.facing == 0 ? this.fallFrames : this.fallFramesFlipped, false);

                break;
            case 3:
                // A jump restarts the rising table at its first entry and enables the faster air
                // movement until landing.
                this.jumpIndex = 0;
                this.climbPending = true;
                this.sprite.play(this.facing == 0 ? this.jumpFrames : this.jumpFramesFlipped, false);

                break;
            case 4:
                this.sprite.play(this.climbFrames, true);
                break;
            case 5:
                this.stateTimer = 22;
                this.sprite.play(this.facing == 0 ? this.duckFrames : this.duckFramesFlipped, false);
                break;
            case 6:
                this.sprite.play(this.facing == 0 ? this.whipFrames : this.whipFramesFlipped, false);
                break;
            case 7:
                this.attacking = true;
                if (this.weaponIndex == 1) {
                    this.sprite.play(this.facing == 0 ? this.shootFrames1 : this.shootFrames1Flipped, false);

                } else if (this.weaponIndex == 2) {
                    this.sprite.play(this.facing == 0 ? this.shootFrames2 : this.shootFrames2Flipped, false);
                } else {
                    this.sprite.play(this.facing == 0 ? this.shootFrames0 : this.shootFrames0Flipped, false);
                }
                break;
            case 8:
                this.stateTimer = 22;
                this.attacking = true;
                if (this.weaponIndex == 1) {
                    this.sprite.play(this.facing == 0 ? this.duckShootFrames1 : this.duckShootFrames1Flipped, false);

                } else if (this.weaponIndex == 2) {
                    this.sprite.play(this.facing == 0 ? this.duckShootFrames2 : this.duckShootFrames2Flipped, false);
                } else {
                    this.sprite.play(this.facing == 0 ? this.duckShootFrames0 : this.duckShootFrames0Flipped, false);
                }

        }
    }

    // Start tile per level index
    public static final int[][] startPositions = {{28, 5}, {0, 8}, {2, 8}, {0, 8}, {0, 7}};

    /**
     * Starts a window of duration milliseconds during which `update` ignores all input keys.
     */
    public final void startInvulnerability(long duration) {
        this.invulnerableStart = System.currentTimeMillis();
        this.invulnerableDuration = duration;
    }
}
