/*
 * Moves an Enemy of kind 15, a 40×40 sprite, across a tile map toward Player2. It uses tiles
 * flagged 0x20 to change height and jumps or falls when none is close. On each tick
 * updateBehaviour refreshes targeting and then runs the handler for the current state. The
 * handlers change posX and posY through pixel probes, and they change state only through setState,
 * which also picks the frame table and resets the jump counters. handleRun is the hub: it heads
 * for a flagged column found by findLadderX, climbs, jumps or walks with walkLeftTo and
 * walkRightTo. While game.inCombat is set, handleRun instead runs right to a fixed x and clears
 * the stage.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Blabrich extends Enemy
{
    /**
     * Each row pairs a frame index with a duration for FrameAnimator.play. setState picks one
     * table per state.
     */
    public static final int[][] idleFrames = {{0, 300}};
    public static final int[][] walkFrames = {{0, 100}, {1, 100}};
    public static final int[][] runFrames = {{2, 100}, {3, 100}, {4, 100}, {5, 100}};
    public static final int[][] fallFrames = {{6, 150}, {7, 150}, {8, 100}};
    public static final int[][] attackFrames = {{9, 100}, {10, 200}, {11, 100}};
    public static final int[][] hurtFrames = {{8, 100}};
    /**
     * Vertical step per tick of the jump arc. Rising reads upward from attackCounter and falling
     * reads back down. Starting at index 0, the climb totals 4·4 + 3·4 + 2·2 + 1·2 + 0 = 34 px.
     */
    public static final int[] jumpHeights = {4, 4, 4, 4, 3, 3, 3, 3, 2, 2, 1, 1, 0};
    /**
     * Index into jumpHeights where a jump starts. setState(3) copies it into attackCounter, and it
     * is saved and loaded with the actor.
     */
    public int jumpStartIndex;
    /**
     * Set by the combat exit path in handleRun. While true, handleRun never drops back to idle.
     */
    public boolean invincible;
    /**
     * Heading toward the column last found by findLadderX: 1 means right, 0 means left, matching
     * walkRightTo and walkLeftTo.
     */
    public int landDirection;

    public Blabrich(GameLevel game)
    {
        // 15 is the same kind value that saveExtra writes first.
        super(game, 15, 0, 120);
        // The animator must exist before setState(0) below, because setState calls animator.play.
        animator = new FrameAnimator(GameAssets.blabrich, 40, 40, true);
        width = 40;
        height = 40;
        moveDirection = 0;
        setState(0);
        lastActionTime = 0L;
    }

    public final void loadExtra(DataInputStream in) throws Exception
    {
        // Reads fields in the same order saveExtra writes them, starting after the leading 15.
        jumpStartIndex = in.readInt();
        invincible = in.readBoolean();
        landDirection = in.readInt();
    }

    public final void saveExtra(DataOutputStream out) throws Exception
    {
        // The kind value goes first, ahead of the Blabrich-specific fields.
        out.writeInt(15);
        out.writeInt(jumpStartIndex);
        out.writeBoolean(invincible);
        out.writeInt(landDirection);
    }

    public final void updateBehaviour()
    {
        updateTargeting();
        // State 1 has no handler, so the actor stays still in it. The others are 0 idle, 2 run, 3
        // jump arc, 4 moving on flagged tiles and 5 falling.
        switch (state)
        {
            case 0: handleIdle(); break;
            case 1: break;
            case 2: handleRun(); break;
            case 3: handleJumpArc(); break;
            case 4: climbLedge(); break;
            case 5: handleHurt(); break;
        }
    }

    public final void climbLedge()
    {
        int oldY = posY;
        // Climbs while its top is below Player2.worldY. Once no 0x20 tile lies 6 px above the feet,
        // it goes back to running.
        if (dyToPlayer < 4)
        {
            // Moves at most 2 px per tick. If the top reaches Player2.worldY first, the loop stops
            // moving without changing state.
            for (int i = 0; i < 2; i++)
            {
                if (getHitTop() > Player2.worldY)
                {
                    if (!isLadderAt(getCenterX(), getFeetY() - 6))
                    {
                        posY--;
                        setState(2);
                        return;
                    }
                    posY--;
                }
            }
        }
        else if (dyToPlayer >= 6)
        {
            // Reached only when dyToPlayer is at least 6. Values 4 and 5 skip both branches, so
            // the actor holds still. With no flagged tile under the feet it switches to state 5
            // and falls.
            if (!isLadderAt(getCenterX(), getFeetY()))
            {
                setState(5);
                return;
            }
            for (int i = 0; i < 2; i++)
            {
                // Descends up to 2 px while its top is above Player2.worldY + 2. When the point 4
                // px above the feet is no longer flagged, it switches to running without taking
                // that step.
                if (getHitTop() < Player2.worldY + 2)
                {
                    if (!isLadderAt(getCenterX(), getFeetY() - 4))
                    {
                        setState(2);
                        return;
                    }
                    posY++;
                }
            }
        }
        // Comparing with oldY keeps the climb frames still on ticks with no vertical movement.
        if (posY != oldY) animator.advance();
    }

    public final void handleRun()
    {
        int targetX = Player2.worldX;
        if (game.inCombat)
        {
            // Combat replaces the chase target with x 3264 and forces facing right. It also sets
            // invincible, so the actor cannot go idle, and sets verticalState to 1, so the
            // flagged-tile search below is skipped. Once posX reaches 3244, the escort is dropped
            // and the stage is marked cleared.
            targetX = 3264;
            invincible = true;
            facing = 1;
            verticalState = 1;
            if (posX >= 3244)
            {
                game.escort = null;
                game.stage.setCleared(true);
            }
        }
        moveDirection = facing;
        // This is the reverse of handleIdle's test: the actor idles only when both targeting
        // states are nonzero.
        if (horizontalState != 0 && verticalState != 0 && !invincible)
        {
            setState(0);
            return;
        }
        if (verticalState == 0)
        {
            // Searches the tile row at head height when dyToPlayer is negative and at the feet
            // otherwise. A result of -2 means nothing within 6 tiles, so it jumps. A result of -1
            // means it already stands in a flagged tile, so it climbs. Any other result is that
            // column's left edge, which becomes targetX, with landDirection as the heading.
            int result;
            if (dyToPlayer < 0)
            {
                result = findLadderX(getCenterX(), getHitTop());
                if (result == -2) { setState(3); return; }
                if (result == -1) { setState(4); return; }
                moveDirection = landDirection;
                targetX = result;
            }
            else
            {
                result = findLadderX(getCenterX(), getFeetY());
                if (result == -2) { setState(3); return; }
                if (result == -1) { setState(4); return; }
                targetX = result;
                moveDirection = landDirection;
            }
        }
        animator.setFlip(moveDirection);
        if (moveDirection == 0)
        {
            // A flag-2 tile at probe offset (-1, -8) makes the actor wait this tick without
            // moving.
            if ((probeLeftFlags(-1, -8) & 2) == 2)
                return;
            // When canStepAside accepts the spot at offset (-1, 8), the actor starts a jump
            // instead of walking.
            if (canStepAside(-1, 8))
            {
                setState(3);
                return;
            }
        }
        else
        {
            if ((probeRightFlags(1, -8) & 2) == 2)
                return;
            if (canStepAside(1, 8))
            {
                setState(3);
                return;
            }
        }
        if (moveDirection == 0)
        {
            // The walk returns true only when a flag-2 tile blocks it, so the frames advance only
            // on unblocked ticks.
            if (!walkLeftTo(speed, targetX))
                animator.advance();
        }
        else
        {
            if (!walkRightTo(speed, targetX))
                animator.advance();
        }
    }

    public final void handleIdle()
    {
        moveDirection = facing;
        animator.setFlip(moveDirection);
        animator.advance();
        // Starts running as soon as either targeting state is 0.
        if (horizontalState == 0 || verticalState == 0)
        {
            moveDirection = facing;
            setState(2);
        }
    }

    public final void handleJumpArc()
    {
        // jumpPhase holds the phase: 2 means rising, any other value means falling.
        if (jumpPhase != 2)
        {
            // Falls 1 px at a time up to jumpHeights[attackCounter] px. A flag-2 floor under it
            // ends the jump at once in the run state.
            int rise = jumpHeights[attackCounter];
            for (int i = 0; i < rise; i++)
            {
                if ((probeFloorFlags(0, 0) & 2) == 2)
                {
                    setState(2);
                    return;
                }
                posY++;
            }
            attackCounter--;
            // Passing index 0 without landing hands over to state 5, where handleHurt keeps
            // falling 3 px per tick.
            if (attackCounter < 0)
            {
                setState(5);
                return;
            }
        }
        else
        {
            int cost = jumpHeights[attackCounter];
            posY -= cost;
            attackCounter++;
            // After index 12, whose value is 0, the counter is held at 12 and the phase flips. The
            // descent therefore reads 0, then 1, 1, 2, 2 and so on.
            if (attackCounter == jumpHeights.length)
            {
                attackCounter--;
                jumpPhase = 3;
            }
        }
        moveDirection = facing;
        animator.setFlip(moveDirection);
        animator.advance();
        // Drifts up to 3 px per tick toward Player2.worldX unless a flag-2 tile lies 3 px ahead.
        if (getCenterX() == Player2.worldX) return;
        if (moveDirection == 0)
        {
            if ((probeLeftFlags(-3, 0) & 2) != 2)
                walkLeftTo(3, Player2.worldX);
        }
        else
        {
            if ((probeRightFlags(3, 0) & 2) != 2)
                walkRightTo(3, Player2.worldX);
        }
    }

    public final void handleHurt()
    {
        // Falls 3 px per tick through stepDown until it reaches a flag-2 floor, then runs.
        // Meanwhile it drifts toward Player2.worldX at speed.
        if ((probeFloorFlags(0, 0) & 2) == 2)
        {
            setState(2);
            return;
        }
        stepDown(3);
        moveDirection = facing;
        animator.setFlip(moveDirection);
        if (getCenterX() == Player2.worldX) return;
        if (moveDirection == 0)
            walkLeftTo(speed, Player2.worldX);
        else
            walkRightTo(speed, Player2.worldX);
    }

    /**
     * Moves left 1 px per step, at most dx steps, and stops at targetX. The slope probes nudge posY
     * by 1 px around each step. Returns true only when a flag-2 tile stops it.
     */
    public final boolean walkLeftTo(int dx, int targetX)
    {
        for (int i = 0; i < dx && getCenterX() > targetX; i++)
        {
            // Before each 1 px step, it lifts 1 px onto a left-rising slope. After the step, it
            // drops 1 px if it is now over a right-rising slope.
            if (isSlopeRisingLeft(0, -1)) posY--;
            if ((probeLeftFlags(-1, 0) & 2) == 2)
                return true;
            posX--;
            if (isSlopeRisingRight(0, 0)) posY++;
        }
        return false;
    }

    /**
     * Mirror of walkLeftTo, moving right.
     */
    public final boolean walkRightTo(int dx, int targetX)
    {
        for (int i = 0; i < dx && getCenterX() < targetX; i++)
        {
            // Lifts 1 px onto a right-rising slope before the step and drops 1 px over a
            // left-rising slope after it.
            if (isSlopeRisingRight(0, -1)) posY--;
            if ((probeRightFlags(1, 0) & 2) == 2)
                return true;
            posX++;
            if (isSlopeRisingLeft(0, 0)) posY++;
        }
        return false;
    }

    // Looks up to 6 tiles either side for a tile with flag 0x20; -1 if the start tile has it, -2 if none is found.
    public final int findLadderX(int startX, int startY)
    {
        // Converts pixels to 16 px tile indices. Example: startX 100 gives tile 6. If tiles 5 and
        // 7 are plain and tile 8 is flagged, distance 2 returns 128 with landDirection 1.
        int tx = startX / 16;
        int ty = startY / 16;
        if ((map.tileFlagsAt(tx * 16, ty * 16) & 0x20) == 32)
            return -1;
        // At each distance the right side is tested before the left, so a tie goes to the right.
        for (int off = 0; off < 7; off++)
        {
            if (tx + off < map.tilesWide &&
                (map.tileFlagsAt((tx + off) * 16, ty * 16) & 0x20) == 32)
            {
                landDirection = 1;
                return (tx + off) * 16;
            }
            if (tx - off >= 0 &&
                (map.tileFlagsAt((tx - off) * 16, ty * 16) & 0x20) == 32)
            {
                landDirection = 0;
                return (tx - off) * 16;
            }
        }
        return -2;
    }

    public final boolean canStepAside(int dx, int dy)
    {
        // Returns false when its own spot is a slope, or when the probe finds flag 2
        // or 0x20.
        if (isSlopeRisingLeft(0, 0)) return false;
        if (isSlopeRisingRight(0, 0)) return false;
        // handleRun calls this with a dy of 8. A true result there starts a jump.
        int flags = probeWall(dx, dy);
        if ((flags & 2) == 2) return false;
        if ((flags & 0x20) == 32) return false;
        return true;
    }

    public final boolean isLadderAt(int x, int y)
    {
        // x and y are pixel coordinates. The tile lookup happens inside tileFlagsAt.
        int flags = map.tileFlagsAt(x, y);
        if ((flags & 0x20) == 32) return true;
        return false;
    }

    public final void setState(int newState)
    {
        state = newState;
        switch (newState)
        {
            case 0: animator.play(idleFrames, false); break;
            case 1: animator.play(walkFrames, false); break;
            case 2: animator.play(runFrames, true); break;
            case 3:
                // Only a jump resets the phase to rising and the counter to jumpStartIndex. The
                // other states leave both unchanged.
                jumpPhase = 2;
                attackCounter = jumpStartIndex;
                animator.play(fallFrames, false);
                break;
            case 5: animator.play(hurtFrames, false); break;
            // State 4, the movement on flagged tiles, loops the attackFrames table.
            case 4: animator.play(attackFrames, true); break;
        }
    }
}
