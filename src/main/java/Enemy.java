/*
 * Base for enemies. The constructor fills stats from statTable by type id and the static
 * difficulty. updateMovement runs once per tick: it plays a death arc for a dying enemy, removes
 * one that leaves the bottom of the map, counts down the stun, and otherwise hands off to the
 * subclass updateBehaviour. The subclass uses updateTargeting to learn where the player is, and
 * moves with the probe and move helpers, which read tile flag bits through map.tileFlagsAt at the
 * feet point. saveState and loadState stream the same fields in the same order, with the subclass
 * fields first.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public abstract class Enemy {
   /**
    * Index 0 to 2 into the per-difficulty rows of statTable. It is read only while an Enemy is
    * constructed.
    */
   public static int difficulty;
   public GameLevel game;
   public boolean untouchable;
   public Camera map;
   public FrameAnimator animator;
   public int typeId;
   public int destinationX;
   public int state;
   public int xStart;
   /**
    * Stamped by subclasses and saved as elapsed milliseconds.
    */
   public long lastActionTime;
   public int horizontalState;
   public int verticalState;
   public int facing;
   public int facingVertical;
   /**
    * Time of the last tick on which both targeting states were nonzero. updateTargeting keeps both
    * at 2 for cooldown ms after it.
    */
   public long lastTurnTime;
   public int damage;
   public int health;
   public int maxHealthScaled;
   public int shotCount;
   public int points;
   public int speed;
   public int detectRange;
   public int heading;
   /**
    * Set when health reaches 0 or below. While it is true, updateMovement runs the falling arc
    * instead of behaviour.
    */
   public boolean dying = false;
   /**
    * Pixels moved per tick while dying. It starts at -5 and grows by 1 each tick.
    */
   public int verticalSpeed;
   public boolean removed = false;
   public long cooldown = 1500L;
   public int attackCounter = 0;
   public int spareCounter;
   public boolean boss;
   public int posX;
   public int posY;
   public int width;
   public int height;
   /**
    * Taken off both the left and the right side of the box, since getRight subtracts it too.
    */
   public int leftInset;
   public int topInset;
   public boolean dead = false;
   public boolean aggressive = false;
   public int dxToPlayer;
   public int dyToPlayer;
   public long deathTime;
   /**
    * Makes the almost-finished message show at most once.
    */
   public boolean warned;
   public boolean finishable;
   public static final String[][] messages = new String[][]{{"Remember you must", "use a Pistol Whip", "to bring the", "Monsieur Tot alive", "for questioning!"}, {"Before you'll fight", "with Black Noah", "first destroy propeller!", "", "Remember you must", "use a Pistol Whip", "to bring the", "Black Noah alive", "for questioning!"}, {"You failed to bring", "the Monsieur Tot alive...", "", "Try again."}, {"You failed to bring", "the Black Noah alive...", "", "Try again."}, {"And another case", "cracked by the great", "Detective Jones.", "", "Congratulations!"}, {"Remember you must", "use a Pistol Whip", "to bring the", "Cyclop Tot alive", "for questioning!"}, {"You failed to bring", "the Cyclop alive...", "", "Try again."}};
   // Per type: detect range, patrol range, damage, health, score, speed and insets; most rows indexed by difficulty
   public static final int[][][] statTable = new int[][][]{
         {{48, 48, 48}, {0}, {6, 7, 8}, {5, 8, 12}, {10, 20, 30}, {2, 2, 3}, {0, 0}},
         {{32, 32, 48}, {32}, {6, 8, 10}, {9, 11, 13}, {40, 60, 80}, {3, 3, 4}, {0, 0}},
         {{64, 64, 80}, {64}, {12, 14, 16}, {10, 12, 14}, {100, 130, 160}, {4, 4, 4}, {0, 0}},

         {{48, 48, 64}, {48}, {8, 10, 12}, {10, 14, 18}, {120, 150, 180}, {3, 4, 5}, {10, 10}},
         {{48, 48, 64}, {64}, {10, 12, 14}, {30, 35, 40}, {200, 220, 240}, {3, 4, 5}, {10, 10}},
         {{64, 64, 64}, {64}, {8, 10, 12}, {20, 23, 26}, {150, 180, 210}, {4, 4, 5}, {10, 10}},
         {{48, 48, 64}, {64}, {10, 10, 10}, {12, 16, 20}, {140, 160, 200}, {3, 3, 3}, {10, 0}},
         {{56, 56, 72}, {64}, {12, 15, 18}, {5, 10, 15}, {180, 200, 260}, {0, 0, 0}, {10, 0}},
         {{56, 56, 72}, {64}, {12, 15, 18}, {5, 10, 15}, {180, 220, 260}, {0, 0, 0}, {0, 0}},
         {{56, 56, 72}, {64}, {15, 20, 25}, {15, 25, 35}, {200, 240, 280}, {2, 3, 4}, {15, 15}},
         {{100, 100, 100}, {1000}, {0, 0, 0}, {100, 120, 140}, {1000, 1200, 1400}, {4, 5, 6}, {15, 15}},
         {{40, 40, 40}, {1000}, {20, 25, 30}, {120, 140, 160}, {2200, 2500, 2800}, {2, 3, 4}, {28, 15}},
         {{40, 40, 40}, {1000}, {0, 0, 0}, {15, 20, 25}, {100, 150, 200}, {2, 3, 4}, {15, 10}},
         {{40, 40, 40}, {1000}, {15, 20, 25}, {100, 150, 200}, {1500, 1750, 2000}, {2, 3, 4}, {15, 10}},
         {{40, 40, 40}, {1000}, {15, 20, 25}, {200, 250, 300}, {3500, 4000, 4500}, {3, 4, 5}, {15, 5}},
         {{45, 45, 45}, {1000}, {15, 20, 25}, {200, 250, 300}, {0, 0, 0}, {2, 2, 2}, {15, 5}}
   };
   /**
    * Decremented when a type 12 enemy starts dying.
    */
   public static int assassinsAlive;

   /**
    * Example: typeId 12 at difficulty 1 gives detectRange 40, health 20, maxHealthScaled 2000,
    * speed 3, leftInset 15 and topInset 10. A negative typeId leaves every stat at its default.
    */
   public Enemy(GameLevel game, int typeId, int x, int y) {
      this.game = game;
      this.map = game.stage;
      this.cooldown = 1500L;
      this.posX = x;
      this.posY = y;
      this.typeId = typeId;
      if (typeId < 0) {
         return;
      }

      this.detectRange = statTable[typeId][0][difficulty];
      // Patrol range and insets have one value for all difficulties, so only the first elements
      // are read.
      this.patrolRange = statTable[typeId][1][0];
      this.damage = statTable[typeId][2][difficulty];
      this.health = statTable[typeId][3][difficulty];
      this.points = statTable[typeId][4][difficulty];
      this.speed = statTable[typeId][5][difficulty];
      this.leftInset = statTable[typeId][6][0];
      this.topInset = statTable[typeId][6][1];
      // Holds the starting health times 100, so draw can scale the boss bar with integer math.
      this.maxHealthScaled = this.health * 100;
      this.xStart = this.posX;
   }

   /**
    * Takes the smaller depth of the foot column and the column one pixel to its right, so either
    * column touching its slope surface counts.
    */
   public final int groundDepth(int dx, int dy) {
      return Math.min(this.probeGround(dx, dy), this.probeGround(dx + 1, dy));
   }

   /**
    * Samples the tile under the horizontal centre at the feet. On a slope tile (bit 4) it returns
    * how far the feet are from the slope surface within the 16-pixel tile; any other tile gives
    * -1. Example: with bit 8 set, foot x mod 16 = 5 and foot y mod 16 = 3 give 16-5-3 = 8. Without
    * bit 8 the same point gives 3-5+1 = -1.
    */
   public final int probeGround(int dx, int dy) {
      int tile;
      if (((tile = this.map.tileFlagsAt(this.posX + dx + this.width / 2, this.posY + dy + this.height)) & 4) == 4) {
         int offsetY = (this.posY + dy + this.height) % 16;
         int offsetX;
         // Bit 8 selects which way the slope tile rises
         if ((tile & 8) == 8) {
            offsetX = 16 - (this.posX + dx + this.width / 2) % 16;
            return offsetX - offsetY;
         } else {
            offsetX = (this.posX + dx + this.width / 2) % 16;
            return offsetY - offsetX + 1;
         }
      } else {
         return -1;
      }
   }

   /**
    * Compares the enemy centre with the player point shifted 8 right and 16 down. horizontalState
    * is 1 within 16 pixels, 2 within detectRange and 0 otherwise; verticalState is 1 within 32
    * pixels and 2 within detectRange. Example: player x 100, posX 50 and width 40 give dxToPlayer
    * 38, so with detectRange 40 horizontalState is 2 and facing is 1.
    */
   public final void updateTargeting() {
      this.verticalState = 0;
      this.horizontalState = 0;
      this.dxToPlayer = Player2.worldX + 8 - (this.posX + this.width / 2);
      if (Math.abs(this.dxToPlayer) < this.detectRange) {
         if (Math.abs(this.dxToPlayer) <= 16) {
            this.horizontalState = 1;
         } else {
            this.horizontalState = 2;
         }
      }

      // facing is set even when the player is out of range.
      if (this.dxToPlayer < 0) {
         this.facing = 0;
      } else {
         this.facing = 1;
      }

      this.dyToPlayer = Player2.worldY + 16 - (this.posY + this.height / 2);
      if (Math.abs(this.dyToPlayer) < this.detectRange) {
         if (this.dyToPlayer < 0) {
            this.facingVertical = 2;
         } else {
            this.facingVertical = 3;
         }

         int dx = this.dyToPlayer;
         if (Math.abs(dx) < 32) {
            this.verticalState = 1;
         } else {
            this.verticalState = 2;
         }
      }

      // A vertical distance beyond detectRange also clears the horizontal state, so both axes must
      // be in range.
      if (Math.abs(this.dxToPlayer) > 2 * this.detectRange || Math.abs(this.dyToPlayer) > this.detectRange) {
         this.horizontalState = 0;
         this.verticalState = 0;
      }

      // For cooldown ms after the last tick with both states nonzero, a lost sighting is reported
      // as 2 on both axes, so pursuit does not stop at once.
      if (this.horizontalState == 0 || this.verticalState == 0) {
         if (this.lastTurnTime + this.cooldown >= System.currentTimeMillis()) {
            this.horizontalState = 2;
            this.verticalState = 2;
            return;
         }
      } else {
         this.lastTurnTime = System.currentTimeMillis();
      }

   }

   /**
    * Hits are ignored while the enemy is stunned, dying, removed or dead. A surviving hit sets
    * stunTimer to 2, so the next two ticks of updateMovement absorb further hits.
    */
   public final void takeDamage(int amount, boolean allowCritical) {
      if (this.dying || this.removed || this.stunTimer > 0 || this.dead) {
         return;
      }
      // A boss hit with allowCritical that takes health below zero ends the level at once and
      // awards points to the score, skipping the dying fall. Health landing exactly on 0 takes the
      // normal path.
      if (this.health - amount < 0 && allowCritical && this.boss) {
         this.dead = true;
         this.game.showLevelComplete();
         this.game.player.addScore(this.points);
         return;
      }
      this.health -= amount;
      // Shown once, and only for finishable enemies whose health ends between 1 and 19.
      if (this.health < 20 && !this.warned && this.finishable && this.health > 0) {
         this.warned = true;
         this.game.showMessages(new String[]{"HE IS ALMOST", "FINISHED!", "", "REMEMBER TO BRING", "HIM ALIVE!"});
      }

      if (this.health > 0) {
         this.stunTimer = 2;
      } else {
         // Starts the death arc: updateMovement moves the enemy up 5, 4, 3 pixels per tick and so
         // on, then down ever faster until it is below the map.
         this.verticalSpeed = -5;
         this.dying = true;
         if (this.typeId == 12) {
            --assassinsAlive;
         }
      }
   }

   /**
    * Returns the flags of the tile at the feet. It adds bit 2 when bit 1 is set and the box top is
    * within 2 pixels past a 16-pixel boundary, but only while the feet coordinate is not negative.
    */
   public final int probeWall(int dx, int dy) {
      int flags = this.map.tileFlagsAt(this.posX + dx + this.width / 2, this.posY + dy + this.height);
      if ((flags & 1) == 1 && (this.posY + dy) % 16 < 2 && this.posY + dy + this.height >= 0) {
         flags |= 2;
      }

      return flags;
   }

   public final int getCenterX() {
      return this.getLeft() + this.getWidth() / 2;
   }

   /**
    * getFeetY and getHitTop both add the same 4 pixels that draw adds to the sprite's screen y.
    */
   public final int getFeetY() {
      return this.posY + this.height + 4;
   }

   /**
    * Equals height - topInset, which is the hit box height rather than a y coordinate.
    */
   public final int getHeadY() {
      return this.getFeetY() - this.getHitTop();
   }

   /**
    * ORs the tile flags of a column 8 pixels left of the centre, one sample per full 16-pixel band
    * of height, starting at posY+dy. An enemy shorter than 16 pixels is sampled once, 16 pixels
    * higher. Example: height 40 gives samples at posY+dy and posY+dy+16.
    */
   public final int probeLeftFlags(int dx, int dy) {
      int result = 0;
      int bandHeight = this.height / 16;
      if (bandHeight == 0) {
         bandHeight = 1;
         dy -= 16;
      }

      int sampleX = this.width / 2 - 8;

      for(int i = 0; i < bandHeight; ++i) {
         result |= this.map.tileFlagsAt(this.posX + dx + sampleX, this.posY + dy + i * 16);
      }

      return result;
   }

   public int patrolRange;

   public final int getLeft() {
      return this.posX + this.leftInset;
   }

   /**
    * Adds bit 2 to probeWall's flags in two cases. The first is when bit 1 is set and the feet are
    * within 2 pixels below a tile boundary. The second is when the spot one pixel above the
    * current feet is a slope whose depth is 0 or less; that test ignores dx and dy.
    */
   public final int probeFloorFlags(int dx, int dy) {
      int flags = this.probeWall(dx, dy);
      if ((flags & 1) == 1 && (this.posY + dy + this.height) % 16 <= 2 && this.posY + dy + this.height >= 0) {
         flags |= 2;
      }

      if (this.isSlope(0, -1) && this.groundDepth(0, -1) <= 0) {
         flags |= 2;
      }

      return flags;
   }

   /**
    * Mirror of probeLeftFlags, sampling 8 pixels right of the centre.
    */
   public final int probeRightFlags(int dx, int dy) {
      int result = 0;
      int bandHeight = this.height / 16;
      if (bandHeight == 0) {
         bandHeight = 1;
         dy -= 16;
      }

      int sampleX = this.width / 2 + 8;

      for (int i = 0; i < bandHeight; ++i) {
         result |= this.map.tileFlagsAt(this.posX + dx + sampleX, this.posY + dy + i * 16);
      }

      return result;
   }

   /**
    * The same leftInset is taken off the right side. Example: width 40 and leftInset 15 give a
    * 10-pixel hit box from posX+15 to posX+25.
    */
   public final int getRight() {
      return this.posX + this.width - this.leftInset;
   }

   public final int getHitTop() {
      return this.posY + this.topInset + 4;
   }

   public final int getWidth() {
      return this.getRight() - this.getLeft();
   }

   /**
    * All comparisons are inclusive, so boxes whose edges only touch count as overlapping.
    */
   public final boolean overlaps(int otherLeft, int otherTop, int otherWidth, int otherHeight) {
      if (otherLeft + otherWidth >= this.getLeft() && otherLeft <= this.getRight()) {
         return otherTop + otherHeight >= this.getHitTop() && otherTop <= this.getFeetY();
      } else {
         return false;
      }
   }

   public final boolean isLadderAtFeet(int dx, int dy) {
      int flags = this.map.tileFlagsAt(this.posX + dx + this.width / 2, this.posY + dy + this.height);
      return (flags & 32) == 32;
   }

   public final boolean isSlope(int dx, int dy) {
      int flags = this.map.tileFlagsAt(this.posX + dx + this.width / 2, this.posY + dy + this.height);
      return (flags & 4) == 4;
   }

   /**
    * Tests bit 8 of the tile at the feet. moveLeft and moveRight use this and bit 16 to shift one
    * pixel up or down on slopes.
    */
   public final boolean isSlopeRisingRight(int dx, int dy) {
      int flags = this.map.tileFlagsAt(this.posX + dx + this.width / 2, this.posY + dy + this.height);
      return (flags & 8) == 8;
   }

   public final boolean isSlopeRisingLeft(int dx, int dy) {
      int flags = this.map.tileFlagsAt(this.posX + dx + this.width / 2, this.posY + dy + this.height);
      return (flags & 16) == 16;
   }

   /**
    * Must read exactly what saveState writes, in the same order and starting with the subclass
    * fields. The three timestamps are read to keep the stream in step and then set to 0. The
    * animator is restored into the existing object only when the flag before it is true.
    */
   public final void loadState(DataInputStream stream) throws Exception {
      this.loadExtra(stream);
      this.removed = stream.readBoolean();
      this.dying = stream.readBoolean();
      this.verticalSpeed = stream.readInt();
      this.stunTimer = stream.readInt();
      this.detectRange = stream.readInt();
      this.patrolRange = stream.readInt();
      this.damage = stream.readInt();
      this.health = stream.readInt();
      this.maxHealthScaled = stream.readInt();
      this.points = stream.readInt();
      this.posX = stream.readInt();
      this.posY = stream.readInt();
      this.typeId = stream.readInt();
      this.state = stream.readInt();
      this.width = stream.readInt();
      this.height = stream.readInt();
      this.heading = stream.readInt();
      this.speed = stream.readInt();
      this.xStart = stream.readInt();
      this.leftInset = stream.readInt();
      this.topInset = stream.readInt();
      this.boss = stream.readBoolean();
      this.dead = stream.readBoolean();
      this.untouchable = stream.readBoolean();
      this.cooldown = stream.readLong();
      this.warned = stream.readBoolean();
      this.finishable = stream.readBoolean();
      this.lastActionTime = stream.readLong() + System.currentTimeMillis();
      this.lastActionTime = 0L;
      this.deathTime = stream.readLong() + System.currentTimeMillis();
      this.deathTime = 0L;
      this.destinationX = stream.readInt();
      this.shotCount = stream.readInt();
      this.attackCounter = stream.readInt();
      this.aggressive = stream.readBoolean();
      this.horizontalState = stream.readInt();
      this.verticalState = stream.readInt();
      this.facing = stream.readInt();
      this.facingVertical = stream.readInt();
      this.dxToPlayer = stream.readInt();
      this.dyToPlayer = stream.readInt();
      this.lastTurnTime = stream.readLong() + System.currentTimeMillis();
      this.lastTurnTime = 0L;
      this.direction = stream.readInt();
      this.moveDirection = stream.readInt();
      this.jumpPhase = stream.readInt();
      if (stream.readBoolean()) {
         this.animator.loadState(stream);
      }

   }

   public abstract void loadExtra(DataInputStream stream) throws Exception;

   /**
    * Runs once per tick, and a boss does nothing until game.inCombat. A dying enemy only follows
    * its arc. Once it is below the map (tilesHigh * 16) it scores and is removed; a boss instead
    * ends the level, or, if finishable, shows a failure message for its stage and freezes the
    * stage.
    */
   public final void updateMovement() {
      if (this.boss && !this.game.inCombat) {
         return;
      }
      if (this.dying) {
         this.posY += this.verticalSpeed;
         ++this.verticalSpeed;
         // tilesHigh counts 16-pixel rows.
         if (this.posY > this.map.tilesHigh * 16) {
            if (this.boss) {
               if (!this.finishable) {
                  this.game.player.addScore(this.points);
                  this.game.showLevelComplete();
                  this.removed = true;
               } else {
                  // Only stage indexes 0, 4 and 1 have a message; on any other stage the boss is
                  // removed and the stage frozen with no message.
                  if (this.map.stageIndex == 0) {
                     this.game.showMessages(messages[2]);
                  } else if (this.map.stageIndex == 4) {
                     this.game.showMessages(messages[3]);
                  } else if (this.map.stageIndex == 1) {
                     this.game.showMessages(messages[6]);
                  }
                  this.game.units.removeElement(this);
                  this.game.stage.setFrozen(true);
               }

               return;
            }

            this.game.player.addScore(this.points);
            this.removed = true;
         }

         return;
      }

      // A live enemy that drops below the map is removed without scoring, and it still runs its
      // behaviour this tick.
      if (this.posY > this.map.tilesHigh * 16) {
         this.removed = true;
      }

      if (this.stunTimer > 0) {
         --this.stunTimer;
      }

      this.updateBehaviour();
   }

   /**
    * Descends one pixel at a time, up to amount pixels. It stops early on a slope surface (depth 0
    * one pixel up) or on the floor bit away from a slope, and returns true only if every pixel was
    * taken.
    */
   public final boolean stepDown(int amount) {
      for (int i = 0; i < amount; ++i) {
         if (this.groundDepth(0, -1) == 0) {
            return false;
         }

         if ((this.probeFloorFlags(0, 0) & 2) == 2 && !this.isSlope(0, 0)) {
            return false;
         }

         ++this.posY;
      }

      return true;
   }

   public abstract void updateBehaviour();

   /**
    * Walks up to amount pixels and stops before a tile with bit 2 in the left probe. For each
    * pixel it rises one when the tile one pixel above the feet has bit 16, and after the step
    * sinks one when the tile at the feet has bit 8.
    */
   public final void moveLeft(int amount) {
      for (int i = 0; i < amount; ++i) {
         if (this.isSlopeRisingLeft(0, -1)) {
            --this.posY;
         }

         if ((this.probeLeftFlags(-1, 0) & 2) == 2) {
            break;
         }

         --this.posX;
         if (this.isSlopeRisingRight(0, 0)) {
            ++this.posY;
         }
      }

   }

   /**
    * Moves left up to k pixels and returns true once the hit box's left edge is at or past
    * Camera.scrollX.
    */
   public final boolean walkToScreenLeft(int k) {
      for (int i = 0; i < k; ++i) {
         if (Camera.scrollX >= this.getLeft()) {
            return true;
         }

         --this.posX;
      }

      return false;
   }

   /**
    * Mirror of moveLeft with the roles of bits 8 and 16 swapped.
    */
   public final void moveRight(int amount) {
      for (int i = 0; i < amount; ++i) {
         if (this.isSlopeRisingRight(0, -1)) {
            --this.posY;
         }

         if ((this.probeRightFlags(1, 0) & 2) == 2) {
            break;
         }

         ++this.posX;
         if (this.isSlopeRisingLeft(0, 0)) {
            ++this.posY;
         }
      }

   }

   /**
    * Counterpart of walkToScreenLeft: returns true once the right edge reaches the right side of
    * the screen.
    */
   public final boolean walkToScreenRight(int k) {
      for (int i = 0; i < k; ++i) {
         if (Camera.scrollX + MainCanvas.screenWidth <= this.getRight()) {
            return true;
         }

         ++this.posX;
      }

      return false;
   }

   /**
    * Set to 2 by a surviving hit and counted down by updateMovement. draw skips the sprite on odd
    * values, which makes it blink.
    */
   public int stunTimer;
   // Direction of movement (0 left, 1 right): direction in some subclasses, moveDirection in others
   public int direction;
   public int moveDirection;
   // Phase of a jump arc: 2 while rising, anything else while falling
   public int jumpPhase;
   public boolean invulnerable;

   /**
    * The boss bar is 44 pixels wide at full health: health * 4400 / (starting health * 100).
    * Example: 70 of 140 health draws 22 pixels. The clip set for the bar stays in effect
    * afterwards.
    */
   public void draw(Graphics g) {
      if (this.stunTimer % 2 == 0) {
         this.animator.draw(g, this.posX - Camera.scrollX, this.posY - Camera.scrollY + 4);
      }

      if (this.game.inCombat && this.boss) {
         g.setClip(MainCanvas.screenWidth - GameAssets.healthBar.getWidth(), 0, GameAssets.healthBar.getWidth(), GameAssets.healthBar.getHeight());
         g.drawImage(GameAssets.healthBar, MainCanvas.screenWidth - GameAssets.healthBar.getWidth(), 0, 0);
         int indicatorWidth = this.health * 4400 / this.maxHealthScaled;
         g.setColor(255, 0, 0);
         g.fillRect(MainCanvas.screenWidth - GameAssets.healthBar.getWidth() + 14, 4, indicatorWidth, 4);
      }

   }

   /**
    * Timestamps are written as elapsed milliseconds. The subclass writes first, then these fields
    * in the order loadState reads them.
    */
   public final void saveState(DataOutputStream stream) throws Exception {
      this.saveExtra(stream);
      stream.writeBoolean(this.removed);
      stream.writeBoolean(this.dying);
      stream.writeInt(this.verticalSpeed);
      stream.writeInt(this.stunTimer);
      stream.writeInt(this.detectRange);
      stream.writeInt(this.patrolRange);
      stream.writeInt(this.damage);
      stream.writeInt(this.health);
      stream.writeInt(this.maxHealthScaled);
      stream.writeInt(this.points);
      stream.writeInt(this.posX);
      stream.writeInt(this.posY);
      stream.writeInt(this.typeId);
      stream.writeInt(this.state);
      stream.writeInt(this.width);
      stream.writeInt(this.height);
      stream.writeInt(this.heading);
      stream.writeInt(this.speed);
      stream.writeInt(this.xStart);
      stream.writeInt(this.leftInset);
      stream.writeInt(this.topInset);
      stream.writeBoolean(this.boss);
      stream.writeBoolean(this.dead);
      stream.writeBoolean(this.untouchable);
      stream.writeLong(this.cooldown);
      stream.writeBoolean(this.warned);
      stream.writeBoolean(this.finishable);
      stream.writeLong(System.currentTimeMillis() - this.lastActionTime);
      stream.writeLong(System.currentTimeMillis() - this.deathTime);
      stream.writeInt(this.destinationX);
      stream.writeInt(this.shotCount);
      stream.writeInt(this.attackCounter);
      stream.writeBoolean(this.aggressive);
      stream.writeInt(this.horizontalState);
      stream.writeInt(this.verticalState);
      stream.writeInt(this.facing);
      stream.writeInt(this.facingVertical);
      stream.writeInt(this.dxToPlayer);
      stream.writeInt(this.dyToPlayer);
      stream.writeLong(System.currentTimeMillis() - this.lastTurnTime);
      stream.writeInt(this.direction);
      stream.writeInt(this.moveDirection);
      stream.writeInt(this.jumpPhase);
      stream.writeBoolean(this.animator != null);
      if (this.animator != null) {
         this.animator.saveState(stream);
      }

   }

   public abstract void saveExtra(DataOutputStream stream) throws Exception;
}
