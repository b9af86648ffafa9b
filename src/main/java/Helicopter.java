/*
 * Enemy whose propeller animation speeds up as its health drops, with a health bar drawn only
 * while the level is in combat. updateBehaviour picks the sequence each tick, and draw marks the
 * stage complete once the enemy is dying. saveExtra and loadExtra persist the completion flag and
 * the current sequence in matching order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Helicopter extends Enemy {

	public static final int[][] slowSequence = { { 0, 10 }, { 1, 10 },
			{ 2, 10 } };
	public static final int[][] mediumSequence = { { 0, 120 }, { 1, 120 },
			{ 2, 120 } };
	public static final int[][] fastSequence = { { 0, 200 }, { 1, 200 },
			{ 2, 200 } };

	public boolean alerted;

	public int[][] currentSequence;

	public Helicopter(final GameLevel stage) {
		// -2 is the same type value saveExtra writes first. maxHealthScaled becomes 15000, the
		// divisor used by the health bar in draw.
		super(stage, -2, 1056 * 2, 160);
		animator = new FrameAnimator(GameAssets.propeller, 38, 38, false);
		width = height = 32;
		heading = 0;
		health = 150;
		maxHealthScaled = health * 100;
		animator.play(slowSequence, true);
		currentSequence = slowSequence;
	}

	public final void loadExtra(DataInputStream in) throws Exception {
		alerted = in.readBoolean();
		switch (in.readInt()) {
		case 0:
			animator.play(slowSequence, true);
			currentSequence = slowSequence;
			break;
		case 1:
			animator.play(mediumSequence, true);
			currentSequence = mediumSequence;
			break;
		case 2:
			animator.play(fastSequence, true);
			currentSequence = fastSequence;
			break;
		}

	}

	public final void updateBehaviour() {
		untouchable = !game.inCombat;
		animator.advance();
		stunTimer = 0;
		// Sequences only move toward faster, with no branch back to slowSequence, and the
		// reference check keeps the animation from restarting every tick.
		if (health < 50) {
			if (currentSequence != fastSequence) {
				animator.play(fastSequence, true);
				currentSequence = fastSequence;
			}
		} else if (health < 100) {
			if (currentSequence != mediumSequence) {
				animator.play(mediumSequence, true);
				currentSequence = mediumSequence;
			}
		}
	}

	public final void draw(final Graphics g) {
		// alerted makes setComplete run once, and because the flag is saved, a reload does not
		// repeat it.
		if (dying && !alerted) {
			alerted = true;
			game.stage.setComplete(true);
		}
		super.draw(g);
		if (untouchable)
			return;
		g.setClip(posX - Camera.scrollX, posY - Camera.scrollY, 33, 4);
		g.setColor(0xFFFFFF);
		g.drawRect(posX - Camera.scrollX, posY - Camera.scrollY, 32, 3);
		// Calculate health bar width
		int bp = (health * 3100) / maxHealthScaled;

		// Draw health bar
		g.setColor(0xFF0000);
		g.fillRect(posX - Camera.scrollX + 1, posY - Camera.scrollY + 1, bp, 2);
	}

	public final void saveExtra(DataOutputStream out) throws Exception {
		out.writeInt(-2);
		out.writeBoolean(alerted);
		// Save which animation speed is active
		if (currentSequence == slowSequence)
			out.writeInt(0);
		else if (currentSequence == mediumSequence)
			out.writeInt(1);
		else
			out.writeInt(2);
	}

}
