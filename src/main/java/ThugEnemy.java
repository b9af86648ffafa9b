import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ThugEnemy extends Enemy {

	// Constant animation definitions for common NPC actions.
	public static final int[][] idleSequence = { { 0, 300 } };

	public static final int[][] patrolSequence = { { 1, 200 }, { 2, 200 },
			{ 3, 200 }, { 4, 200 } };

	public static final int[][] chaseSequence = { { 5, 100 }, { 6, 200, 1 },
			{ 7, 100 } };

	public static final int[][] attackSequence = { { 8, 100 }, { 9, 50, 1 },
			{ 10, 200 } };

	public ThugEnemy(final GameLevel world, final int x, final int y) {
		// Type id 3 is the same value saveExtra writes for this enemy.
		super(world, 3, x, y - 8);
		initialize();
	}

	/* Falls until standing on ground, then starts patrolling from there */
	public final void updateRecover() {
		// Bit 2 of the probe flags marks ground; until it is set the thug keeps dropping 2 px per
		// tick.
		if ((probeFloorFlags(0, 0) & 2) == 2) {
			// The landing spot becomes the centre of the patrol range checked in updatePatrol.
			xStart = posX;
			setState(1);
		} else {
			stepDown(2);
		}
	}

	/* Waits for an animation cycle to complete before starting its next actions */
	public final void updateIdle() {
		// Start patrolling once the animation has ended
		if (animator.finished) {
			// Stamps the start of the patrol, which updatePatrol ends 3000 ms later by returning
			// to idle.
			deathTime = System.currentTimeMillis();
			setState(1);
			return;
		} else if ((horizontalState != 0) && (verticalState != 0)) {
			// heading holds the walking direction: 0 walks left, 1 walks right.
			heading = facing;
			setState(4);
		} else {
			animator.advance();
		}
	}

	public final void updatePatrol() {
		// Back to idle on timeout
		if (deathTime + 3000 < System.currentTimeMillis()) {
			setState(0);
			return;
		}
		// Check for attacks
		else if ((horizontalState != 0) && (verticalState != 0)) {
			setState(4);
		}
		// Fall when there is no ground below
		else if (((probeFloorFlags(0, 0) & 2) != 2)
				&& (!isLadderAtFeet(0, 0))) {
			setState(2);
			return;
		} else {
			// Turn around on leaving the patrol range or reaching a wall
			if (heading == 0) {
				// patrolRange is the furthest distance the thug may walk from xStart before turning.
				if (((xStart - posX) > patrolRange)
						|| ((probeLeftFlags(-1, 0) & 2) == 2)) {
					// Turning uses up the tick, so the thug does not move on the tick it turns.
					heading = heading == 0 ? 1 : 0;
					return;
				}
			} else if (heading == 1) {
				if (((posX - xStart) > patrolRange)
						|| ((probeRightFlags(1, 0) & 2) == 2)) {
					heading = heading == 0 ? 1 : 0;
					return;
				}
			}

			// Update properties and execute routine
			animator.setFlip(heading);
			animator.advance();
			// Walk in the facing direction
			if (heading == 0) {
				moveLeft(speed);
			} else {
				moveRight(speed);
			}
		}
	}

	public final void updateHitReact() {
		// Keep facing player
		heading = facing;

		if (animator.finished) {
			setState(5);
		} else if (animator.advance() == 1) {
			// Hit the player if they are nearby
			game.player.collidesWith(
					heading == 0 ? getLeft() - 10 : getRight(),
					getHitTop() + 8, 10, height / 2, damage);
		}
	}

	public final void updateKnockback() {
		heading = facing;

		if ((horizontalState != 0) || (verticalState != 0)) {
			// With both states at 1 the thug stands still and attacks again once 3000 ms have
			// passed since it last entered state 3.
			if ((horizontalState == 1) && (verticalState == 1)) {
				if (lastActionTime + 3000 < System.currentTimeMillis()) {
					setState(3);
				}
				return;
			}
			// Fall when there is no ground below
			if ((probeFloorFlags(0, 0) & 2) != 2
					&& !isLadderAtFeet(0, 0)) {
				setState(2);
				return;
			}
			// Stop on reaching a wall
			if ((heading == 0) && ((probeLeftFlags(-1, 0) & 2) == 2)) {
				setState(0);
			} else if ((heading == 1)
					&& ((probeRightFlags(1, 0) & 2) == 2)) {
				setState(0);
			} else {
				// Update properties
				animator.setFlip(heading);
				// Stop once close to the player
				if (Math.abs(dxToPlayer) < 3) {
					setState(0);
				} else {
					animator.advance();
					if (heading == 0) {
						moveLeft(speed);
					} else {
						moveRight(speed);
					}
				}
			}
		} else {
			/* Nothing to react to, go back to patrolling */
			setState(1);
		}
	}

	public final void updateFire() {
		// Keep aiming at player
		heading = facing;

		if (animator.finished) {
			setState(5);
		} else if (animator.advance() == 1) {
			// The bullet starts at the front edge the thug faces and flies in direction heading.
			game.addBullet(new Actor(1, heading == 0 ? getLeft() : getRight(),
					getHitTop() + 8, heading, 0, game.stage));
		}
	}

	public final void updateBehaviour() {
		updateTargeting();
		// State numbers must match setState: 0 idle, 1 patrol, 2 falling, 3 hit, 4 fire, 5
		// approach.
		switch (state) {
		case 0:
			updateIdle();
			break;
		case 1:
			updatePatrol();
			break;
		case 2:
			updateRecover();
			break;
		case 3:
			updateHitReact();
			break;
		case 4:
			updateFire();
			break;
		case 5:
			updateKnockback();
			break;
		}
	}

	public final void saveExtra(DataOutputStream out) throws Exception {
		out.writeInt(3);
	}

	public final void loadExtra(DataInputStream in) throws Exception {
	}

	public final void initialize() {
		// Create the animator for this NPC
		animator = new FrameAnimator(GameAssets.thug, 40, 40, true);
		width = 40;
		height = 40;

		// Set starting properties
		heading = 0;
		// setState starts a sequence on the animator, so the animator has to exist before this
		// call.
		setState(0);

	}

	public final void setState(int value) {
		state = value;
		switch (state) {
		case 0:
			animator.play(idleSequence, false);
			break;
		case 1:
			animator.play(patrolSequence, true);
			break;
		case 2:
			// While falling the thug shows the single idle frame.
			animator.play(idleSequence, false);
			break;
		case 3:
			// Starts the 3000 ms wait that updateKnockback checks before it attacks again.
			lastActionTime = System.currentTimeMillis();
			animator.play(chaseSequence, false);
			break;
		case 4:
			animator.play(attackSequence, false);
			break;
		case 5:
			animator.play(patrolSequence, true);
			break;
		}
	}
}
